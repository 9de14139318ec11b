/* Stand-in for the missing native ECG engine (shared part, built into libecg, libmc and libusb).
 * A plain replacement written from the Java callers; it is not the original engine.
 * Record format (as datastream/HtDataStream reads it): int16 file size (unused), int16 duration in
 * seconds, signature (124 bytes), double units per mV, int16 sample rate, int16 channel count,
 * int16 flags, 8 x int16 lead codes; samples start at byte 2048, little-endian int16, one per
 * channel for each sample index. */
#include "engine.h"

#include <math.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>

static const char SIGNATURE[] = "ATES MEDICA ECG for Windows ver. 1.4";
static const char *NAMES[NLEADS] = {"I", "II", "III", "aVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6"};

static int rd16(const unsigned char *p) { return (short)(p[0] | (p[1] << 8)); }
static void wr16(unsigned char *p, int v) { p[0] = v & 0xff; p[1] = (v >> 8) & 0xff; }

int rec_read(const char *path, Sig *s)
{
    unsigned char h[REC_HEADER];
    const unsigned char *p = h + 128;
    long size;
    FILE *f = fopen(path, "rb");
    memset(s, 0, sizeof *s);
    if (!f) return 0;
    if (fread(h, 1, REC_HEADER, f) != REC_HEADER) { fclose(f); return 0; }
    /* the oldest files have no units field and 285 units per mV */
    if (strncmp((char *)h + 4, "Ates Medica soft ECG", 20) && strncmp((char *)h + 4, "ATES MEDICA ECG", 15)) s->upmv = 285;
    else { memcpy(&s->upmv, p, 8); p += 8; }
    s->rate = rd16(p);
    s->nch = rd16(p + 2);
    if (s->nch < 1 || s->nch > REC_MAXCH || s->rate <= 0 || !(s->upmv > 0)) { fclose(f); s->nch = 0; return 0; }
    for (int i = 0; i < 8; i++) s->ids[i] = rd16(p + 6 + 2 * i);
    if (s->nch == REC_MAXCH) s->ids[8] = -1;          /* ninth channel is the service channel */
    fseek(f, 0, SEEK_END);
    size = ftell(f) - REC_HEADER;
    fseek(f, REC_HEADER, SEEK_SET);
    s->n = s->cap = size > 0 ? (int)(size / (2 * s->nch)) : 0;
    s->data = malloc((size_t)s->cap * s->nch * 2 + 2);
    if (s->n && fread(s->data, 2 * s->nch, s->n, f) != (size_t)s->n) s->n = 0;
    fclose(f);
    return s->n > 0;
}

FILE *rec_create(const char *path, const Sig *fmt)
{
    unsigned char h[REC_HEADER] = {0};
    FILE *f = fopen(path, "wb");
    if (!f) return NULL;
    memcpy(h + 4, SIGNATURE, sizeof SIGNATURE - 1);
    memcpy(h + 128, &fmt->upmv, 8);
    wr16(h + 136, fmt->rate);
    wr16(h + 138, fmt->nch);
    for (int i = 0; i < fmt->nch && i < 8; i++) wr16(h + 142 + 2 * i, fmt->ids[i]);
    fwrite(h, 1, REC_HEADER, f);
    return f;
}

void rec_close(FILE *f, int frames, int rate)
{
    unsigned char d[2];
    wr16(d, frames / rate);
    fseek(f, 2, SEEK_SET);
    fwrite(d, 1, 2, f);
    fclose(f);
}

void sig_free(Sig *s)
{
    free(s->data);
    s->data = NULL;
    s->n = s->cap = 0;
}

void sig_append(Sig *s, const short *frames, int count)
{
    if (s->n + count > s->cap) {
        s->cap = (s->n + count) * 2 + 1024;
        s->data = realloc(s->data, (size_t)s->cap * s->nch * 2);
    }
    memcpy(s->data + (size_t)s->n * s->nch, frames, (size_t)count * s->nch * 2);
    s->n += count;
}

void sig_drop(Sig *s, int count)
{
    if (count <= 0) return;
    if (count > s->n) count = s->n;
    memmove(s->data, s->data + (size_t)count * s->nch, (size_t)(s->n - count) * s->nch * 2);
    s->n -= count;
}

