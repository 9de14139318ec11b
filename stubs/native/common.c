/* libcommon: plain stand-in for the missing native library "common" (utils.Logging's native
 * debug switch). Written from the Java callers; it is not the original library. */
#include <jni.h>
#include <stdio.h>

static int debug_mode;

JNIEXPORT void JNICALL Java_ru_jalberen_utils_Logging_SetNativeDebugMode(JNIEnv *e, jclass c, jboolean on)
{
    debug_mode = on;
    if (debug_mode) fprintf(stderr, "native: debug mode on\n");
}
