/*
 * Remote-record settings. Every field has a default except the three nested config beans, which
 * callers must pass.
 */
package com.prirelix.trust.Bean

data class AIRemoteRecordBean(
    val ip:String? = "",
    val port:String? = "",
    val roomId:Int? = 0,
    val isAlone:Int? = 0,
    val userName:String? = "",
    val isLocal:Int? = 0,
    val actionCf:ActionCfBean,
    val vedioCf:VideoCfBean,
    val watermark:WaterMarkBean,
    val path: String? = "",
    val targetSpeed:Int = 0,
    val targetTimes:Int = 0,
)
