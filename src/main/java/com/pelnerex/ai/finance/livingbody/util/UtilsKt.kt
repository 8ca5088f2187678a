/*
 * Tells whether the running app is one of a fixed set of packages, by exact match on the
 * application's package name.
 */
@file:JvmName("UtilsKt")

package com.pelnerex.ai.finance.livingbody.util

import android.content.Context

fun isInnerApp(context: Context): Boolean = ALL_INNER_APP.contains(context.applicationInfo.packageName)

private val ALL_INNER_APP = setOf(
    "com.pelnerex.loan",
    "com.pelnerex.loan.internal",
    "com.pelnerex.loan.internal.dev",
    "com.pelnerex.ayh",
    "com.pelnerex.ayh.internal",
    "com.pelnerex.ayh.internal.dev",
    "com.pelnerex.msg.internal",
    "com.pelnerex.livingbody.demo",
    "com.pelnerex.msg"
)
