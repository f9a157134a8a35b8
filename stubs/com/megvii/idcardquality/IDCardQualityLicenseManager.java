// Stand-in for Megvii FaceID (com.megvii.idcardquality): the ID-card quality licence.
package com.megvii.idcardquality;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class IDCardQualityLicenseManager implements ILicenseManager {
    private long expiry = 0L;

    public IDCardQualityLicenseManager(Context context) {
    }

    @Override
    public void setLicense(long expiry) {
        this.expiry = expiry;
    }
}
