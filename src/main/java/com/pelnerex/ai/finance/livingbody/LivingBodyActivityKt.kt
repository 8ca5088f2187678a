/*
 * Declares handler message codes, timing limits and intent keys; only KEY_ORDER_NUM is visible
 * outside this file.
 */
@file:JvmName("LivingBodyActivityKt")

package com.pelnerex.ai.finance.livingbody

private const val WHAT_COUNT_DOWN = 502

private const val WHAT_REVISE_TIP_SHOW = 503
private const val WHAT_REVISE_TIP_HIDE = 504

/**
 * 时间到
 */
private const val WHAT_LIVING_BODY_DETECTION_OVER = 112

private const val WHAT_FACE_DETECTION_ERROR = 500

private const val WHAT_PROCESS_FRAME = 111

private const val WHAT_FACE_DETECTION_OVER = 115



/**
 * 播放语音
 */
private const val WHAT_PLAY_SOUND = 110
private const val WHAT_PLAYING_TTS = 99


/**
 * 10 * 1000 gives 10000 milliseconds for face detection, while TIME_OUT_DURATION is a plain count
 * of 10 for the countdown.
 */
private const val MAX_FACE_DETECTION_DURATION = 10 * 1000//人脸检测最大时长（毫秒）
private const val TIME_OUT_DURATION = 10//活体倒计时

private const val KEY_REQUEST_MODEL = "requestModel"
internal const val KEY_ORDER_NUM = "orderNum"
