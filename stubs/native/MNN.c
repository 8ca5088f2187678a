/*
 * Stand-in for libMNN.so, the inference runtime that the native engines link against. The
 * engines' stand-ins beside this file need nothing from it; it exists so that
 * System.loadLibrary("MNN") finds a library. Built by tools/native.sh into target/native.
 */