int sig_chan(const Sig *s, int lead)
{
    for (int c = 0; c < s->nch; c++)
        if (s->ids[c] == lead) return c;
    return -1;
}

/* III, aVR, aVL and aVF are derived from I and II when they are not stored */
int sig_leads(const Sig *s, int *leads)
{
    int n = 0, limb = sig_chan(s, 0) >= 0 && sig_chan(s, 1) >= 0;
    for (int l = 0; l < NLEADS; l++)
        if (sig_chan(s, l) >= 0 || (limb && l >= 2 && l <= 5)) leads[n++] = l;
    return n;
}

double sig_mv(const Sig *s, int lead, int i)
{
    int c = sig_chan(s, lead), a, b;
    double I, II;
    if (c >= 0) return s->data[(size_t)i * s->nch + c] / s->upmv;
    a = sig_chan(s, 0);
    b = sig_chan(s, 1);
    if (a < 0 || b < 0 || lead < 2 || lead > 5) return 0;
    I = s->data[(size_t)i * s->nch + a] / s->upmv;
    II = s->data[(size_t)i * s->nch + b] / s->upmv;
    switch (lead) {
    case 2: return II - I;
    case 3: return -(I + II) / 2;
    case 4: return I - II / 2;
    default: return II - I / 2;
    }
}

const char *lead_name(int lead) { return lead >= 0 && lead < NLEADS ? NAMES[lead] : "?"; }

static int is_lead(const Sig *s, int c) { return s->ids[c] >= 0 && s->ids[c] < NLEADS; }

/* R peaks: maxima of the smoothed absolute slope summed over the stored leads */
int find_beats(const Sig *s, int from, int to, int *pk, int max)
{
    int w = s->rate / 25, refr = s->rate / 4, n = 0, len, nl = 0;
    double *en, *sm, top = 0;
    if (from < 1) from = 1;
    if (to > s->n - 1) to = s->n - 1;
    len = to - from;
    if (len < 3 * w || max < 1) return 0;
    en = calloc(len, sizeof *en);
    sm = calloc(len, sizeof *sm);
    for (int i = 0; i < len; i++)
        for (int c = 0; c < s->nch; c++)
            if (is_lead(s, c))
                en[i] += fabs((double)s->data[(size_t)(from + i + 1) * s->nch + c] - s->data[(size_t)(from + i - 1) * s->nch + c]);
    for (int i = 0; i < len; i++) {
        int a = i - w / 2 < 0 ? 0 : i - w / 2, b = i + w / 2 >= len ? len - 1 : i + w / 2;
        for (int k = a; k <= b; k++) sm[i] += en[k];
        sm[i] /= b - a + 1;
        if (sm[i] > top) top = sm[i];
    }
    for (int c = 0; c < s->nch; c++) nl += is_lead(s, c);
    if (top > 0.02 * s->upmv * nl)                    /* slope well above a flat or noisy line */
        for (int i = 1; i < len - 1; i++) {
            if (sm[i] < 0.35 * top || sm[i] < sm[i - 1] || sm[i] < sm[i + 1]) continue;
            if (n && from + i - pk[n - 1] < refr) {
                if (sm[i] > sm[pk[n - 1] - from]) pk[n - 1] = from + i;
            } else if (n < max) pk[n++] = from + i;
        }
    free(en);
    free(sm);
    return n;
}

double heart_rate(const Sig *s, int from, int to)
{
    int pk[64], n = find_beats(s, from, to, pk, 64);
    return n < 2 ? 0 : 60.0 * s->rate * (n - 1) / (pk[n - 1] - pk[0]);
}

