#!/bin/bash
# Builds each native stand-in stubs/native/<name>.c into <out>/lib<name>.so with gcc against the
# JDK's jni.h, so that System.loadLibrary("<name>") finds it on java.library.path.
# Usage: native.sh <stubs/native> <out dir> <java home>
set -e
src=$1 out=$2 jdk=$3
mkdir -p "$out"
for c in "$src"/*.c; do
  so="$out/lib$(basename "$c" .c).so"
  [ "$so" -nt "$c" ] && continue
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$so" "$c"
done
