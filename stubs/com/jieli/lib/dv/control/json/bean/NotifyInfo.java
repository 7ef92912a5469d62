// Stand-in for the JieLi DV SDK's notification bean (not served by any registry here).
package com.jieli.lib.dv.control.json.bean;

import java.util.Map;

/**
 * A notification from the device: its topic, an error type (0 when none) and string parameters.
 */
public class NotifyInfo {
    private final String topic;
    private final int errorType;
    private final Map<String, String> params;

    public NotifyInfo(String topic, int errorType, Map<String, String> params) {
        this.topic = topic;
        this.errorType = errorType;
        this.params = params;
    }

    public String getTopic() {
        return topic;
    }

    public int getErrorType() {
        return errorType;
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "NotifyInfo{topic=" + topic + ", errorType=" + errorType + ", params=" + params + "}";
    }
}
