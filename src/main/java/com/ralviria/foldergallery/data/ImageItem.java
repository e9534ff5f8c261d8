/*
 * Holds the file path of one chosen image; RenderFrames stores it as an absolute path.
 */
package com.ralviria.foldergallery.data;

/**
 * An image picked for the video.
 */
public class ImageItem {
    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
