package com.peldadex.sdk.utils;

public class Arrays {

    /**
     * True when the array holds the value (compared with equals); a null array holds nothing.
     */
    public static boolean contain(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String item : array) {
            // Null entries are skipped, so a null value is never found.
            if (item != null && item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
