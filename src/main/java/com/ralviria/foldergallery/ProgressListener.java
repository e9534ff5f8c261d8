/*
 * A callback for the progress of making frames.
 */
package com.ralviria.foldergallery;

public interface ProgressListener {
    /**
     * Called on the main thread with the share of the frames made, from 0 to 100.
     */
    void onProgress(float progress);
}
