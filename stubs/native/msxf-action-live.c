/*
 * Stand-in for libmsxf-action-live.so, the native action-liveness engine behind
 * com.pelnerex.ai.live.action.ActionLive (no registry serves it). Its init takes a licence, and no
 * licence ships: this stand-in refuses every licence, so init fails and nothing is detected.
 * Built by tools/native.sh into target/native.
 */
#include <jni.h>

#define LICENCE_REFUSED (-2)
#define ERROR_NO_INIT (-101) /* LiveCode.ERROR_NO_INIT */

JNIEXPORT jint JNICALL Java_com_pelnerex_ai_live_action_ActionLive_nativeInit(
        JNIEnv *env, jclass cls, jobject context, jstring modelPath, jstring licence, jobject config) {
    return LICENCE_REFUSED;
}

JNIEXPORT jint JNICALL Java_com_pelnerex_ai_live_action_ActionLive_nativeStart(JNIEnv *env, jclass cls) {
    return ERROR_NO_INIT;
}

/* Never initialised, so every frame gets a LiveResult with ERROR_NO_INIT and no face bitmap. */
JNIEXPORT jobject JNICALL Java_com_pelnerex_ai_live_action_ActionLive_nativeInputYuv(
        JNIEnv *env, jclass cls, jbyteArray data, jint w, jint h,
        jint leftX, jint leftY, jint rightX, jint rightY, jint rotation, jint action) {
    jclass resultClass = (*env)->FindClass(env, "com/pelnerex/ai/live/action/LiveResult");
    if (resultClass == NULL) return NULL;
    jobject result = (*env)->AllocObject(env, resultClass);
    if (result == NULL) return NULL;
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, resultClass, "code", "I"), ERROR_NO_INIT);
    return result;
}

JNIEXPORT void JNICALL Java_com_pelnerex_ai_live_action_ActionLive_nativeUnInit(JNIEnv *env, jclass cls) {
}

/* Nothing was detected, so there is nothing to log. */
JNIEXPORT jstring JNICALL Java_com_pelnerex_ai_live_action_ActionLive_GetLogs(
        JNIEnv *env, jclass cls, jstring appId, jstring userId, jint count, jstring startTime,
        jstring endTime, jstring productId, jstring frameId, jstring memo1, jstring memo2) {
    return (*env)->NewStringUTF(env, "");
}
