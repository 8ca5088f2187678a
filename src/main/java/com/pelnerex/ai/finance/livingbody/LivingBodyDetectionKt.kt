/*
 * Declares a log tag string that is private to this file.
 */
@file:JvmName("LivingBodyDetectionKt")

package com.pelnerex.ai.finance.livingbody

private const val DETECTION_TAG = "LivingBodyDetection"
