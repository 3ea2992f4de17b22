// Stand-in for Google Play services' status (see GoogleApiClient): 0 is success.
package com.google.android.gms.common.api;

public class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Only 0 counts here; Play services also counts negative codes as success.
     */
    public boolean isSuccess() {
        return statusCode == 0;
    }
}
