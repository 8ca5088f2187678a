/*
 * Sends face liveness and face-versus-ID-card comparison requests to a remote service, each gated
 * behind a one-time token handshake. A request first encrypts its images into temporary files with
 * a fresh per-request key and builds a signed, encrypted parameter string. It then hands the
 * upload to whenReady, which either runs it at once or queues it until initToken's response
 * arrives. token, initDone, ready and pendingCallbacks hold the handshake state under the instance
 * lock, and responses reach the caller decrypted as a DataResponse.
 */
package app.ai

import com.pelnerex.ai.sdk.logger.MyLog
import com.pelnerex.ai.sdk.msaiserversdk.model.DataResponse
import com.pelnerex.ai.finance.livingbody.model.NetBaseData
import util.RandomUtil
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 人脸服务客户端（活体检测、人证比对）
 */
class FaceClient(val packageName: String, val mInitData: NetBaseData) {

    /**
     * Ensures exactly one slash between base and paths: a base ending in "api" becomes "api/", so
     * initUrl ends in "api/aiconsole/userApp/init", while a base already ending in "/" is kept as
     * is.
     */
    val baseUrl = if (mInitData.baseUrl.endsWith("/")) mInitData.baseUrl else "${mInitData.baseUrl}/"
    val initUrl = baseUrl + "aiconsole/userApp/init"
    val faceLiveUrl = baseUrl + "aiface/facecplive"
    val faceIdCardUrl = baseUrl + "aiface/facecpidcard"

    /**
     * Written only by the init callback; actions treat null or blank as a failed init.
     */
    var token: String? = null
    /**
     * True once an init request has been sent for the current cycle; changed only under the
     * instance lock.
     */
    var initDone = false
    /**
     * This becomes true after the init response. Without a token, it and initDone are reset once
     * the waiting actions have run, so the next request starts init again.
     */
    var ready = AtomicBoolean(false)
    /**
     * Actions waiting for the init response; added to and drained only while holding the instance
     * lock.
     */
    var pendingCallbacks: MutableList<() -> Unit> = ArrayList()

    companion object {
        fun parseResult(client: FaceClient, resultObj: Any?): JSONObject? =
            client.decryptResponse(resultObj)
    }

    /**
     * Works on a copy, so the caller's map is never changed. The fixed keys are written after the
     * caller's entries and win on a name clash. The signature covers every entry before "sign"
     * itself is added. The map is then serialized to JSON and encrypted with parameterKey, the
     * same key that is sent, encrypted, in the parameterKey header.
     */
    fun buildParams(params: Map<String, String>, data: NetBaseData, parameterKey: String): String {
        val copy = HashMap<String, String>()
        copy.putAll(params)
        copy["appKey"] = data.appKey
        copy["appSecret"] = data.appSecret
        copy["from"] = "2"
        copy["timestamp"] = System.currentTimeMillis().toString()
        val sign = CryptoUtil.sign(copy, data.appSecret)
        copy["sign"] = sign
        val finalParam = JSONObject(copy).toString()
        return CryptoUtil.encryptPara(parameterKey, finalParam)
    }

