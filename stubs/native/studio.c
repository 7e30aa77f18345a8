/* Stand-in for the engine's studio side: the native windows (timeline, name bar, mixer stripe,
 * bottom panels, effect box, popup windows, the Songtree recorder) as plain handles, the tool mode,
 * the grid and its menus, the engine windows toggled from the transport, and MIDI input (Android
 * MIDI and USB MIDI). */
#include "engine.h"

void TransportWindowOpen(JNIEnv *env, const char *window, jboolean open);
void TransportMidiIn(JNIEnv *env, unsigned char status);

static jlong nextWindow = 0x1000;
static int toolMode = 3; /* PAN; 0 ENVELOPE, 1 MOVE, 2 SELECT, 3 PAN, 4 FLEXTIME */
static jboolean gridVisible = 1, screenDrumsOpen, loopBrowserOpen;
static int gridInterval = 2, shownStripes = 0x3, shownEnvelopes = 0x1;

static const char *intervals[] = { "1/1", "1/2", "1/4", "1/8", "1/16", "1/32" };
static const char *stripes[] = { "Volume", "Pan", "Mute/Solo", "Effects" };
static const char *envelopes[] = { "Volume envelope", "Pan envelope" };
#define COUNT(a) (int)(sizeof(a) / sizeof(a[0]))

jlong NewWindow(void) { return ++nextWindow; }

/* Asks the host activity to show an engine window in a popup (window id 998). */
static void OpenPopupWindow(JNIEnv *env, jobject activity)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, activity), "CreateAndroidHostWindow", "(IJ)V");
    (*env)->CallVoidMethod(env, activity, m, 998, NewWindow());
}

JNI(jlong, studio_NamebarFragment_00024NamebarView, OnSurfaceCreated)(JNIEnv *env, jobject thiz, jobject s, jint a, jint b, jint c) { return NewWindow(); }
SURFACES(studio_NamebarFragment_00024NamebarView)
JNI(jlong, studio_MixerStripeFragment_00024MixerStripeView, OnSurfaceCreated)(JNIEnv *env, jobject thiz, jobject s, jint a, jint b, jint c) { return NewWindow(); }
SURFACES(studio_MixerStripeFragment_00024MixerStripeView)
JNI(jlong, studio_TimelineFragment_00024TimelineView, OnSurfaceCreated)(JNIEnv *env, jobject thiz, jobject s, jint a, jint b, jint c) { return NewWindow(); }
SURFACES(studio_TimelineFragment_00024TimelineView)
JNI(jlong, studio_EffectBox_00024EffectBoxView, NativeOnSurfaceCreated)(JNIEnv *env, jobject thiz, jobject s, jint a, jint b, jint c, jint order) { return NewWindow(); }
SURFACES(studio_EffectBox_00024EffectBoxView)
JNI(jlong, songtree_RecorderFragment_00024RecorderView, OnSurfaceCreated1)(JNIEnv *env, jobject thiz, jobject s, jint a, jint b, jint c) { return NewWindow(); }
SURFACES(songtree_RecorderFragment_00024RecorderView)
/* The recorder draws the user's and the parent song owner's avatars; the stand-in draws nothing. */
JNI(void, songtree_RecorderFragment_00024RecorderView, DoSetUserAvatar)(JNIEnv *env, jobject thiz, jstring path) { }
JNI(void, songtree_RecorderFragment_00024RecorderView, DoSetParentAvatar)(JNIEnv *env, jobject thiz, jstring path) { }
JNI(jlong, studio_BottomPanelView, NativeOnSurfaceCreated)(JNIEnv *env, jobject thiz, jobject s, jint w, jint h, jint f, jint which, jlong dock, jlong root) { return root ? root : NewWindow(); }
JNI(void, studio_BottomPanelView, NativeOnSurfaceDestroyed)(JNIEnv *env, jobject thiz, jlong w, jint which, jlong dock) { }
JNI(jlong, studio_BottomPanelView, OnSurfaceChanged)(JNIEnv *env, jobject thiz, jobject s, jint a, jint b, jint c, jlong w) { return w; }

/* The popup's create info is the window it shows. */
JNI(jlong, common_NativeWindowHost, GetWindowHWNDFromCreateInfo)(JNIEnv *env, jobject thiz, jlong info) { return info; }
JNI(void, common_NativeWindowHost, DestroyNativePopupWindowOnDismiss)(JNIEnv *env, jobject thiz, jlong w) { }

