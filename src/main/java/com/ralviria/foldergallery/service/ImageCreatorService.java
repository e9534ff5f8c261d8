/*
 * Renders mask transitions between each pair of consecutive images held by the application, writes
 * every frame as a JPEG file in a per-transition folder, and appends the file paths to the
 * application's shared framePaths list. onHandleIntent runs on the IntentService worker thread: it
 * reads the theme, takes the images, checks the count and hands over to createVideo. The render
 * reads shared state on every frame (current theme, cancelled, paused, requestedIndex), so other
 * code can stop, pause or rewind it. Progress and the failure toast are posted to the main looper,
 * and the service ends with stopSelf or a failure broadcast.
 */
package com.ralviria.foldergallery.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.frames.util.FrameFiles;
import com.ralviria.foldergallery.MyApplication;
import com.ralviria.foldergallery.ProgressListener;
import com.ralviria.foldergallery.R;
import com.ralviria.foldergallery.data.ImageItem;
import com.ralviria.foldergallery.util.BitmapUtils;
import com.ralviria.foldergallery.util.DebugLog;
import com.ralviria.foldergallery.mask.MaskEffects;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Renders mask transition frames between the selected images and stores them as JPEG files for the video.
 */
public class ImageCreatorService extends IntentService {

    /**
     * Taken from the application on each intent and read throughout createVideo.
     */
    ArrayList<ImageItem> images;
    MyApplication app;
    /**
     * Static so other code can poll it; reset to false per intent and set true on success, cancel
     * or failure.
     */
    public static boolean finished = false;
    /**
     * Snapshot of the image count that publishProgress uses for its denominator.
     */
    int imageCount;
    /**
     * Set by any load, render or write failure; once set it ends both render loops.
     */
    private boolean hasError = false;
    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;
    /**
     * Theme named by the intent; isCurrentTheme compares it with the application's current theme
     * before each step, so switching theme stops this render.
     */
    private String themeName;

    public static final String SELECTED_THEME_KEY = "selected_theme";

    /**
     * Uses the class name as the name of the worker thread.
     */
    public ImageCreatorService() {
        this(ImageCreatorService.class.getName());
    }

    /**
     * The name is passed to IntentService for its worker thread.
     */
    public ImageCreatorService(String name) {
        super(name);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Cached here because onHandleIntent later reads it on the worker thread.
        app = MyApplication.getInstance();
    }


    /**
     * Called each time a client requests the service to start it using startService(Intent).
     */
    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(this);
        notificationBuilder.setContentTitle(getString(R.string.creatting_video))
                .setContentText(getString(R.string.making_process)).setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.build();

        // The extra must be present, since isCurrentTheme calls equals on this value.
        themeName = intent.getStringExtra(SELECTED_THEME_KEY);
        images = app.getImages();
        app.prepare();
        finished = false;

