/*
 * Action flags held as nullable strings; only isHomeBtnHidden is mutable.
 */
package com.prirelix.trust.Bean

data class ActionCfBean(
        var isHomeBtnHidden:String? = null,
        val isCameraFlip:String? = null
)
