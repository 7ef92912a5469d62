// Stand-in for the JieLi DV SDK's send callback (not served by any registry here).
package com.jieli.lib.dv.control.connect.response;

/**
 * Result of a command sent through {@link com.jieli.lib.dv.control.DeviceClient}: 1 when the
 * device took it, otherwise a code of {@link com.jieli.lib.dv.control.utils.Code}.
 */
public interface SendResponse {
    void onResponse(Integer code);
}
