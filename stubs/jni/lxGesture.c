/*
 * Stand-in for liblxGesture.so, the native hand-gesture detector. The detector asks for the
 * licence key LXLIB_SIGKEY; this stand-in, like a licence server's, always refuses it: ntvCreate
 * returns 0, and every call on handle 0 does nothing and answers 0, false or null (no gestures).
 */
#include <jni.h>

#define CTX JNIEnv *env, jobject thiz, jlong h
#define GESTURE(ret, name) JNIEXPORT ret JNICALL Java_com_ixviVan_lxGesture_##name

GESTURE(jlong, ntvCreate)(JNIEnv *env, jobject thiz, jstring a, jstring b, jstring c, jstring d, jstring key) { return 0; }
GESTURE(void, ntvDestroy)(CTX) { }
GESTURE(jobject, ntvDetectYuv420P)(CTX, jbyteArray yuv, jint w, jint hh) { return NULL; }
GESTURE(jobject, ntvDetectBgra)(CTX, jintArray px, jint w, jint hh) { return NULL; }
GESTURE(jobject, ntvDetectRgba)(CTX, jintArray px, jint w, jint hh) { return NULL; }
GESTURE(jboolean, IsMarks)(CTX) { return JNI_FALSE; }
GESTURE(void, setIsMarks)(CTX, jboolean m) { }
