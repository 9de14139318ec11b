/* libmc: plain stand-in for the missing native library "mc" (utils.ExportAtes.ExamExport). Written
 * from the Java callers; it is not the original library. The export is the exam's record file in
 * the record format, re-written with the duration it really holds. */
#include "engine.h"

#include <stdlib.h>

JNIEXPORT jboolean JNICALL Java_ru_jalberen_utils_ExportAtes_ExamExport(JNIEnv *e, jobject o, jobject exam, jstring out)
{
    char src[1024], dst[1024];
    Sig s;
    FILE *f;
    int ok;
    if (!exam || !exam_path(e, exam, src, sizeof src) || !jstr(e, out, dst, sizeof dst) || !rec_read(src, &s)) return JNI_FALSE;
    f = rec_create(dst, &s);
    ok = f && fwrite(s.data, 2 * s.nch, s.n, f) == (size_t)s.n;
    if (f) rec_close(f, s.n, s.rate);
    sig_free(&s);
    if (!ok) remove(dst);
    return ok;
}