    /**
     * Returns null when the input isn't a JSONObject, when decryption yields a null or blank
     * string, or when any step throws. Absent "resultKey" or "result" fields become empty strings
     * through optString.
     */
    fun decryptResponse(dataObj: Any?): JSONObject? {
        if (dataObj !is JSONObject) return null
        return try {
            val resultKey = dataObj.optString("resultKey")
            val result = dataObj.optString("result")
            val realKey = CryptoUtil.decryptKey(resultKey, mInitData.publicKey)
            val decrypted = CryptoUtil.decryptData(realKey, result)
            if (decrypted.isNullOrBlank()) null else JSONObject(decrypted)
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun initToken() {
        val aesKey = RandomUtil.randomKey(16)
        val params = mapOf("package" to packageName)
        // The encrypted parameters are URL-encoded for the form body, and the Content-Length
        // header below is taken from this encoded string.
        val para = "para=" + URLEncoder.encode(buildParams(params, mInitData, aesKey), "UTF-8")
        val key = CryptoUtil.encryptKey(aesKey, mInitData.publicKey)
        val headers = mapOf(
            "parameterKey" to key,
            "uniqueID" to mInitData.appKey,
            "Cache-Control" to "max-age=0",
            "Content-Length" to para.length.toString(),
            "Origin" to baseUrl
        )
        HttpClient.INSTANCE.postForm(initUrl, para, headers, { json ->
            if (json.code == 200 && json.data is JSONObject && (json.data as JSONObject).has("token")) {
                token = (json.data as JSONObject).optString("token")
            }
            // compareAndSet lets only one callback per cycle drain the queue.
            if (ready.compareAndSet(false, true)) {
                if (token.isNullOrBlank()) MyLog.eTag("MsAiService", "get token error")
                synchronized(this) {
                    // Draining under the lock makes a concurrent whenReady call wait rather than
                    // add to the list during iteration.
                    pendingCallbacks.forEach { it.invoke() }
                    pendingCallbacks.clear()
                    if (token.isNullOrBlank()) {
                        initDone = false
                        ready.set(false)
                    }
                }
            }
        }, true)
    }

    fun whenReady(action: () -> Unit) {
        synchronized(this) {
            // initDone is set under the lock, so only one caller starts each init.
            if (!initDone) {
                initToken()
                initDone = true
            }
            if (ready.get()) action() else pendingCallbacks.add(action)
        }
    }

    fun faceLive(serialNo: String, face1: File, face2: File, callBack: (DataResponse) -> Unit) {
        // Encryption happens before waiting for init, so the temporary files must be removed on
        // every later path.
        val aesKey = RandomUtil.randomKey(16)
        val encrypt1 = File.createTempFile("encrypt_tmp1_", ".jpg", face1.parentFile)
        CryptoUtil.encryptFile(face1, encrypt1.absolutePath, aesKey)
        val encrypt2 = File.createTempFile("encrypt_tmp2_", ".jpg", face2.parentFile)
        CryptoUtil.encryptFile(face2, encrypt2.absolutePath, aesKey)
        val params = mapOf("serialNo" to serialNo, "from" to "2")
        val para = buildParams(params, mInitData, aesKey)
        val key = CryptoUtil.encryptKey(aesKey, mInitData.publicKey)

        whenReady {
            if (token.isNullOrBlank()) {
                encrypt1.delete()
                encrypt2.delete()
                callBack(DataResponse(-1, "初始化失败", null))
                return@whenReady
            }
            // face2 is uploaded as face_file and face1 as live_file.
            val files = mapOf("face_file" to encrypt2, "live_file" to encrypt1)
            val texts = mapOf("para" to para, "token" to token!!)
            val headers = mapOf("parameterKey" to key)
            HttpClient.INSTANCE.postMultipart(faceLiveUrl, files, texts, headers, { json ->
                encrypt1.delete()
                encrypt2.delete()
                // Here this is the FaceClient, because the lambda doesn't rebind it; both temp
                // files are gone before the caller sees the result.
                callBack(DataResponse(json.code, json.message, parseResult(this, json.data)))
            }, true)
        }
    }

    fun faceIdCard(
        serialNo: String,
        faceFile: File,
        idCardFile: File,
        isFace: Boolean,
        callBack: (DataResponse) -> Unit
    ) {
        val aesKey = RandomUtil.randomKey(16)
        val encrypt1 = File.createTempFile("encrypt_tmp3_", ".jpg", faceFile.parentFile)
        CryptoUtil.encryptFile(faceFile, encrypt1.absolutePath, aesKey)
        val encrypt2 = File.createTempFile("encrypt_tmp4_", ".jpg", idCardFile.parentFile)
        CryptoUtil.encryptFile(idCardFile, encrypt2.absolutePath, aesKey)
        // isFace true sends "1", false sends "0".
        val params = mapOf("serialNo" to serialNo, "from" to "2", "face" to if (isFace) "1" else "0")
        val para = buildParams(params, mInitData, aesKey)
        val key = CryptoUtil.encryptKey(aesKey, mInitData.publicKey)

        whenReady {
            if (token.isNullOrBlank()) {
                encrypt1.delete()
                encrypt2.delete()
                callBack(DataResponse(-1, "初始化失败", null))
                return@whenReady
            }
            // The ID card image goes as idcard_file and the face image as live_file.
            val files = mapOf("idcard_file" to encrypt2, "live_file" to encrypt1)
            val texts = mapOf("para" to para, "token" to token!!)
            val headers = mapOf("parameterKey" to key)
            HttpClient.INSTANCE.postMultipart(faceIdCardUrl, files, texts, headers, { json ->
                encrypt1.delete()
                encrypt2.delete()
                callBack(DataResponse(json.code, json.message, parseResult(this, json.data)))
            }, true)
        }
    }
}
