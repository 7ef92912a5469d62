// Stand-in for the JieLi stream SDK's UDP client callback (not served by any registry here).
package com.jieli.lib.stream.udp;

import com.jieli.lib.stream.beans.StateInfo;

public interface UdpDeviceListener {
    void onCreateSuccess();

    void onError(int code, String message);

    void onReceive(StateInfo stateInfo);
}
