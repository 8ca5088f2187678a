/*
 * Holds watermark text and whether to add a timestamp.
 */
package com.prirelix.trust.Bean

data class WaterMarkBean (
    val text:String? = "",//水印内容
    val isMarkTimestamp:String? = ""//水印是否加时间戳
)
