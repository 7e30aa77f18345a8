/* Stand-in for the engine's song: name, folder, modified flag, tracks, tempo and metronome,
 * saved to and opened from a small text file; MIDI export writes a standard MIDI file of the
 * tempo and meter. No audio is mixed. */
#include <stdio.h>
#include <stdlib.h>
#include <sys/stat.h>
#include "engine.h"

#define MAXTRACKS 64
enum { FMT_SONG, FMT_PACKED, FMT_MIDI = 8 };
typedef struct { char type[8], name[128], source[512]; } Track;
static struct {
    char name[128], dir[512];
    int modified, ntracks, selected, bpm, beats, division, enabled, sound, key;
    float volume;
    Track tracks[MAXTRACKS], undone;
    int canRedo;
} song;

static void Reset(void)
{
    memset(&song, 0, sizeof song);
    strcpy(song.name, "Untitled");
    song.bpm = 120; song.beats = 4; song.division = 4; song.key = -9999; song.volume = 1.0f;
    song.selected = -1;
}

static void Init(void) { if (!song.bpm) Reset(); }

static void AddTrack(const char *type, const char *name, const char *source)
{
    Init();
    if (song.ntracks == MAXTRACKS) return;
    Track *t = &song.tracks[song.ntracks];
    snprintf(t->type, sizeof t->type, "%s", type);
    snprintf(t->name, sizeof t->name, "%s", name);
    snprintf(t->source, sizeof t->source, "%s", source);
    song.selected = song.ntracks++;
    song.modified = 1; song.canRedo = 0;
}

/* "/a/b/Piano.sf2" -> "Piano" */
static void BaseName(const char *path, char *out, int n)
{
    const char *s = strrchr(path, '/');
    snprintf(out, n, "%s", s ? s + 1 : path);
    char *dot = strrchr(out, '.');
    if (dot && dot != out) *dot = 0;
}

static int Exists(const char *path) { FILE *f = fopen(path, "r"); if (f) fclose(f); return f != 0; }

static void Put16(FILE *f, int v) { fputc(v >> 8, f); fputc(v & 255, f); }
static void Put32(FILE *f, long v) { Put16(f, (int)(v >> 16)); Put16(f, (int)(v & 0xffff)); }

/* One track holding the tempo and time signature of the song. */
static int WriteMidi(const char *path)
{
    FILE *f = fopen(path, "wb");
    if (!f) return -3;
    long us = 60000000L / (song.bpm > 0 ? song.bpm : 120);
    int log2div = 0;
    while ((1 << log2div) < song.division) log2div++;
    fwrite("MThd", 1, 4, f); Put32(f, 6); Put16(f, 0); Put16(f, 1); Put16(f, 480);
    fwrite("MTrk", 1, 4, f); Put32(f, 19);
    unsigned char ev[] = { 0, 0xff, 0x51, 3, (unsigned char)(us >> 16), (unsigned char)(us >> 8), (unsigned char)us,
                           0, 0xff, 0x58, 4, (unsigned char)song.beats, (unsigned char)log2div, 24, 8,
                           0, 0xff, 0x2f, 0 };
    fwrite(ev, 1, sizeof ev, f);
    fclose(f);
    return 0;
}

/* Saves the project (".sng" or packed ".sgw" appended to the name) or a MIDI file; the saved
 * project becomes the open song unless the save is silent (a copy). */
int SongSave(const char *filename, int mode, int overwrite, int silent)
{
    Init();
    char path[600];
    const char *ext = mode == FMT_PACKED ? ".sgw" : mode == FMT_MIDI ? ".mid" : ".sng";
    int n = strlen(filename), e = strlen(ext);
    snprintf(path, sizeof path, "%s%s", filename, n >= e && !strcmp(filename + n - e, ext) ? "" : ext);
    if (!overwrite && Exists(path)) return -1;
    if (mode == FMT_MIDI) return WriteMidi(path);
    FILE *f = fopen(path, "w");
    if (!f) return -3;
    fprintf(f, "ntrack-song 1\nbpm=%d\nbeats=%d\ndivision=%d\nmetronome=%d\nsound=%d\nkey=%d\nvolume=%g\n",
            song.bpm, song.beats, song.division, song.enabled, song.sound, song.key, song.volume);
    for (int i = 0; i < song.ntracks; i++)
        fprintf(f, "track=%s|%s|%s\n", song.tracks[i].type, song.tracks[i].name, song.tracks[i].source);
    fclose(f);
    if (silent) return 0;
    char *slash = strrchr(path, '/');
    if (slash) { *slash = 0; snprintf(song.dir, sizeof song.dir, "%s", path); *slash = '/'; }
    BaseName(path, song.name, sizeof song.name);
    song.modified = 0;
    return 0;
}