/* 0 good, 1 noised, 2 high noise, 3 flat or saturated (electrode off) over [from, to) */
int chan_quality(const Sig *s, int ch, int from, int to)
{
    int lo = 32767, hi = -32768, sat = 0;
    double d2 = 0;
    if (from < 0) from = 0;
    if (to - from < s->rate / 2) return 0;
    for (int i = from; i < to; i++) {
        int v = s->data[(size_t)i * s->nch + ch];
        if (v >= 32000 || v <= -32000) sat++;
        if (v < lo) lo = v;
        if (v > hi) hi = v;
        if (i >= from + 2) d2 += abs(v - 2 * s->data[(size_t)(i - 1) * s->nch + ch] + s->data[(size_t)(i - 2) * s->nch + ch]);
    }
    d2 /= (to - from) * s->upmv;
    if (sat > (to - from) / 10 || (hi - lo) / s->upmv < 0.01) return 3;
    return d2 > 0.1 ? 2 : d2 > 0.04 ? 1 : 0;
}

static double area(const Sig *s, double **avg, int c, int a, int b, double base)
{
    double sum = 0;
    for (int k = a; k < b; k++) sum += avg[c][k] - base;
    return sum;
}

/* Durations and axes from the beat averaged over the record (aligned on the detected R peaks) */
int measure(const Sig *s, Meas *m)
{
    int pk[512], nb, r = s->rate, pre = r * 35 / 100, post, win, cnt = 0, on, off, R, ci, cii;
    double *avg[REC_MAXCH], base[REC_MAXCH] = {0}, *E, *M, emax = 0;
    memset(m, 0, sizeof *m);
    nb = find_beats(s, 0, s->n, pk, 512);
    if (nb < 2) return 0;
    m->beats = nb;
    m->rr = (pk[nb - 1] - pk[0]) / (double)(nb - 1) / r;
    m->hr = 60 / m->rr;
    post = (int)(r * (m->rr * 0.6 < 0.6 ? m->rr * 0.6 : 0.6));
    win = pre + post;
    for (int c = 0; c < s->nch; c++) avg[c] = calloc(win, sizeof(double));
    for (int b = 0; b < nb; b++) {
        if (pk[b] - pre < 0 || pk[b] + post > s->n) continue;
        for (int c = 0; c < s->nch; c++)
            for (int k = 0; k < win; k++) avg[c][k] += s->data[(size_t)(pk[b] - pre + k) * s->nch + c] / s->upmv;
        cnt++;
    }
    E = calloc(win, sizeof *E);
    M = calloc(win, sizeof *M);
    if (cnt) {
        for (int c = 0; c < s->nch; c++)
            for (int k = 0; k < win; k++) avg[c][k] /= cnt;
        for (int k = 3; k < win - 3; k++)
            for (int c = 0; c < s->nch; c++)
                if (is_lead(s, c))
                    for (int j = -2; j <= 2; j++) E[k] += fabs(avg[c][k + j + 1] - avg[c][k + j - 1]) / 5;
        R = pre;
        for (int k = R - r * 6 / 100; k <= R + r * 6 / 100; k++)
            if (E[k] > emax) emax = E[k];
        for (on = R - r * 12 / 100; on < R && E[on] < 0.15 * emax; on++);
        for (off = R + r * 15 / 100 < win - 4 ? R + r * 15 / 100 : win - 4; off > R && E[off] < 0.15 * emax; off--);
        m->qrs = 1000.0 * (off - on) / r;
        for (int c = 0; c < s->nch; c++) {
            int a = on - r * 3 / 100, b = on - r / 100;
            for (int k = a; k < b; k++) base[c] += avg[c][k] / (b - a);
        }
        for (int k = 0; k < win; k++) {
            for (int c = 0; c < s->nch; c++)
                if (is_lead(s, c)) M[k] += (avg[c][k] - base[c]) * (avg[c][k] - base[c]);
            M[k] = sqrt(M[k]);
        }
        {   /* T wave: largest deflection after the QRS, its end where it falls to 15% */
            int t0 = off + r * 6 / 100, tp = t0, te;
            for (int k = t0; k < win; k++)
                if (M[k] > M[tp]) tp = k;
            if (t0 < win && M[tp] > 0.05) {
                for (te = tp; te < win - 1 && M[te] > 0.15 * M[tp]; te++);
                m->qt = 1000.0 * (te - on) / r;
                m->qtc = m->qt / sqrt(m->rr);
                ci = sig_chan(s, 0), cii = sig_chan(s, 1);
                if (ci >= 0 && cii >= 0) {
                    double I = area(s, avg, ci, off, te, base[ci]), II = area(s, avg, cii, off, te, base[cii]);
                    m->taxe = atan2(II - I / 2, I) * 180 / M_PI;
                }
            }
        }
        {   /* P wave: largest deflection before the QRS, edges where it falls to 20% */
            int p0 = on - r * 30 / 100 < 1 ? 1 : on - r * 30 / 100, p1 = on - r * 2 / 100, pp = p0, ps, pe;
            for (int k = p0; k < p1; k++)
                if (M[k] > M[pp]) pp = k;
            if (p1 > p0 && M[pp] > 0.03) {
                for (ps = pp; ps > p0 && M[ps] > 0.2 * M[pp]; ps--);
                for (pe = pp; pe < p1 && M[pe] > 0.2 * M[pp]; pe++);
                m->p = 1000.0 * (pe - ps) / r;
                m->pq = 1000.0 * (on - ps) / r;
                ci = sig_chan(s, 0), cii = sig_chan(s, 1);
                if (ci >= 0 && cii >= 0) {
                    double I = area(s, avg, ci, ps, pe, base[ci]), II = area(s, avg, cii, ps, pe, base[cii]);
                    m->paxe = atan2(II - I / 2, I) * 180 / M_PI;
                }
            }
        }
        ci = sig_chan(s, 0), cii = sig_chan(s, 1);
        if (ci >= 0 && cii >= 0) {
            double I = area(s, avg, ci, on, off, base[ci]), II = area(s, avg, cii, on, off, base[cii]);
            m->qrsaxe = atan2(II - I / 2, I) * 180 / M_PI;
            m->axes = 1;
        }
    }
    for (int c = 0; c < s->nch; c++) free(avg[c]);
    free(E);
    free(M);
    return 1;
}

