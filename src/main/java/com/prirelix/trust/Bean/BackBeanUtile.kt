package com.prirelix.trust.Bean

import com.google.gson.Gson

/**
 * Each call builds a fresh Gson. Gson leaves out null Body and Msg fields from the output by
 * default.
 */
object BackBeanUtile {


    /**
     * @Description 通话记录回调
     * @param Code, $Code, 状态码
     * @param IsAlone, $IsAlone, 二级操作模块标识位
     * @param Body, $Body, 传输数据
     * @param Msg, $Msg, 提示信息
     */
    fun callBackRemoteRecord(Code:Int, IsAlone: Int, Body: String?, Msg:String?):String{
        val bean = AnychatCallBean(Code, IsAlone, Body, Msg)
        return Gson().toJson(bean)
    }

    /**
     * Sends IsAlone as 0. Body is a String here, so it is written as a JSON string.
     */
    fun callBackRemoteRecords(Code:Int,  Body: String?, Msg:String?,):String{
        val bean = AnychatCallBean(Code, 0, Body, Msg)
        return Gson().toJson(bean)
    }

    //传入不同模块的bean


    /**
     * @Description 通话记录回调
     * @param Code, $Code, 状态码
     * @param Body, $Body, 传输数据
     * @param Msg, $Msg, 提示信息
     */
    fun callBackRemoteRecord(Code:Int, Body: Any?, Msg:String?):String{
        // Sends IsAlone as 0. Body of any type is serialized as its own JSON structure.
        val bean = AnychatCallBean(Code, 0, Body, Msg)
        return Gson().toJson(bean)
    }

}
