// Stand-in for ZXing's Android camera manager (the camera device), which is not served here.
// This host has no camera: openDriver fails, and no preview frame or focus event ever comes.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
    private static CameraManager cameraManager;
    private int orientation;

    private CameraManager() {
    }

    public static void init(Context context) {
        if (cameraManager == null)
            cameraManager = new CameraManager();
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void setOrientation(int degrees) {
        orientation = degrees;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        throw new IOException("No camera on this device");
    }

    public void closeDriver() {
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void requestPreviewFrame(Handler handler, int message) {
    }

    public void requestAutoFocus(Handler handler, int message) {
    }
}