int meas_text(const Meas *m, char *buf, int size)
{
    int n = snprintf(buf, size, "HR %.0f bpm, RR %.0f ms, %d beats\nP %.0f ms, PQ %.0f ms, QRS %.0f ms\nQT %.0f ms, QTc %.0f ms\n",
                     m->hr, m->rr * 1000, m->beats, m->p, m->pq, m->qrs, m->qt, m->qtc);
    if (m->axes && n < size)
        n += snprintf(buf + n, size - n, "Axes: P %.0f, QRS %.0f, T %.0f deg\n", m->paxe, m->qrsaxe, m->taxe);
    return n;
}

/* ---- Java helpers ---- */

int jexc(JNIEnv *e)
{
    if (!(*e)->ExceptionCheck(e)) return 0;
    (*e)->ExceptionDescribe(e);
    (*e)->ExceptionClear(e);
    return 1;
}

static jmethodID smid(JNIEnv *e, const char *cls, const char *name, const char *sig, jclass *c)
{
    jmethodID m;
    *c = (*e)->FindClass(e, cls);
    if (!*c) { jexc(e); return NULL; }
    m = (*e)->GetStaticMethodID(e, *c, name, sig);
    if (!m) { jexc(e); (*e)->DeleteLocalRef(e, *c); }
    return m;
}

static jmethodID imid(JNIEnv *e, jobject o, const char *name, const char *sig)
{
    jclass c;
    jmethodID m;
    if (!o) return NULL;
    c = (*e)->GetObjectClass(e, o);
    m = (*e)->GetMethodID(e, c, name, sig);
    (*e)->DeleteLocalRef(e, c);
    if (!m) jexc(e);
    return m;
}

static char rtype(const char *sig) { return strchr(sig, ')')[1]; }

jint js_int(JNIEnv *e, const char *cls, const char *name, const char *sig, jint def, ...)
{
    jclass c;
    jmethodID m = smid(e, cls, name, sig, &c);
    va_list ap;
    jint r;
    if (!m) return def;
    va_start(ap, def);
    r = rtype(sig) == 'Z' ? (*e)->CallStaticBooleanMethodV(e, c, m, ap)
        : rtype(sig) == 'S' ? (*e)->CallStaticShortMethodV(e, c, m, ap) : (*e)->CallStaticIntMethodV(e, c, m, ap);
    va_end(ap);
    (*e)->DeleteLocalRef(e, c);
    return jexc(e) ? def : r;
}

