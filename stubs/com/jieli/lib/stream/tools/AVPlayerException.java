// Stand-in for the JieLi stream SDK's player error (not served by any registry here).
package com.jieli.lib.stream.tools;

public class AVPlayerException extends Exception {
    public AVPlayerException(String message) {
        super(message);
    }
}
