/*
 * Stand-in for liblxPro.so, the native link to the Wi-Fi camera with its SD card (the "Fld"
 * device family), which cannot be had here. It plays that device in-process: when the system
 * property stubs.device is "fld" (the default) a connect walks the states 1, 2, 3, 5, a started
 * stream hands the app YUV420P frames it computes per frame, and the control frames, SD card
 * commands, Wi-Fi config and firmware image the app sends are taken and kept. With another device
 * chosen, connect never gets past "connecting", like an absent camera. No socket is opened. The
 * key and id getters answer this stand-in's own names, not the real device's.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <unistd.h>

#define FRAME_W 640
#define FRAME_H 360
#define FRAME_MS 66
#define DEV_CBK_ID 101
#define SD_CAR_CFG_ID 102
#define ST_CFG_ID 103
#define WIFI_CFG_ID 104
#define SERIAL_CFG_ID 105

enum { E_OK = 0, E_NOT_CONNECTED = -10, E_FW_MISSING = -11, E_FW_EMPTY = -12, E_FW_STOPPED = -13, E_BAD_CFG = -14 };

static JavaVM *jvm;
static jclass frameCls;
static jmethodID midCntState, midStream, midCfg, midHwInfo, midUpdateFw, midFrameInit;
static jfieldID fW, fH, fBuf, fStType, fType, fNum, fRate, fPts, fDisplay;

static struct {
    jobject self;
    pthread_mutex_t lock;
    int state, present, connectGen;
    volatile int streaming, updating, sdRecording;
    long long recStartMs;
    int captures, forwards;
    unsigned char lastForward[256];
    int lastForwardLen;
    char apSsid[128];
    long long sentMs[64];
    int sentBytes[64];
    int sentIdx;
    pthread_t streamThread, fwThread;
    char fwPath[1024];
} dev = { .lock = PTHREAD_MUTEX_INITIALIZER };

static long long nowMs(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

static JNIEnv *attach(void) {
    JNIEnv *env = NULL;
    (*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL);
    return env;
}

static void checkException(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void reportState(JNIEnv *env, int state) {
    pthread_mutex_lock(&dev.lock);
    dev.state = state;
    pthread_mutex_unlock(&dev.lock);
    (*env)->CallVoidMethod(env, dev.self, midCntState, state);
    checkException(env);
}

static void reportCfg(JNIEnv *env, int cfgId, const char *json) {
    jstring s = (*env)->NewStringUTF(env, json);
    (*env)->CallVoidMethod(env, dev.self, midCfg, cfgId, s);
    checkException(env);
    (*env)->DeleteLocalRef(env, s);
}

static int connected(void) {
    return dev.state == 5;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    jvm = vm;
    return JNI_VERSION_1_6;
}

JNIEXPORT jlong JNICALL Java_com_briviLio_lxPro_ntvCreate(JNIEnv *env, jobject thiz, jstring id) {
    jclass proCls = (*env)->FindClass(env, "com/briviLio/lxPro");
    jclass fc = (*env)->FindClass(env, "com/briviLio/lxPro$lgFrameInFo");
    midCntState = (*env)->GetMethodID(env, proCls, "lgCntStateCbk", "(I)V");
    midStream = (*env)->GetMethodID(env, proCls, "lgStreamCbk", "(Lcom/briviLio/lxPro$lgFrameInFo;)V");
    midCfg = (*env)->GetMethodID(env, proCls, "lgCfgCbk", "(ILjava/lang/String;)V");
    midHwInfo = (*env)->GetMethodID(env, proCls, "lgHwInFoCbk", "(Ljava/lang/String;)V");
    midUpdateFw = (*env)->GetMethodID(env, proCls, "lgUpdateFwCbk", "(IF)V");
    frameCls = (*env)->NewGlobalRef(env, fc);
    midFrameInit = (*env)->GetMethodID(env, fc, "<init>", "()V");
    fW = (*env)->GetFieldID(env, fc, "W", "I");
    fH = (*env)->GetFieldID(env, fc, "H", "I");
    fBuf = (*env)->GetFieldID(env, fc, "FrameBuf", "[B");
    fStType = (*env)->GetFieldID(env, fc, "StType", "I");
    fType = (*env)->GetFieldID(env, fc, "FrameType", "I");
    fNum = (*env)->GetFieldID(env, fc, "FrameNum", "I");
    fRate = (*env)->GetFieldID(env, fc, "FrameRate", "I");
    fPts = (*env)->GetFieldID(env, fc, "Pts", "J");
    fDisplay = (*env)->GetFieldID(env, fc, "DisplayMs", "J");
    if (dev.self) (*env)->DeleteGlobalRef(env, dev.self);
    dev.self = (*env)->NewGlobalRef(env, thiz);
    return (jlong) (intptr_t) &dev;
}

JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvDestroy(JNIEnv *env, jobject thiz, jlong h) {
    return 0;
}

/* ---------------------------------------------------------------- connection */