jdouble js_double(JNIEnv *e, const char *cls, const char *name, const char *sig, jdouble def, ...)
{
    jclass c;
    jmethodID m = smid(e, cls, name, sig, &c);
    va_list ap;
    jdouble r;
    if (!m) return def;
    va_start(ap, def);
    r = rtype(sig) == 'F' ? (*e)->CallStaticFloatMethodV(e, c, m, ap) : (*e)->CallStaticDoubleMethodV(e, c, m, ap);
    va_end(ap);
    (*e)->DeleteLocalRef(e, c);
    return jexc(e) ? def : r;
}

jobject js_obj(JNIEnv *e, const char *cls, const char *name, const char *sig, ...)
{
    jclass c;
    jmethodID m = smid(e, cls, name, sig, &c);
    va_list ap;
    jobject r;
    if (!m) return NULL;
    va_start(ap, sig);
    r = (*e)->CallStaticObjectMethodV(e, c, m, ap);
    va_end(ap);
    (*e)->DeleteLocalRef(e, c);
    return jexc(e) ? NULL : r;
}

jobject jm_obj(JNIEnv *e, jobject o, const char *name, const char *sig, ...)
{
    jmethodID m = imid(e, o, name, sig);
    va_list ap;
    jobject r;
    if (!m) return NULL;
    va_start(ap, sig);
    r = (*e)->CallObjectMethodV(e, o, m, ap);
    va_end(ap);
    return jexc(e) ? NULL : r;
}

jint jm_int(JNIEnv *e, jobject o, const char *name, const char *sig, jint def, ...)
{
    jmethodID m = imid(e, o, name, sig);
    va_list ap;
    jint r;
    if (!m) return def;
    va_start(ap, def);
    r = rtype(sig) == 'Z' ? (*e)->CallBooleanMethodV(e, o, m, ap) : (*e)->CallIntMethodV(e, o, m, ap);
    va_end(ap);
    return jexc(e) ? def : r;
}

void jm_void(JNIEnv *e, jobject o, const char *name, const char *sig, ...)
{
    jmethodID m = imid(e, o, name, sig);
    va_list ap;
    if (!m) return;
    va_start(ap, sig);
    (*e)->CallVoidMethodV(e, o, m, ap);
    va_end(ap);
    jexc(e);
}

int jstr(JNIEnv *e, jobject s, char *buf, int size)
{
    const char *c;
    buf[0] = 0;
    if (!s) return 0;
    c = (*e)->GetStringUTFChars(e, s, NULL);
    if (!c) { jexc(e); return 0; }
    snprintf(buf, size, "%s", c);
    (*e)->ReleaseStringUTFChars(e, s, c);
    return 1;
}

int exam_path(JNIEnv *e, jobject exam, char *buf, int size)
{
    jobject f = jm_obj(e, exam, "getFullFile", "()Ljava/io/File;"), p = jm_obj(e, f, "getPath", "()Ljava/lang/String;");
    int ok = jstr(e, p, buf, size);
    if (f) (*e)->DeleteLocalRef(e, f);
    if (p) (*e)->DeleteLocalRef(e, p);
    return ok;
}

/* ---- graphics.Canvas ---- */

static void callv(JNIEnv *e, jobject o, jmethodID m, ...)
{
    va_list ap;
    va_start(ap, m);
    (*e)->CallVoidMethodV(e, o, m, ap);
    va_end(ap);
    jexc(e);
}

static struct { int ok; jmethodID pen, penw, pens, fill, brush, moveTo, lineTo, poly, text, fontc, fonts, fill_st, textw, w, h; } C;

