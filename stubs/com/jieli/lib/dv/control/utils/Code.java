// Stand-in for the JieLi DV SDK's result codes (not served by any registry here).
package com.jieli.lib.dv.control.utils;

/**
 * Result codes of the DV stand-in: SendResponse gets SUCCESS or a failure below; a device
 * notification carries its own error type (0 when it has none).
 */
public class Code {
    public static final int FAILED = 0;
    public static final int SUCCESS = 1;
    public static final int NOT_CONNECTED = -1;
    public static final int IO_ERROR = -2;

    public static String getCodeDescription(int code) {
        switch (code) {
            case FAILED:
                return "failed";
            case SUCCESS:
                return "success";
            case NOT_CONNECTED:
                return "not connected";
            case IO_ERROR:
                return "network error";
            default:
                return "device error " + code;
        }
    }
}
