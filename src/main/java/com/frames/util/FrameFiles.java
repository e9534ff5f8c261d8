/*
 * Gives the folder where the frames of one transition of a theme go.
 */
package com.frames.util;

import com.ralviria.foldergallery.MyApplication;

import java.io.File;

import common.AppPrefs;

public class FrameFiles {
    /**
     * The folder for the frames of transition index of the theme, inside the app's temp folder;
     * created if missing.
     */
    public static File frameFile(String theme, int index) {
        // Theme CLASSIC and index 2 give CLASSIC/2 under the temp folder; mkdirs does nothing when
        // the folder exists.
        File folder = new File(AppPrefs.getTempDir(MyApplication.getInstance()), theme + File.separator + index);
        folder.mkdirs();
        return folder;
    }
}
