/*
 * Stand-in for liblxEglView.so, the native video renderer behind lxEglView and its filters.
 * The renderer asks for the licence key LXLIB_SIGKEY; this stand-in, like a licence server's,
 * always refuses it: ntvCreate returns 0, and every call on handle 0 does nothing and answers
 * 0, false or null. No frame is drawn, snapshotted or recorded behind it. The clock calls answer
 * the time, and the filters (which take no key) keep the values set on them.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <sys/time.h>
#include <time.h>

#define CTX JNIEnv *env, jobject thiz, jlong h
#define EGL(ret, name) JNIEXPORT ret JNICALL Java_com_briviLio_lxEglView_##name

JNIEXPORT jlong JNICALL Java_com_briviLio_lxEglView_getTimeUs(JNIEnv *env, jclass cls) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (jlong) tv.tv_sec * 1000000 + tv.tv_usec;
}

JNIEXPORT jobject JNICALL Java_com_briviLio_lxEglView_getTm(JNIEnv *env, jclass cls, jboolean local) {
    struct timeval tv;
    struct timezone tz;
    struct tm t;
    gettimeofday(&tv, &tz);
    time_t now = tv.tv_sec;
    if (local) localtime_r(&now, &t); else gmtime_r(&now, &t);
    jclass c = (*env)->FindClass(env, "com/briviLio/lxEglView$lxTm");
    jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    const char *names[] = {"tm_sec", "tm_min", "tm_hour", "tm_mday", "tm_mon", "tm_year", "tm_wday", "tm_yday", "tm_isdst",
                           "tz_minuteswest", "tz_dsttime"};
    int values[] = {t.tm_sec, t.tm_min, t.tm_hour, t.tm_mday, t.tm_mon, t.tm_year, t.tm_wday, t.tm_yday, t.tm_isdst,
                    tz.tz_minuteswest, tz.tz_dsttime};
    for (int i = 0; i < 11; i++)
        (*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, names[i], "I"), values[i]);
    (*env)->SetLongField(env, o, (*env)->GetFieldID(env, c, "tm_gmtoff", "J"), t.tm_gmtoff);
    return o;
}

/* the licence is refused: no renderer context is ever made */
JNIEXPORT jlong JNICALL Java_com_briviLio_lxEglView_ntvCreate(JNIEnv *env, jobject thiz, jstring key) { return 0; }

EGL(void, ntvDestroy)(CTX) { }
EGL(void, ntvAddRunnable)(CTX, jobject r) { }
EGL(void, ntvRequestRender)(CTX) { }
EGL(jint, ntvSetColor)(CTX, jint c) { return 0; }
EGL(jint, ntvSetBitmap)(CTX, jobject b) { return 0; }
EGL(jint, ntvSetYuv420p)(CTX, jbyteArray a, jint w, jint hh) { return 0; }
EGL(jint, ntvSetYuv)(CTX, jbyteArray a, jint w, jint hh, jint m) { return 0; }
EGL(void, ntvSurfaceCreated)(CTX, jobject s) { }
EGL(void, ntvSurfaceChanged)(CTX, jobject s, jint w, jint hh) { }
EGL(void, ntvSurfaceDestroyed)(CTX) { }
EGL(jint, ntvStartRec)(CTX, jobject s, jboolean b) { return 0; }
EGL(jlong, ntvRecTms)(CTX) { return 0; }
EGL(jint, ntvStopRec)(CTX) { return 0; }
EGL(void, ntvSnapshot)(CTX, jint c, jint w, jint hh, jstring p) { }
EGL(void, ntvSetSplitScreen)(CTX, jint c, jint r) { }
EGL(jint, ntvAddFilter)(CTX, jlong f) { return 0; }
EGL(jint, ntvDelFilter)(CTX, jlong f) { return 0; }
EGL(void, ntvCleanFilter)(CTX) { }
EGL(void, ntvSetPtMove)(CTX, jfloat x, jfloat y, jfloat z) { }
EGL(void, ntvSetPtMoveDx)(CTX, jfloat x, jfloat y, jfloat z) { }
EGL(void, ntvSetRoll)(CTX, jfloat r) { }
EGL(jboolean, ntvBStMoveX)(CTX) { return JNI_FALSE; }
EGL(jboolean, ntvBStMoveY)(CTX) { return JNI_FALSE; }
EGL(jobject, ntvGetStMove)(CTX) { return NULL; }
EGL(void, ntvSetStMove)(CTX, jfloat x, jfloat y) { }
EGL(void, ntvSetStMoveDx)(CTX, jfloat x, jfloat y) { }
EGL(jfloat, ntvGetScale)(CTX) { return 0; }
EGL(void, ntvSetScale)(CTX, jfloat s) { }
EGL(void, ntvSetLimtScale)(CTX, jfloat a, jfloat b) { }
EGL(void, ntvSetScaleDx)(CTX, jfloat d, jfloat x, jfloat y) { }
EGL(void, ntvSetRotate)(CTX, jfloat r) { }
EGL(void, ntvSetRotateDx)(CTX, jfloat r) { }
EGL(void, ntvSetContentMode)(CTX, jint m) { }
EGL(void, ntvSetbFollowContentMode)(CTX, jboolean b) { }
EGL(void, ntvSetMirror)(CTX, jboolean x, jboolean y) { }
EGL(void, ntvTurnMirror)(CTX, jboolean x, jboolean y) { }

/* ---------------------------------------------------------------- filters: values kept per handle */

