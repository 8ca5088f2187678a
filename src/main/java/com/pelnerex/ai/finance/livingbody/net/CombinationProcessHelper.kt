/*
 * Runs the server checks that follow a liveness capture: it fetches a customer serial, then sends
 * a combined face-compare and anti-remake request, then optionally runs an identity check,
 * depending on serverCapabilityType. Every stage writes its results into the shared
 * responseRegion. Each stage's callback either starts the next stage or ends the chain by setting
 * isCompleted, storing the final status and invoking onCompleteListener, which should therefore be
 * assigned before process is called. After completion, fillResponse copies the region into a
 * LivingBodyResponse. release sets a flag that each stage and callback checks, so late network
 * replies stop driving the chain.
 */
package com.pelnerex.ai.finance.livingbody.net

import android.content.Context
import android.text.TextUtils
import com.pelnerex.ai.commonlib.api.ApiManager
import com.pelnerex.ai.commonlib.config.ChatConfig
import com.pelnerex.ai.commonlib.net.OkHttpUtils
import com.pelnerex.ai.commonlib.utils.SystemUtils
import com.pelnerex.ai.commonlib.utils.log.MsLog
import com.pelnerex.ai.finance.livingbody.model.FaceLivingRequestModel
import com.pelnerex.ai.finance.livingbody.model.LivingBodyResponse
import com.pelnerex.ai.sdk.logger.MyLog
import java.io.File
import org.json.JSONException
import org.json.JSONObject

/**
 *
 * 本文件内容：组合服务处理  包括人标、反翻拍、警校
 *
 */
internal class CombinationProcessHelper(private val context: Context, private val requestModel: FaceLivingRequestModel) {

    companion object {
        private const val TAG = "CombinationProcessHelper"
    }

    /**
     * Starts as SUCCESS, and its status is overwritten only when the chain ends; the other fields
     * are filled stage by stage as replies arrive.
     */
    internal val responseRegion = ResponseRegion(ResponseStatus.SUCCESS)
    /**
     * Becomes true only when a terminal status is stored. It stays false if process returns early
     * for a capability type of zero or below, or if release happens first.
     */
    internal var isCompleted = false
    internal var onCompleteListener: (() -> Unit)? = null
    private var isRelease = false//release之后不再处理任何回调



