package com.jalbetix.ota.util;

public class VersionCheckUtil {

    /**
     * The "2." chip family, the same range ReadImageFile checks.
     */
    public static boolean is279(int chipId) {
        return chipId >= 0x02790000 && chipId <= 0x02799999;
    }
}
