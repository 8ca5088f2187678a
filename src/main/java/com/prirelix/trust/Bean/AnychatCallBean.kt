package com.prirelix.trust.Bean

/**
 * 回调数据
 */
data class AnychatCallBean(
    val Code:Int = 0,
    val IsAlone: Int = 0,
    val Body: Any? = null,
    val Msg:String? = null
)