        // Two images would give just one transition; this path refuses them and writes no frames.
        if (images.size() < 3) {
            stopWithFailure();
            return;
        }
        createVideo();
    }

    /**
     * Clears the error flag, marks the run finished, broadcasts the "fail_stop_service" action for
     * listeners, then stops the service.
     */
    private void stopWithFailure() {
        hasError = false;
        finished = true;
        sendBroadcast(new Intent("fail_stop_service"));
        stopSelf();
        DebugLog.log("manz", "xxxxxxxx");
    }

    private void createVideo() {
        imageCount = images.size();

        File folder;
        Bitmap loadedImg;
        Bitmap fromImg;
        Bitmap resizedImg;
        // last prepared target image, reused as the source of the next transition
        Bitmap toImg = null;
        // Each pass renders the transition from image i to image i+1, so n images give n-1
        // transitions. Theme, cancel and errors are rechecked before every pass.
        for (int i = 0; i < images.size() - 1 && !hasError && isCurrentTheme() && !MyApplication.cancelled; i++) {
            // One output folder per transition index under the selected theme's name.
            folder = FrameFiles.frameFile(app.selectedTheme.toString(), i);

            // The first pass loads its source image; later passes reuse the previous target as the
            // source and reload only if it is null or recycled.
            if (i == 0) {
                loadedImg = null;
                try {
                    loadedImg = BitmapUtils.loadBitmap(images.get(i).path);
                } catch (NullPointerException e) {
                    hasError = true;
                }
                // An unreadable first image ends the loop here and takes the failure path below.
                if (hasError) continue;
                resizedImg = BitmapUtils.scaleBitmap(loadedImg, MyApplication.frameWidth, MyApplication.frameHeight);
                // The frame-size source comes from the loaded and scaled copies; both
                // intermediates are recycled afterwards, so only the result stays in memory.
                fromImg = BitmapUtils.blendBitmaps(loadedImg, resizedImg, MyApplication.frameWidth, MyApplication.frameHeight);

                resizedImg.recycle();
                loadedImg.recycle();
                System.gc();
            } else {
                if (toImg == null || toImg.isRecycled()) {
                    loadedImg = null;

                    try {
                        loadedImg = BitmapUtils.loadBitmap(images.get(i).path);
                    } catch (NullPointerException e) {
                        hasError = true;
                    }
                    // An unreadable image ends the loop here and takes the failure path below.
                    if (hasError) continue;
                    resizedImg = BitmapUtils.scaleBitmap(loadedImg, MyApplication.frameWidth, MyApplication.frameHeight);
                    toImg = BitmapUtils.blendBitmaps(loadedImg, resizedImg, MyApplication.frameWidth, MyApplication.frameHeight);

                    resizedImg.recycle();
                    loadedImg.recycle();
                }
                fromImg = toImg;
            }

            loadedImg = null;


            try {
                // Loads image i+1 as the target; the first branch would clamp to the last image.
                int next = i + 1;
                if (images.size() - 1 < next) {
                    loadedImg = BitmapUtils.loadBitmap(images.get(images.size() - 1).path);
                } else {
                    loadedImg = BitmapUtils.loadBitmap(images.get(next).path);
                }
            } catch (IndexOutOfBoundsException e) {
                hasError = true;
            } catch (NullPointerException e) {
                hasError = true;
            } catch (Exception e) {
                hasError = true;
            }
            // Nothing in the loop resets hasError, so once set, no later transition runs.
            if (!hasError) {
                resizedImg = BitmapUtils.scaleBitmap(loadedImg, MyApplication.frameWidth, MyApplication.frameHeight);

                toImg = BitmapUtils.blendBitmaps(loadedImg, resizedImg, MyApplication.frameWidth, MyApplication.frameHeight);

                resizedImg.recycle();
                loadedImg.recycle();
                System.gc();
                // Transitions cycle through the theme's list: with 3 transitions, pass 4 uses
                // entry 4 % 3 = 1.
                MaskEffects.MaskEffect effect = app.selectedTheme.getTransitions().get(i % app.selectedTheme.getTransitions().size());
                effect.prepare(fromImg, toImg);

                File out;
                for (int fIndex = 0; fIndex < MaskEffects.FRAME_COUNT && isCurrentTheme() && !MyApplication.cancelled; fIndex++) {
                    Bitmap frame;
                    try {
                        frame = effect.renderFrame(fromImg, toImg, fIndex);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        hasError = true;
                        frame = null;
                    }
                    // A frame that can't be rendered ends the render with the failure path below.
                    if (hasError) break;

                    if (!isCurrentTheme()) {
                        continue;
                    }



                    // Two-digit names, e.g. frame 7 becomes img07.jpg; an existing file is deleted
                    // first so a re-render replaces it.
                    out = new File(folder, String.format("img%02d.jpg", fIndex));
                    FileOutputStream fileOutputStream;
                    try {
                        if (out.exists()) {
                            out.delete();
                        }
                        fileOutputStream = new FileOutputStream(out);
                        try {
                            // Written at full JPEG quality; the stream is closed in finally even
                            // if compress throws.
                            frame.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        } finally {
                            fileOutputStream.close();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        hasError = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        hasError = true;
                    }
                    // A frame that isn't written is not recorded, and the render fails.
                    if (hasError) break;

                    // Spins here while app.paused is true. A requestedIndex other than
                    // Integer.MAX_VALUE moves i and marks a rewind. A cancel while paused stops
                    // the service and returns without the failure broadcast.
                    boolean rewinded = false;
                    while (true) {
                        if (!app.paused) {
                            // truncate frame paths after a rewind
                            if (rewinded) {
                                ArrayList<String> copy = new ArrayList<>();
                                copy.addAll(app.framePaths);
                                app.framePaths.clear();
                                // Keeps only the paths before the rewound transition at 30 per
                                // transition: a rewind to i = 2 keeps the first 60 paths, or fewer
                                // if fewer exist. The request is then cleared to
                                // Integer.MAX_VALUE.
                                int frameCount = Math.min(copy.size(), Math.max(0, i) * 30);
                                for (int frameIdx = 0; frameIdx < frameCount; frameIdx++) {
                                    app.framePaths.add(copy.get(frameIdx));
                                }
                                app.requestedIndex = Integer.MAX_VALUE;
                            }
                            break;
                        }

                        if (app.requestedIndex != Integer.MAX_VALUE) {
                            i = app.requestedIndex;
                            rewinded = true;
                        }
                        if (MyApplication.cancelled) {
                            finished = true;
                            stopSelf();
                            return;
                        }
                    }

                    // A path is recorded only while the theme is still current and no cancel has
                    // come; otherwise the frame loop ends.
                    if (isCurrentTheme() && !MyApplication.cancelled) {
                        app.framePaths.add(out.getAbsolutePath());
                        publishProgress();
                    } else {
                        break;
                    }




                    // After the last frame its path is added 8 more times, so the final image
                    // holds on screen.
                    if (fIndex == MaskEffects.FRAME_COUNT - 1) {
                        // insert tail
                        for (int iTail = 0; iTail < 8 && isCurrentTheme() && !MyApplication.cancelled; iTail++) {
                            app.framePaths.add(out.getAbsolutePath());
                            publishProgress();
                        }
                    }
                }
            } else {
                hasError = true;
            }

        }

        // A theme change or cancel also leaves the loop with hasError false and takes this branch.
        // Glide requires clearDiskCache off the main thread, which holds on this worker thread.
        if (!hasError) {
            Glide.get(this).clearDiskCache();
            finished = true;


            stopSelf();
        } else {
            // Toasts must be shown on the main thread, so this is posted to its looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), R.string.create_video_faild, Toast.LENGTH_SHORT).show();
                }
            });
            stopWithFailure();
        }
    }

    private boolean isCurrentTheme() {
        return themeName.equals(app.getCurrentTheme());
    }

    private void publishProgress() {
        // Computed on the worker thread and captured for the posted runnable. With 5 images the
        // denominator is 4 * 30 = 120, so 60 recorded paths give 50.0.
        final float prog = 100.0f * app.framePaths.size() / ((imageCount - 1) * 30);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ProgressListener progressListener = app.getProgressListener();
                // The listener is read on the main thread at run time and may be null.
                if (progressListener != null) {
                    progressListener.onProgress(prog);
                }
            }
        });
    }

    private void updateNotificationProgress(int progress) {

        // Maps progress onto a quarter of a 0-100 bar: 80 becomes 20. The notification is posted
        // under id 1001.
        notificationBuilder.setProgress(100, (int) (progress * 0.25f), false);
        notificationManager.notify(1001, notificationBuilder.build());
    }

    @Override
    public void onDestroy() {
        DebugLog.log("manz", "destroy create image");
        super.onDestroy();
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can be started but not bound.
        return null;
    }
}