static int Open(const char *path)
{
    FILE *f = fopen(path, "r");
    char line[700];
    if (!f) return 0;
    if (!fgets(line, sizeof line, f) || strncmp(line, "ntrack-song", 11)) { fclose(f); return 0; }
    Reset();
    while (fgets(line, sizeof line, f)) {
        line[strcspn(line, "\n")] = 0;
        char *v = strchr(line, '=');
        if (!v) continue;
        *v++ = 0;
        if (!strcmp(line, "bpm")) song.bpm = atoi(v);
        else if (!strcmp(line, "beats")) song.beats = atoi(v);
        else if (!strcmp(line, "division")) song.division = atoi(v);
        else if (!strcmp(line, "metronome")) song.enabled = atoi(v);
        else if (!strcmp(line, "sound")) song.sound = atoi(v);
        else if (!strcmp(line, "key")) song.key = atoi(v);
        else if (!strcmp(line, "volume")) song.volume = (float)atof(v);
        else if (!strcmp(line, "track")) {
            char *name = strchr(v, '|'), *src = name ? strchr(name + 1, '|') : 0;
            if (!src) continue;
            *name++ = 0; *src++ = 0;
            AddTrack(v, name, src);
        }
    }
    fclose(f);
    char *slash = strrchr(path, '/');
    if (slash) snprintf(song.dir, (size_t)(slash - path + 1) < sizeof song.dir ? (size_t)(slash - path + 1) : sizeof song.dir, "%s", path);
    BaseName(path, song.name, sizeof song.name);
    song.modified = 0;
    return 1;
}

/* Adds a track of the given type for the file, named after it. */
static void Import(JNIEnv *env, jstring file, const char *type)
{
    char path[512], name[128];
    CopyString(env, file, path, sizeof path);
    BaseName(path, name, sizeof name);
    AddTrack(type, name, path);
}

