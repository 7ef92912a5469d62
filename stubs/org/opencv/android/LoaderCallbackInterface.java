// Stand-in for OpenCV's Android loader glue (not in any package served here); the library itself is
// the served org.openpnp:opencv.
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;

    void onManagerConnected(int status);
}