static void cv_init(JNIEnv *e, jobject cv)
{
    if (C.ok) return;
    C.pen = imid(e, cv, "setPenColor", "(I)V");
    C.penw = imid(e, cv, "setPenWidth", "(I)V");
    C.pens = imid(e, cv, "setPenStyle", "(I)V");
    C.brush = imid(e, cv, "setBrushColor", "(I)V");
    C.fill = imid(e, cv, "fillRect", "(IIII)V");
    C.moveTo = imid(e, cv, "moveTo", "(II)V");
    C.lineTo = imid(e, cv, "lineTo", "(II)V");
    C.poly = imid(e, cv, "drawPolyline", "([F)V");
    C.text = imid(e, cv, "textOut", "(IILjava/lang/String;)V");
    C.fontc = imid(e, cv, "setFontColor", "(I)V");
    C.fonts = imid(e, cv, "getFontSize", "()I");
    C.fill_st = imid(e, cv, "setTextFillStyle", "(I)V");
    C.textw = imid(e, cv, "textSizeW", "(Ljava/lang/String;I)I");
    C.w = imid(e, cv, "getWidth", "()I");
    C.h = imid(e, cv, "getHeight", "()I");
    C.ok = 1;
}

void cv_pen(JNIEnv *e, jobject cv, int color, int width)
{
    cv_init(e, cv);
    callv(e, cv, C.fill_st, 2);       /* stroke: lines and paths are not filled */
    callv(e, cv, C.pens, 0);
    callv(e, cv, C.pen, color);
    callv(e, cv, C.penw, width);
    jexc(e);
}

void cv_rect(JNIEnv *e, jobject cv, int l, int t, int r, int b, int color)
{
    cv_init(e, cv);
    callv(e, cv, C.brush, color);
    callv(e, cv, C.fill, l, t, r, b);
    jexc(e);
}

void cv_line(JNIEnv *e, jobject cv, int x0, int y0, int x1, int y1)
{
    callv(e, cv, C.moveTo, x0, y0);
    callv(e, cv, C.lineTo, x1, y1);
}

void cv_text(JNIEnv *e, jobject cv, int x, int y, int color, const char *s)
{
    jstring js;
    cv_init(e, cv);
    js = (*e)->NewStringUTF(e, s);
    callv(e, cv, C.fill_st, 1);
    callv(e, cv, C.fontc, color);
    callv(e, cv, C.text, x, y, js);
    (*e)->DeleteLocalRef(e, js);
    jexc(e);
}

int cv_textw(JNIEnv *e, jobject cv, const char *s)
{
    jstring js;
    int w;
    cv_init(e, cv);
    js = (*e)->NewStringUTF(e, s);
    w = (*e)->CallIntMethod(e, cv, C.textw, js, 0);
    (*e)->DeleteLocalRef(e, js);
    return jexc(e) ? 0 : w;
}

int cv_size(JNIEnv *e, jobject cv, int height)
{
    int v;
    cv_init(e, cv);
    v = (*e)->CallIntMethod(e, cv, height ? C.h : C.w);
    return jexc(e) ? 0 : v;
}

int cv_font(JNIEnv *e, jobject cv)
{
    int v;
    cv_init(e, cv);
    v = (*e)->CallIntMethod(e, cv, C.fonts);
    return jexc(e) ? 12 : v;
}

void draw_grid(JNIEnv *e, jobject cv, int l, int t, int r, int b, double stepx, double stepy, double phase, int color)
{
    if (stepx < 2 || stepy < 2) return;
    cv_pen(e, cv, color, 1);
    for (double x = l + phase - floor(phase / stepx) * stepx; x < r; x += stepx) cv_line(e, cv, (int)x, t, (int)x, b);
    for (double y = t; y < b; y += stepy) cv_line(e, cv, l, (int)y, r, (int)y);
    jexc(e);
}

/* Sample i of the lead is drawn at x0 + i * pps; only x within [xmin, xmax] is drawn. The trace is
 * centred on ymid by its mean over the drawn part. With several samples per pixel the minimum and
 * maximum of each pixel are kept, so peaks are not lost. */
