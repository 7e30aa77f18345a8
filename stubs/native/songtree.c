/* Stand-in for the engine's Songtree part: the song opened over a parent song to overdub, and the
 * takes of the user's track (nothing records here, so every take is empty). */
#include "engine.h"

#define MAX_TAKES 64
static int parentId = -1;
static int numTakes = 1, selectedTake = 0;

JNI(void, songtree_SongtreeUtils, NewSongFromParent)(JNIEnv *env, jclass cls, jint id, jstring file, jstring sync)
{
    parentId = id;
    numTakes = 1;
    selectedTake = 0;
}

void ForgetParentSong(void) { parentId = -1; }

JNI(jint, songtree_SongtreeUtils, GetSongtreeParentIdFromSong)(JNIEnv *env, jclass cls) { return parentId; }
JNI(jint, songtree_SongtreeUtils, GetNumUserTrackTakes)(JNIEnv *env, jclass cls) { return numTakes; }
JNI(jint, songtree_SongtreeUtils, GetSelectedUserTrackTake)(JNIEnv *env, jclass cls) { return selectedTake; }
JNI(jboolean, songtree_SongtreeUtils, IsSelectedTakeEmpty)(JNIEnv *env, jclass cls) { return 1; }
JNI(void, songtree_SongtreeUtils, CheckRestoreNonEmtpyTake)(JNIEnv *env, jclass cls) { }

JNI(void, songtree_SongtreeUtils, SelectUserTrackTake)(JNIEnv *env, jclass cls, jint take)
{
    if (take >= 0 && take < numTakes)
        selectedTake = take;
}

JNI(void, songtree_SongtreeUtils, AddAndSelectEmptyTake)(JNIEnv *env, jclass cls)
{
    if (numTakes < MAX_TAKES)
        selectedTake = numTakes++;
}
