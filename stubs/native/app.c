/* Stand-in for the engine's application object: start-up, the tuner's reference pitch, the
 * string table, the configuration and the engine's stored preferences. */
#include <stdio.h>
#include "engine.h"

#define STANDARD_BASE_FREQ 440.0f
static float baseFreq = STANDARD_BASE_FREQ;
static int midiVoices = 16;
static char nativePreferences[4096];

JNI(void, diapason_DiapasonApp, InitNativeObject)(JNIEnv *env, jobject thiz) { }
JNI(void, diapason_DiapasonApp, InitNativeApplication)(JNIEnv *env, jobject thiz, jboolean demo, jboolean crashReports, jstring lang) { }
JNI(void, diapason_DiapasonApp, SetNativeAssetManager)(JNIEnv *env, jobject thiz, jobject am) { }
JNI(void, diapason_DiapasonApp, SetUseGraphicsAcceleration)(JNIEnv *env, jclass cls, jboolean use) { }
JNI(void, diapason_DiapasonApp, CalibrateBaseFreq)(JNIEnv *env, jobject thiz, jfloat hz) { baseFreq = hz; }
JNI(jfloat, diapason_DiapasonApp, GetBaseFreq)(JNIEnv *env, jobject thiz) { return baseFreq; }
JNI(jint, diapason_DiapasonApp, GetNumberOfTunerLines)(JNIEnv *env, jobject thiz) { return 1; }
JNI(jboolean, diapason_DiapasonApp, IsBaseFreqNonStandard)(JNIEnv *env, jobject thiz) { return baseFreq != STANDARD_BASE_FREQ; }
JNI(void, diapason_DiapasonApp, ResetBaseFreq)(JNIEnv *env, jobject thiz) { baseFreq = STANDARD_BASE_FREQ; }
JNI(void, diapason_DiapasonApp, NativePostTimerMessage)(JNIEnv *env, jobject thiz, jlong id) { }
JNI(void, diapason_DiapasonApp, OnQuickAlertDismiss)(JNIEnv *env, jobject thiz, jint button) { }
JNI(void, diapason_DiapasonApp, onStoragePermissionGrantedNative)(JNIEnv *env, jobject thiz) { }

JNI(jboolean, common_Dbg, IsNativeDebug)(JNIEnv *env, jclass cls) { return 0; }

/* The string table is not here: each string shows as its id. */
JNI(jstring, common_nString, get)(JNIEnv *env, jclass cls, jint id)
{
    char buf[16];
    snprintf(buf, sizeof buf, "#%d", id);
    return STR(buf);
}

JNI(void, common_Configuration, Load)(JNIEnv *env, jclass cls) { }
JNI(void, common_Configuration, Save)(JNIEnv *env, jclass cls) { }
JNI(jstring, common_Configuration, GetAppParameter)(JNIEnv *env, jclass cls, jstring name)
{
    char key[64];
    CopyString(env, name, key, sizeof key);
#if defined(__aarch64__)
    return STR(strcmp(key, "CPUARCHITECTURE") ? "" : "arm64-v8a");
#else
    return STR(strcmp(key, "CPUARCHITECTURE") ? "" : "x86_64");
#endif
}
JNI(jint, common_Configuration, GetMidiPolyphonyVoices)(JNIEnv *env, jclass cls) { return midiVoices; }
JNI(void, common_Configuration, SetMidiPolyphonyVoices)(JNIEnv *env, jclass cls, jint voices, jint reserved) { midiVoices = voices; }

JNI(jstring, common_PrefManager, GetNativePreferences)(JNIEnv *env, jclass cls) { return STR(nativePreferences); }
JNI(void, common_PrefManager, SetNativePreferences)(JNIEnv *env, jclass cls, jstring prefs)
{
    CopyString(env, prefs, nativePreferences, sizeof nativePreferences);
}

/* The engine's HTTP requests: the results it is handed are dropped. */
JNI(void, common_nTrackHttpRequest, SetNativeContext)(JNIEnv *env, jclass cls) { }
JNI(void, common_nTrackHttpRequest, OnRequestFinished)(JNIEnv *env, jobject thiz, jlong data, jstring result, jint success, jint status) { }
JNI(void, common_nTrackHttpRequest, OnDownloadProgress)(JNIEnv *env, jobject thiz, jlong data, jlong downloaded, jfloat percent) { }
JNI(void, common_nTrackHttpRequest, OnDownloadFinished)(JNIEnv *env, jobject thiz, jlong data, jint success, jstring file, jlong id) { }

JNI(void, common_QuickAlert, MessageBoxResult)(JNIEnv *env, jclass cls, jlong object, jint button) { }
