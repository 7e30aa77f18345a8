/* Stand-in for the engine's first library: the SIMD check DiapasonApp makes before loading the rest. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_taltabex_diapason_DiapasonApp_IsArmNeonSupported(JNIEnv *env, jobject thiz) { return 1; }
