/*
 * Keeps strings in one private preferences file, opened from the first context passed and then
 * cached; a blank key reads as null and a missing key as an empty string.
 */
package com.prirelix.trust.utlis

import android.content.Context
import android.content.SharedPreferences

object ShareUtil {
	private var sps: SharedPreferences? = null
	private fun getSps(context: Context): SharedPreferences {
		if (null == sps) sps = context.getSharedPreferences("default_hbxt", Context.MODE_PRIVATE)
		return sps as SharedPreferences
	}
	fun getString(key: String, context: Context): String? {
		return if (!key.isBlank()) getSps(context).getString(key, "") else null
	}
	fun putString(key: String, value: String?, context: Context) {
		// Null or blank values are ignored, so this cannot clear a key; commit writes
		// synchronously.
		if (value != null && !value.isBlank()) {
			val editor = getSps(context).edit()
			editor.putString(key, value)
			editor.commit()
		}
	}

}
