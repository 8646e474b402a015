package com.xiaomi.passport;

/**
 * What a registration page is asked to do. It travels as its ordinal under
 * "register_type_index", so the order of the values stays.
 */
public enum RegisterType {
    /**
     * Reordering or inserting values changes which page a stored index opens.
     */
    SET_PASSWORD,
    RESET_PASSWORD,
    EMAIL_REG
}
