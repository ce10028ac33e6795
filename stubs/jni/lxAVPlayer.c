/*
 * Stand-in for liblxAVPlayer.so, the native video file player. The player asks for the licence
 * key LXLIB_SIGKEY; this stand-in, like a licence server's, always refuses it: ntvPlayInit
 * returns 0, and every call on handle 0 does nothing and answers 0. No file is played behind it.
 * The colour conversion, which takes no key, converts for real.
 */
#include <jni.h>

#define CTX JNIEnv *env, jobject thiz, jlong h
#define PLAYER(ret, name) JNIEXPORT ret JNICALL Java_com_briviLio_lxAVPlayer_##name

PLAYER(jlong, ntvPlayInit)(JNIEnv *env, jobject thiz, jstring key) { return 0; }
PLAYER(void, ntvPlayRelease)(CTX) { }
PLAYER(jint, ntvStartPlay)(CTX, jint type, jstring url) { return 0; }
PLAYER(void, ntvStopPlay)(CTX) { }
PLAYER(void, ntvContinuePlay)(CTX) { }
PLAYER(void, ntvPausePlay)(CTX) { }
PLAYER(void, ntvSeekTimeMs)(CTX, jdouble ms) { }
PLAYER(jint, ntvPlayState)(CTX) { return 0; }
PLAYER(jint, ntvGetWidth)(CTX) { return 0; }
PLAYER(jint, ntvGetHeight)(CTX) { return 0; }
PLAYER(jlong, ntvGetCurTimeMs)(CTX) { return 0; }
PLAYER(jlong, ntvGetDurTimeMs)(CTX) { return 0; }

static int clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

/* I420 (Y plane, then U and V at quarter size) to ARGB ints, BT.601 */
PLAYER(jintArray, ntvYuv420ToArbg32)(JNIEnv *env, jobject thiz, jbyteArray yuv, jint w, jint h) {
    if (yuv == NULL || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, yuv) < w * h * 3 / 2) return NULL;
    jbyte *in = (*env)->GetByteArrayElements(env, yuv, NULL);
    jintArray out = (*env)->NewIntArray(env, w * h);
    jint *px = (*env)->GetIntArrayElements(env, out, NULL);
    const unsigned char *Y = (const unsigned char *) in, *U = Y + w * h, *V = U + (w / 2) * (h / 2);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int c = Y[y * w + x] - 16, d = U[(y / 2) * (w / 2) + x / 2] - 128, e = V[(y / 2) * (w / 2) + x / 2] - 128;
            int r = clamp((298 * c + 409 * e + 128) >> 8);
            int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
            int b = clamp((298 * c + 516 * d + 128) >> 8);
            px[y * w + x] = (jint) (0xFF000000u | (r << 16) | (g << 8) | b);
        }
    }
    (*env)->ReleaseIntArrayElements(env, out, px, 0);
    (*env)->ReleaseByteArrayElements(env, yuv, in, JNI_ABORT);
    return out;
}
