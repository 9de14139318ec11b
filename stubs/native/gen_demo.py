# Stand-in data: writes res/raw/demo (8 channels I, II, V1..V6) and res/raw/demo_1 (lead I) as a
# synthetic ECG in the record format that datastream/HtDataStream reads: a 2048-byte header, then
# interleaved little-endian int16 samples. 500 Hz, 1000 units per mV, 5 beats at 75 bpm (4 s), so
# the demo device can loop it seamlessly. Usage: python3 gen_demo.py <res/raw folder>
import math, struct, sys

RATE, UPMV, RR, BEATS = 500, 1000.0, 0.8, 5
# wave: (centre relative to R in s, width in s, frontal angle in degrees, amplitude in mV)
FRONT = [(-0.17, 0.022, 50, 0.15), (-0.025, 0.008, -30, 0.12), (0.0, 0.010, 60, 1.2),
         (0.028, 0.009, -100, 0.3), (0.24, 0.040, 45, 0.3)]
# chest leads V1..V6: P, q, R, S, T amplitudes in mV
CHEST = [(0.08, 0, 0.2, -0.9, 0.05), (0.08, 0, 0.5, -1.1, 0.25), (0.08, -0.02, 0.8, -0.7, 0.35),
         (0.08, -0.05, 1.2, -0.4, 0.35), (0.08, -0.08, 1.4, -0.2, 0.3), (0.08, -0.1, 1.1, -0.1, 0.25)]

def waves(t):
    r = (t - RR / 2) % RR
    if r > RR / 2: r -= RR
    return [math.exp(-((r - c) / w) ** 2 / 2) for c, w, _, _ in FRONT]

def frame(i, seed):
    g = waves(i / RATE)
    lead1 = sum(a * math.cos(math.radians(ang)) * v for (_, _, ang, a), v in zip(FRONT, g))
    lead2 = sum(a * math.cos(math.radians(ang - 60)) * v for (_, _, ang, a), v in zip(FRONT, g))
    chest = [sum(a * v for a, v in zip(amps, g)) for amps in CHEST]
    out = []
    for k, mv in enumerate([lead1, lead2] + chest):
        seed = (seed * 1103515245 + 12345) & 0x7fffffff
        mv += ((seed >> 8) % 21 - 10) / 1000.0 + 0.03 * math.sin(2 * math.pi * i / (RATE * RR * BEATS) + k)
        out.append(int(round(mv * UPMV)))
    return out, seed

def write(path, ids):
    n, seed, data = int(RATE * RR * BEATS), 1, []
    for i in range(n):
        f, seed = frame(i, seed)
        data += [f[[0, 1, 6, 7, 8, 9, 10, 11].index(c)] for c in ids]
    head = bytearray(2048)
    struct.pack_into('<hh', head, 0, 0, n // RATE)
    head[4:4 + 36] = b'ATES MEDICA ECG for Windows ver. 1.4'
    struct.pack_into('<dhhh8h', head, 128, UPMV, RATE, len(ids), 0, *(list(ids) + [0] * (8 - len(ids))))
    with open(path, 'wb') as f:
        f.write(head + struct.pack('<%dh' % len(data), *data))

write(sys.argv[1] + '/demo', [0, 1, 6, 7, 8, 9, 10, 11])
write(sys.argv[1] + '/demo_1', [0])
