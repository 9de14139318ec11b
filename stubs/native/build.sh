#!/bin/sh
# Builds the C stand-ins for the missing native libraries into <outdir>/lib{usb,common,mc,ecg}.so.
# JAVA_HOME may come from the caller; otherwise it is derived from javac.
set -e
out=${1:?usage: build.sh <outdir>}
src=$(cd "$(dirname "$0")" && pwd)
[ -n "$JAVA_HOME" ] && [ -f "$JAVA_HOME/include/jni.h" ] || JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p "$out"
cc="gcc -shared -fPIC -O2 -fvisibility=hidden -I$JAVA_HOME/include -I$JAVA_HOME/include/linux"
$cc -o "$out/libcommon.so" "$src/common.c"
$cc -o "$out/libmc.so" "$src/mc.c" "$src/engine.c" -lm
$cc -o "$out/libusb.so" "$src/usb.c" "$src/engine.c" -lm
$cc -o "$out/libecg.so" "$src/ecg.c" "$src/engine.c" -lm -lpthread
