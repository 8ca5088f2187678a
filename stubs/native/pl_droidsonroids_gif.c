/*
 * Stand-in for android-gif-drawable's native GIF decoder (libpl_droidsonroids_gif), whose served
 * builds hold it for Android devices only. It decodes nothing: every open answers GifIOException
 * "not a GIF file", so a GifImageView shows its drawable as a plain image instead.
 */
#include <jni.h>

#define D_GIF_ERR_NOT_GIF_FILE 103

static void refuse(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "pl/droidsonroids/gif/GifIOException");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;)V");
    jobject error = (*env)->NewObject(env, cls, init, D_GIF_ERR_NOT_GIF_FILE, NULL);
    (*env)->Throw(env, (jthrowable) error);
}

JNIEXPORT jlong JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_openNativeFileDescriptor(JNIEnv *env, jclass c, jint fd, jlong offset) {
    refuse(env);
    return 0;
}

JNIEXPORT jint JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_extractNativeFileDescriptor(JNIEnv *env, jclass c, jobject fd, jboolean close) {
    refuse(env);
    return -1;
}

JNIEXPORT jint JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_createTempNativeFileDescriptor(JNIEnv *env, jclass c) {
    refuse(env);
    return -1;
}

JNIEXPORT jlong JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_openByteArray(JNIEnv *env, jclass c, jbyteArray bytes) {
    refuse(env);
    return 0;
}

JNIEXPORT jlong JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_openDirectByteBuffer(JNIEnv *env, jclass c, jobject buffer) {
    refuse(env);
    return 0;
}

JNIEXPORT jlong JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_openStream(JNIEnv *env, jclass c, jobject stream) {
    refuse(env);
    return 0;
}

JNIEXPORT jlong JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_openFile(JNIEnv *env, jclass c, jstring path) {
    refuse(env);
    return 0;
}
