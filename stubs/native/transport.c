/* Stand-in for the engine's transport: play, record, loop, count-in and metronome state. */
#include "engine.h"

static jboolean countin, loop, metronome, playing, recording, engineStarted, timeFormatMBT;
static int tracksCount;

#define TR(ret, name) JNI(ret, studio_Transport, name)

TR(void, SetCountin)(JNIEnv *env, jclass cls, jboolean on) { countin = on; }
TR(jboolean, GetCountin)(JNIEnv *env, jclass cls) { return countin; }
TR(jint, GetCountinPosition)(JNIEnv *env, jclass cls) { return 0; }
TR(void, Rewind)(JNIEnv *env, jclass cls) { }
TR(void, SetLoop)(JNIEnv *env, jclass cls, jboolean on) { loop = on; }
TR(jboolean, GetLoop)(JNIEnv *env, jclass cls) { return loop; }
TR(void, SetMetronome)(JNIEnv *env, jclass cls, jboolean on) { metronome = on; }
TR(jint, GetTracksCount)(JNIEnv *env, jclass cls) { return tracksCount; }
TR(void, StartAudioEngine)(JNIEnv *env, jclass cls) { engineStarted = 1; }
/* Recording adds a track for the take. */
TR(void, StartRecord)(JNIEnv *env, jclass cls) { if (!recording) tracksCount++; recording = playing = 1; }
TR(void, StopPlayback)(JNIEnv *env, jclass cls) { recording = playing = 0; }
TR(void, StopPlaybackImmediately)(JNIEnv *env, jclass cls) { recording = playing = 0; }
TR(jboolean, IsPlaying)(JNIEnv *env, jclass cls) { return playing; }
TR(jboolean, IsRecording)(JNIEnv *env, jclass cls) { return recording; }
TR(jboolean, ToggleTimeFormatMBT)(JNIEnv *env, jclass cls) { return timeFormatMBT = !timeFormatMBT; }
TR(void, TogglePlayback)(JNIEnv *env, jclass cls) { playing = !playing; if (!playing) recording = 0; }
