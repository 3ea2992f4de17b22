package com.xiaomi.mgp.sdk.db.base;

/**
 * How the key column of addOrUpdate is compared.
 */
public enum DataBaseTypeEnum {
    /**
     * The only kind: the key is compared as text.
     */
    STRING
}
