/*
 * Stand-in for libpl_droidsonroids_gif.so, the GIF decoder of android-gif-drawable (served by Maven
 * Central for Android devices only). No GIF is decoded here: every source is refused as "not a
 * GIF file" (GifIOException 103), as the real decoder refuses a picture of another kind, and
 * GifImageView then shows the resource as a plain image. Built by tools/native.sh into target/native.
 */
#include <jni.h>

static jlong refuse(JNIEnv *env) {
    jclass type = (*env)->FindClass(env, "pl/droidsonroids/gif/GifIOException");
    jmethodID init = (*env)->GetMethodID(env, type, "<init>", "(ILjava/lang/String;)V");
    (*env)->Throw(env, (jthrowable) (*env)->NewObject(env, type, init, 103, NULL));
    return 0;
}

#define OPEN(name, ...) JNIEXPORT jlong JNICALL \
    Java_pl_droidsonroids_gif_GifInfoHandle_##name(JNIEnv *env, jclass c, ##__VA_ARGS__) { return refuse(env); }

OPEN(openNativeFileDescriptor, jint fd, jlong offset)
OPEN(openByteArray, jbyteArray bytes)
OPEN(openDirectByteBuffer, jobject buffer)
OPEN(openStream, jobject stream)
OPEN(openFile, jstring path)

JNIEXPORT jint JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_extractNativeFileDescriptor(
        JNIEnv *env, jclass c, jobject fd, jboolean close) {
    return (jint) refuse(env);
}

JNIEXPORT jint JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_createTempNativeFileDescriptor(JNIEnv *env, jclass c) {
    return (jint) refuse(env);
}
