// Stand-in for Megvii FaceID (com.megvii.licensemanager): asks the licence server for the
// licences of the registered products. There is no licence server here: it always refuses.
package com.megvii.licensemanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Manager {
    private final List<ILicenseManager> managers = new ArrayList<>();

    public Manager(Context context) {
    }

    public boolean registerLicenseManager(ILicenseManager manager) {
        return managers.add(manager);
    }

    /** The answer for each registered product, by class name: -1, refused. */
    public Map<String, Long> takeLicenseFromNetwork(String uuid) {
        Map<String, Long> result = new HashMap<>();
        for (ILicenseManager manager : managers) {
            manager.setLicense(-1L);
            result.put(manager.getClass().getName(), -1L);
        }
        return result;
    }
}
