/*
 * Stand-in for the game's native engine library (not the real engine): each native method that
 * Java calls writes what it received to android.util.Log under the tag "engine".
 */
#include <stdio.h>
#include <jni.h>
#include "com_engine_WDKernel.h"

static void engine_log(JNIEnv *env, const char *text)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "engine");
    jstring msg = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticIntMethod(env, log, i, tag, msg);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

static const char *chars(JNIEnv *env, jstring s)
{
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
}

static void release(JNIEnv *env, jstring s, const char *c)
{
    if (s)
        (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL Java_com_engine_WDKernel_JavaCallJni(JNIEnv *env, jobject self, jstring name, jstring value, jbyteArray buffer)
{
    const char *n = chars(env, name), *v = chars(env, value);
    char text[2048];
    snprintf(text, sizeof text, "JavaCallJni %s %s (%d bytes)", n, v, buffer ? (int)(*env)->GetArrayLength(env, buffer) : 0);
    release(env, name, n);
    release(env, value, v);
    engine_log(env, text);
}

JNIEXPORT void JNICALL Java_com_engine_WDKernel_nativeOnAndroidEvent(JNIEnv *env, jclass cls, jstring result)
{
    const char *r = chars(env, result);
    char text[2048];
    snprintf(text, sizeof text, "nativeOnAndroidEvent %s", r);
    release(env, result, r);
    engine_log(env, text);
}

JNIEXPORT void JNICALL Java_com_engine_WDKernel_nativeInitBitmapDC(JNIEnv *env, jobject self, jint width, jint height, jbyteArray pixels)
{
    jsize length = pixels ? (*env)->GetArrayLength(env, pixels) : 0;
    jbyte *bytes = length ? (*env)->GetByteArrayElements(env, pixels, NULL) : NULL;
    long nonzero = 0;
    for (jsize k = 0; k < length; k++)
        nonzero += bytes[k] != 0;
    if (bytes)
        (*env)->ReleaseByteArrayElements(env, pixels, bytes, JNI_ABORT);
    char text[128];
    snprintf(text, sizeof text, "nativeInitBitmapDC %d x %d, %ld of %d bytes not zero", (int)width, (int)height, nonzero, (int)length);
    engine_log(env, text);
}
