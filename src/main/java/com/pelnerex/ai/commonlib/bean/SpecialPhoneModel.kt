package com.pelnerex.ai.commonlib.bean

/**
 * 类描述：特殊机型
 */
data class SpecialPhoneModel(val id: Int,
                             val manufacturer: String,
                             val deviceModel: String,
                             val osVersion: String,
                             val questionType: Int,
                             val createTime: String,
                             val updateTime: String)