#define SG(ret, name) JNI(ret, studio_Song, name)
SG(void, CheckSaveTempSong)(JNIEnv *env, jclass cls) { Init(); }
SG(jboolean, DeleteTempSong)(JNIEnv *env, jclass cls) { return 0; }
SG(void, AddInstrument)(JNIEnv *env, jclass cls, jstring file) { Import(env, file, "midi"); }
SG(void, AddMIDIWithInstrument)(JNIEnv *env, jclass cls, jstring file, jint instrument, jint module) { AddTrack("midi", "Instrument", ""); }
SG(void, AddMIDITrack)(JNIEnv *env, jclass cls) { AddTrack("midi", "MIDI", ""); }
SG(void, AddTrack)(JNIEnv *env, jclass cls) { AddTrack("audio", "Audio", ""); }
SG(void, AddStepSequencerTrack)(JNIEnv *env, jclass cls) { AddTrack("beats", "Beats", ""); }
SG(void, AddStepSequencerWithInstrument)(JNIEnv *env, jclass cls, jstring file, jint instrument, jint module) { AddTrack("beats", "Beats", ""); }
SG(void, RenameSelectedTrack)(JNIEnv *env, jclass cls, jstring name)
{
    if (song.selected < 0) return;
    CopyString(env, name, song.tracks[song.selected].name, sizeof song.tracks[0].name);
    song.modified = 1;
}
/* Undo removes the last track added; Redo puts it back. */
SG(jboolean, Undo)(JNIEnv *env, jclass cls)
{
    if (!song.ntracks) return 0;
    song.undone = song.tracks[--song.ntracks];
    song.canRedo = 1; song.modified = 1;
    if (song.selected >= song.ntracks) song.selected = song.ntracks - 1;
    return 1;
}
SG(void, Redo)(JNIEnv *env, jclass cls)
{
    if (song.canRedo) { Track t = song.undone; AddTrack(t.type, t.name, t.source); }
}
SG(jboolean, IsModified)(JNIEnv *env, jclass cls) { return song.modified; }
SG(jstring, GetSelectedTrackName)(JNIEnv *env, jclass cls) { return STR(song.selected < 0 ? "" : song.tracks[song.selected].name); }
SG(void, ImportAudioFile)(JNIEnv *env, jclass cls, jstring file) { Import(env, file, "audio"); }
SG(void, ImportMIDIFile)(JNIEnv *env, jclass cls, jstring file) { Import(env, file, "midi"); }
SG(jstring, GetName)(JNIEnv *env, jclass cls) { Init(); return STR(song.name); }
SG(jstring, GetDefaultName)(JNIEnv *env, jclass cls) { return STR("Untitled"); }
SG(jstring, GetRelativeName)(JNIEnv *env, jclass cls) { Init(); return STR(song.name); }
SG(jstring, GetAbsPath)(JNIEnv *env, jclass cls) { return STR(song.dir); }
SG(jstring, GetAbsolutePathAndFilename)(JNIEnv *env, jclass cls)
{
    char buf[700] = "";
    if (song.dir[0]) snprintf(buf, sizeof buf, "%s/%s.sng", song.dir, song.name);
    return STR(buf);
}
SG(jint, GetFadeMode)(JNIEnv *env, jclass cls, jint which, jlong clip, jint inout) { return 0; }
SG(void, SetFadeMode)(JNIEnv *env, jclass cls, jint in, jint out, jlong clip, jint inout) { }
SG(jboolean, IsUploadableToSongtree)(JNIEnv *env, jclass cls) { return song.ntracks > 0; }
SG(jint, Save)(JNIEnv *env, jclass cls, jstring file, jint mode, jboolean overwrite, jboolean silent)
{
    char path[512];
    CopyString(env, file, path, sizeof path);
    return SongSave(path, mode, overwrite, silent);
}
SG(jstring, GetTempSongFullPath)(JNIEnv *env, jclass cls) { return STR(""); }
SG(jboolean, DoOpen)(JNIEnv *env, jclass cls, jstring file)
{
    char path[512];
    CopyString(env, file, path, sizeof path);
    return Open(path);
}
SG(void, DoClose)(JNIEnv *env, jclass cls, jboolean deleteCache) { Reset(); ForgetParentSong(); }

/* The metronome settings belong to the song. */
#define MT(ret, name) JNI(ret, studio_MetronomeFragment, name)
MT(jint, GetBpm)(JNIEnv *env, jclass cls) { Init(); return song.bpm; }
MT(void, SetBpm)(JNIEnv *env, jclass cls, jint v) { Init(); song.bpm = v; song.modified = 1; }
MT(jint, GetBeats)(JNIEnv *env, jclass cls) { Init(); return song.beats; }
MT(void, SetBeats)(JNIEnv *env, jclass cls, jint v) { Init(); if (v > 0) { song.beats = v; song.modified = 1; } }
MT(jint, GetDivision)(JNIEnv *env, jclass cls) { Init(); return song.division; }
MT(void, SetDivision)(JNIEnv *env, jclass cls, jint v) { Init(); if (v > 0) { song.division = v; song.modified = 1; } }
MT(jboolean, IsEnabled)(JNIEnv *env, jclass cls) { return song.enabled; }
MT(jboolean, NativeToggle)(JNIEnv *env, jclass cls) { Init(); return song.enabled = !song.enabled; }
MT(jint, GetSound)(JNIEnv *env, jclass cls) { return song.sound; }
MT(void, SetSound)(JNIEnv *env, jclass cls, jint v) { song.sound = v; }
MT(jint, GetSongKey)(JNIEnv *env, jclass cls) { Init(); return song.key; }
MT(void, SetSongKey)(JNIEnv *env, jclass cls, jint v) { Init(); song.key = v; song.modified = 1; }
MT(jfloat, GetVolume)(JNIEnv *env, jclass cls) { Init(); return song.volume; }
MT(void, SetVolume)(JNIEnv *env, jclass cls, jfloat v) { song.volume = v; }