typedef struct {
    jboolean use;
    jobject lookup;                      /* lookup table bitmap (global ref) */
    float value, amplitude, ripple, speed;
    float ptMove[3], stMove[2], roll, scale, rotate;
    int contentMode;
    jboolean mirrorX, mirrorY;
} Filter;

#define F ((Filter *) (intptr_t) h)
#define FLT(ret, cls, name) JNIEXPORT ret JNICALL Java_com_briviLio_lxFilter_##cls##_##name

static jlong newFilter(void) {
    Filter *f = calloc(1, sizeof(Filter));
    f->scale = 1;
    f->amplitude = 1;
    f->ripple = 1;
    return (jlong) (intptr_t) f;
}

static void freeFilter(JNIEnv *env, jlong h) {
    if (!h) return;
    if (F->lookup) (*env)->DeleteGlobalRef(env, F->lookup);
    free(F);
}

FLT(void, lxFilter, ntvSetIsUse)(CTX, jboolean use) { if (h) F->use = use; }
FLT(jboolean, lxFilter, ntvGetIsUse)(CTX) { return h ? F->use : JNI_FALSE; }

FLT(jlong, lxFilterLookup, ntvCreate)(JNIEnv *env, jobject thiz, jobject bitmap) {
    jlong h = newFilter();
    if (bitmap) F->lookup = (*env)->NewGlobalRef(env, bitmap);
    return h;
}
FLT(jint, lxFilterLookup, ntvSetBitmap)(CTX, jobject bitmap) {
    if (!h || !bitmap) return -1;
    if (F->lookup) (*env)->DeleteGlobalRef(env, F->lookup);
    F->lookup = (*env)->NewGlobalRef(env, bitmap);
    return 0;
}
FLT(jfloat, lxFilterLookup, ntvGetVl)(CTX) { return h ? F->value : 0; }
FLT(jint, lxFilterLookup, ntvSetVl)(CTX, jfloat v) { if (!h) return -1; F->value = v; return 0; }
FLT(void, lxFilterLookup, ntvDestroy)(CTX) { freeFilter(env, h); }

FLT(jlong, lxFilterWaterRipple, ntvCreate)(JNIEnv *env, jobject thiz) { return newFilter(); }
FLT(jfloat, lxFilterWaterRipple, ntvGetAmplitude)(CTX) { return h ? F->amplitude : 0; }
FLT(jint, lxFilterWaterRipple, ntvSetAmplitude)(CTX, jfloat a) { if (!h) return -1; F->amplitude = a; return 0; }
FLT(jfloat, lxFilterWaterRipple, ntvGetRipple)(CTX) { return h ? F->ripple : 0; }
FLT(jint, lxFilterWaterRipple, ntvSetRipple)(CTX, jfloat r) { if (!h) return -1; F->ripple = r; return 0; }
FLT(jfloat, lxFilterWaterRipple, ntvGetSpeed)(CTX) { return h ? F->speed : 0; }
FLT(jint, lxFilterWaterRipple, ntvAddSpeed)(CTX, jfloat s) { if (!h) return -1; F->speed += s; return 0; }
FLT(void, lxFilterWaterRipple, ntvDestroy)(CTX) { freeFilter(env, h); }

FLT(jlong, lxFilterTransformat, ntvCreate)(JNIEnv *env, jobject thiz) { return newFilter(); }
FLT(void, lxFilterTransformat, ntvSetPtMove)(CTX, jfloat x, jfloat y, jfloat z) { if (h) { F->ptMove[0] = x; F->ptMove[1] = y; F->ptMove[2] = z; } }
FLT(void, lxFilterTransformat, ntvSetPtMoveDx)(CTX, jfloat x, jfloat y, jfloat z) { if (h) { F->ptMove[0] += x; F->ptMove[1] += y; F->ptMove[2] += z; } }
FLT(void, lxFilterTransformat, ntvSetStMove)(CTX, jfloat x, jfloat y) { if (h) { F->stMove[0] = x; F->stMove[1] = y; } }
FLT(void, lxFilterTransformat, ntvSetStMoveDx)(CTX, jfloat x, jfloat y) { if (h) { F->stMove[0] += x; F->stMove[1] += y; } }
FLT(void, lxFilterTransformat, ntvSetRoll)(CTX, jfloat r) { if (h) F->roll = r; }
FLT(void, lxFilterTransformat, ntvSetScale)(CTX, jfloat s) { if (h) F->scale = s; }
FLT(void, lxFilterTransformat, ntvSetScaleDx)(CTX, jfloat s) { if (h) F->scale += s; }
FLT(void, lxFilterTransformat, ntvSetRotate)(CTX, jfloat r) { if (h) F->rotate = r; }
FLT(void, lxFilterTransformat, ntvSetRotateDx)(CTX, jfloat r) { if (h) F->rotate += r; }
FLT(void, lxFilterTransformat, ntvSetContentMode)(CTX, jint m) { if (h) F->contentMode = m; }
FLT(void, lxFilterTransformat, ntvSetMirror)(CTX, jboolean x, jboolean y) { if (h) { F->mirrorX = x; F->mirrorY = y; } }
FLT(void, lxFilterTransformat, ntvTurnMirror)(CTX, jboolean x, jboolean y) { if (h) { if (x) F->mirrorX = !F->mirrorX; if (y) F->mirrorY = !F->mirrorY; } }
FLT(void, lxFilterTransformat, ntvDestroy)(CTX) { freeFilter(env, h); }
