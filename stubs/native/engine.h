/* Stand-in for the missing native ECG engine (shared part, built into libecg, libmc and libusb):
 * record file I/O, leads, beat detection, measurements, and drawing through graphics.Canvas.
 * A plain replacement written from the Java callers; it is not the original engine. */
#ifndef ENGINE_H
#define ENGINE_H

#include <jni.h>
#include <stdio.h>

#define REC_HEADER 2048     /* record: 2048-byte header, then interleaved LE int16 samples */
#define REC_MAXCH 9
#define NLEADS 12           /* lead codes: 0 I, 1 II, 2 III, 3 aVR, 4 aVL, 5 aVF, 6..11 V1..V6 */

typedef struct {
    int nch;                /* stored channels */
    short ids[REC_MAXCH];   /* lead code of each stored channel */
    int rate;               /* samples per second */
    double upmv;            /* sample units per mV */
    short *data;            /* nch * n interleaved samples */
    int n, cap;
} Sig;

typedef struct { double hr, rr, p, pq, qrs, qt, qtc, paxe, qrsaxe, taxe; int axes, beats; } Meas;

int rec_read(const char *path, Sig *s);
FILE *rec_create(const char *path, const Sig *fmt);
void rec_close(FILE *f, int frames, int rate);
void sig_free(Sig *s);
void sig_append(Sig *s, const short *frames, int count);
void sig_drop(Sig *s, int count);
int sig_leads(const Sig *s, int *leads);
int sig_chan(const Sig *s, int lead);
double sig_mv(const Sig *s, int lead, int i);
const char *lead_name(int lead);

int find_beats(const Sig *s, int from, int to, int *pk, int max);
double heart_rate(const Sig *s, int from, int to);
int chan_quality(const Sig *s, int ch, int from, int to);
int measure(const Sig *s, Meas *m);
int meas_text(const Meas *m, char *buf, int size);

/* Java helpers: exceptions are printed and cleared, a failed call gives the default */
int jexc(JNIEnv *e);
jint js_int(JNIEnv *e, const char *cls, const char *name, const char *sig, jint def, ...);
jdouble js_double(JNIEnv *e, const char *cls, const char *name, const char *sig, jdouble def, ...);
jobject js_obj(JNIEnv *e, const char *cls, const char *name, const char *sig, ...);
jobject jm_obj(JNIEnv *e, jobject o, const char *name, const char *sig, ...);
jint jm_int(JNIEnv *e, jobject o, const char *name, const char *sig, jint def, ...);
void jm_void(JNIEnv *e, jobject o, const char *name, const char *sig, ...);
int jstr(JNIEnv *e, jobject s, char *buf, int size);
int exam_path(JNIEnv *e, jobject exam, char *buf, int size);

/* graphics.Canvas calls */
void cv_pen(JNIEnv *e, jobject cv, int color, int width);
void cv_rect(JNIEnv *e, jobject cv, int l, int t, int r, int b, int color);
void cv_line(JNIEnv *e, jobject cv, int x0, int y0, int x1, int y1);
void cv_text(JNIEnv *e, jobject cv, int x, int y, int color, const char *s);
int cv_textw(JNIEnv *e, jobject cv, const char *s);
int cv_size(JNIEnv *e, jobject cv, int height);
int cv_font(JNIEnv *e, jobject cv);
void draw_grid(JNIEnv *e, jobject cv, int l, int t, int r, int b, double stepx, double stepy, double phase, int color);
void draw_trace(JNIEnv *e, jobject cv, const Sig *s, int lead, double x0, double pps, int xmin, int xmax,
                int ymid, double pxmv);

/* thermal printer bytes (ESC/POS raster image, 384 dots across the paper) */
#define PRN_DOTS 384
int prn_render(JNIEnv *e, const Sig *s, const int *leads, int nl, double speed, double sens, int lenmm,
               unsigned char **out, int *outlen);
int prn_canvas(JNIEnv *e, jobject cv, int rotate, unsigned char **out, int *outlen);
int prn_write(JNIEnv *e, jobject printer, const unsigned char *buf, int len);
int usb_ep(JNIEnv *e, jobject obj, int dir, jobject *conn, jobject *ep);

#endif
