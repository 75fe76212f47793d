/*
 * Callback contract that reports a camera state change as an int code and a flag.
 */
package app.camera.listener;

public interface CameraStateListener {
    public void onStateChanged(int what, boolean arg);

}
