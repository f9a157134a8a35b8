// Stand-in for Megvii FaceID (com.megvii.livenessdetection): the liveness-detection licence.
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class LivenessLicenseManager implements ILicenseManager {
    private long expiry = 0L;

    public LivenessLicenseManager(Context context) {
    }

    @Override
    public void setLicense(long expiry) {
        this.expiry = expiry;
    }

    /** The expiry time of the licence last taken, 0 before any, negative when refused. */
    public long checkCachedLicense() {
        return expiry;
    }
}
