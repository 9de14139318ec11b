/* libusb: plain stand-in for the missing native library "usb" (device.JniSigDevice and
 * device.ThermoPrinterDPU203). Written from the Java callers; it is not the original library.
 * The stand-in device stream carries no battery level, so the battery check reports disabled. */
#include "engine.h"

#include <stdlib.h>

JNIEXPORT jboolean JNICALL Java_ru_jalberen_device_JniSigDevice_init(JNIEnv *e, jobject o)
{
    jobject dev;
    if (js_int(e, "ru/jalberen/device/SigDeviceHi", "getDeviceType", "()I", -1) == 0) return JNI_TRUE;
    dev = js_obj(e, "ru/jalberen/device/SigDeviceHi", "getInstance", "()Lru/jalberen/device/SigDevice;");
    if (dev) (*e)->DeleteLocalRef(e, dev);
    return dev != NULL;
}

JNIEXPORT jboolean JNICALL Java_ru_jalberen_device_JniSigDevice_done(JNIEnv *e, jobject o) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_ru_jalberen_device_JniSigDevice_isBatteryCheckEnabled(JNIEnv *e, jobject o) { return JNI_FALSE; }
JNIEXPORT jshort JNICALL Java_ru_jalberen_device_JniSigDevice_getBatteryLevel(JNIEnv *e, jobject o) { return -1; }

static jboolean send(JNIEnv *e, jobject printer, unsigned char *buf, int len)
{
    jboolean ok = prn_write(e, printer, buf, len);
    free(buf);
    return ok;
}

/* All leads of the exam's record, at the thermal print speed, sensitivity and length */
JNIEXPORT jboolean JNICALL Java_ru_jalberen_device_ThermoPrinterDPU203_printExamine(JNIEnv *e, jobject o, jobject exam)
{
    const char *cps = "ru/jalberen/settings/ControlPanelSettings";
    char path[1024];
    Sig s;
    int leads[NLEADS], n, len;
    unsigned char *buf;
    if (!exam || !exam_path(e, exam, path, sizeof path) || !rec_read(path, &s)) return JNI_FALSE;
    n = sig_leads(&s, leads);
    if (!prn_render(e, &s, leads, n, js_double(e, cps, "getPrintSpeed", "()D", 25), js_double(e, cps, "getPrintSens", "()D", 1),
                    js_int(e, cps, "getPrintLengthMm", "()I", 50), &buf, &len)) {
        sig_free(&s);
        return JNI_FALSE;
    }
    sig_free(&s);
    return send(e, o, buf, len);
}

/* A drawable resource, loaded through graphics.Canvas.loadFromRes */
JNIEXPORT jboolean JNICALL Java_ru_jalberen_device_ThermoPrinterDPU203_printBitmap(JNIEnv *e, jobject o, jint drawable)
{
    jclass cls = (*e)->FindClass(e, "ru/jalberen/graphics/Canvas");
    jobject cv;
    unsigned char *buf;
    int len;
    if (!cls) { jexc(e); return JNI_FALSE; }
    cv = (*e)->NewObject(e, cls, (*e)->GetMethodID(e, cls, "<init>", "()V"));
    if (jexc(e) || !jm_int(e, cv, "loadFromRes", "(IZ)Z", 0, drawable, JNI_TRUE) || !prn_canvas(e, cv, 0, &buf, &len))
        return JNI_FALSE;
    return send(e, o, buf, len);
}
