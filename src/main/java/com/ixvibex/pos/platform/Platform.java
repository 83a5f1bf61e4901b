package com.ixvibex.pos.platform;

import android.os.Build;

public class Platform {

    /**
     * Manufacturers and models
     */
    private static final String SUNMI = "SUNMI";
    private static final String V1 = "V1-B18";
    private static final String V1S = "V1s-G";
    private static final String TELPO = "Telpo";
    private static final String APEJ = "APEJ";

    /**
     * Return whether the device is Sunmi V1
     */
    public static boolean isSunmiV1() {
        return (Build.MANUFACTURER.equals(SUNMI) && Build.MODEL.equals(V1));
    }

    /**
     * Return whether the device is Sunmi V1s
     */
    public static boolean isSunmiV1s() {
        return (Build.MANUFACTURER.equals(SUNMI) && Build.MODEL.equals(V1S));
    }

    /**
     * Return whether the device is Telpo APEJ
     */
    public static boolean isAPEJ() { return (Build.MANUFACTURER.equals(TELPO) && Build.MODEL.equals(APEJ)); }

}
