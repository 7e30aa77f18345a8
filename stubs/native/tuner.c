/* Stand-in for the engine's tuner and spectrum analyzer (there is no audio input here, so no
 * frequency is ever tracked): it keeps the settings that Java reads back (analysis window, hop
 * size, rounded corners, sonogram shades, poly, live mode, tuner shown) and ignores the others. */
#include "engine.h"

#define OPT_WINDOW_DIM_BASE 1220
#define OPT_EQ_CURVED_LINES 1312
#define OPT_SONOGRAM_HORIZ_GRADIENT 1351
#define OPT_SONOGRAM_VERTICAL_GRADIENT 1357

static jlong tunerWindow = 0;
static int roundedCorners = 0, poly = 0, tunerVisible = 1;
static int liveMode = 0, horizShade = 1, vertShade = 1, windowSize = 2048;
static float hopOverlap = 0;

#define NV(ret, name) JNI(ret, tuner_TunerFragment_00024TunerNativeView, name)

NV(void, SetSmoothRendering)(JNIEnv *env, jobject thiz, jboolean s) { }
NV(void, SetSpectrumOptions)(JNIEnv *env, jobject thiz, jint option, jboolean redraw)
{
    if (option == OPT_EQ_CURVED_LINES)
        roundedCorners = !roundedCorners;
    else if (option >= OPT_WINDOW_DIM_BASE && option < OPT_WINDOW_DIM_BASE + 20)
        windowSize = 1 << (option - OPT_WINDOW_DIM_BASE + 2);
}
NV(void, SetSonogramOptions)(JNIEnv *env, jobject thiz, jint option)
{
    if (option >= OPT_SONOGRAM_HORIZ_GRADIENT && option < OPT_SONOGRAM_VERTICAL_GRADIENT)
        horizShade = option - OPT_SONOGRAM_HORIZ_GRADIENT;
    else if (option >= OPT_SONOGRAM_VERTICAL_GRADIENT && option < OPT_SONOGRAM_VERTICAL_GRADIENT + 6)
        vertShade = option - OPT_SONOGRAM_VERTICAL_GRADIENT;
}
NV(void, SetFreqResponseOptions)(JNIEnv *env, jobject thiz, jint option, jboolean redraw) { }
NV(void, SetHopSizeUsingOverlap)(JNIEnv *env, jobject thiz, jfloat overlap) { hopOverlap = overlap; }
NV(jint, GetAnalysisHopSize)(JNIEnv *env, jobject thiz) { return hopOverlap > 0 ? (jint) (windowSize * (1 - hopOverlap)) : windowSize; }
NV(jint, GetAnalysisWindowSize)(JNIEnv *env, jobject thiz) { return windowSize; }
NV(jboolean, GetIfRoundedCorners)(JNIEnv *env, jobject thiz) { return roundedCorners; }
NV(void, StartTunerThreadDraw)(JNIEnv *env, jobject thiz) { }
NV(jboolean, NativeGetPoly)(JNIEnv *env, jobject thiz) { return poly; }
NV(void, NativeSetPoly)(JNIEnv *env, jobject thiz, jboolean p) { poly = p; }
NV(void, ShowTuner)(JNIEnv *env, jobject thiz, jboolean show) { tunerVisible = show; }
NV(jboolean, IsTunerVisible)(JNIEnv *env, jobject thiz) { return tunerVisible; }
NV(jint, NativeSetTrackLiveMode)(JNIEnv *env, jobject thiz, jint mode) { liveMode = mode; return mode; }
NV(jint, NativeGetTrackLiveMode)(JNIEnv *env, jobject thiz) { return liveMode; }
NV(jint, GetHorizontalShadeIndex)(JNIEnv *env, jobject thiz) { return horizShade; }
NV(jint, GetVerticalShadeIndex)(JNIEnv *env, jobject thiz) { return vertShade; }
NV(jint, NativeGetChannel)(JNIEnv *env, jobject thiz) { return 0; }
NV(void, NativeShowGoniometer)(JNIEnv *env, jobject thiz) { }
NV(void, NativeShowVuMeters)(JNIEnv *env, jobject thiz, jboolean show) { }
NV(void, NativeToggleSonogram)(JNIEnv *env, jobject thiz, jint mode) { }
/* No audio input reaches the stand-in: no frequency is tracked. */
NV(jfloat, IsTunerTrackingFrequency)(JNIEnv *env, jobject thiz) { return -1.0f; }
NV(void, ResetBaseFrequency)(JNIEnv *env, jobject thiz) { }
NV(void, NativeAddBand)(JNIEnv *env, jobject thiz) { }
NV(void, NativeDeleteBand)(JNIEnv *env, jobject thiz) { }
NV(jlong, InitializeTunerNativeWindow)(JNIEnv *env, jobject thiz, jobject surface, jint w, jint h, jint format, jboolean showVu, jobject fragment) { return tunerWindow = NewWindow(); }
NV(jlong, ResizeTunerNativeWindow)(JNIEnv *env, jobject thiz, jobject surface, jint w, jint h, jint format, jlong window) { return window ? window : tunerWindow; }
NV(jlong, ResizeTunerNativeWindowNoSurface)(JNIEnv *env, jobject thiz, jint w, jint h) { return tunerWindow; }
NV(void, NativeSurfaceDestroyed)(JNIEnv *env, jobject thiz, jlong window) { if (window == tunerWindow) tunerWindow = 0; }
JNI(void, tuner_TunerFragment_00024TunerNativeView, StopSpectrum)(JNIEnv *env, jclass cls) { }
JNI(void, tuner_TunerFragment_00024TunerNativeView, RestartSpectrum)(JNIEnv *env, jclass cls) { }

JNI(void, tuner_TunerPagerActivity, NativeSetOptionsForPoly)(JNIEnv *env, jobject thiz, jboolean enabled, jint method, jint sensibility, jint size) { }

JNI(jlong, tuner_Tuner3DFragment_00024Spectrum3DView, OnSurfaceCreated)(JNIEnv *env, jobject thiz, jobject s, jint a, jint b, jint c) { return NewWindow(); }
SURFACES(tuner_Tuner3DFragment_00024Spectrum3DView)

/* Every channel of the stand-in mixer is an audio track with live input. */
JNI(jint, studio_Channel, GetMode)(JNIEnv *env, jclass cls, jint channel) { return 0; }
JNI(jint, studio_Channel, GetOrder)(JNIEnv *env, jclass cls, jint channel) { return channel; }
