/*
 * Replacement for Google Play services Vision's Detector: detects items in a Frame; a processor
 * takes the results of live frames, which only a camera feeds.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    private Processor<T> processor;

    public abstract SparseArray<T> detect(Frame frame);

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public void release() {
        if (processor != null) {
            processor.release();
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public interface Detections<T> {
        SparseArray<T> getDetectedItems();
    }
}
