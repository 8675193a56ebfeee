/*
 * Enumerates alternate ID kinds with fixed integer codes and maps codes back to constants. Code 3,
 * or any other unlisted value, maps to UNKNOWN, whose own code is -1.
 */
package com.belrivia.util;

public enum AlternateIDType {
    PASS(1),
    RADIO(2),
    CELLPHONE(4),
    DRIVERS_LICENSE(5),
    UNKNOWN(-1);

    //--------------------------------------------------------------------------

    public final int code;

    private AlternateIDType(int code) {
        this.code = code;
    }

    //--------------------------------------------------------------------------

    public static AlternateIDType fromCode(int code) {
        switch(code) {
        case 1:
            return PASS;
        case 2:
            return RADIO;
        case 4:
            return CELLPHONE;
        case 5:
            return DRIVERS_LICENSE;
        default:
            return UNKNOWN;
        }
    }
}
