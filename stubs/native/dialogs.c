/* Stand-in for the engine's side of the studio dialogs: the step-sequencer pattern settings, the
 * pianoroll's multiple paste, track bounce, soundfont patch lists, the file decoder (only
 * uncompressed RIFF/WAVE content is "decoded", by copying it; compressed data is a decode
 * failure) and the latency test (the reference sound must be a readable WAV). */
#include <stdio.h>
#include <stdlib.h>
#include <stdint.h>
#include "engine.h"

/* Pattern settings: Show gets a handle to the pattern; the dialog edits a copy that ApplySettings
 * stores into the pattern and DestroySettings drops. */
typedef struct { char name[64]; int steps, notes, start, unit, key, mode, nameset, color; } Pattern;
static Pattern applied[8], editing;
static int editingValid;
static const char *modes[] = { "Chromatic", "Major", "Minor", "Dorian", "Mixolydian", "Pentatonic", "Customized" };
static const int scales[][12] = { {1,1,1,1,1,1,1,1,1,1,1,1}, {1,0,1,0,1,1,0,1,0,1,0,1}, {1,0,1,1,0,1,0,1,1,0,1,0},
    {1,0,1,1,0,1,0,1,0,1,1,0}, {1,0,1,0,1,1,0,1,0,1,1,0}, {1,0,1,0,1,0,0,1,0,1,0,0}, {1,1,1,1,1,1,1,1,1,1,1,1} };
static const char *names[2][12] = { {"C","C#","D","D#","E","F","F#","G","G#","A","A#","B"},
    {"Do","Do#","Re","Re#","Mi","Fa","Fa#","Sol","Sol#","La","La#","Si"} };

static Pattern *P(jlong h)
{
    Pattern *a = &applied[h & 7];
    if (!a->steps) { snprintf(a->name, sizeof a->name, "Pattern %d", (int)(h & 7)); a->steps = 16; a->notes = 8; a->start = 36; a->unit = 16; a->mode = 1; }
    if (!editingValid) { editing = *a; editingValid = 1; }
    return &editing;
}
static int InScale(Pattern *p, int note) { return scales[p->mode][((note - p->key) % 12 + 12) % 12]; }

#define PS(ret, name) JNI(ret, studio_PatternSettingsDialog, name)
PS(void, ApplySettings)(JNIEnv *env, jobject t, jlong h) { applied[h & 7] = *P(h); }
PS(void, DestroySettings)(JNIEnv *env, jobject t, jlong h) { editingValid = 0; }
PS(jstring, GetName)(JNIEnv *env, jobject t, jlong h) { return STR(P(h)->name); }
PS(void, SetName)(JNIEnv *env, jobject t, jlong h, jstring s) { CopyString(env, s, P(h)->name, sizeof editing.name); }
PS(jint, GetNumSteps)(JNIEnv *env, jobject t, jlong h) { return P(h)->steps; }
PS(void, SetNumSteps)(JNIEnv *env, jobject t, jlong h, jint v) { P(h)->steps = v; }
PS(jint, GetNumNotes)(JNIEnv *env, jobject t, jlong h) { return P(h)->notes; }
PS(void, SetNumNotes)(JNIEnv *env, jobject t, jlong h, jint v) { P(h)->notes = v; }
PS(jint, GetStartNote)(JNIEnv *env, jobject t, jlong h) { return P(h)->start; }
PS(void, SetStartNote)(JNIEnv *env, jobject t, jlong h, jint v) { P(h)->start = v; }
PS(jint, GetNextNote)(JNIEnv *env, jobject t, jlong h, jint n)
{
    for (int m = n + 1; m <= 127; m++) if (InScale(P(h), m)) return m;
    return n;
}
PS(jint, GetPreviousNote)(JNIEnv *env, jobject t, jlong h, jint n)
{
    for (int m = n - 1; m >= 0; m--) if (InScale(P(h), m)) return m;
    return n;
}
PS(jstring, GetNoteName)(JNIEnv *env, jobject t, jlong h, jint n)
{
    char buf[16];
    snprintf(buf, sizeof buf, "%s%d", names[P(h)->nameset][((n % 12) + 12) % 12], n / 12 - 1);
    return STR(buf);
}
PS(jint, GetStepBeatUnit)(JNIEnv *env, jobject t, jlong h) { return P(h)->unit; }
PS(void, SetStepBeatUnit)(JNIEnv *env, jobject t, jlong h, jint v) { P(h)->unit = v; }
PS(jint, GetScaleKey)(JNIEnv *env, jobject t, jlong h) { return P(h)->key; }
PS(void, SetScaleKey)(JNIEnv *env, jobject t, jlong h, jint v) { P(h)->key = v; }
PS(jstring, GetKeyNoteName)(JNIEnv *env, jobject t, jlong h, jint k) { return STR(names[P(h)->nameset][((k % 12) + 12) % 12]); }
PS(jint, GetScaleMode)(JNIEnv *env, jobject t, jlong h) { return P(h)->mode; }
PS(void, SetScaleMode)(JNIEnv *env, jobject t, jlong h, jint v) { if (v >= 0 && v < 7) P(h)->mode = v; }
PS(jint, GetNumScaleModes)(JNIEnv *env, jobject t, jlong h) { return 7; }
PS(jstring, GetScaleModeName)(JNIEnv *env, jobject t, jlong h, jint i) { return STR(i >= 0 && i < 7 ? modes[i] : ""); }
PS(jint, GetNoteNameSet)(JNIEnv *env, jobject t, jlong h) { return P(h)->nameset; }
PS(jint, SetNoteNameSet)(JNIEnv *env, jobject t, jlong h, jint v) { if (v == 0 || v == 1) P(h)->nameset = v; return P(h)->nameset; }
PS(jint, GetColor)(JNIEnv *env, jobject t, jlong h) { return P(h)->color; }
PS(void, SetColor)(JNIEnv *env, jobject t, jlong h, jint v) { P(h)->color = v; }
PS(jint, GetNumberOfNameSets)(JNIEnv *env, jobject t) { return 2; }
PS(jstring, GetNoteNamesetName)(JNIEnv *env, jobject t, jint i) { return STR(i == 1 ? "Do Re Mi" : "C D E"); }

