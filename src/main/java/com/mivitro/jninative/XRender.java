/*
 * Java binding for the native_xrender library, which is loaded when the class is first used. It
 * declares static and instance native entry points for rendering, shader lookup, video and audio
 * encoding, and a frame container with playback and seeking. onPngDataReceived decodes incoming
 * PNG bytes into a static bitmap list that every instance shares, and nextBitmap cycles through
 * that list in order. setRenderMode keeps a Java-side copy of the mode and forwards it to native
 * code, while the SurfaceHolder callbacks are empty.
 */
package com.mivitro.jninative;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class XRender implements SurfaceHolder.Callback {

    private static final String TAG = XRender.class.getSimpleName();
    public static final int STATE_ON = 1, STATE_OFF = 0;

    public static List<Bitmap> bitmaps;
    private static int bitmapIndex;

    /**
     * Hands a renderer object to native code, which is how native code can reach instance methods
     * such as onPngDataReceived.
     */
    public native static void initCallbacks(XRender xRender);

    public int getDefaultFlags() {
        return 0;
    }

    public int getDefaultStatus() {
        return 0;
    }

    /**
     * Converts by integer division, which truncates: 2500 ms becomes 2 and a sample rate of 44100
     * becomes 44. It passes flags 0 and the literal text "null" as title and description.
     */
    public static int writeAudioFrameMs(String path, long startTimeMs, long endTimeMs, long sampleRate, int sampleSize, int channel) {
        return writeAudioFrame(path, (int)(startTimeMs / 1000), (int)(endTimeMs / 1000), (int)(sampleRate / 1000), sampleSize, channel, 0, "null", "null");
    }

    /**
     * Converts start, end and sample rate the same truncating way as writeAudioFrameMs, but passes
     * the caller's flags, title and description through unchanged.
     */
    public static int writeAudioFrameWithOptions(String path, long startMs, long endMs, long sampleRate, int sampleSize, int channel, int flags, String title, String desc) {
        return writeAudioFrame(path, (int)(startMs / 1000), (int)(endMs / 1000), (int)(sampleRate / 1000), sampleSize, channel, flags, title, desc);
    }


    public native static int init(Context context);

    public native static int registerApp(String appId, String appKey);

    /* Native methods, implemented by the native_xrender library */
    public native static void                    setAudioEncoding(int audioEncoding);

    public native static String                  getDefaultFragmentShader();

    public native static String                  getDefaultVertexShader();

    public native static String                  getVideoEditorShader();

    public native static float[]                 getFloatArray();

    public native static void                    glNativeTexParameteri();

    public native static byte[]                  glDrawFrameEffect();

    public native void                     nativeSetSurface(Surface surface);

    public native void                     nativeSetSurface2();

    public native void                     nativeOnStart();

    public native void                     nativeOnResume();

    public native void                     nativeOnPause();

    public native void                     nativeOnPause2();

    public native void                     nativeOnStop();

    public native void                     nativeSetRenderMode(int mode);

    public native void                     nativeSetSize(int width, int height);

    public native static void                    glNativeDrawFinal(int renderMode);

    public native static int                         writeVideoFrame(ByteBuffer pixel);

    public native static int                         initFfmpeg(String femerePath, int width, int height, int fps, int videoBitrate, int sampleRate, int channelCount, int audioBitrate);

    public native static void                        releaseFfmpeg();

    public native static int                         flushVideoFrame();

    public native static int                         writeAudioFrame(String path, int startTime, int endTime, int sample, int size, int channelCount, int flags, String title, String desc);

    public native static void                        flushAudioData();

    public native static void                        cancelAudioData();

    public native static ByteBuffer                  allocNativeBuffer(long size);

    public native static void                        freeNativeBuffer(ByteBuffer buffer);

    public native static String[]                    getStringShader();

    public native static String[]                    getShaderList(int type);

    public native static String[]                    getVideoEditorBlurShaderList(int type);

    public native static int                         getTotalTrackCount(String path);

    // Mov Container
    public native static long                        getMOVContainer();

    public native static void                        setX264Preset(String preset);

    public native static void                        initMOVContainer(String movPath, int width, int height);

    public native static int                         getMOVWidth();

    public native static int                         getMOVHeight();

    public native static float                       getMOVFPS();

    public native static float                       getMOVDuration();

    public native static void                        startMOVContainer(boolean loop, int startFramesSize);

    public native static boolean                     popMOVFrame();

    public native static void                        stopMOVContainer();

    public native static void                        destroyMOVContainer();

    public native static void                        seekMOVTo(int position);

    public native static void                        waitBufferMOVContainer();

    public native static boolean                     writeMOVFrame();

    public native static void                        lockMOVContainer();

    public native static void                        unlockMOVContainer();

    /**
     * Holds the last mode given to setRenderMode, starting at 0. getRenderMode reads this copy and
     * does not ask native code.
     */
    private int renderMode = 0;

    static {
        // Runs on first use of the class, so the library is loaded before any native method can be
        // called. Without it, those calls fail with UnsatisfiedLinkError.
        System.loadLibrary("native_xrender");
        // Creating the list here means onPngDataReceived and nextBitmap never see a null list.
        bitmaps = new ArrayList<>();
        bitmapIndex = 0;
    }

    public int getRenderMode() {
        return this.renderMode;
    }

    public void setRenderMode(int mode) {
        this.renderMode = mode;
        // The field is updated before the native call, so getRenderMode reports the new mode even
        // while the native side is applying it.
        nativeSetRenderMode(mode);
    }

    /**
     * None of the three surface callbacks passes the surface or its size to native code.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {}

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {}

    public void onSurfaceIdle() {}

    public void onPngDataReceived(byte[] png, int size, int frameNum) {
        // Resetting the index means the next nextBitmap call starts again from the first bitmap
        // whenever a new one arrives.
        bitmapIndex = 0;
        Log.d(TAG, String.format("jni_cb_png_data_received frameNum = %d, with size = %d", frameNum, size));
        // Only the first size bytes are decoded. Bytes that don't decode make decodeByteArray
        // return null, so the chained copy throws. The copy is a mutable ARGB_8888 bitmap.
        Bitmap b = BitmapFactory.decodeByteArray(png, 0, size)
                .copy(Bitmap.Config.ARGB_8888, true);
        // The list only grows here. Nothing shown removes bitmaps, so every received frame stays
        // in memory.
        bitmaps.add(b);
    }


    /**
     * The thread is returned unstarted, so the caller must call start(). The arguments are
     * captured by the Runnable when the thread is built.
     */
    public static Thread newMovPlaybackThread(boolean isLooping, int startBuffer) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the container's width, height, frame rate and duration for logging before
                // playback starts.
                Log.d("tttt", "mov width: " + XRender.getMOVWidth());
                Log.d("tttt", "mov height: " + XRender.getMOVHeight());
                Log.d("tttt", "mov FPS: " + XRender.getMOVFPS());
                Log.d("tttt", "mov duration: " + XRender.getMOVDuration());
                // Starts playback on this new thread rather than on the caller's thread.
                XRender.startMOVContainer(isLooping, startBuffer);
            }
        });

    }

    // Returns the current bitmap and advances, wrapping back to the first one
    public static Bitmap nextBitmap() {
        // Requires at least one bitmap, because get(0) on an empty list throws
        // IndexOutOfBoundsException.
        Bitmap bitmap = bitmaps.get(bitmapIndex);
        bitmapIndex++;
        // Wraps back to the start: with 3 bitmaps and index 2, the third bitmap is returned, the
        // index becomes 3, and since 3 >= 3 it resets to 0.
        if (bitmapIndex >= bitmaps.size()) {
            bitmapIndex = 0;
        }
        return bitmap;
    }
}
