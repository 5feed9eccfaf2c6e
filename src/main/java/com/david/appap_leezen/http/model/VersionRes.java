/*
 * Reads the iOS, kiosk and Android version strings from one response; each stays null when its key
 * is absent.
 */
package com.david.appap_leezen.http.model;

import com.google.gson.annotations.SerializedName;

public class VersionRes {

    /**
     * Versions stay as text, so comparing them is left to the caller, and a plain string
     * comparison ranks "1.10" below "1.9".
     */
    @SerializedName("ios_version")
    private String iosVersion;

    @SerializedName("kiosk_version")
    private String kioskVersion;

    @SerializedName("android_version")
    private String androidVersion;

    public void setIosVersion(String iosVersion) {
        this.iosVersion = iosVersion;
    }

    public String getIosVersion() {
        return iosVersion;
    }

    public void setKioskVersion(String kioskVersion) {
        this.kioskVersion = kioskVersion;
    }

    public String getKioskVersion() {
        return kioskVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }
}
