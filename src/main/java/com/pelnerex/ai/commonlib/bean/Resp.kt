package com.pelnerex.ai.commonlib.bean

/**
 * 接口返回相应数据
 *
 * @param code    响应码
 * @param message 响应码对应说明
 * @param success 请求是否成功
 * @param data    请求返回的数据
 */
data class Resp<T>(val code: Int,
                   val message: String,
                   val success: Boolean,
                   val data: T)
