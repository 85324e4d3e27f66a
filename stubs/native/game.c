/*
 * Stand-in for libgame, the cocos2d-x game's native library; the engine and the game are not
 * rebuilt. It holds the JNI functions that the Java side declares, and each prints what it
 * received on System.out.
 */
#include <jni.h>
#include <stdio.h>

static void print(JNIEnv *env, const char *text)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println",
                                            "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, text));
}

static void printString(JNIEnv *env, const char *what, jstring value)
{
    char text[1024];
    const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    snprintf(text, sizeof text, "libgame: %s %s", what, chars ? chars : "null");
    if (chars) {
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
    print(env, text);
}

JNIEXPORT void JNICALL Java_com_pelvovex_drillgame_GameBase_nativeInit(JNIEnv *env, jobject thiz)
{
    print(env, "libgame: nativeInit");
}

JNIEXPORT void JNICALL Java_com_pelvovex_drillgame_GameListenerHelper_dispatch(JNIEnv *env,
        jobject thiz, jint status, jstring msg)
{
    char what[32];
    snprintf(what, sizeof what, "dispatch %d", (int) status);
    printString(env, what, msg);
}

JNIEXPORT void JNICALL Java_com_pelvovex_drillgame_JniTestHelper_setPackageName(JNIEnv *env,
        jclass clazz, jstring name)
{
    printString(env, "setPackageName", name);
}

JNIEXPORT void JNICALL Java_com_pelvovex_drillgame_JniTestHelper_exitApp(JNIEnv *env, jclass clazz)
{
    print(env, "libgame: exitApp");
}

JNIEXPORT void JNICALL Java_com_pelvovex_drillgame_JniTestHelper_exitLTApp(JNIEnv *env, jclass clazz)
{
    print(env, "libgame: exitLTApp");
}