/* Export of the song by the save dialog: projects and MIDI as above; a mixdown (no audio is
 * mixed here, so it holds one bar of silence at 44.1 kHz stereo) as WAV in the chosen sample format,
 * as MP3 frames, or as one WAV per track in a folder. Finishes before returning. */
enum { FMT_WAVE = 2, FMT_WAVE24, FMT_FWAVE, FMT_FWAVE64, FMT_SEPARATED, FMT_MP3 };

static int WriteWav(const char *path, int bits, int isFloat, long frames)
{
    FILE *f = fopen(path, "wb");
    if (!f) return -3;
    int ch = 2, rate = 44100, align = ch * bits / 8;
    long data = frames * align;
    unsigned char h[44];
    memcpy(h, "RIFF", 4); memcpy(h + 8, "WAVEfmt ", 8); memcpy(h + 36, "data", 4);
    unsigned long v[] = { 36 + data, 16 };
    for (int i = 0; i < 4; i++) { h[4 + i] = (v[0] >> (8 * i)) & 255; h[16 + i] = (v[1] >> (8 * i)) & 255; h[24 + i] = (rate >> (8 * i)) & 255; h[28 + i] = ((rate * align) >> (8 * i)) & 255; h[40 + i] = (data >> (8 * i)) & 255; }
    h[20] = isFloat ? 3 : 1; h[21] = 0; h[22] = ch; h[23] = 0; h[32] = align; h[33] = 0; h[34] = bits; h[35] = 0;
    fwrite(h, 1, 44, f);
    for (long i = 0; i < data; i++) fputc(0, f);
    fclose(f);
    return 0;
}

/* MPEG-1 layer III, 128 kbit/s, 44.1 kHz: frames whose side information codes no audio. */
static int WriteMp3(const char *path, long frames)
{
    FILE *f = fopen(path, "wb");
    if (!f) return -3;
    for (long n = 0; n < (frames + 1151) / 1152; n++) {
        unsigned char frame[417] = { 0xff, 0xfb, 0x90, 0x00 };
        fwrite(frame, 1, sizeof frame, f);
    }
    fclose(f);
    return 0;
}

JNI(jint, studio_SaveDialog, NativeSaveSong)(JNIEnv *env, jobject thiz, jstring file, jint format, jint quality, jboolean keepFiles, jboolean overwrite)
{
    char base[512], path[600];
    CopyString(env, file, base, sizeof base);
    Init();
    if (format == FMT_SONG || format == FMT_PACKED || format == FMT_MIDI) return SongSave(base, format, overwrite, 0);
    long frames = 44100L * 60 * song.beats / (song.bpm > 0 ? song.bpm : 120);
    if (format == FMT_SEPARATED) {
        if (!overwrite && Exists(base)) return -5;
        if (mkdir(base, 0777) && !Exists(base)) return -3;
        for (int i = 0; i < song.ntracks; i++) {
            snprintf(path, sizeof path, "%s/%02d %s.wav", base, i + 1, song.tracks[i].name);
            if (WriteWav(path, 16, 0, frames)) return -3;
        }
        return 0;
    }
    snprintf(path, sizeof path, "%s%s", base, format == FMT_MP3 ? ".mp3" : ".wav");
    if (!overwrite && Exists(path)) return -1;
    switch (format) {
    case FMT_WAVE: return WriteWav(path, 16, 0, frames);
    case FMT_WAVE24: return WriteWav(path, 24, 0, frames);
    case FMT_FWAVE: return WriteWav(path, 32, 1, frames);
    case FMT_FWAVE64: return WriteWav(path, 64, 1, frames);
    case FMT_MP3: return WriteMp3(path, frames);
    }
    return -4;
}
/* Nothing runs after NativeSaveSong returns, so there is nothing to cancel. */
JNI(void, studio_SaveDialog, NativeCancelMixdown)(JNIEnv *env, jobject thiz) { }
JNI(void, studio_SaveDialog, NativeCancelCompression)(JNIEnv *env, jobject thiz) { }