    /**
     * 获取customSerial
     */
    private fun getCustomerSerial(context: Context, type: String, callback: (status: ResponseStatus) -> Unit) {
        // The type value comes from the caller; process always passes "zz".
        val params = hashMapOf("type" to type)
        ApiManager.getCustomerSerial(context, params, object : OkHttpUtils.BaseCallback<String>() {
            override fun onSuccess(response: String) {
                // Only onFailure maps to NET_ERROR. An empty body, a non-200 code and unparsable
                // JSON all map to CUSTOMER_SERIAL_SERVER_ERROR.
                if (TextUtils.isEmpty(response)) {
                    callback(ResponseStatus.CUSTOMER_SERIAL_SERVER_ERROR)
                } else {
                    try {
                        val json = JSONObject(response)
                        // getInt and getString throw JSONException when "code" or "data" is
                        // missing, and the catch below turns that into a server error.
                        if (json.getInt("code") == 200) {
                            val customerSerial: String = json.getString("data")
                            MyLog.dTag(TAG, "getCustomerSerial,onSuccess:$customerSerial")
                            // This is stored before SUCCESS is reported, so process can read
                            // customSerial with !! inside its success branch.
                            responseRegion.customSerial = customerSerial//写入response
                            callback(ResponseStatus.SUCCESS)
                        } else {
                            MyLog.eTag(TAG, "getCustomerSerial,onSuccess:${json.getInt("code")}")
                            callback(ResponseStatus.CUSTOMER_SERIAL_SERVER_ERROR)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        callback(ResponseStatus.CUSTOMER_SERIAL_SERVER_ERROR)
                    }

                }
            }

            override fun onFailure(e: Exception) {
                callback(ResponseStatus.CUSTOMER_SERIAL_NET_ERROR)
            }
        })
    }


    //============> 人标、反翻拍、自己invoke

    /**
     * 人标、反翻拍逻辑处理
     */
    private fun processCombination(customerSerial: String, livingImagePath: String) {
        // Checked before the request is sent and again inside the callback, because release can
        // happen while the request is in flight.
        if (isRelease) {
            return
        }
        processCombinationInner(customerSerial, livingImagePath) {
            if (isRelease) {
                return@processCombinationInner
            }
            // The chain continues only on SUCCESS with a type of 3 or more. For example, type 2
            // ends here with SUCCESS, while type 3 goes on to requestPoliceCheck.
            if (it == ResponseStatus.SUCCESS && isNeedDoPolicCheck()) {
                // This reads the serial from the region rather than the customerSerial parameter;
                // process passes that same stored value.
                requestPoliceCheck(responseRegion.customSerial!!, livingImagePath)
            } else {
                isCompleted = true
                responseRegion.status = it
                onCompleteListener?.invoke()
            }
        }
    }

    /**
     * 人标、反翻拍逻辑处理
     */
    private fun processCombinationInner(customerSerial: String, livingImagePath: String, callback: (status: ResponseStatus) -> Unit) {


        // Most values here are fixed. Only the serial, device model, merchant code and anti-remake
        // flag vary per call.
        val params = HashMap<String, String>()
        params["aiCombinationService"] = "FaceCompareWithAntiRemakeDetect"
        params["allowFailTimes"] = "3"
        params["applicationChannel"] = "1"
        params["atomServiceBid"] = "-1"
        params["corder"] = "-1"
        params["ctype"] = "1"
        params["customerSerialNumber"] = customerSerial
        params["deviceModel"] = SystemUtils.getPhoneModel() + " " + SystemUtils.getOS()
        params["merchantCode"] = ChatConfig.getMerchantCode(context)
        params["nodeBid"] = "-1"
        params["norder"] = "-1"
        params["processBid"] = "-1"
        params["productBid"] = "-1"
        // This follows isNeedDoAntiRemake: type 1 → "false", 2 → "true", 3 → "false", 4 or more →
        // "true".
        params["data[isEnableAntiRemakeDetect]"] = if (isNeedDoAntiRemake()) "true" else "false"


        // The reference image is requestModel.baseFaceImage, and the compared image is the freshly
        // captured live face.
        val files = HashMap<String, File>()
        files["data[standard]"] = File(requestModel.baseFaceImage)
        files["data[target]"] = File(livingImagePath)

        ApiManager.psotCombinationProcess(context, params, files, object : OkHttpUtils.BaseCallback<String>() {
            override fun onSuccess(response: String) {
                MsLog.d(TAG, "psotCombinationProcess:$response")
                if (TextUtils.isEmpty(response)) {
                    callback(ResponseStatus.COMBINATION_PROCESS_SERVER_ERROR)
                } else {
                    try {
                        val json = JSONObject(response)
                        // optInt returns 0 when "code" is absent, so a reply without a code falls
                        // into the server-error branch.
                        val code = json.optInt("code")
                        if (code == 200) {
                            MyLog.eTag(TAG, "processCombinationInner,onSuccess:$json")
                            // If "data" is absent, optJSONObject returns null and the next line
                            // throws a NullPointerException, which the catch(Exception) below
                            // turns into COMBINATION_PROCESS_SERVER_ERROR.
                            val data = json.optJSONObject("data")
                            val result = data.optBoolean("result")//获取整体结果
                            val faceCompare = data.optJSONObject("faceCompare")//人标结果
                            if (faceCompare != null) {
                                responseRegion.isFaceCompareSuccess = faceCompare.optBoolean("result")
                                responseRegion.faceCompareConfidence = faceCompare.optDouble("confidence", 0.0)
                            }
                            val antiRemakeDetect = data.optJSONObject("antiRemakeDetect")//反翻拍结果
                            if (antiRemakeDetect != null) {
                                // Only an explicit code of 0 means "not remade". A missing code
                                // defaults to -1, which counts as remade.
                                responseRegion.isRemake = antiRemakeDetect.optInt("code", -1) != 0
                                responseRegion.remakeScore = antiRemakeDetect.optDouble("score", 0.0)
                            }
                            if (result) {
                                callback(ResponseStatus.SUCCESS)
                            } else {//判断人标或翻拍挂了
                                if (!responseRegion.isFaceCompareSuccess) {
                                    callback(ResponseStatus.COMBINATION_PROCESS_FACECOMPARE_FAIL)
                                } else {
                                    callback(ResponseStatus.COMBINATION_PROCESS_ANTIREMAKE_FAIL)
                                }
                            }
                        } else {
                            MyLog.eTag(TAG, "processCombinationInner,onSuccess:$code")
                            callback(ResponseStatus.COMBINATION_PROCESS_SERVER_ERROR)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        callback(ResponseStatus.COMBINATION_PROCESS_SERVER_ERROR)
                    }

                }
            }

            // Transport failures are kept apart from server errors so the final status shows which
            // one happened.
            override fun onFailure(e: Exception) {
                callback(ResponseStatus.COMBINATION_PROCESS_NET_ERROR)
            }
        })
    }


    //============> 警校 ， 自己invoke

    /**
     * 警校检测逻辑处理
     */
    private fun requestPoliceCheck(customerSerial: String, livingImagePath: String) {
        if (isRelease) {
            return
        }
        requestPoliceCheckInner(customerSerial, livingImagePath) {
            if (isRelease) {
                return@requestPoliceCheckInner
            }
            // Any result of this check, success or failure, ends the chain.
            isCompleted = true
            responseRegion.status = it
            onCompleteListener?.invoke()
        }
    }

    /**
     * 警校逻辑处理
     */
    private fun requestPoliceCheckInner(customerSerial: String, livingImagePath: String, callback: (status: ResponseStatus) -> Unit) {

        val params = HashMap<String, String>()

        // The parameter set mirrors the combination request, but it adds a fixed atomServiceBid
        // and the person's name and ID number from requestModel.
        params["deviceModel"] = SystemUtils.getPhoneModel() + " " + SystemUtils.getOS()
        params["allowFailTimes"] = "3"
        params["applicationChannel"] = "1"
        params["atomServiceBid"] = "1031"//固定bid
        params["corder"] = "-1"
        params["ctype"] = "1"
        params["customerSerialNumber"] = customerSerial
        params["merchantCode"] = ChatConfig.getMerchantCode(context)
        params["nodeBid"] = "-1"
        params["norder"] = "-1"
        params["processBid"] = "-1"
        params["productBid"] = "-1"
        params["data[name]"] = requestModel.name//姓名
        params["data[idCard]"] = requestModel.idcardNumber
        params["data[caType]"] = "0"

        val files = HashMap<String, File>()
        // Only the live face image is uploaded, under the key data[file].
        files["data[file]"] = File(livingImagePath)

        // The request goes through ApiManager.ocr, and only the reply parsing below decides the
        // check's outcome.
        ApiManager.ocr(context, params, files, object : OkHttpUtils.BaseCallback<String>() {
            override fun onSuccess(response: String) {
                if (TextUtils.isEmpty(response)) {
                    callback(ResponseStatus.POLICE_CHECK_SERVER_ERROR)
                } else {
                    try {
                        val json = JSONObject(response)
                        val code = json.optInt("code")
                        if (code == 200) {
                            MyLog.eTag(TAG, "requestPoliceCheckInner,onSuccess:$json")
                            val data = json.optJSONObject("data")
                            if (data != null) {
                                // Only verificationStatus 1 counts as success. A missing value
                                // defaults to 0, which is a failure.
                                responseRegion.isPoliceCheckSuccess = data.optInt("verificationStatus") == 1
                                responseRegion.policeCheckScore = data.optDouble("confidence", 0.0)

                            }
                            // If "data" was absent, the decision rests on whatever
                            // isPoliceCheckSuccess already held in the region.
                            if (responseRegion.isPoliceCheckSuccess) {
                                callback(ResponseStatus.SUCCESS)
                            } else {
                                callback(ResponseStatus.POLICE_CHECK_FAIL)
                            }
                        } else {
                            MyLog.eTag(TAG, "requestPoliceCheckInner,onSuccess:$code")
                            callback(ResponseStatus.POLICE_CHECK_SERVER_ERROR)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        callback(ResponseStatus.POLICE_CHECK_SERVER_ERROR)
                    }

                }
            }

            override fun onFailure(e: Exception) {
                callback(ResponseStatus.POLICE_CHECK_NET_ERROR)
            }
        })
    }

    //============> 辅助方法
    /**
     * 类型为2或大于等于4时需要反翻拍
     */
    fun isNeedDoAntiRemake(): Boolean {
        // For example: type 1 → false, 2 → true, 3 → false, 4 → true, 7 → true.
        return requestModel.serverCapabilityType == 2 || requestModel.serverCapabilityType >= 4
    }

    /**
     * 必须大于等于3
     */
    fun isNeedDoPolicCheck(): Boolean {
        // Types 3 and up add the identity check after a successful combination stage; types 1 and
        // 2 stop after that stage.
        return requestModel.serverCapabilityType >= 3
    }

    /**
     * This is meant to be called once isCompleted is true. Before then, the region holds only
     * partial results, and its status is still the initial SUCCESS.
     */
    fun fillResponse(response: LivingBodyResponse) {//写入response
        response.data.serverCapabilityType = requestModel.serverCapabilityType
        response.data.customSerial = responseRegion.customSerial
        response.data.isFaceCompareSuccess = responseRegion.isFaceCompareSuccess
        response.data.faceCompareConfidence = responseRegion.faceCompareConfidence
        response.data.isRemake = responseRegion.isRemake
        response.data.remakeScore = responseRegion.remakeScore
        response.data.isPoliceCheckSuccess = responseRegion.isPoliceCheckSuccess
        response.data.policeCheckScore = responseRegion.policeCheckScore
        // For example, a status with message "X" and code 5 gives extraLog "X[5]".
        response.data.extraLog = responseRegion.status.message + "[" + responseRegion.status.code + "]"
    }

    fun process(liveFaceImage: String) {
        // Returning here sets no status and invokes no listener, so the caller must not wait for
        // completion in this case.
        if (requestModel.serverCapabilityType <= 0) {//仅活体检测，不做组合服务
            MyLog.dTag(TAG, "Only Living Detect.")
            return
        }
        // Each call starts a new chain that writes into the same responseRegion, so overlapping
        // calls overwrite each other's fields.
        getCustomerSerial(context, "zz") {
            if (isRelease) {
                return@getCustomerSerial
            }
            if (it != ResponseStatus.SUCCESS) {
                isCompleted = true
                responseRegion.status = it
                onCompleteListener?.invoke()
            } else {
                // customSerial is non-null here because getCustomerSerial reports SUCCESS only
                // after storing it.
                processCombination(responseRegion.customSerial!!, liveFaceImage)
            }
        }
    }

    /**
     * Release only sets the flag and clears the listener. Any callbacks that still arrive return
     * at their isRelease checks, and responseRegion keeps whatever was written before.
     */
    fun release() {
        MyLog.dTag(TAG, "release")
        isRelease = true
        onCompleteListener = null
    }

}