/* The pianoroll's multiple paste: the stand-in has no pianoroll clipboard, so it pastes nothing. */
JNI(void, studio_MultiplePasteDialog, PerformMultiplePaste)(JNIEnv *env, jclass c, jlong pianoroll, jint n, jboolean snap) { }

/* Bounce adds the bounced track to the song and reports completion at once. */
JNI(void, studio_Song, AddTrack)(JNIEnv *env, jclass cls);
JNI(void, studio_BounceDialog, NativeDoBounce)(JNIEnv *env, jobject thiz, jboolean eq, jboolean fx, jboolean vol, jboolean pan, jboolean fromStart, jboolean all)
{
    Java_com_taltabex_studio_Song_AddTrack(env, 0);
    jclass c = (*env)->GetObjectClass(env, thiz);
    (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, c, "OnBounceProgress", "(F)V"), 1.0f);
    (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, c, "OnBounceCompleted", "(Z)V"), (jboolean)1);
}

/* Soundfont patch lists: the stand-in has no soundfont parser, so a list is empty. */
JNI(jlong, studio_Sampler, GetPatchesList)(JNIEnv *env, jclass c, jstring f) { return 0; }
JNI(void, studio_Sampler, DestroyPatchesList)(JNIEnv *env, jclass c, jlong l) { }
JNI(jint, studio_Sampler, GetNumPatches)(JNIEnv *env, jclass c, jlong l) { return 0; }
JNI(jstring, studio_Sampler, GetPatchName)(JNIEnv *env, jclass c, jlong l, jint i) { return STR(""); }
JNI(jint, studio_Sampler, GetPatchProgram)(JNIEnv *env, jclass c, jlong l, jint i) { return 0; }
JNI(jint, studio_Sampler, GetPatchChan)(JNIEnv *env, jclass c, jlong l, jint i) { return 0; }

static int IsWav(FILE *f)
{
    char h[12];
    return fread(h, 1, 12, f) == 12 && !memcmp(h, "RIFF", 4) && !memcmp(h + 8, "WAVE", 4);
}

typedef struct { volatile float progress; } DecodeCtx;
JNI(jlong, studio_Mp3Decoder, CreateNativeContext)(JNIEnv *env, jobject t) { return (jlong)(intptr_t)calloc(1, sizeof(DecodeCtx)); }
JNI(jlong, studio_Mp3Decoder, DestroyNativeContext)(JNIEnv *env, jobject t, jlong ctx) { free((void *)(intptr_t)ctx); return 0; }
JNI(jfloat, studio_Mp3Decoder, GetProgress)(JNIEnv *env, jobject t, jlong ctx) { return ctx ? ((DecodeCtx *)(intptr_t)ctx)->progress : 0; }
JNI(jstring, studio_Mp3Decoder, NativeMp3Decode)(JNIEnv *env, jobject t, jstring file, jlong ctx)
{
    char in[512], out[530], buf[4096];
    CopyString(env, file, in, sizeof in);
    FILE *f = fopen(in, "rb"), *o = 0;
    if (!f || !IsWav(f)) { if (f) fclose(f); return STR("decode_failure"); }
    snprintf(out, sizeof out, "%s.wav", in);
    if (!(o = fopen(out, "wb"))) { fclose(f); return STR("decode_failure"); }
    rewind(f);
    size_t n;
    while ((n = fread(buf, 1, sizeof buf, f)) > 0) fwrite(buf, 1, n, o);
    fclose(f); fclose(o);
    if (ctx) ((DecodeCtx *)(intptr_t)ctx)->progress = 1.0f;
    return STR(out);
}

/* The test plays the reference sweep and listens for it; here it only starts when the sweep is
 * a readable WAV, and the result comes through ShowResultDialog. */
JNI(jlong, studio_LatencyEstimator, StartNativeTask)(JNIEnv *env, jobject t, jstring ref)
{
    char path[512];
    CopyString(env, ref, path, sizeof path);
    FILE *f = fopen(path, "rb");
    int ok = f && IsWav(f);
    if (f) fclose(f);
    return ok ? 1 : 0;
}
JNI(void, studio_LatencyEstimator, CancelNativeTask)(JNIEnv *env, jobject t, jlong task) { }
