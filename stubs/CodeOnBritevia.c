/*
 * Stand-in for libCodeOnBritevia, the app's native C++ core, which is not in this repository.
 * It defines only the two native methods that the Java layer declares and reports each call,
 * with all its arguments as text, through android.util.Log under the tag "CodeOnBritevia".
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static const char *utf(JNIEnv *env, jstring s) {
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

static void release(JNIEnv *env, jstring s, const char *chars) {
    if (s) (*env)->ReleaseStringUTFChars(env, s, chars);
}

static void logText(JNIEnv *env, char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "CodeOnBritevia"), (*env)->NewStringUTF(env, text));
    free(text);
}

JNIEXPORT void JNICALL Java_net_britevia_cppapplib_NetworkHttp_addToQueue(JNIEnv *env, jobject self, jlong p, jint state, jint status, jstring header, jbyteArray body) {
    jstring bodyText = NULL;
    if (body) {
        jclass string = (*env)->FindClass(env, "java/lang/String");
        bodyText = (*env)->NewObject(env, string, (*env)->GetMethodID(env, string, "<init>", "([B)V"), body);
    }
    const char *h = utf(env, header), *b = utf(env, bodyText);
    char *text;
    asprintf(&text, "addToQueue p=%lld state=%d status=%d header=%s body=%s", (long long) p, state, status, h, b);
    release(env, header, h);
    release(env, bodyText, b);
    logText(env, text);
}

JNIEXPORT void JNICALL Java_net_britevia_cppapplib_TextInputActivity_returnInput(JNIEnv *env, jobject self, jlong p, jint result, jstring input) {
    const char *t = utf(env, input);
    char *text;
    asprintf(&text, "returnInput p=%lld result=%d text=%s", (long long) p, result, t);
    release(env, input, t);
    logText(env, text);
}