void draw_trace(JNIEnv *e, jobject cv, const Sig *s, int lead, double x0, double pps, int xmin, int xmax,
                int ymid, double pxmv)
{
    int i0 = (int)ceil((xmin - x0) / pps), i1 = (int)floor((xmax - x0) / pps), step, n = 0;
    double base = 0;
    float *pts;
    jfloatArray arr;
    cv_init(e, cv);
    if (i0 < 0) i0 = 0;
    if (i1 > s->n - 1) i1 = s->n - 1;
    if (i1 <= i0 || pps <= 0) return;
    step = pps >= 1 ? 1 : (int)(1 / pps);
    for (int i = i0; i <= i1; i++) base += sig_mv(s, lead, i);
    base /= i1 - i0 + 1;
    pts = malloc(sizeof(float) * 4 * ((i1 - i0) / step + 2));
    for (int i = i0; i <= i1; i += step) {
        int lo = i, hi = i, a, b;
        for (int k = i; k < i + step && k <= i1; k++) {
            if (sig_mv(s, lead, k) < sig_mv(s, lead, lo)) lo = k;
            if (sig_mv(s, lead, k) > sig_mv(s, lead, hi)) hi = k;
        }
        a = lo < hi ? lo : hi;
        b = lo < hi ? hi : lo;
        pts[n++] = (float)(x0 + a * pps);
        pts[n++] = (float)(ymid - (sig_mv(s, lead, a) - base) * pxmv);
        if (b != a) {
            pts[n++] = (float)(x0 + b * pps);
            pts[n++] = (float)(ymid - (sig_mv(s, lead, b) - base) * pxmv);
        }
    }
    arr = (*e)->NewFloatArray(e, n);
    (*e)->SetFloatArrayRegion(e, arr, 0, n, pts);
    callv(e, cv, C.poly, arr);
    (*e)->DeleteLocalRef(e, arr);
    free(pts);
    jexc(e);
}

/* ---- thermal printer ---- */

/* The Canvas pixels as an ESC/POS raster image (GS v 0), black where the pixel is dark. With
 * rotate, the canvas is turned a quarter: canvas x runs along the paper, so a time axis drawn left
 * to right prints lengthwise, and the canvas top is at the paper's right edge. */
int prn_canvas(JNIEnv *e, jobject cv, int rotate, unsigned char **out, int *outlen)
{
    int w = cv_size(e, cv, 0), h = cv_size(e, cv, 1), rows = rotate ? w : h, cols = rotate ? h : w, bpr;
    jintArray px = jm_obj(e, cv, "getPixels", "()[I");
    jint *p;
    unsigned char *b;
    if (!px || w <= 0 || h <= 0) return 0;
    if (cols > PRN_DOTS) cols = PRN_DOTS;
    bpr = (cols + 7) / 8;
    b = calloc(8 + (size_t)bpr * rows, 1);
    b[0] = 0x1d; b[1] = 0x76; b[2] = 0x30; b[3] = 0;
    wr16(b + 4, bpr);
    wr16(b + 6, rows);
    p = (*e)->GetIntArrayElements(e, px, NULL);
    for (int r = 0; r < rows; r++)
        for (int c = 0; c < cols; c++) {
            unsigned v = (unsigned)(rotate ? p[(h - 1 - c) * w + r] : p[r * w + c]);
            if (((v >> 16 & 255) + (v >> 8 & 255) + (v & 255)) < 3 * 128) b[8 + r * bpr + c / 8] |= 0x80 >> (c % 8);
        }
    (*e)->ReleaseIntArrayElements(e, px, p, JNI_ABORT);
    (*e)->DeleteLocalRef(e, px);
    *out = b;
    *outlen = 8 + bpr * rows;
    return 1;
}

/* The leads one under another across the paper, lenmm long, speed mm/s and sens x 10 mm/mV, as the
 * settings give it (8 dots/mm) */
int prn_render(JNIEnv *e, const Sig *s, const int *leads, int nl, double speed, double sens, int lenmm,
               unsigned char **out, int *outlen)
{
    jclass cls = (*e)->FindClass(e, "ru/jalberen/graphics/Canvas");
    jobject cv;
    int w = (lenmm > 0 ? lenmm : 50) * 8, rowh, ok;
    if (!cls) { jexc(e); return 0; }
    cv = (*e)->NewObject(e, cls, (*e)->GetMethodID(e, cls, "<init>", "()V"));
    if (jexc(e) || !cv || nl <= 0) return 0;
    callv(e, cv, (*e)->GetMethodID(e, cls, "setSize", "(II)V"), w, PRN_DOTS);
    cv_rect(e, cv, 0, 0, w, PRN_DOTS, 0xffffffff);
    rowh = PRN_DOTS / nl;
    for (int k = 0; k < nl; k++) {
        cv_pen(e, cv, 0xff000000, 2);
        draw_trace(e, cv, s, leads[k], 32, speed * 8 / s->rate, 32, w, rowh * k + rowh / 2, sens * 80);
        cv_text(e, cv, 2, rowh * k + rowh / 2, 0xff000000, lead_name(leads[k]));
    }
    ok = prn_canvas(e, cv, 1, out, outlen);
    callv(e, cv, (*e)->GetMethodID(e, cls, "done", "()V"));
    jexc(e);
    (*e)->DeleteLocalRef(e, cv);
    (*e)->DeleteLocalRef(e, cls);
    return ok;
}