/* Input on the native windows: nothing in the stand-in takes it. */
JNI(void, common_NativeView, GetStringForParameterCallback)(JNIEnv *env, jobject thiz, jlong cb, jstring value, jboolean ok) { }
JNI(void, common_SurfaceTouchListener, DispatchMultiTouchEvent)(JNIEnv *env, jobject thiz, jlong w, jint action, jintArray ids, jintArray xs, jintArray ys, jlong time, jboolean a, jboolean b, jfloat dx, jfloat dy) { }
JNI(jboolean, common_SurfaceTouchListener, DispatchKeyEvent)(JNIEnv *env, jobject thiz, jlong w, jint action, jint key, jboolean alt, jboolean ctrl, jboolean shift) { return 0; }

JNI(void, studio_ToolModeSelector, NativeSetToolMode)(JNIEnv *env, jobject thiz, jint mode) { toolMode = mode; }
JNI(jint, studio_ToolModeSelector, NativeGetToolMode)(JNIEnv *env, jobject thiz) { return toolMode; }

#define NB(ret, name) JNI(ret, studio_NamebarFragment_00024NamebarView, name)
NB(jboolean, IsGridVisible)(JNIEnv *env, jclass cls) { return gridVisible; }
NB(void, ShowGrid)(JNIEnv *env, jclass cls, jboolean on) { gridVisible = on; }
NB(void, SetGridInterval)(JNIEnv *env, jclass cls, jint i) { if (i >= 0 && i < COUNT(intervals)) gridInterval = i; }
NB(jint, GetTimeAxisHeight)(JNIEnv *env, jobject thiz) { return 64; }

/* Menus: the context is the menu id + 1. Grid interval picks one; the other two toggle bits. */
#define NM(ret, name) JNI(ret, studio_NativeMenu, name)
static int MenuSize(jlong ctx) { return ctx == 1 ? COUNT(intervals) : ctx == 2 ? COUNT(stripes) : ctx == 3 ? COUNT(envelopes) : 0; }
NM(jlong, NativeCreateMenu)(JNIEnv *env, jobject thiz, jint id) { return id + 1; }
NM(void, NativeDestroyMenu)(JNIEnv *env, jobject thiz, jlong ctx) { }
NM(jint, GetItemsNumber)(JNIEnv *env, jobject thiz, jlong ctx) { return MenuSize(ctx); }
NM(jint, GetIntervalsNumber)(JNIEnv *env, jobject thiz, jlong ctx) { return ctx == 1 ? COUNT(intervals) : 0; }
NM(jstring, GetItemName)(JNIEnv *env, jobject thiz, jlong ctx, jint i)
{
    if (i < 0 || i >= MenuSize(ctx)) return STR("");
    return STR(ctx == 1 ? intervals[i] : ctx == 2 ? stripes[i] : envelopes[i]);
}
NM(jboolean, IsItemChecked)(JNIEnv *env, jobject thiz, jlong ctx, jint i)
{
    return ctx == 1 ? i == gridInterval : ctx == 2 ? (shownStripes >> i) & 1 : (shownEnvelopes >> i) & 1;
}
NM(void, SelectItem)(JNIEnv *env, jobject thiz, jlong ctx, jint i)
{
    if (i < 0 || i >= MenuSize(ctx)) return; /* dismissed */
    if (ctx == 1) gridInterval = i;
    else if (ctx == 2) shownStripes ^= 1 << i;
    else shownEnvelopes ^= 1 << i;
}
NM(jstring, GetCurrentIntervalName)(JNIEnv *env, jclass cls) { return STR(intervals[gridInterval]); }

/* Context menus with submenus: the stand-in's windows open none. */
#define LM(ret, name) JNI(ret, studio_ListPopupMenu, name)
LM(jlong, GetSubmenuItemCommandID)(JNIEnv *env, jclass cls, jlong menu, jint i) { return 0; }
LM(jint, GetSubmenuItemFlag)(JNIEnv *env, jclass cls, jlong menu, jint i) { return 0; }
LM(jstring, GetSubmenuItemText)(JNIEnv *env, jclass cls, jlong menu, jint i) { return STR(""); }
LM(jint, GetSubmenuSize)(JNIEnv *env, jclass cls, jlong menu) { return 0; }
LM(void, DestroySubmenu)(JNIEnv *env, jclass cls, jlong menu) { }
LM(jint, SelectItemNative)(JNIEnv *env, jobject thiz, jlong command) { return 0; }

JNI(void, studio_TimelineFragment, NativeShowQuickGrooveDialog)(JNIEnv *env, jobject thiz, jobject host) { OpenPopupWindow(env, host); }
JNI(void, studio_StudioActivity, ShowAddonManager)(JNIEnv *env, jobject thiz) { OpenPopupWindow(env, thiz); }