static void *connectRun(void *arg) {
    int gen = (int) (intptr_t) arg;
    JNIEnv *env = attach();
    int steps[] = {1, 2, 3, 5};
    for (int i = 0; i < 4; i++) {
        usleep(100 * 1000);
        if (gen != dev.connectGen) break;
        if (steps[i] > 1 && !dev.present) break;   /* an absent camera never answers */
        reportState(env, steps[i]);
        if (steps[i] == 5) {
            jstring hw = (*env)->NewStringUTF(env,
                "{\"devver\":\"1.0\",\"boardtype\":\"stand-in\",\"udpsize\":1400,\"tcpsize\":1400,"
                "\"support\":[{\"key\":\"wifi\",\"value\":1}],\"resolution1\":[\"640x360\"],"
                "\"interpolation\":\"1280x720\"}");
            (*env)->CallVoidMethod(env, dev.self, midHwInfo, hw);
            checkException(env);
            (*env)->DeleteLocalRef(env, hw);
        }
    }
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

static int startConnect(JNIEnv *env) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
                                              "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "stubs.device");
    jstring def = (*env)->NewStringUTF(env, "fld");
    jstring val = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, key, def);
    const char *s = (*env)->GetStringUTFChars(env, val, NULL);
    dev.present = strcmp(s, "fld") == 0;
    (*env)->ReleaseStringUTFChars(env, val, s);

    pthread_t t;
    pthread_mutex_lock(&dev.lock);
    int gen = ++dev.connectGen;
    pthread_mutex_unlock(&dev.lock);
    pthread_create(&t, NULL, connectRun, (void *) (intptr_t) gen);
    pthread_detach(t);
    return 0;
}

static void stopStream(void) {
    if (dev.streaming) {
        dev.streaming = 0;
        pthread_join(dev.streamThread, NULL);
    }
}

static void dropLink(JNIEnv *env) {
    pthread_mutex_lock(&dev.lock);
    dev.connectGen++;
    pthread_mutex_unlock(&dev.lock);
    stopStream();
    dev.sdRecording = 0;
    reportState(env, 0);
}

JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvConnectInt(JNIEnv *env, jobject thiz, jlong h, jint uid) {
    return startConnect(env);
}

JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvConnectStr(JNIEnv *env, jobject thiz, jlong h, jstring id) {
    return startConnect(env);
}

JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvConnectStr1(JNIEnv *env, jobject thiz, jlong h, jstring id, jchar role) {
    return startConnect(env);
}

JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvDisConnect(JNIEnv *env, jobject thiz, jlong h) {
    dropLink(env);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvReConnect(JNIEnv *env, jobject thiz, jlong h) {
    dropLink(env);
    return startConnect(env);
}

JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvSetMid(JNIEnv *env, jobject thiz, jlong h, jint mid) { return 0; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvUidsInit(JNIEnv *env, jobject thiz, jlong h, jintArray uids) { return 0; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvDevUid(JNIEnv *env, jobject thiz, jlong h) { return 0; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvCntState(JNIEnv *env, jobject thiz, jlong h) { return dev.state; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvAppCtrlSt(JNIEnv *env, jobject thiz, jlong h) { return connected() ? 1 : 0; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvDevCtrlSt(JNIEnv *env, jobject thiz, jlong h) { return connected() ? 1 : 0; }

/* ---------------------------------------------------------------- video stream */

static void *streamRun(void *arg) {
    JNIEnv *env = attach();
    int size = FRAME_W * FRAME_H * 3 / 2;
    unsigned char *yuv = malloc(size);
    for (int n = 0; dev.streaming; n++) {
        /* a diagonal gradient that scrolls, on a tint that changes with time */
        for (int y = 0; y < FRAME_H; y++)
            for (int x = 0; x < FRAME_W; x++)
                yuv[y * FRAME_W + x] = (unsigned char) ((x + y + n * 4) & 0xff);
        memset(yuv + FRAME_W * FRAME_H, (unsigned char) (96 + (n & 63)), FRAME_W * FRAME_H / 4);
        memset(yuv + FRAME_W * FRAME_H * 5 / 4, (unsigned char) (160 - (n & 63)), FRAME_W * FRAME_H / 4);

        jobject info = (*env)->NewObject(env, frameCls, midFrameInit);
        jbyteArray buf = (*env)->NewByteArray(env, size);
        (*env)->SetByteArrayRegion(env, buf, 0, size, (jbyte *) yuv);
        long long t = nowMs();
        (*env)->SetIntField(env, info, fW, FRAME_W);
        (*env)->SetIntField(env, info, fH, FRAME_H);
        (*env)->SetObjectField(env, info, fBuf, buf);
        (*env)->SetIntField(env, info, fStType, 0);
        (*env)->SetIntField(env, info, fType, 2);
        (*env)->SetIntField(env, info, fNum, n);
        (*env)->SetIntField(env, info, fRate, 1000 / FRAME_MS);
        (*env)->SetLongField(env, info, fPts, (jlong) n * FRAME_MS);
        (*env)->SetLongField(env, info, fDisplay, t);
        (*env)->CallVoidMethod(env, dev.self, midStream, info);
        checkException(env);
        (*env)->DeleteLocalRef(env, buf);
        (*env)->DeleteLocalRef(env, info);

        pthread_mutex_lock(&dev.lock);
        dev.sentIdx = (dev.sentIdx + 1) % 64;
        dev.sentMs[dev.sentIdx] = t;
        dev.sentBytes[dev.sentIdx] = size;
        pthread_mutex_unlock(&dev.lock);
        usleep(FRAME_MS * 1000);
    }
    free(yuv);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

/* frames (bytes == 0) or bits (bytes == 1) sent in the last second */
static int lastSecond(int bytes) {
    long long now = nowMs();
    int sum = 0;
    pthread_mutex_lock(&dev.lock);
    for (int i = 0; i < 64; i++)
        if (dev.sentMs[i] && now - dev.sentMs[i] <= 1000) sum += bytes ? dev.sentBytes[i] * 8 : 1;
    pthread_mutex_unlock(&dev.lock);
    return sum;
}

JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvStPlay(JNIEnv *env, jobject thiz, jlong h, jint type) {
    if (!connected()) return E_NOT_CONNECTED;
    if (dev.streaming) return 0;
    dev.streaming = 1;
    pthread_create(&dev.streamThread, NULL, streamRun, NULL);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvStStop(JNIEnv *env, jobject thiz, jlong h) {
    stopStream();
    return 0;
}

JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvPlayState(JNIEnv *env, jobject thiz, jlong h) { return dev.streaming ? 1 : 0; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvStState(JNIEnv *env, jobject thiz, jlong h) { return dev.streaming ? 1 : 0; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvVideoPlayFps(JNIEnv *env, jobject thiz, jlong h) { return lastSecond(0); }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvVideoRecvFps(JNIEnv *env, jobject thiz, jlong h) { return lastSecond(0); }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvStRecvBps(JNIEnv *env, jobject thiz, jlong h) { return lastSecond(1); }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvVStListCount(JNIEnv *env, jobject thiz, jlong h) { return 0; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvAStListCount(JNIEnv *env, jobject thiz, jlong h) { return 0; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvForceIDRCount(JNIEnv *env, jobject thiz, jlong h) { return 0; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvBadFrameCount(JNIEnv *env, jobject thiz, jlong h) { return 0; }

/* ---------------------------------------------------------------- control and SD card */

JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvDataForward(JNIEnv *env, jobject thiz, jlong h, jbyteArray buf, jint len) {
    if (!connected() || buf == NULL) return E_NOT_CONNECTED;
    int n = (*env)->GetArrayLength(env, buf);
    if (len > 0 && len < n) n = len;
    if (n > (int) sizeof(dev.lastForward)) n = sizeof(dev.lastForward);
    pthread_mutex_lock(&dev.lock);
    (*env)->GetByteArrayRegion(env, buf, 0, n, (jbyte *) dev.lastForward);
    dev.lastForwardLen = n;
    dev.forwards++;
    pthread_mutex_unlock(&dev.lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvSdRecord(JNIEnv *env, jobject thiz, jlong h, jboolean enable) {
    if (!connected()) return E_NOT_CONNECTED;
    if (enable && !dev.sdRecording) dev.recStartMs = nowMs();
    dev.sdRecording = enable ? 1 : 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvSdCapture(JNIEnv *env, jobject thiz, jlong h, jint type) {
    if (!connected()) return E_NOT_CONNECTED;
    dev.captures++;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvRecState(JNIEnv *env, jobject thiz, jlong h) { return dev.sdRecording; }
JNIEXPORT jlong JNICALL Java_com_briviLio_lxPro_ntvRecTimes(JNIEnv *env, jobject thiz, jlong h) {
    return dev.sdRecording ? nowMs() - dev.recStartMs : 0;
}

/* phone-side recording, SD download, playback and maintenance: this stand-in has no such store */
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvRecStop(JNIEnv *env, jobject thiz, jlong h) { return 0; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvRecStart(JNIEnv *env, jobject thiz, jlong h, jboolean v, jstring f) { return E_NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvSlRecStart(JNIEnv *env, jobject thiz, jlong h, jint a, jint b, jboolean c, jstring d, jint e) { return E_NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvRecModel(JNIEnv *env, jobject thiz, jlong h) { return 0; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvRecSpsPps(JNIEnv *env, jobject thiz, jlong h, jbyteArray a, jbyteArray b) { return E_NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvRecH264(JNIEnv *env, jobject thiz, jlong h, jbyteArray a, jlong t, jint s) { return E_NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvCapture(JNIEnv *env, jobject thiz, jlong h, jint t, jint s, jstring f) { return E_NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvGetSdDir(JNIEnv *env, jobject thiz, jlong h, jint t) { return E_NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvSdDlStart(JNIEnv *env, jobject thiz, jlong h, jint t, jstring a, jstring b) { return E_NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvSdDlStop(JNIEnv *env, jobject thiz, jlong h) { return 0; }
JNIEXPORT jboolean JNICALL Java_com_briviLio_lxPro_ntvSdDlState(JNIEnv *env, jobject thiz, jlong h) { return JNI_FALSE; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvSdVodStart(JNIEnv *env, jobject thiz, jlong h, jstring n) { return E_NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvSdVodPause(JNIEnv *env, jobject thiz, jlong h, jboolean p) { return 0; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvSdVodSeek(JNIEnv *env, jobject thiz, jlong h, jlong t) { return 0; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvSdVodStop(JNIEnv *env, jobject thiz, jlong h) { return 0; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvSdFileDel(JNIEnv *env, jobject thiz, jlong h, jint t, jstring n) { return E_NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvSdFormat(JNIEnv *env, jobject thiz, jlong h) { return E_NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvDevCtlRoot(JNIEnv *env, jobject thiz, jlong h, jboolean e) { return 0; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvDevReset(JNIEnv *env, jobject thiz, jlong h) { return 0; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvDevReboot(JNIEnv *env, jobject thiz, jlong h) {
    if (!connected()) return E_NOT_CONNECTED;
    dropLink(env);
    return startConnect(env);
}
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvDevShutdown(JNIEnv *env, jobject thiz, jlong h) {
    if (!connected()) return E_NOT_CONNECTED;
    dropLink(env);
    return 0;
}
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvSetACpt(JNIEnv *env, jobject thiz, jlong h, jboolean e) { return 0; }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvSetCptEmpty(JNIEnv *env, jobject thiz, jlong h, jboolean e) { return 0; }

/* ---------------------------------------------------------------- configuration */

static void wifiJson(char *out, size_t n) {
    snprintf(out, n, "{\"stub_cmd\":%d,\"stub_wifi_ap_ssid\":\"%s\"}", WIFI_CFG_ID, dev.apSsid);
}

JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvSetCfg(JNIEnv *env, jobject thiz, jlong h, jstring json) {
    if (!connected()) return E_NOT_CONNECTED;
    const char *s = (*env)->GetStringUTFChars(env, json, NULL);
    const char *key = "\"stub_wifi_ap_ssid\":\"";
    const char *at = strstr(s, key);
    int ok = 0;
    if (at && strstr(s, "\"stub_cmd\":104")) {
        at += strlen(key);
        const char *end = strchr(at, '"');
        if (end && end - at < (int) sizeof(dev.apSsid)) {
            memcpy(dev.apSsid, at, end - at);
            dev.apSsid[end - at] = 0;
            ok = 1;
        }
    }
    (*env)->ReleaseStringUTFChars(env, json, s);
    if (!ok) return E_BAD_CFG;
    char out[256];
    wifiJson(out, sizeof out);
    reportCfg(env, WIFI_CFG_ID, out);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvGetCfg(JNIEnv *env, jobject thiz, jlong h, jint id) {
    if (!connected()) return E_NOT_CONNECTED;
    char out[256];
    if (id == WIFI_CFG_ID) wifiJson(out, sizeof out);
    else snprintf(out, sizeof out, "{\"stub_cmd\":%d}", id);
    reportCfg(env, id, out);
    return 0;
}

/* ---------------------------------------------------------------- firmware update */

static void *fwRun(void *arg) {
    JNIEnv *env = attach();
    usleep(100 * 1000);
    FILE *f = fopen(dev.fwPath, "rb");
    long size = 0;
    if (f) {
        fseek(f, 0, SEEK_END);
        size = ftell(f);
        fseek(f, 0, SEEK_SET);
    }
    if (!f || size <= 0) {
        (*env)->CallVoidMethod(env, dev.self, midUpdateFw, f ? E_FW_EMPTY : E_FW_MISSING, 0.0f);
        checkException(env);
    } else {
        /* the image goes to the device in ten parts */
        char chunk[4096];
        long sent = 0, step = size / 10 + 1;
        while (sent < size && dev.updating) {
            long part = 0;
            while (part < step && sent < size) {
                size_t got = fread(chunk, 1, sizeof chunk < (size_t) (step - part) ? sizeof chunk : (size_t) (step - part), f);
                if (got == 0) break;
                part += got;
                sent += got;
            }
            (*env)->CallVoidMethod(env, dev.self, midUpdateFw, 1, (float) sent / size);
            checkException(env);
            usleep(100 * 1000);
        }
        (*env)->CallVoidMethod(env, dev.self, midUpdateFw, dev.updating ? 2 : E_FW_STOPPED, (float) sent / size);
        checkException(env);
    }
    if (f) fclose(f);
    dev.updating = 0;
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvStartUpdateFw(JNIEnv *env, jobject thiz, jlong h, jstring file) {
    if (!connected()) return E_NOT_CONNECTED;
    if (dev.updating) return 0;
    const char *s = (*env)->GetStringUTFChars(env, file, NULL);
    snprintf(dev.fwPath, sizeof dev.fwPath, "%s", s);
    (*env)->ReleaseStringUTFChars(env, file, s);
    dev.updating = 1;
    pthread_create(&dev.fwThread, NULL, fwRun, NULL);
    pthread_detach(dev.fwThread);
    return 0;
}

JNIEXPORT void JNICALL Java_com_briviLio_lxPro_ntvStopUpdateFw(JNIEnv *env, jobject thiz, jlong h) {
    dev.updating = 0;
}

/* ---------------------------------------------------------------- H.264 decoder: none here */

JNIEXPORT jlong JNICALL Java_com_briviLio_lxPro_ntvCreateH264Dc(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT void JNICALL Java_com_briviLio_lxPro_ntvDestroyH264Dc(JNIEnv *env, jclass cls, jlong h) { }
JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_ntvDecodeH264(JNIEnv *env, jclass cls, jlong h, jbyteArray a, jlong p, jlong i, jint c) { return -1; }

/* ---------------------------------------------------------------- texts, keys and ids */

JNIEXPORT jstring JNICALL Java_com_briviLio_lxPro_ntvGetEidInFo(JNIEnv *env, jclass cls, jint eid) {
    const char *t;
    switch (eid) {
        case E_OK: t = "ok"; break;
        case E_NOT_CONNECTED: t = "device not connected"; break;
        case E_FW_MISSING: t = "firmware file not found"; break;
        case E_FW_EMPTY: t = "firmware file is empty"; break;
        case E_FW_STOPPED: t = "firmware update stopped"; break;
        case E_BAD_CFG: t = "config not understood"; break;
        default: t = "unknown"; break;
    }
    return (*env)->NewStringUTF(env, t);
}

JNIEXPORT jstring JNICALL Java_com_briviLio_lxPro_ntvUserMsg(JNIEnv *env, jobject thiz) { return (*env)->NewStringUTF(env, "Fld camera stand-in"); }
JNIEXPORT jstring JNICALL Java_com_briviLio_lxPro_ntvBuildDate(JNIEnv *env, jobject thiz) { return (*env)->NewStringUTF(env, __DATE__); }
JNIEXPORT jstring JNICALL Java_com_briviLio_lxPro_ntvVersion(JNIEnv *env, jobject thiz) { return (*env)->NewStringUTF(env, "stand-in 1.0"); }
JNIEXPORT jlong JNICALL Java_com_briviLio_lxPro_SystemTimeMs(JNIEnv *env, jclass cls) { return nowMs(); }

#define KEY(name, text) \
    JNIEXPORT jstring JNICALL Java_com_briviLio_lxPro_##name(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, text); }
#define ID(name, value) \
    JNIEXPORT jint JNICALL Java_com_briviLio_lxPro_##name(JNIEnv *env, jclass cls) { return value; }

KEY(ntvkeyCmd, "stub_cmd")
KEY(ntvkeyReturn, "stub_return")
KEY(ntvkeyMsg, "stub_msg")
KEY(ntvkeyKey, "stub_key")
KEY(ntvkeyValue, "stub_value")
ID(ntvDevCbkId, DEV_CBK_ID)
KEY(ntvkeyDevCbkPic, "stub_dev_pic")
KEY(ntvkeyDevCbkRec, "stub_dev_rec")
ID(ntvSdCarCfgId, SD_CAR_CFG_ID)
KEY(ntvkeySdRecTime, "stub_sd_rec_time")
KEY(ntvkeySdFCover, "stub_sd_cover")
KEY(ntvkeySdImgFmt, "stub_sd_img_fmt")
KEY(ntvkeySdRecFmt, "stub_sd_rec_fmt")
ID(ntvStCfgId, ST_CFG_ID)
KEY(ntvkeyStCurRltIdx, "stub_st_resolution")
KEY(ntvkeyStContrasts, "stub_st_contrast")
KEY(ntvkeyStSaturation, "stub_st_saturation")
KEY(ntvkeyStBrightness, "stub_st_brightness")
KEY(ntvkeyStSharpness, "stub_st_sharpness")
KEY(ntvkeyStMirror, "stub_st_mirror")
KEY(ntvkeyStBps, "stub_st_bps")
KEY(ntvkeyStGop, "stub_st_gop")
KEY(ntvkeyStFps, "stub_st_fps")
ID(ntvWiFiCfgId, WIFI_CFG_ID)
KEY(ntvkeyWiFiChannel, "stub_wifi_channel")
KEY(ntvkeyWiFiMode, "stub_wifi_mode")
KEY(ntvkeyWiFiPower, "stub_wifi_power")
KEY(ntvkeyWiFiApSsid, "stub_wifi_ap_ssid")
KEY(ntvkeyWiFiApPwd, "stub_wifi_ap_pwd")
KEY(ntvkeyWiFiStSsid, "stub_wifi_st_ssid")
KEY(ntvkeyWiFiStPwd, "stub_wifi_st_pwd")
ID(ntvSerialCfgId, SERIAL_CFG_ID)
KEY(ntvkeySpBaudrate, "stub_sp_baudrate")
KEY(ntvkeySpDataBit, "stub_sp_databit")
KEY(ntvkeySpStop, "stub_sp_stop")
KEY(ntvkeySpParity, "stub_sp_parity")

/* ---------------------------------------------------------------- the camera's side, for tests */

JNIEXPORT jbyteArray JNICALL Java_stubs_FldDevice_lastForward(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&dev.lock);
    jbyteArray a = (*env)->NewByteArray(env, dev.lastForwardLen);
    (*env)->SetByteArrayRegion(env, a, 0, dev.lastForwardLen, (jbyte *) dev.lastForward);
    pthread_mutex_unlock(&dev.lock);
    return a;
}

JNIEXPORT jint JNICALL Java_stubs_FldDevice_forwardCount(JNIEnv *env, jclass cls) { return dev.forwards; }
JNIEXPORT jint JNICALL Java_stubs_FldDevice_captureCount(JNIEnv *env, jclass cls) { return dev.captures; }
JNIEXPORT jboolean JNICALL Java_stubs_FldDevice_sdRecording(JNIEnv *env, jclass cls) { return dev.sdRecording ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT jstring JNICALL Java_stubs_FldDevice_apSsid(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, dev.apSsid); }

/* the camera's own shutter and record buttons */
JNIEXPORT void JNICALL Java_stubs_FldDevice_pressButton(JNIEnv *env, jclass cls, jboolean record, jint value) {
    char out[128];
    snprintf(out, sizeof out, "{\"stub_cmd\":%d,\"%s\":%d}", DEV_CBK_ID, record ? "stub_dev_rec" : "stub_dev_pic", value);
    reportCfg(env, 0, out);
}
