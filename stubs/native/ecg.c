/* libecg: plain stand-in for the missing native ECG engine behind display.ates.Displayer,
 * display.sheduler.DataReadSheduler and utils.AutoRecordDetector. Written from the Java callers;
 * it is not the original engine.
 * Samples come from demo.ecg in the storage folder for the demo device (played in real time, in a
 * loop), otherwise from SigDeviceHi.getInstance().read(): the stand-in takes the device bytes as
 * interleaved little-endian int16 frames at 500 Hz, 1000 units per mV (8 channels I, II, V1..V6,
 * or lead I for one-channel devices; the microphone device gives 16 kHz mono, averaged down).
 * The Ates USB device (type 9) has no Java reader: its bytes come from bulk IN transfers on the
 * connection it opened, as over its descriptor.
 * Recording writes the record format to the exam's file; review mode reads it back. */
#include "engine.h"

#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAXDISP 64
#define DEVHI "ru/jalberen/device/SigDeviceHi"
#define CPS "ru/jalberen/settings/ControlPanelSettings"
#define DERIV "ru/jalberen/settings/DerivationSettings"
#define WHITE 0xffffffff
#define BLACK 0xff000000
#define GRID 0xfff0b8b8
#define GRID_FINE 0xfffae0e0
#define RULER 0xffe8e8e8
#define LABEL 0xff0000a0

typedef struct {
    int used;
    jobject exam;                       /* global ref to the McExamine */
    char path[1024];                    /* the exam's record file */
    int acq;                            /* acquisition mode */
    Sig sig;                            /* review: the record; acquisition: the recent samples */
    long total;                         /* samples acquired since Start */
    int running, lost, devtype, decim, dcount, revert, detect, pulse;
    jobject device;                     /* global ref, none for the demo device */
    jobject usbconn, usbin;             /* global refs: the Ates USB device's connection and bulk IN endpoint */
    Sig demo;
    int demopos;
    double due, tlast, tdata;
    int srcch, keep[REC_MAXCH];
    long acc[REC_MAXCH];
    unsigned char pend[2 * REC_MAXCH];
    int npend;
    FILE *rec;
    int recn;
    int vw, vh, ruler, labels, font, grid, xoff, yoff, nvis, vis[NLEADS];
    double speed, sens, zx, zy, pxmmx, pxmmy;
    unsigned char *prn;                 /* thermal print bytes prepared for HT_PRINTER_PREPARED_BITMAP */
    int prnlen;
} Disp;

static Disp tab[MAXDISP];
static int last;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static Disp *get(jint h) { return h > 0 && h <= MAXDISP && tab[h - 1].used ? &tab[h - 1] : NULL; }

static double now(void)
{
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec + t.tv_nsec / 1e9;
}

static double pps(const Disp *d) { return d->speed * d->pxmmx * d->zx / d->sig.rate; }
static int rowh(const Disp *d)
{
    int area = d->vh - d->ruler;
    return d->nvis ? (int)(area * d->zy / d->nvis) : area;
}

/* visible leads from the derivation schema: 1 all, 2 limb, 3 chest, 0 the user's lead or triple */
static void set_vis(JNIEnv *e, Disp *d)
{
    int avail[NLEADS], na = sig_leads(&d->sig, avail);
    int schema = js_int(e, DERIV, "getSchema", "()I", 1), single = js_int(e, DERIV, "getSingleChannel", "()I", -1);
    int mask = js_int(e, DERIV, "getChannelsMask", "()I", 0);
    d->nvis = 0;
    for (int i = 0; i < na; i++) {
        int l = avail[i];
        if (schema == 0 ? (single >= 0 ? l == single : (mask >> l) & 1) : schema == 2 ? l <= 5 : schema == 3 ? l >= 6 : 1)
            d->vis[d->nvis++] = l;
    }
    if (!d->nvis) memcpy(d->vis, avail, sizeof avail), d->nvis = na;
}

static void read_settings(JNIEnv *e, Disp *d, jobject canvas)
{
    double dx = js_double(e, "ru/jalberen/graphics/Utils", "getDensity", "(Z)F", 160, JNI_TRUE);
    double dy = js_double(e, "ru/jalberen/graphics/Utils", "getDensity", "(Z)F", 160, JNI_FALSE);
    d->speed = js_double(e, CPS, "getSpeed", "()D", 25);
    d->sens = 10 * js_double(e, CPS, "getSens", "()D", 1);        /* the setting counts in 10 mm/mV */
    d->grid = js_int(e, CPS, "isGrid", "()Z", 1);
    d->pulse = js_int(e, DERIV, "getPulseInterval", "()I", 4);
    if (d->speed <= 0) d->speed = 25;
    if (d->sens <= 0) d->sens = 10;
    d->pxmmx = (dx > 10 ? dx : 160) / 25.4;
    d->pxmmy = (dy > 10 ? dy : 160) / 25.4;
    if (canvas) {
        d->font = cv_font(e, canvas);
        d->ruler = d->font + d->font / 2 + 2;
        d->labels = cv_textw(e, canvas, "aVR") + d->font;
    }
    set_vis(e, d);
}

