/*
 * Holds the OCR settings as an immutable Parcelable value, with a fluent Builder as a second way
 * to create one. The Builder repeats every constructor default, so Builder().build() equals
 * OCRConfig(). Each setter changes the same Builder and returns it, so calls can be chained, and
 * build() copies the current values into a new instance.
 */
package com.pelnerex.ai.ocr.standard.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class OCRConfig(
    val ocrTheme: OCRTheme = OCRTheme.Builder().build(),
    val isShowAlbum: Boolean = false,
    val isDistanceControl: Boolean = true,
    val distanceThreshold: Float = 0.4f,
    val isLeanAngleControl: Boolean = true,
    val leanAngleThreshold: Int = 5,
    val ocrPicPath: String? = null

) : Parcelable {

    class Builder {
        private var ocrPicPath: String? = null
        private var ocrTheme: OCRTheme = OCRTheme.Builder().build()
        private var isShowAlbum: Boolean = false
        private var isDistanceControl: Boolean = true
        private var distanceThreshold: Float = 0.4f
        private var isLeanAngleControl: Boolean = true
        private var leanAngleThreshold: Int = 5

        fun ocrTheme(value: OCRTheme): Builder {
            ocrTheme = value
            return this
        }

        /**
         * The parameter is a non-null String, so once a path is set this Builder cannot reset it
         * to null. Only a Builder whose ocrPicPath was never called yields a null path.
         */
        fun ocrPicPath(value: String): Builder {
            ocrPicPath = value
            return this
        }


        fun isShowAlbum(isShowAlbum: Boolean): Builder {
            this.isShowAlbum = isShowAlbum
            return this
        }

        fun isDistanceControl(isDistanceControl: Boolean): Builder {
            this.isDistanceControl = isDistanceControl
            return this
        }

        fun distanceThreshold(distanceThreshold: Float): Builder {
            this.distanceThreshold = distanceThreshold
            return this
        }

        fun isLeanAngleControl(isLeanAngleControl: Boolean): Builder {
            this.isLeanAngleControl = isLeanAngleControl
            return this
        }

        fun leanAngleThreshold(leanAngleThreshold: Int): Builder {
            this.leanAngleThreshold = leanAngleThreshold
            return this
        }

        /**
         * Arguments are passed by position in constructor order, not by name. Swapping isShowAlbum
         * and isDistanceControl, which are adjacent Booleans, would still compile but would
         * silently exchange their values.
         */
        fun build(): OCRConfig =
            OCRConfig(
                ocrTheme,
                isShowAlbum,
                isDistanceControl,
                distanceThreshold,
                isLeanAngleControl,
                leanAngleThreshold,
                ocrPicPath
            )

    }
}
