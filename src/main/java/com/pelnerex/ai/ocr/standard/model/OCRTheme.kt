/*
 * Holds eleven optional display settings as a Parcelable value: title and tip text with their
 * sizes and colours, back and flash drawables, a flash-visibility flag and two colours. Every
 * property is nullable and has no default, so the constructor needs all eleven arguments. The
 * Builder starts each field at null and fills in only those whose setters are called. A null
 * therefore marks a setting the caller never chose.
 */
package com.pelnerex.ai.ocr.standard.model

import android.os.Parcelable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import kotlinx.parcelize.Parcelize

@Parcelize
data class OCRTheme(
    val titleText: String?,
    val titleColor: Int?,
    val titleSize: Float?,
    val tipText: String?,
    val tipTextSize: Float?,
    val tipTextColor: Int?,
    @DrawableRes val backDrawable: Int?,
    @DrawableRes val flashDrawable: Int?,
    val isShowFlash:Boolean?,
    @ColorInt val colorPrimaryDark: Int?,
    @ColorInt val colorMask: Int?
) : Parcelable {

    class Builder {

        private var backDrawable: Int? = null
        private var flashDrawable: Int? = null
        private var titleText: String? = null
        private var titleColor: Int? = null
        private var titleSize: Float? = null
        private var tipText: String? = null
        private var tipTextSize: Float? = null
        private var tipTextColor: Int? = null
        private var colorPrimaryDark: Int? = null
        private var colorMask: Int? = null
        /**
         * Declared as Boolean? rather than Boolean, so an untouched Builder yields null for
         * isShowFlash, which is distinct from an explicit false.
         */
        private var isShowFlash: Boolean? = null

        fun titleText(value: String): Builder {
            titleText = value
            return this
        }

        fun titleColor(@ColorInt value: Int): Builder {
            titleColor = value
            return this
        }

        fun titleSize(value: Float): Builder {
            titleSize = value
            return this
        }

        fun tipText(value: String): Builder {
            tipText = value
            return this
        }

        fun tipTextSize(value: Float): Builder {
            tipTextSize = value
            return this
        }

        fun tipTextColor(@ColorInt value: Int): Builder {
            tipTextColor = value
            return this
        }

        fun backDrawable(@DrawableRes value: Int): Builder {
            backDrawable = value
            return this
        }

        fun flashDrawable(@DrawableRes value: Int): Builder {
            flashDrawable = value
            return this
        }

        fun colorPrimaryDark(@ColorInt value: Int): Builder {
            colorPrimaryDark = value
            return this
        }

        fun colorMask(@ColorInt value: Int): Builder {
            colorMask = value
            return this
        }

        fun isShowFlash(value: Boolean): Builder {
            isShowFlash = value
            return this
        }

        /**
         * Arguments are passed by position in constructor order, which differs from the order the
         * fields are declared above. Six of them are Int?, so passing any colour or drawable in
         * the wrong slot would still compile.
         */
        fun build() = OCRTheme(
            titleText,
            titleColor,
            titleSize,
            tipText,
            tipTextSize,
            tipTextColor,
            backDrawable,
            flashDrawable,
            isShowFlash,
            colorPrimaryDark,
            colorMask
        )
    }
}