/* Channel layout of the acquisition source, and the channels kept by the device mask */
static void setup_source(JNIEnv *e, Disp *d)
{
    static const short all[8] = {0, 1, 6, 7, 8, 9, 10, 11};
    Sig *s = &d->sig;
    int mask;
    sig_free(&d->demo);
    d->devtype = js_int(e, DEVHI, "getDeviceType", "()I", 0);
    d->decim = d->devtype == 4 ? 32 : 1;
    s->rate = 500;
    s->upmv = 1000;
    if (d->devtype == 0) {
        char p[1024];
        jobject dir = js_obj(e, "ru/jalberen/settings/AcqSettings", "getStoragePath", "()Ljava/lang/String;");
        jstr(e, dir, p, sizeof p - 16);
        strcat(p, "/demo.ecg");
        if (dir) (*e)->DeleteLocalRef(e, dir);
        rec_read(p, &d->demo);
        d->srcch = d->demo.nch;
        memcpy(s->ids, d->demo.ids, sizeof s->ids);
        if (d->demo.n) s->rate = d->demo.rate, s->upmv = d->demo.upmv;
    } else {
        d->srcch = d->devtype == 4 || js_int(e, DEVHI, "isOneChannelDevice", "(I)Z", 0, d->devtype) ? 1 : 8;
        memcpy(s->ids, all, sizeof all);
    }
    mask = js_int(e, DEVHI, "getDeviceMask", "()I", 255);
    d->revert = js_int(e, DEVHI, "isRevertSignal", "()Z", 0);
    s->nch = 0;
    for (int c = 0; c < d->srcch; c++) {
        int id = s->ids[c], bit = id < 2 ? id : id - 4;
        if (id < 0 || bit > 7 || ((mask >> bit) & 1)) d->keep[s->nch] = c, s->ids[s->nch++] = id;
    }
    if (!s->nch && d->srcch)
        for (int c = 0; c < d->srcch; c++) d->keep[c] = c, s->nch = d->srcch;
}

static void close_record(Disp *d)
{
    if (d->rec) rec_close(d->rec, d->recn, d->sig.rate);
    d->rec = NULL;
}

static void stop_acq(JNIEnv *e, Disp *d)
{
    close_record(d);
    if (d->device) {
        jm_int(e, d->device, "stop", "()Z", 0);
        (*e)->DeleteGlobalRef(e, d->device);
    }
    if (d->usbconn) (*e)->DeleteGlobalRef(e, d->usbconn), (*e)->DeleteGlobalRef(e, d->usbin);
    d->device = d->usbconn = d->usbin = NULL;
    d->running = 0;
}

/* Appends source frames: keeps the masked channels, averages for the microphone, records */
static void feed(Disp *d, const short *src, int count)
{
    short *out = malloc(sizeof(short) * (count + 1) * (d->sig.nch + 1));
    int n = 0, nch = d->sig.nch;
    for (int i = 0; i < count; i++) {
        for (int c = 0; c < nch; c++) d->acc[c] += src[i * d->srcch + d->keep[c]];
        if (++d->dcount < d->decim) continue;
        for (int c = 0; c < nch; c++) {
            long v = d->acc[c] / d->decim * (d->revert ? -1 : 1);
            out[n * nch + c] = (short)(v > 32767 ? 32767 : v < -32768 ? -32768 : v);
            d->acc[c] = 0;
        }
        d->dcount = 0;
        n++;
    }
    if (n) {
        sig_append(&d->sig, out, n);
        if (d->rec && fwrite(out, 2 * nch, n, d->rec) == (size_t)n) d->recn += n;
        d->total += n;
        d->tdata = now();
        if (d->sig.n > 60 * d->sig.rate) sig_drop(&d->sig, d->sig.n - 30 * d->sig.rate);
    }
    free(out);
}

JNIEXPORT jint JNICALL Java_ru_jalberen_display_ates_Displayer_AtesNativeInitDisplayer(JNIEnv *e, jobject o, jobject canvas,
                                                                                       jint h, jboolean acq, jobject exam)
{
    Disp *d;
    char path[1024] = "";
    pthread_mutex_lock(&lock);
    d = get(h);
    if (!d) {
        for (int i = 0; i < MAXDISP && !d; i++) {
            int k = (last + i) % MAXDISP;
            if (!tab[k].used) d = &tab[k], last = k + 1;
        }
        if (!d) { pthread_mutex_unlock(&lock); return 0; }
        memset(d, 0, sizeof *d);
        d->used = 1;
        d->zx = d->zy = 1;
        h = (jint)(d - tab) + 1;
    }
    /* acquiring already: Displayer.Start(true) then does nothing, so the acquisition goes on */
    int keep = acq && d->acq && d->running;
    if (d->running && !keep) stop_acq(e, d);
    if (exam) exam_path(e, exam, path, sizeof path);
    if (d->exam) (*e)->DeleteGlobalRef(e, d->exam);
    d->exam = exam ? (*e)->NewGlobalRef(e, exam) : NULL;
    if (strcmp(path, d->path) || acq) d->xoff = d->yoff = 0;
    strcpy(d->path, path);
    d->acq = acq;
    if (!keep) sig_free(&d->sig);
    if (!keep && (acq || !rec_read(path, &d->sig))) setup_source(e, d);   /* no record: the device's channels */
    if (!d->sig.rate) d->sig.rate = 500, d->sig.upmv = 1000;
    read_settings(e, d, canvas);
    pthread_mutex_unlock(&lock);
    return h;
}

