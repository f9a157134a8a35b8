// Stand-in for Megvii FaceID (com.megvii.licensemanager): a product licence the licence server
// can grant.
package com.megvii.licensemanager;

public interface ILicenseManager {
    /** Takes the server's answer: the licence's expiry time, negative when refused. */
    void setLicense(long expiry);
}
