/* Stand-in for the engine's audio device layer: one built-in device, the active settings and the
 * pending ones that the settings dialog stages and applies; latency and display metrics. */
#include "engine.h"

#define BUILTIN_DEVICE "Built-in audio"

typedef struct {
    int sampleRate, framesPerBuffer, numberOfBuffers, maxInputs, maxOutputs, maxDrift;
    jboolean usb;
} Settings;

static Settings active = { 48000, 256, 2, 2, 2, 4, 0 }, next = { 48000, 256, 2, 2, 2, 4, 0 };
static int bitDepth = 16, recordingPreset = 1, streamMode = 0, latencyCompensation = 0;
static jboolean lastOpenOk = 1, mixing64 = 0;
static double effectTail = 2.0;

#define SETTINGS(output) ((output) ? &active : &next)
#define AD(ret, name) JNI(ret, common_AudioDevice, name)

static jobjectArray DeviceList(JNIEnv *env)
{
    jobjectArray list = (*env)->NewObjectArray(env, 1, (*env)->FindClass(env, "java/lang/String"), NULL);
    (*env)->SetObjectArrayElement(env, list, 0, STR(BUILTIN_DEVICE));
    return list;
}

AD(void, NativeStartAudioDrivers)(JNIEnv *env, jclass cls) { lastOpenOk = 1; }
AD(void, NativeStopAudioDrivers)(JNIEnv *env, jclass cls) { }
AD(jboolean, IsLastAudioOpenOk)(JNIEnv *env, jclass cls) { return lastOpenOk; }
AD(void, EnumerateAudioDevices)(JNIEnv *env, jclass cls) { }
extern jboolean audiorouteActive; /* studio.c: set while a host routes audio through this engine */
AD(jboolean, IsAudiorouteAudioDevice)(JNIEnv *env, jclass cls) { return audiorouteActive; }
AD(jobjectArray, ListAvailableInputDevices)(JNIEnv *env, jclass cls) { return DeviceList(env); }
AD(jobjectArray, ListAvailableOutputDevices)(JNIEnv *env, jclass cls) { return DeviceList(env); }
AD(jstring, GetActiveAudioDevice)(JNIEnv *env, jclass cls, jboolean output) { return STR(BUILTIN_DEVICE); }
AD(jstring, GetAudioDeviceSelectedForActivation)(JNIEnv *env, jclass cls, jboolean output) { return STR(BUILTIN_DEVICE); }
/* 1 when the device is known, -1 when there is no such device. */
AD(jint, SelectDeviceForActivation)(JNIEnv *env, jclass cls, jboolean output, jstring name, jboolean activate)
{
    char buf[64];
    CopyString(env, name, buf, sizeof buf);
    return strcmp(buf, BUILTIN_DEVICE) ? -1 : 1;
}
AD(jstring, FindCompatibleInDevice)(JNIEnv *env, jclass cls, jstring name, jboolean b) { return STR(BUILTIN_DEVICE); }
AD(jstring, FindCompatibleOutDevice)(JNIEnv *env, jclass cls, jstring name, jboolean b) { return STR(BUILTIN_DEVICE); }
AD(void, InitializeNextSettings)(JNIEnv *env, jclass cls) { next = active; }
AD(jint, NativeApplyAudioSettingsChanges)(JNIEnv *env, jclass cls) { active = next; return 0; }
AD(jboolean, IsUsbDeviceActive)(JNIEnv *env, jclass cls) { return active.usb; }
AD(jboolean, IsUsbDeviceSelectedForActivation)(JNIEnv *env, jclass cls) { return next.usb; }
AD(jstring, GetActiveUsbDeviceId)(JNIEnv *env, jclass cls) { return STR(""); }
AD(jboolean, IsUsbDevicePresent)(JNIEnv *env, jclass cls) { return 0; }
AD(jstring, DumpUsbDeviceInfo)(JNIEnv *env, jclass cls) { return STR("No USB audio device"); }
AD(void, SetEffectTailLength)(JNIEnv *env, jclass cls, jdouble secs) { effectTail = secs; }
AD(jdouble, GetEffectTailLength)(JNIEnv *env, jclass cls) { return effectTail; }
AD(jintArray, GetAllowedBufferSizes)(JNIEnv *env, jclass cls, jboolean output)
{
    static const jint sizes[] = { 64, 128, 256, 512, 1024, 2048 };
    jintArray a = (*env)->NewIntArray(env, 6);
    (*env)->SetIntArrayRegion(env, a, 0, 6, sizes);
    return a;
}
AD(jlongArray, GetAllowedSampleRates)(JNIEnv *env, jclass cls, jboolean output)
{
    static const jlong rates[] = { 44100, 48000 };
    jlongArray a = (*env)->NewLongArray(env, 2);
    (*env)->SetLongArrayRegion(env, a, 0, 2, rates);
    return a;
}
AD(jint, GetMaxDriftInBuffers)(JNIEnv *env, jclass cls, jboolean output) { return SETTINGS(output)->maxDrift; }
AD(void, SetMaxDriftInBuffers)(JNIEnv *env, jclass cls, jint v) { next.maxDrift = v; }
AD(void, SetCpuExclusiveCores)(JNIEnv *env, jclass cls, jintArray cores, jboolean use, jboolean tune, jboolean maxCpu, jboolean reverb) { }
AD(jint, GetNumAvailableInputs)(JNIEnv *env, jclass cls, jboolean output) { return 2; }
AD(jint, GetNumAvailableOutputs)(JNIEnv *env, jclass cls, jboolean output) { return 2; }
AD(jint, GetMaxNumInputs)(JNIEnv *env, jclass cls, jboolean output) { return SETTINGS(output)->maxInputs; }
AD(jint, GetMaxNumOutputs)(JNIEnv *env, jclass cls, jboolean output) { return SETTINGS(output)->maxOutputs; }
AD(jint, GetNumInputsIdeal)(JNIEnv *env, jclass cls, jboolean output) { return 2; }
AD(void, SetMaxNumInputs)(JNIEnv *env, jclass cls, jint v) { next.maxInputs = v; }
AD(void, SetMaxNumOutputs)(JNIEnv *env, jclass cls, jint v) { next.maxOutputs = v; }
AD(jint, GetBitDepth)(JNIEnv *env, jclass cls) { return bitDepth; }
AD(void, SetRecFormat)(JNIEnv *env, jclass cls, jint bits) { bitDepth = bits; }
AD(jint, GetNumChannels)(JNIEnv *env, jclass cls) { return active.maxInputs; }
AD(jint, GetNumberOfBuffers)(JNIEnv *env, jclass cls, jboolean output) { return SETTINGS(output)->numberOfBuffers; }
AD(void, SetNumberOfBuffers)(JNIEnv *env, jclass cls, jint v) { next.numberOfBuffers = v; }
AD(jint, GetSampleRate)(JNIEnv *env, jclass cls, jboolean output) { return SETTINGS(output)->sampleRate; }
AD(jboolean, SetSampleRate)(JNIEnv *env, jclass cls, jint v)
{
    if (v != 44100 && v != 48000) return 0;
    next.sampleRate = v;
    return 1;
}
AD(jint, GetFramesPerBuffer)(JNIEnv *env, jclass cls, jboolean output) { return SETTINGS(output)->framesPerBuffer; }
AD(void, SetFramesPerBuffer)(JNIEnv *env, jclass cls, jint v) { next.framesPerBuffer = v; }
AD(jint, QuickOpenSLSetup)(JNIEnv *env, jclass cls, jint rate, jint frames, jint buffers, jint preset)
{
    active.sampleRate = rate; active.framesPerBuffer = frames; active.numberOfBuffers = buffers;
    recordingPreset = preset;
    next = active;
    return 0;
}
AD(jint, GetUsingMMAP)(JNIEnv *env, jclass cls) { return 0; }
AD(jint, GetNumUnderruns)(JNIEnv *env, jclass cls) { return -1; }
AD(void, SetOpenSLRecordingPreset)(JNIEnv *env, jclass cls, jint v) { recordingPreset = v; }
AD(jint, GetOpenSLRecordingPreset)(JNIEnv *env, jclass cls) { return recordingPreset; }
AD(void, SetOpenSLStreamMode)(JNIEnv *env, jclass cls, jint v) { streamMode = v; }
AD(jint, GetOpenSLStreamMode)(JNIEnv *env, jclass cls) { return streamMode; }
AD(jboolean, Get64bitMixing)(JNIEnv *env, jclass cls) { return mixing64; }
AD(jboolean, Set64bitMixing)(JNIEnv *env, jclass cls, jboolean on) { mixing64 = on; return 1; }

JNI(jint, common_LatencyCompensation, NativeGetCompensation)(JNIEnv *env, jclass cls) { return latencyCompensation; }
JNI(void, common_LatencyCompensation, NativeSetCompensation)(JNIEnv *env, jclass cls, jint v) { latencyCompensation = v; }


JNI(void, common_RenderingUtils, NativeSetDisplayMetrics)(JNIEnv *env, jclass cls, jfloat dip, jfloat dpi, jint w, jint h, jint large) { }
JNI(void, common_RenderingUtils, StartRendering)(JNIEnv *env, jclass cls, jlong w) { }
JNI(void, common_RenderingUtils, StopRendering)(JNIEnv *env, jclass cls, jlong w) { }
JNI(void, common_RenderingUtils, PrintWindowsState)(JNIEnv *env, jclass cls) { }
JNI(void, common_RenderingUtils, EnableGlobalNativeRendering)(JNIEnv *env, jclass cls, jboolean on) { }
