/*
 * Stand-in for libmsxf-mnn-ocr.so, the native on-device OCR engine (ID cards and bank cards) behind
 * com.pelnerex.ai.sdk.ocr.mnn.IdCardDetection and BankCardDetection (no registry serves it). Its
 * init takes a licence, and no licence ships: this stand-in refuses every licence, so init fails
 * and the detectors stay uninitialised (their Java side then answers ERROR_NO_INIT). Built by
 * tools/native.sh into target/native.
 */
#include <jni.h>

#define LICENCE_REFUSED (-2)
#define ID(name) Java_com_pelnerex_ai_sdk_ocr_mnn_IdCardDetection_##name
#define BANK(name) Java_com_pelnerex_ai_sdk_ocr_mnn_BankCardDetection_##name

JNIEXPORT jint JNICALL ID(nativeInit)(JNIEnv *env, jobject self, jobject context, jstring modelPath,
        jstring licence, jint threadCount) {
    return LICENCE_REFUSED;
}

JNIEXPORT void JNICALL ID(nativeSetConfig)(JNIEnv *env, jobject self, jboolean faceQuality,
        jboolean wordQuality, jboolean distanceControl, jboolean leanAngleControl,
        jfloat distanceThreshold, jfloat blurThreshold, jint angleThreshold, jboolean addressCheck,
        jint outTime) {
}

JNIEXPORT void JNICALL ID(nativeUnInit)(JNIEnv *env, jobject self) {
}

JNIEXPORT jint JNICALL ID(nativeStart)(JNIEnv *env, jobject self, jint cardType) {
    return LICENCE_REFUSED;
}

JNIEXPORT void JNICALL ID(nativeStop)(JNIEnv *env, jobject self) {
}

JNIEXPORT jobject JNICALL ID(nativeInputRGB)(JNIEnv *env, jobject self, jobject bitmap, jint left,
        jint top, jint width, jint height) {
    return NULL;
}

JNIEXPORT jobject JNICALL ID(nativeInputYuv)(JNIEnv *env, jobject self, jbyteArray yuv, jint width,
        jint height, jint left, jint top, jint right, jint bottom, jint rotate) {
    return NULL;
}

JNIEXPORT jint JNICALL BANK(nativeInit)(JNIEnv *env, jobject self, jobject context, jstring modelPath,
        jstring licence, jint threadCount) {
    return LICENCE_REFUSED;
}

JNIEXPORT void JNICALL BANK(nativeUnInit)(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL BANK(nativeStart)(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL BANK(nativeStop)(JNIEnv *env, jobject self) {
}

JNIEXPORT jobject JNICALL BANK(nativeInputRGB)(JNIEnv *env, jobject self, jobject bitmap, jint left,
        jint top, jint width, jint height) {
    return NULL;
}

JNIEXPORT jobject JNICALL BANK(nativeInputYuv)(JNIEnv *env, jobject self, jbyteArray yuv, jint width,
        jint height, jint left, jint top, jint right, jint bottom, jint rotate) {
    return NULL;
}

JNIEXPORT void JNICALL BANK(setConfig)(JNIEnv *env, jobject self, jint timeout) {
}
