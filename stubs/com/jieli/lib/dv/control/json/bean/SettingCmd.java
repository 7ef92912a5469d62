// Stand-in for the JieLi DV SDK's command bean (not served by any registry here).
package com.jieli.lib.dv.control.json.bean;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One command to the device: a topic, an operation ("GET"/"PUT") and string parameters.
 */
public class SettingCmd {
    private String topic;
    private String operation = "PUT";
    private final Map<String, String> params = new LinkedHashMap<>();

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(String key, String value) {
        params.put(key, value);
    }

    public void setParams(Map<String, String> values) {
        params.putAll(values);
    }

    @Override
    public String toString() {
        return topic + " " + operation + " " + params;
    }

    /** The <params> field of DeviceClient's wire format. */
    public static String encode(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "-";
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public static Map<String, String> decode(String field) {
        Map<String, String> params = new LinkedHashMap<>();
        if (field == null || field.trim().equals("-") || field.trim().isEmpty()) {
            return params;
        }
        try {
            for (String pair : field.trim().split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return params;
    }
}