/* A USB printer (a device.FTDI_Usb) opens no Java writer, and the Ates USB device no Java reader: the
 * engine talks to the device itself, as over its descriptor; here as bulk transfers on interface 0 of
 * the connection the Java object opened. Returns 0 for other objects, 1 with the connection and the
 * bulk endpoint of that direction (0 OUT, 0x80 IN), -1 without. */
int usb_ep(JNIEnv *e, jobject obj, int dir, jobject *conn, jobject *ep)
{
    jclass cls = (*e)->FindClass(e, "ru/jalberen/device/FTDI_Usb");
    jobject dev, intf;
    if (!cls) { jexc(e); return 0; }
    if (!(*e)->IsInstanceOf(e, obj, cls)) return 0;
    *conn = (*e)->GetObjectField(e, obj, (*e)->GetFieldID(e, cls, "usbConnection", "Landroid/hardware/usb/UsbDeviceConnection;"));
    dev = (*e)->GetObjectField(e, obj, (*e)->GetFieldID(e, cls, "usbDevice", "Landroid/hardware/usb/UsbDevice;"));
    intf = jm_obj(e, dev, "getInterface", "(I)Landroid/hardware/usb/UsbInterface;", 0);
    if (*conn && intf && jm_int(e, *conn, "claimInterface", "(Landroid/hardware/usb/UsbInterface;Z)Z", 0, intf, JNI_TRUE))
        for (int i = 0; !*ep && i < jm_int(e, intf, "getEndpointCount", "()I", 0); i++) {
            jobject x = jm_obj(e, intf, "getEndpoint", "(I)Landroid/hardware/usb/UsbEndpoint;", i);
            if (jm_int(e, x, "getType", "()I", -1) == 2 && jm_int(e, x, "getDirection", "()I", -1) == dir) *ep = x;
        }
    return *ep ? 1 : -1;
}

/* SigDevice.write in 4 KB pieces (a USB printer: bulk transfers), reporting to print.Progress and
 * stopping when it is cancelled */
int prn_write(JNIEnv *e, jobject printer, const unsigned char *buf, int len)
{
    jobject prog = js_obj(e, "ru/jalberen/print/Progress", "getInstance", "()Lru/jalberen/print/ProgressOperation;");
    jobject conn = NULL, ep = NULL;
    int usb = printer ? usb_ep(e, printer, 0, &conn, &ep) : 0, ok = printer != NULL && usb >= 0;
    for (int pos = 0; ok && pos < len; pos += 4096) {
        int n = len - pos < 4096 ? len - pos : 4096;
        jbyteArray a;
        if (prog && jm_int(e, prog, "isCancelled", "()Z", 0)) { ok = 0; break; }
        a = (*e)->NewByteArray(e, n);
        (*e)->SetByteArrayRegion(e, a, 0, n, (const jbyte *)buf + pos);
        ok = usb ? jm_int(e, conn, "bulkTransfer", "(Landroid/hardware/usb/UsbEndpoint;[BII)I", -1, ep, a, n, 5000) == n
                 : jm_int(e, printer, "write", "([BI)Z", 0, a, n);
        (*e)->DeleteLocalRef(e, a);
        if (ok && prog) jm_int(e, prog, "Progress", "(I)Z", 1, (pos + n) * 100 / len);
    }
    if (prog) (*e)->DeleteLocalRef(e, prog);
    return ok;
}
