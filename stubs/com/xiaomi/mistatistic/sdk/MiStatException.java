// Stand-in for Xiaomi's statistics client (com.xiaomi.mistatistic.sdk): its checked exception.
package com.xiaomi.mistatistic.sdk;

public class MiStatException extends Exception {

    public MiStatException(String message) {
        super(message);
    }
}
