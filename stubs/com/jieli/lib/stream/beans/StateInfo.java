// Stand-in for the JieLi stream SDK's device state (not served by any registry here): one
// reply of the device, its command number and parameters.
package com.jieli.lib.stream.beans;

import java.io.Serializable;
import java.util.Arrays;

public class StateInfo implements Serializable {
    private final String type;
    private final String cmdNumber;
    private final String[] param;

    public StateInfo(String type, String cmdNumber, String[] param) {
        this.type = type;
        this.cmdNumber = cmdNumber;
        this.param = param;
    }

    public String getCmdNumber() {
        return cmdNumber;
    }

    public String[] getParam() {
        return param;
    }

    @Override
    public String toString() {
        return "StateInfo{type=" + type + ", cmd=" + cmdNumber + ", param=" + Arrays.toString(param) + "}";
    }
}
