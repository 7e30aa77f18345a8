/* Stand-in for the native engine (audio I/O, DSP, tuner analysis, native views), which is not
 * part of these sources: plain functions that keep what Java sets and reads back, and return
 * neutral values otherwise. */
#include <jni.h>
#include <string.h>

#define JNI(ret, pkg_cls, name) JNIEXPORT ret JNICALL Java_com_taltabex_##pkg_cls##_##name
#define STR(s) (*env)->NewStringUTF(env, (s))

/* The song closed: it overdubs no Songtree song any more (songtree.c). */
void ForgetParentSong(void);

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
