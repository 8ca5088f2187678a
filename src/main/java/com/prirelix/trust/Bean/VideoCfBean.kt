package com.prirelix.trust.Bean

/**
 * Mutable encoder settings; every Int field defaults to 0 and requestId to null.
 */
data class VideoCfBean (
    var requestId:String? = null,
    var isServerCf:Int = 0,//是否是服务器下发的cf
    var solution:Int = 0,//编码方式
    var bitate:Int = 0,//码率
    var framerate:Int = 0,//帧率
    var preset:Int = 0,//编码预设
    var quality:Int = 0,//图像质量
)
