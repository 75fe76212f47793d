/* Stand-in for WebRTC (org.webrtc; the served AAR needs its native library): the camera capturer both enumerators
 * hand out. It opens no camera and delivers no frames: starting reports success when the named device is one the
 * enumerator lists, and an error (to the events handler, as the real capturer does) when it is not. */
package org.webrtc;

import android.content.Context;

import java.util.Arrays;

class CameraCapturer implements CameraVideoCapturer {

    private final CameraEnumerator enumerator;
    private final CameraEventsHandler eventsHandler;
    private String cameraName;
    private CapturerObserver capturerObserver;
    private boolean capturing;
    private boolean disposed;

    CameraCapturer(String cameraName, CameraEventsHandler eventsHandler, CameraEnumerator enumerator) {
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
        this.enumerator = enumerator;
    }

    private boolean known(String name) {
        return name != null && Arrays.asList(enumerator.getDeviceNames()).contains(name);
    }

    /**
     * The surface texture helper and context are ignored here; only the observer is kept.
     */
    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
                                        CapturerObserver capturerObserver) {
        this.capturerObserver = capturerObserver;
    }

    /**
     * Width, height and frame rate are ignored, and no camera session is opened: a listed device
     * name is enough for onCapturerStarted(true).
     */
    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (capturerObserver == null || disposed) {
            throw new RuntimeException("CameraCapturer must be initialized before calling startCapture.");
        }
        if (capturing) {
            return;
        }
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(cameraName);
        }
        if (!known(cameraName)) {
            capturerObserver.onCapturerStarted(false);
            if (eventsHandler != null) {
                eventsHandler.onCameraError("Camera name " + cameraName + " does not match any known camera device.");
            }
            return;
        }
        capturing = true;
        capturerObserver.onCapturerStarted(true);
    }

    @Override
    public synchronized void stopCapture() throws InterruptedException {
        if (!capturing) {
            return;
        }
        capturing = false;
        capturerObserver.onCapturerStopped();
        if (eventsHandler != null) {
            eventsHandler.onCameraClosed();
        }
    }

    /**
     * Does nothing with its arguments; the real capturer stops and restarts capture at the new
     * format.
     */
    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
    }

    @Override
    public void dispose() {
        try {
            stopCapture();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            disposed = true;
        }
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        String[] names = enumerator.getDeviceNames();
        if (names.length < 2) {
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError("No camera to switch to.");
            }
            return;
        }
        int index = Arrays.asList(names).indexOf(cameraName);
        switchCamera(switchEventsHandler, names[(index + 1) % names.length]);
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler, String cameraName) {
        if (!known(cameraName)) {
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError("Attempted to switch to unknown camera device " + cameraName);
            }
            return;
        }
        synchronized (this) {
            this.cameraName = cameraName;
        }
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(cameraName));
        }
    }
}
