/*
 * Sends bank card and ID card images for OCR to a remote service, once a token handshake has
 * finished. Each request encrypts its image into a temporary file with a fresh key and builds
 * signed, encrypted parameters. The upload is then passed to whenReady, which runs it now or
 * queues it in pendingCallbacks until initToken's response sets ready. The token, initDone and
 * ready flags form the shared handshake state, guarded by the instance lock, and results come back
 * through decryptResponse.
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
 * OCR 服务客户端（银行卡、身份证）
 */
class OcrClient(val packageName: String, val mInitData: NetBaseData) {

    /**
     * Paths are joined with a literal "/", so a base ending in "api" gives "api/apiocr/idcard".
     */
    val idCardUrl = mInitData.baseUrl + "/apiocr/idcard"
    val bankCardUrl = mInitData.baseUrl + "/apiocr/bankcard"
    val initUrl = mInitData.baseUrl + "/aiconsole/userApp/init"

    /**
     * Written only by the init callback; a null or blank value makes queued actions fail with code
     * -1.
     */
    var token: String? = null
    var initDone = false
    /**
     * This becomes true once the init response arrives. Queued actions check the token themselves;
     * without a token, it and initDone are then reset so the next call starts init again.
     */
    var ready = AtomicBoolean(false)
    /**
     * Filled by whenReady and emptied by the init callback, both under the instance lock.
     */
    var pendingCallbacks: MutableList<() -> Unit> = ArrayList()

    companion object {
        fun parseResult(client: OcrClient, resultObj: Any?): JSONObject? =
            client.decryptResponse(resultObj)
    }

    /**
     * Caller entries are copied, and then the fixed keys are set over them. The signature is
     * computed before "sign" is inserted, so it never covers itself. The JSON result is encrypted
     * with the same key later sent in the parameterKey header.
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
     * Any non-JSONObject input, any blank decryption result or any thrown exception gives null, so
     * callers get null data rather than an exception.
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
        // The encrypted value is URL-encoded for the form body, and its encoded length feeds the
        // Content-Length header.
        val para = "para=" + URLEncoder.encode(buildParams(params, mInitData, aesKey), "UTF-8")
        val key = CryptoUtil.encryptKey(aesKey, mInitData.publicKey)
        val headers = mapOf(
            "parameterKey" to key,
            "uniqueID" to mInitData.appKey,
            "Cache-Control" to "max-age=0",
            "Content-Length" to para.length.toString(),
            "Origin" to mInitData.baseUrl
        )
        HttpClient.INSTANCE.postForm(initUrl, para, headers, { json ->
            if (json.code == 200 && json.data is JSONObject && (json.data as JSONObject).has("token")) {
                token = (json.data as JSONObject).optString("token")
            }
            // Only the callback that flips ready from false to true runs the queued actions.
            if (ready.compareAndSet(false, true)) {
                if (token.isNullOrBlank()) MyLog.eTag("MsAiService", "get token error")
                synchronized(this) {
                    pendingCallbacks.forEach { it.invoke() }
                    pendingCallbacks.clear()
                    // A blank token resets both flags after the queue has run, so the next
                    // whenReady call starts a new init.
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
            // The flag is set under the lock, so only one init runs at a time however many calls arrive.
            if (!initDone) {
                initToken()
                initDone = true
            }
            // Once ready is true, actions run directly on the caller's thread while it holds the
            // lock.
            if (ready.get()) action() else pendingCallbacks.add(action)
        }
    }

    fun recognizeBankCard(file: File, callBack: (DataResponse) -> Unit) {
        val aesKey = RandomUtil.randomKey(16)
        // The temp file sits in the image's own directory and is deleted on both the missing-token
        // path and after the response.
        val encryptFile = File.createTempFile("encrypt_", ".jpg", file.parentFile)
        CryptoUtil.encryptFile(file, encryptFile.absolutePath, aesKey)
        val params = mapOf("eventType" to "11111")
        val para = buildParams(params, mInitData, aesKey)
        val key = CryptoUtil.encryptKey(aesKey, mInitData.publicKey)

        whenReady {
            if (token.isNullOrBlank()) {
                encryptFile.delete()
                callBack(DataResponse(-1, "初始化失败", null))
                return@whenReady
            }
            val files = mapOf("fileData" to encryptFile)
            val texts = mapOf("para" to para, "token" to (token ?: ""))
            val headers = mapOf("parameterKey" to key)
            HttpClient.INSTANCE.postMultipart(bankCardUrl, files, texts, headers, { json ->
                encryptFile.delete()
                val result = parseResult(this, json.data)
                MyLog.dTag("MsAiService", "识别结果:  code:${json.code}  data:$result")
                // The message is fixed text for every response code, so callers must judge success
                // by code and data.
                callBack(DataResponse(json.code, "识别成功", result))
            }, true)
        }
    }

    fun recognizeIdCard(file: File, isFront: Boolean, callBack: (DataResponse) -> Unit) {
        val aesKey = RandomUtil.randomKey(16)
        val encryptFile = File.createTempFile("encrypt_", ".jpg", file.parentFile)
        CryptoUtil.encryptFile(file, encryptFile.absolutePath, aesKey)
        // isFront true sends "F", otherwise "R".
        val params = mapOf("fileCategory" to if (isFront) "F" else "R", "eventType" to "11111")
        val para = buildParams(params, mInitData, aesKey)
        val key = CryptoUtil.encryptKey(aesKey, mInitData.publicKey)

        whenReady {
            if (token.isNullOrBlank()) {
                encryptFile.delete()
                callBack(DataResponse(-1, "初始化失败", null))
                return@whenReady
            }
            val files = mapOf("fileData" to encryptFile)
            val texts = mapOf("para" to para, "token" to (token ?: ""))
            val headers = mapOf("parameterKey" to key)
            HttpClient.INSTANCE.postMultipart(idCardUrl, files, texts, headers, { json ->
                encryptFile.delete()
                val result = parseResult(this, json.data)
                MyLog.dTag("MsAiService", "识别结果:  code:${json.code}  data:$result")
                // The result is logged before the callback, and result is null when decryption
                // fails.
                callBack(DataResponse(json.code, "识别成功", result))
            }, true)
        }
    }
}
