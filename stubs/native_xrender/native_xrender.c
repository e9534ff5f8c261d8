/*
 * Stand-in for the native renderer library native_xrender (not rebuilt here).
 * It implements only the native methods of com.mivitro.jninative.XRender that the
 * project's code calls, and answers from the arguments it is given.
 * registerApp is the app's licence check: this stand-in always refuses it.
 */
#include <jni.h>
#include <stdio.h>

static int movWidth, movHeight, movStarted, renderMode;

JNIEXPORT jint JNICALL Java_com_mivitro_jninative_XRender_init(JNIEnv *env, jclass cls, jobject context) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_mivitro_jninative_XRender_registerApp(JNIEnv *env, jclass cls, jstring appId, jstring appKey) {
    return -1;
}

JNIEXPORT void JNICALL Java_com_mivitro_jninative_XRender_nativeSetRenderMode(JNIEnv *env, jobject self, jint mode) {
    renderMode = mode;
}

/* Writes a line with what it received to path; answers the length in thousands of samples. */
JNIEXPORT jint JNICALL Java_com_mivitro_jninative_XRender_writeAudioFrame(JNIEnv *env, jclass cls, jstring path,
        jint startTime, jint endTime, jint sample, jint size, jint channelCount, jint flags, jstring title, jstring desc) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "a");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) return -1;
    const char *t = title ? (*env)->GetStringUTFChars(env, title, NULL) : NULL;
    const char *d = desc ? (*env)->GetStringUTFChars(env, desc, NULL) : NULL;
    fprintf(f, "start=%d end=%d khz=%d size=%d channels=%d flags=%d title=%s desc=%s\n",
            startTime, endTime, sample, size, channelCount, flags, t ? t : "", d ? d : "");
    fclose(f);
    if (t) (*env)->ReleaseStringUTFChars(env, title, t);
    if (d) (*env)->ReleaseStringUTFChars(env, desc, d);
    return (endTime - startTime) * sample;
}

JNIEXPORT void JNICALL Java_com_mivitro_jninative_XRender_initMOVContainer(JNIEnv *env, jclass cls, jstring movPath, jint width, jint height) {
    movWidth = width;
    movHeight = height;
    movStarted = 0;
}

JNIEXPORT jint JNICALL Java_com_mivitro_jninative_XRender_getMOVWidth(JNIEnv *env, jclass cls) {
    return movWidth;
}

JNIEXPORT jint JNICALL Java_com_mivitro_jninative_XRender_getMOVHeight(JNIEnv *env, jclass cls) {
    return movHeight;
}

/* The stand-in decodes no MOV, so it knows no frame rate or duration. */
JNIEXPORT jfloat JNICALL Java_com_mivitro_jninative_XRender_getMOVFPS(JNIEnv *env, jclass cls) {
    return 0.0f;
}

JNIEXPORT jfloat JNICALL Java_com_mivitro_jninative_XRender_getMOVDuration(JNIEnv *env, jclass cls) {
    return 0.0f;
}

JNIEXPORT void JNICALL Java_com_mivitro_jninative_XRender_startMOVContainer(JNIEnv *env, jclass cls, jboolean loop, jint startFramesSize) {
    movStarted = 1;
}