JNIEXPORT jboolean JNICALL Java_ru_jalberen_display_ates_Displayer_AtesNativeDestroyDisplayer(JNIEnv *e, jobject o, jint h)
{
    Disp *d;
    pthread_mutex_lock(&lock);
    if ((d = get(h))) {
        stop_acq(e, d);
        if (d->exam) (*e)->DeleteGlobalRef(e, d->exam);
        sig_free(&d->sig);
        sig_free(&d->demo);
        free(d->prn);
        memset(d, 0, sizeof *d);
    }
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_ru_jalberen_display_ates_Displayer_Start(JNIEnv *e, jobject o, jint h, jboolean on)
{
    Disp *d;
    jboolean ok = JNI_FALSE;
    pthread_mutex_lock(&lock);
    d = get(h);
    if (d && !on) {
        stop_acq(e, d);
        ok = JNI_TRUE;
    } else if (d && d->acq && !d->running) {
        d->lost = d->total = d->sig.n = d->demopos = d->npend = d->dcount = 0;
        memset(d->acc, 0, sizeof d->acc);
        d->due = 0;
        d->tlast = d->tdata = now();
        if (d->devtype != 0) {
            jobject dev = js_obj(e, DEVHI, "getInstance", "()Lru/jalberen/device/SigDevice;");
            jclass wave = (*e)->FindClass(e, "ru/jalberen/device/WaveDevice");
            jexc(e);
            if (dev && wave && (*e)->IsInstanceOf(e, dev, wave))    /* the microphone needs opening */
                d->lost = !jm_int(e, dev, "init", "()Z", 0) || !jm_int(e, dev, "start", "()Z", 0);
            d->device = dev ? (*e)->NewGlobalRef(e, dev) : NULL;
            if (!dev) d->lost = 1;
            else if (d->devtype == 9) {
                jobject conn = NULL, ep = NULL;
                if (usb_ep(e, dev, 0x80, &conn, &ep) > 0)
                    d->usbconn = (*e)->NewGlobalRef(e, conn), d->usbin = (*e)->NewGlobalRef(e, ep);
                else
                    d->lost = 1;
            }
        } else if (!d->demo.n || d->demo.nch != d->srcch)
            d->lost = 1;
        d->running = 1;
        ok = JNI_TRUE;
    }
    pthread_mutex_unlock(&lock);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_ru_jalberen_display_sheduler_DataReadSheduler_DeviceCreate(JNIEnv *e, jobject o, jint h)
{
    return get(h) != NULL;
}

JNIEXPORT jboolean JNICALL Java_ru_jalberen_display_sheduler_DataReadSheduler_DeviceReadNextData(JNIEnv *e, jobject o, jint h)
{
    Disp *d;
    jobject dev = NULL, conn = NULL, ep = NULL;
    jbyteArray buf = NULL;
    int n = 0;
    pthread_mutex_lock(&lock);
    d = get(h);
    if (!d || !d->running || d->lost) { pthread_mutex_unlock(&lock); return JNI_FALSE; }
    if (!d->device) {       /* demo: the samples due since the last read, looping over the file */
        double t = now();
        int count;
        d->due += (t - d->tlast) * d->demo.rate;
        d->tlast = t;
        if (d->due > 2 * d->demo.rate) d->due = 2 * d->demo.rate;
        count = (int)d->due;
        d->due -= count;
        while (count > 0) {
            int k = d->demo.n - d->demopos < count ? d->demo.n - d->demopos : count;
            feed(d, d->demo.data + (size_t)d->demopos * d->demo.nch, k);
            d->demopos = (d->demopos + k) % d->demo.n;
            count -= k;
        }
        pthread_mutex_unlock(&lock);
        return JNI_TRUE;
    }
    dev = (*e)->NewLocalRef(e, d->device);
    if (d->usbconn) conn = (*e)->NewLocalRef(e, d->usbconn), ep = (*e)->NewLocalRef(e, d->usbin);
    pthread_mutex_unlock(&lock);
    buf = (*e)->NewByteArray(e, 27000);
    n = conn ? jm_int(e, conn, "bulkTransfer", "(Landroid/hardware/usb/UsbEndpoint;[BII)I", -1, ep, buf, 27000, 100)
             : jm_int(e, dev, "read", "([BI)I", -1, buf, 27000);
    pthread_mutex_lock(&lock);
    d = get(h);
    if (d && d->running) {
        if (n < 0) d->lost = 1;
        else if (n > 0) {
            int fb = 2 * d->srcch, total = d->npend + n;
            unsigned char *b = malloc(total);
            memcpy(b, d->pend, d->npend);
            (*e)->GetByteArrayRegion(e, buf, 0, n, (jbyte *)b + d->npend);
            short *fr = malloc(sizeof(short) * (total / 2 + 1));
            for (int i = 0; i < total / fb * d->srcch; i++) fr[i] = (short)(b[2 * i] | (b[2 * i + 1] << 8));
            feed(d, fr, total / fb);
            d->npend = total % fb;
            memcpy(d->pend, b + total - d->npend, d->npend);
            free(b);
            free(fr);
        } else if (now() - d->tdata > 10)
            d->lost = 1;            /* nothing from the device for 10 s */
    }
    pthread_mutex_unlock(&lock);
    (*e)->DeleteLocalRef(e, buf);
    (*e)->DeleteLocalRef(e, dev);
    if (conn) (*e)->DeleteLocalRef(e, conn), (*e)->DeleteLocalRef(e, ep);
    return n > 0;
}

JNIEXPORT jboolean JNICALL Java_ru_jalberen_display_ates_Displayer_RecordData(JNIEnv *e, jobject o, jint h, jboolean on)
{
    Disp *d;
    jboolean ok = JNI_FALSE;
    pthread_mutex_lock(&lock);
    if ((d = get(h))) {
        if (!on) close_record(d), ok = JNI_TRUE;
        else if (d->rec) ok = JNI_TRUE;
        else if (d->acq && d->running && d->path[0] && (d->rec = rec_create(d->path, &d->sig))) {
            d->recn = 0;
            ok = JNI_TRUE;
        }
    }
    pthread_mutex_unlock(&lock);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_ru_jalberen_display_ates_Displayer_Display(JNIEnv *e, jobject o, jobject cv, jint h,
                                                                           jint l, jint t, jint r, jint b)
{
    Disp *d;
    double p, x0, rh;
    int w, ht, miny;
    char s[32];
    pthread_mutex_lock(&lock);
    if (!(d = get(h))) { pthread_mutex_unlock(&lock); return JNI_FALSE; }
    d->vw = w = cv_size(e, cv, 0);
    d->vh = ht = cv_size(e, cv, 1);
    p = pps(d);
    rh = rowh(d);
    miny = ht - d->ruler - (int)(rh * d->nvis);
    if (d->yoff < miny) d->yoff = miny;
    if (d->yoff > 0) d->yoff = 0;
    /* review: sample i at labels - xoff + i * pps; acquisition: the newest sample at the right edge */
    x0 = d->acq ? w - d->sig.n * p : d->labels - d->xoff;
    cv_rect(e, cv, 0, 0, w, ht, WHITE);
    if (d->grid) {
        draw_grid(e, cv, d->labels, d->ruler, w, ht, d->pxmmx * d->zx, d->pxmmy * d->zy, d->acq ? 0 : x0 - d->labels, GRID_FINE);
        draw_grid(e, cv, d->labels, d->ruler, w, ht, 5 * d->pxmmx * d->zx, 5 * d->pxmmy * d->zy, d->acq ? 0 : x0 - d->labels, GRID);
    }
    cv_rect(e, cv, 0, d->ruler, d->labels, ht, WHITE);
    for (int k = 0; k < d->nvis; k++) {
        int ymid = d->ruler + d->yoff + (int)(k * rh + rh / 2);
        if (ymid < -rh || ymid > ht + rh) continue;
        cv_pen(e, cv, BLACK, 2);
        draw_trace(e, cv, &d->sig, d->vis[k], x0, p, d->labels, w, ymid, d->sens * d->pxmmy * d->zy);
        cv_text(e, cv, 2, ymid + d->font / 3, LABEL, lead_name(d->vis[k]));
    }
    cv_rect(e, cv, 0, 0, w, d->ruler, RULER);
    {   /* seconds along the ruler */
        long first = d->acq ? d->total - d->sig.n : 0;
        for (long sec = first / d->sig.rate; ; sec++) {
            double x = x0 + (sec * d->sig.rate - first) * p;
            if (x > w) break;
            if (x < d->labels) continue;
            cv_pen(e, cv, BLACK, 1);
            cv_line(e, cv, (int)x, d->ruler - d->font / 2, (int)x, d->ruler);
            snprintf(s, sizeof s, "%lds", sec);
            cv_text(e, cv, (int)x + 2, d->ruler - 3, BLACK, s);
        }
    }
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

#define GETTER(name, expr)                                                                          \
    JNIEXPORT jint JNICALL Java_ru_jalberen_display_ates_Displayer_##name(JNIEnv *e, jobject o, jint h) \
    {                                                                                               \
        Disp *d;                                                                                    \
        jint v = 0;                                                                                 \
        pthread_mutex_lock(&lock);                                                                  \
        if ((d = get(h))) v = (jint)(expr);                                                         \
        pthread_mutex_unlock(&lock);                                                                \
        return v;                                                                                   \
    }

static int overscroll(const Disp *d)
{
    int maxoff = (int)(d->sig.n * pps(d)) - (d->vw - d->labels);
    if (d->acq) return 0;
    if (maxoff < 0) maxoff = 0;
    return d->xoff < 0 ? d->xoff : d->xoff > maxoff ? d->xoff - maxoff : 0;
}

static int chan4y(const Disp *d, int y)
{
    int rh = rowh(d), k = rh > 0 && y >= d->ruler + d->yoff ? (y - d->ruler - d->yoff) / rh : -1;
    return k >= 0 && k < d->nvis ? d->vis[k] : -1;
}

GETTER(GetXOffset, d->xoff)
GETTER(GetYOffset, d->yoff)
GETTER(GetHeight, d->ruler + rowh(d) * d->nvis)
GETTER(GetOverScrollX, overscroll(d))
GETTER(GetLastX, d->acq ? d->vw - d->labels : (int)(d->sig.n * pps(d)) - d->xoff)
GETTER(GetRulerHeight, d->ruler)
GETTER(GetLabelsWidth, d->labels)
GETTER(GetRecordTime, d->acq ? d->recn / d->sig.rate : 0)
GETTER(GetAcqTime, d->acq ? d->total / d->sig.rate : 0)
GETTER(GetMonitorStatus, d->lost)
GETTER(GetDataChannels, d->sig.nch)
GETTER(GetDuration, (d->acq ? d->recn : d->sig.n) / d->sig.rate)

JNIEXPORT jint JNICALL Java_ru_jalberen_display_ates_Displayer_GetChan4XY(JNIEnv *e, jobject o, jint h, jint x, jint y)
{
    Disp *d;
    jint v = -1;
    pthread_mutex_lock(&lock);
    if ((d = get(h))) v = chan4y(d, y);
    pthread_mutex_unlock(&lock);
    return v;
}

JNIEXPORT jint JNICALL Java_ru_jalberen_display_ates_Displayer_GetXPixelForDataPoint(JNIEnv *e, jobject o, jint h, jint off, jshort z)
{
    Disp *d;
    jint v = 0;
    pthread_mutex_lock(&lock);
    if ((d = get(h))) v = (jint)(d->labels + off * pps(d) - d->xoff);
    pthread_mutex_unlock(&lock);
    return v;
}

JNIEXPORT jint JNICALL Java_ru_jalberen_display_ates_Displayer_GetDataPointForPixels(JNIEnv *e, jobject o, jint h, jint x, jshort z)
{
    Disp *d;
    jint v = 0;
    pthread_mutex_lock(&lock);
    if ((d = get(h))) v = (jint)((x - d->labels + d->xoff) / pps(d));
    pthread_mutex_unlock(&lock);
    return v;
}

JNIEXPORT jboolean JNICALL Java_ru_jalberen_display_ates_Displayer_SetXOffset(JNIEnv *e, jobject o, jint h, jint off, jboolean ms)
{
    Disp *d;
    pthread_mutex_lock(&lock);
    if ((d = get(h))) d->xoff = ms ? (int)(off / 1000.0 * d->sig.rate * pps(d)) : off;
    pthread_mutex_unlock(&lock);
    return d != NULL;
}

JNIEXPORT jboolean JNICALL Java_ru_jalberen_display_ates_Displayer_SetZoom(JNIEnv *e, jobject o, jint h, jdouble zx, jdouble zy)
{
    Disp *d;
    pthread_mutex_lock(&lock);
    if ((d = get(h))) d->zx = zx < 1 ? 1 : zx, d->zy = zy < 1 ? 1 : zy;
    pthread_mutex_unlock(&lock);
    return d != NULL;
}

/* called as (shiftY, -1, -shiftX) */
JNIEXPORT jboolean JNICALL Java_ru_jalberen_display_ates_Displayer_SetDisplayeArea(JNIEnv *e, jobject o, jint h, jint y, jint unused, jint x)
{
    Disp *d;
    pthread_mutex_lock(&lock);
    if ((d = get(h))) d->yoff = y, d->xoff = x;
    pthread_mutex_unlock(&lock);
    return d != NULL;
}

JNIEXPORT jboolean JNICALL Java_ru_jalberen_display_ates_Displayer_SetDerivations(JNIEnv *e, jobject o, jint h, jint schema)
{
    Disp *d;
    pthread_mutex_lock(&lock);
    if ((d = get(h))) read_settings(e, d, NULL);      /* speed and sensitivity are kept per schema */
    pthread_mutex_unlock(&lock);
    return d != NULL;
}

JNIEXPORT jboolean JNICALL Java_ru_jalberen_display_ates_Displayer_OnCPApply(JNIEnv *e, jobject o, jint h)
{
    Disp *d;
    pthread_mutex_lock(&lock);
    if ((d = get(h))) read_settings(e, d, NULL);
    pthread_mutex_unlock(&lock);
    return d != NULL;
}

static double hr(Disp *d)
{
    Sig *s = &d->sig;
    double p = pps(d), v;
    int from, to;
    if (d->acq) return heart_rate(s, s->n - (d->pulse > 3 ? d->pulse : 3) * s->rate, s->n);
    from = (int)(d->xoff / p);
    to = d->vw ? from + (int)((d->vw - d->labels) / p) : s->n;
    v = heart_rate(s, from, to);
    return v > 0 ? v : heart_rate(s, 0, s->n);
}

JNIEXPORT jdouble JNICALL Java_ru_jalberen_display_ates_Displayer_GetHR(JNIEnv *e, jobject o, jint h)
{
    Disp *d;
    double v = 0;
    pthread_mutex_lock(&lock);
    if ((d = get(h))) v = hr(d);
    pthread_mutex_unlock(&lock);
    return v;
}

/* electrode states RA, LA, RL, LL, V1..V6 from the last second: -1 absent, 0 good, 1-2 noise, 3 off */
JNIEXPORT jint JNICALL Java_ru_jalberen_display_ates_Displayer_GetSignalQuality(JNIEnv *e, jobject o, jint h, jshortArray arr)
{
    Disp *d;
    short q[10];
    int bad = 0;
    for (int i = 0; i < 10; i++) q[i] = -1;
    pthread_mutex_lock(&lock);
    if ((d = get(h))) {
        Sig *s = &d->sig;
        int enough = d->acq && s->n >= s->rate, ci = sig_chan(s, 0), cii = sig_chan(s, 1);
        int qi = ci >= 0 && enough ? chan_quality(s, ci, s->n - s->rate, s->n) : 0;
        int qii = cii >= 0 && enough ? chan_quality(s, cii, s->n - s->rate, s->n) : 0;
        if (ci >= 0 && cii >= 0) {          /* I = LA - RA, II = LL - RA */
            q[0] = qi < qii ? qi : qii;
            q[1] = qi > q[0] ? qi : 0;
            q[2] = 0;
            q[3] = qii > q[0] ? qii : 0;
        } else if (ci >= 0)
            q[0] = q[1] = qi;
        for (int v = 0; v < 6; v++) {
            int c = sig_chan(s, 6 + v);
            if (c >= 0) q[4 + v] = enough ? chan_quality(s, c, s->n - s->rate, s->n) : 0;
        }
    }
    pthread_mutex_unlock(&lock);
    for (int i = 0; i < 10; i++) bad |= q[i] > 0;
    if (arr) (*e)->SetShortArrayRegion(e, arr, 0, (*e)->GetArrayLength(e, arr) < 10 ? (*e)->GetArrayLength(e, arr) : 10, q);
    return bad;
}

JNIEXPORT jboolean JNICALL Java_ru_jalberen_display_ates_Displayer_GetInterpretation(JNIEnv *e, jobject o, jint h, jobject is,
                                                                                     jboolean forward)
{
    Disp *d;
    Meas m;
    int ok = 0;
    char txt[512];
    static const int ids[] = {1, 2, 3, 4, 5, 6, 7, 8};
    pthread_mutex_lock(&lock);
    if ((d = get(h))) ok = measure(&d->sig, &m);
    pthread_mutex_unlock(&lock);
    if (!ok || !is) return JNI_FALSE;
    {
        double vals[] = {m.pq, m.paxe, m.p, m.qrsaxe, m.qrs, m.qt, m.qtc, m.taxe};
        for (int i = 0; i < 8; i++)
            if (m.axes || (ids[i] != 2 && ids[i] != 4 && ids[i] != 8))
                jm_void(e, is, "setBaseFloatParameters", "(FI)V", (jfloat)vals[i], ids[i]);
    }
    snprintf(txt, sizeof txt, "Heart rate %.0f bpm (RR %.0f ms, %d beats).", m.hr, m.rr * 1000, m.beats);
    jm_void(e, is, "setRhythmStrings", "(Ljava/lang/String;)V", (*e)->NewStringUTF(e, txt));
    meas_text(&m, txt, sizeof txt);
    jm_void(e, is, "setDescriptionStrings", "(Ljava/lang/String;)V", (*e)->NewStringUTF(e, txt));
    jm_void(e, is, "setDiagnosisStrings", "(Ljava/lang/String;)V",
           (*e)->NewStringUTF(e, "No automatic conclusion is made: measurements only."));
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_ru_jalberen_display_ates_Displayer_IsBatteryCheckEnabled(JNIEnv *e, jobject o, jint h)
{
    return JNI_FALSE;       /* the stand-in device stream carries no battery level */
}

JNIEXPORT jshort JNICALL Java_ru_jalberen_display_ates_Displayer_GetBatteryLevel(JNIEnv *e, jobject o, jint h)
{
    return -1;
}

JNIEXPORT jshortArray JNICALL Java_ru_jalberen_display_ates_Displayer_GetAllChannelMask(JNIEnv *e, jobject o, jint h)
{
    Disp *d;
    int leads[NLEADS], n = 0;
    short v[NLEADS + 1];
    jshortArray a;
    pthread_mutex_lock(&lock);
    if ((d = get(h))) n = sig_leads(&d->sig, leads);
    pthread_mutex_unlock(&lock);
    for (int i = 0; i < n; i++) v[i] = (short)leads[i];
    v[n] = -1;              /* terminator: Java skips the last element */
    a = (*e)->NewShortArray(e, n + 1);
    (*e)->SetShortArrayRegion(e, a, 0, n + 1, v);
    return a;
}

/* ---- printing ---- */

/* thermal parts: -1 all leads, 0 limb, 2 chest, 3 rhythm, 4 interpretation text, 6 paper feed,
 * 100 sends what the previous call prepared */
JNIEXPORT jboolean JNICALL Java_ru_jalberen_display_ates_Displayer_Print(JNIEnv *e, jobject o, jint h, jint part, jdouble speed,
                                                                         jdouble sens, jint lenmm, jboolean first)
{
    Disp *d;
    unsigned char *buf = NULL, *img = NULL;
    int len = 0, imglen = 0, ok = 0, leads[NLEADS], na, nl = 0, sel[NLEADS];
    pthread_mutex_lock(&lock);
    if (!(d = get(h)) || !d->sig.n) { pthread_mutex_unlock(&lock); return JNI_FALSE; }
    if (part == 100) {
        buf = d->prn, len = d->prnlen;
        d->prn = NULL;
        pthread_mutex_unlock(&lock);
        if (buf) {
            jobject prn = js_obj(e, "ru/jalberen/device/ThermoPrinters", "getInstance", "()Lru/jalberen/device/ThermoPrinter;");
            ok = prn_write(e, prn, buf, len);
            if (prn) (*e)->DeleteLocalRef(e, prn);
        }
        free(buf);
        return ok;
    }
    na = sig_leads(&d->sig, leads);
    for (int i = 0; i < na; i++)
        if (part == -1 || (part == 0 && leads[i] <= 5) || (part == 2 && leads[i] >= 6)) sel[nl++] = leads[i];
    if (part == 3 && na) sel[nl++] = sig_chan(&d->sig, 1) >= 0 ? 1 : leads[0];
    buf = malloc(4096);
    if (first) buf[len++] = 0x1b, buf[len++] = 0x40;         /* ESC @: initialise */
    if (nl && prn_render(e, &d->sig, sel, nl, speed, sens, lenmm, &img, &imglen)) {
        buf = realloc(buf, len + imglen);
        memcpy(buf + len, img, imglen);
        len += imglen;
        free(img);
        ok = 1;
    } else if (part == 4) {
        Meas m;
        if (measure(&d->sig, &m)) {
            len += meas_text(&m, (char *)buf + len, 4000 - len);
            len += snprintf((char *)buf + len, 4096 - len, "No automatic conclusion is made.\n");
            ok = 1;
        }
    } else if (part == 6) {
        buf[len++] = 0x1b, buf[len++] = 0x64, buf[len++] = 5;     /* ESC d 5: feed the paper out */
        ok = 1;
    }
    free(d->prn);
    d->prn = ok ? buf : NULL;
    d->prnlen = len;
    if (!ok) free(buf);
    pthread_mutex_unlock(&lock);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_ru_jalberen_display_ates_Displayer_PrintOpen(JNIEnv *e, jobject o, jint h) { return get(h) != NULL; }
JNIEXPORT jboolean JNICALL Java_ru_jalberen_display_ates_Displayer_PrintClose(JNIEnv *e, jobject o, jint h) { return get(h) != NULL; }

/* One page (print-type mask from RemotePrint) into the page canvas of the current print job:
 * colour mode 1 is PDFCreater, 0 AtesPrintDocumentAdapter. 25 mm/s, up to 10 mm/mV. */
JNIEXPORT jboolean JNICALL Java_ru_jalberen_display_ates_Displayer_PrintExamine(JNIEnv *e, jobject o, jint h, jint mask, jint mode)
{
    Disp *d;
    jobject job, cv, pat;
    int w, ht, cols = 1, rows = 12, strip = 0, text = 0, leads[NLEADS], na, top, bottom;
    double mm, sens, p, rh;
    char line[512], name[256] = "", date[64] = "";
    job = mode == 1 ? js_obj(e, "ru/jalberen/print/PDFCreater", "getCurrentPrinter", "()Lru/jalberen/print/PDFCreater;")
                    : js_obj(e, "ru/jalberen/print/AtesPrintDocumentAdapter", "getCurrentPrinter",
                             "()Lru/jalberen/print/AtesPrintDocumentAdapter;");
    cv = jm_obj(e, job, "getPrinterCanvas", "()Lru/jalberen/graphics/Canvas;");
    pthread_mutex_lock(&lock);
    if (!cv || !(d = get(h)) || !d->sig.n) { pthread_mutex_unlock(&lock); return JNI_FALSE; }
    w = cv_size(e, cv, 0);
    ht = cv_size(e, cv, 1);
    mm = w / 287.0;
    {
        jclass c = (*e)->GetObjectClass(e, job);
        jmethodID m = (*e)->GetMethodID(e, c, "getPageWidthMm", "()D");
        double wmm = m ? (*e)->CallDoubleMethod(e, job, m) : 0;
        jexc(e);
        if (wmm > 10) mm = w / wmm;
    }
    if (mask & 4) cols = 2, rows = 6;                       /* 6x2 */
    if (mask & (8 | 32)) cols = 4, rows = 3;                /* 3x4, all: 3x4 and a rhythm strip */
    if (mask & 32) strip = 1;
    if (mask & 128) text = 1;                               /* 12 leads with measurements */
    na = sig_leads(&d->sig, leads);
    if (na < cols * rows && na <= 6) cols = 1, rows = na;
    top = (int)(14 * mm);
    bottom = ht - (int)((strip ? 25 : 0) * mm) - (int)((text ? 30 : 0) * mm);
    rh = (double)(bottom - top) / rows;
    sens = rh / mm / 2.5 < 10 ? rh / mm / 2.5 : 10;
    p = 25 * mm / d->sig.rate;
    draw_grid(e, cv, 0, top, w, ht, mm, mm, 0, GRID_FINE);
    draw_grid(e, cv, 0, top, w, ht, 5 * mm, 5 * mm, 0, GRID);
    jm_void(e, cv, "setFontHeight", "(I)V", (int)(3.5 * mm));
    if (d->exam) {
        jobject pn, dt;
        pat = jm_obj(e, d->exam, "getPatient", "()Lru/jalberen/db/mc_object/McPatient;");
        pn = jm_obj(e, pat, "getFullName", "()Ljava/lang/String;");
        dt = jm_obj(e, d->exam, "getRecordedDateAsString", "()Ljava/lang/String;");
        jstr(e, pn, name, sizeof name);
        jstr(e, dt, date, sizeof date);
    }
    snprintf(line, sizeof line, "%s   %s   HR %.0f bpm   25 mm/s   %.1f mm/mV", name, date, heart_rate(&d->sig, 0, d->sig.n), sens);
    cv_text(e, cv, (int)(2 * mm), (int)(6 * mm), BLACK, line);
    for (int k = 0; k < na && k < cols * rows; k++) {
        /* columns follow each other in time; a record too short for that starts each at its beginning */
        int col = k / rows, ymid = top + (int)((k % rows) * rh + rh / 2), x0 = d->sig.n * p >= w ? 0 : col * w / cols;
        cv_pen(e, cv, BLACK, (int)(mm / 4) + 1);
        draw_trace(e, cv, &d->sig, leads[k], x0, p, col * w / cols, (col + 1) * w / cols - 2, ymid, sens * mm);
        cv_text(e, cv, col * w / cols + (int)mm, ymid - (int)(rh / 3), LABEL, lead_name(leads[k]));
    }
    if (strip) {
        int lead = sig_chan(&d->sig, 1) >= 0 ? 1 : leads[0], ymid = bottom + (int)(12 * mm);
        cv_pen(e, cv, BLACK, (int)(mm / 4) + 1);
        draw_trace(e, cv, &d->sig, lead, 0, p, 0, w, ymid, sens * mm);
        cv_text(e, cv, (int)mm, ymid - (int)(6 * mm), LABEL, lead_name(lead));
    }
    if (text) {
        Meas m;
        if (measure(&d->sig, &m)) {
            int y = bottom + (int)(2 * mm);
            char *s = line, *nl;
            meas_text(&m, line, sizeof line);
            for (; (nl = strchr(s, '\n')); s = nl + 1, y += (int)(5 * mm)) {
                *nl = 0;
                cv_text(e, cv, (int)(2 * mm), y, BLACK, s);
            }
            cv_text(e, cv, (int)(2 * mm), y, BLACK, "No automatic conclusion is made.");
        }
    }
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

/* ---- utils.AutoRecordDetector ---- */

JNIEXPORT jboolean JNICALL Java_ru_jalberen_utils_AutoRecordDetector_AtesNativeRecordDetectorStart(JNIEnv *e, jobject o, jint h)
{
    Disp *d;
    pthread_mutex_lock(&lock);
    if ((d = get(h))) d->detect = 1;
    pthread_mutex_unlock(&lock);
    return d != NULL;
}

JNIEXPORT jboolean JNICALL Java_ru_jalberen_utils_AutoRecordDetector_AtesNativeRecordDetectorStop(JNIEnv *e, jobject o, jint h)
{
    Disp *d;
    pthread_mutex_lock(&lock);
    if ((d = get(h))) d->detect = 0;
    pthread_mutex_unlock(&lock);
    return d != NULL;
}

/* a signal: a second of data in which no stored lead is flat or saturated */
JNIEXPORT jboolean JNICALL Java_ru_jalberen_utils_AutoRecordDetector_AtesNativeSignalDetected(JNIEnv *e, jobject o, jint h)
{
    Disp *d;
    int ok = 0;
    pthread_mutex_lock(&lock);
    if ((d = get(h)) && d->detect && d->acq && d->sig.n >= d->sig.rate) {
        ok = 1;
        for (int c = 0; c < d->sig.nch; c++)
            if (chan_quality(&d->sig, c, d->sig.n - d->sig.rate, d->sig.n) == 3) ok = 0;
    }
    pthread_mutex_unlock(&lock);
    return ok;
}

/* an ECG: R peaks at a plausible rate over the last pulse interval (at least 3 s) */
JNIEXPORT jboolean JNICALL Java_ru_jalberen_utils_AutoRecordDetector_AtesNativeECGDetected(JNIEnv *e, jobject o, jint h)
{
    Disp *d;
    double v = 0;
    pthread_mutex_lock(&lock);
    if ((d = get(h)) && d->detect && d->acq) v = hr(d);
    pthread_mutex_unlock(&lock);
    return v >= 30 && v <= 250;
}
