/*
 * Stand-in for libmsxf-face-recognition.so, the native face engine behind
 * com.pelnerex.ai.face.recognition.FaceRecognize (no registry serves it). Its init takes a
 * licence, and no licence ships: this stand-in refuses every licence, so init fails and every
 * later call answers as an engine that was never initialised (null, or -1 for a comparison).
 * Built by tools/native.sh into target/native.
 */
#include <jni.h>

#define LICENCE_REFUSED (-2)
#define FR(name) Java_com_pelnerex_ai_face_recognition_FaceRecognize_##name

JNIEXPORT jint JNICALL FR(nativeInit)(JNIEnv *env, jclass cls, jobject context, jstring path,
        jstring license, jint threadsNumber) {
    return LICENCE_REFUSED;
}

JNIEXPORT void JNICALL FR(nativeSetFaceQualityConfig)(JNIEnv *env, jclass cls, jobject config) {
}

JNIEXPORT jobjectArray JNICALL FR(detFaceYuv)(JNIEnv *env, jclass cls, jbyteArray nv21, jint width,
        jint height, jint ori) {
    return NULL;
}

JNIEXPORT jobjectArray JNICALL FR(detFaceRgb)(JNIEnv *env, jclass cls, jobject bitmap) {
    return NULL;
}

JNIEXPORT jobject JNICALL FR(correctFaceYuv)(JNIEnv *env, jclass cls, jbyteArray nv21, jint width,
        jint height, jint pos) {
    return NULL;
}

JNIEXPORT jobject JNICALL FR(correctFace)(JNIEnv *env, jclass cls, jobject bitmap) {
    return NULL;
}

JNIEXPORT jdouble JNICALL FR(comparisonFace)(JNIEnv *env, jclass cls, jstring image1, jstring image2) {
    return -1;
}

JNIEXPORT jobjectArray JNICALL FR(recognizeFaces)(JNIEnv *env, jclass cls, jstring targetImage,
        jobjectArray images) {
    return NULL;
}

JNIEXPORT void JNICALL FR(nativeUnInit)(JNIEnv *env, jclass cls) {
}
