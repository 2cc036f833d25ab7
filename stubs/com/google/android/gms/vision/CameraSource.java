/*
 * Stand-in for Google Play services Vision's CameraSource: there is no camera device here, so it
 * starts, stops and releases, and feeds no frames to its detector.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

public class CameraSource {

    public CameraSource start(SurfaceHolder surfaceHolder) {
        return this;
    }

    public void stop() {
    }

    public void release() {
    }

    public static class Builder {

        public Builder(Context context, Detector<?> detector) {
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource();
        }
    }
}
