/* Stand-in for the engine's transport: play, record, loop and count-in state (the metronome switch
 * is ignored), the time display, and the calls back into the transport bar (TransportFragment)
 * when the state changes. */
#include "engine.h"
#include <stdio.h>
#include <time.h>

static jboolean countin, loop, playing, recording, timeFormatMBT;
static int tracksCount;
static double position, playStart; /* seconds from the song start; clock time of the last play */
static jobject transportBar; /* the TransportFragment that NativeCreate made the engine's */

#define TR(ret, name) JNI(ret, studio_Transport, name)
#define TF(ret, name) JNI(ret, studio_TransportFragment, name)

static void CallBar(JNIEnv *env, const char *method, const char *sig, ...)
{
    if (!transportBar) return;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, transportBar), method, sig);
    va_list args;
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, transportBar, m, args);
    va_end(args);
}

static double Now(void)
{
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec + t.tv_nsec / 1e9;
}

/* The song position runs with the clock while playing. */
static double Position(void) { return playing ? position + Now() - playStart : position; }

static void ShowTime(JNIEnv *env)
{
    char text[32];
    double position = Position();
    if (timeFormatMBT) /* 4/4 at 120 bpm: a beat is half a second */
        snprintf(text, sizeof text, "%d:%d:%03d", (int)(position / 2) + 1, (int)(position * 2) % 4 + 1, (int)(position * 2 * 960) % 960);
    else
        snprintf(text, sizeof text, "%d:%02d.%03d", (int)position / 60, (int)position % 60, (int)(position * 1000) % 1000);
    CallBar(env, "SetDisplayedTime", "(Ljava/lang/String;Z)V", STR(text), 0);
}

/* SetDisplayedTime touches the view itself, so only calls on the UI thread show the time. */
static void SetState2(JNIEnv *env, jboolean play, jboolean rec, jboolean uiThread)
{
    if (rec && !recording) tracksCount++; /* recording adds a track for the take */
    if (play != playing) {
        if (play) playStart = Now(); else position = Position();
        playing = play;
        CallBar(env, "SetPlayButtonState", "(Z)V", play);
        if (!play && uiThread) ShowTime(env); /* the display stops where playback stopped */
    }
    if (rec != recording) { recording = rec; CallBar(env, "SetRecButtonState", "(Z)V", rec); }
}

static void SetState(JNIEnv *env, jboolean play, jboolean rec) { SetState2(env, play, rec, 1); }

/* Tells the transport bar whether one of the engine's windows is open. */
void TransportWindowOpen(JNIEnv *env, const char *window, jboolean open)
{
    CallBar(env, "UpdateWindowOpenButton", "(Ljava/lang/String;Z)V", STR(window), open);
}

/* MIDI realtime messages from a controller or a master clock drive the transport; they arrive
 * on the MIDI reader's thread. */
void TransportMidiIn(JNIEnv *env, unsigned char status)
{
    if (status == 0xFA) { position = 0; playStart = Now(); SetState2(env, 1, recording, 0); }  /* Start: from the top */
    else if (status == 0xFB) SetState2(env, 1, recording, 0);                /* Continue */
    else if (status == 0xFC) SetState2(env, 0, 0, 0);                        /* Stop */
}

TR(void, SetCountin)(JNIEnv *env, jclass cls, jboolean on) { countin = on; }
TR(jboolean, GetCountin)(JNIEnv *env, jclass cls) { return countin; }
TR(jint, GetCountinPosition)(JNIEnv *env, jclass cls) { return 0; }
TR(void, Rewind)(JNIEnv *env, jclass cls) { position = 0; playStart = Now(); ShowTime(env); }
TR(void, SetLoop)(JNIEnv *env, jclass cls, jboolean on) { loop = on; }
TR(jboolean, GetLoop)(JNIEnv *env, jclass cls) { return loop; }
TR(void, SetMetronome)(JNIEnv *env, jclass cls, jboolean on) { }
TR(jint, GetTracksCount)(JNIEnv *env, jclass cls) { return tracksCount; }
TR(void, StartAudioEngine)(JNIEnv *env, jclass cls) { }
TR(void, StartRecord)(JNIEnv *env, jclass cls) { SetState(env, 1, 1); }
TR(void, StopPlayback)(JNIEnv *env, jclass cls) { SetState(env, 0, 0); }
TR(void, StopPlaybackImmediately)(JNIEnv *env, jclass cls) { SetState(env, 0, 0); }
TR(jboolean, IsPlaying)(JNIEnv *env, jclass cls) { return playing; }
TR(jboolean, IsRecording)(JNIEnv *env, jclass cls) { return recording; }
TR(jboolean, ToggleTimeFormatMBT)(JNIEnv *env, jclass cls) { timeFormatMBT = !timeFormatMBT; ShowTime(env); return timeFormatMBT; }
TR(void, TogglePlayback)(JNIEnv *env, jclass cls) { SetState(env, !playing, playing ? 0 : recording); }

TF(jlong, NativeCreate)(JNIEnv *env, jobject thiz)
{
    if (transportBar) (*env)->DeleteGlobalRef(env, transportBar);
    transportBar = (*env)->NewGlobalRef(env, thiz);
    return 1;
}
TF(void, NativeDestroy)(JNIEnv *env, jobject thiz, jlong ptr)
{
    if (transportBar && (*env)->IsSameObject(env, transportBar, thiz)) {
        (*env)->DeleteGlobalRef(env, transportBar);
        transportBar = 0;
    }
}
TF(void, NativeUpdateDisplayedTime)(JNIEnv *env, jobject thiz, jlong ptr) { ShowTime(env); }
