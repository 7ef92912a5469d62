// Stand-in for the JieLi stream SDK's result callback (not served by any registry here).
package com.jieli.lib.stream.udp;

public interface IActionListener<T> {
    void onSuccess(T result);

    void onError(int code, String message);
}
