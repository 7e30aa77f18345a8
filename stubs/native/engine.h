/* Stand-in for the native engine (audio I/O, DSP, tuner analysis, native views), which is not
 * part of these sources: plain functions that keep what Java sets and reads back, and return
 * neutral values otherwise. */
#include <jni.h>
#include <string.h>

#define JNI(ret, pkg_cls, name) JNIEXPORT ret JNICALL Java_com_taltabex_##pkg_cls##_##name
#define STR(s) (*env)->NewStringUTF(env, (s))

/* The song closed: it overdubs no Songtree song any more (songtree.c). */
void ForgetParentSong(void);

/* A new native window handle (studio.c); every view's windows come from this one counter. */
jlong NewWindow(void);

/* A native view's surface callbacks: a changed surface keeps its window (a new one when it has
 * none), a destroyed one has nothing to free. */
#define SURFACES(cls) \
    JNI(void, cls, OnSurfaceDestroyed)(JNIEnv *env, jobject thiz, jlong w) { } \
    JNI(jlong, cls, OnSurfaceChanged)(JNIEnv *env, jobject thiz, jobject s, jint a, jint b, jint c, jlong w) { return w ? w : NewWindow(); }

/* Copies a Java string into buf (size n); "" for null. */
static inline void CopyString(JNIEnv *env, jstring s, char *buf, int n)
{
    buf[0] = 0;
    if (!s) return;
    const char *c = (*env)->GetStringUTFChars(env, s, 0);
    strncpy(buf, c, n - 1);
    buf[n - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, s, c);
}