#define BA(ret, name) JNI(ret, common_nTrackBaseActivity, name)
BA(void, ShowTakeMode)(JNIEnv *env, jobject thiz) { OpenPopupWindow(env, thiz); }
BA(void, ToggleScreenDrums)(JNIEnv *env, jobject thiz) { TransportWindowOpen(env, "ScreenMIDIDrums", screenDrumsOpen = !screenDrumsOpen); }
BA(void, ToggleLoopBrowser)(JNIEnv *env, jobject thiz) { TransportWindowOpen(env, "LoopBrowserWindow", loopBrowserOpen = !loopBrowserOpen); }
BA(void, NativeRemoveEffect)(JNIEnv *env, jobject thiz, jint which, jlong powerSwitch) { } /* the stand-in's channels have no effects */
BA(void, OnPurchaseRefreshStore)(JNIEnv *env, jobject thiz) { }
BA(void, NativeDeleteSuiteSounds)(JNIEnv *env, jobject thiz) { } /* the stand-in installs no Suite sounds */

/* MIDI: the engine opens every input the Android MIDI API lists and reads them; USB MIDI
 * controllers come through nTrackAndroidMidiInput. Realtime messages drive the transport. */
#define MAX_MIDI 16
static jobject midiInputs[MAX_MIDI];
static int midiInputCount;

static void MidiIn(JNIEnv *env, const unsigned char *data, int count)
{
    for (int i = 0; i < count; i++)
        if (data[i] >= 0xF8) TransportMidiIn(env, data[i]);
}

JNI(void, common_MidiHandler, SetupNativeMIDI)(JNIEnv *env, jobject thiz) { }
JNI(void, common_MidiHandler, NativeMIDIDevicesChanged)(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    for (int i = 0; i < midiInputCount; i++) {
        jmethodID close = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, midiInputs[i]), "closedevice", "()V");
        (*env)->CallVoidMethod(env, midiInputs[i], close);
        (*env)->DeleteGlobalRef(env, midiInputs[i]);
    }
    midiInputCount = 0;
    jobjectArray names = (*env)->CallObjectMethod(env, thiz, (*env)->GetMethodID(env, cls, "getDevicesInfo", "(I)[Ljava/lang/String;"), 1);
    jmethodID open = (*env)->GetMethodID(env, cls, "openDevice", "(II)Lcom/taltabex/common/MidiHandler$MidiDeviceHandler;");
    int n = names ? (*env)->GetArrayLength(env, names) : 0;
    for (int i = 0; i < n && midiInputCount < MAX_MIDI; i++) {
        jobject handler = (*env)->CallObjectMethod(env, thiz, open, 1, i);
        if (handler) midiInputs[midiInputCount++] = (*env)->NewGlobalRef(env, handler);
    }
}
JNI(void, common_MidiHandler, onMidiInputData)(JNIEnv *env, jobject thiz, jint idx, jbyteArray data, jint off, jint count, jlong ts)
{
    jbyte buf[256];
    if (count > (jint)sizeof buf) count = sizeof buf;
    (*env)->GetByteArrayRegion(env, data, off, count, buf);
    MidiIn(env, (unsigned char *)buf, count);
}
JNI(void, studio_nTrackAndroidMidiInput, NativeMidiCallback)(JNIEnv *env, jobject thiz, jbyte status, jbyte channel, jbyte value)
{
    unsigned char b = (unsigned char)status;
    MidiIn(env, &b, 1);
}

/* Audioroute: only this engine as a module of another host counts (then its audio device is the
 * route); the modules the host finds and the plugins it activates are ignored. */
jboolean audiorouteActive;

#define AM(ret, name) JNI(ret, studio_AudioModulenTrack, name)
AM(void, onNewAudiorouteModule)(JNIEnv *env, jclass cls, jstring name, jstring package, jint id, jboolean midi, jboolean synth, jboolean first) { }
AM(void, activateAudioRoutePlugin)(JNIEnv *env, jclass cls, jint index, jint instance, jstring package) { }
AM(void, Activate)(JNIEnv *env, jobject thiz, jint ins, jint outs) { audiorouteActive = 1; }
AM(void, SetRunning)(JNIEnv *env, jobject thiz, jboolean on) { }
AM(void, Deactivate)(JNIEnv *env, jobject thiz) { audiorouteActive = 0; }
JNI(jlong, audioroute_AudioRouteHostController, getNativeEngineReference)(JNIEnv *env, jobject thiz) { return 0xE1; }

