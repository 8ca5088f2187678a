/*
 * Starts a liveness check and returns its result through a broadcast. start registers a one-shot
 * receiver on a fixed action, then opens LivingBodyActivity with the request model and order
 * number. Whichever screen posts the result under "extra_key_result" triggers the callback.
 */
package com.pelnerex.ai.finance.livingbody

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.pelnerex.ai.commonlib.utils.log.MsLog
import com.pelnerex.ai.finance.livingbody.model.FaceLivingRequestModel
import com.pelnerex.ai.finance.livingbody.model.LivingBodyResponse
import com.pelnerex.ai.finance.livingbody.util.LivingBodyEventManager

/**
 * 活体检测类
 */
class LivingBodyDetection private constructor() {

    companion object {
        @JvmStatic
        fun builder(): LivingBodyDetection {
            return LivingBodyDetection()
        }
    }

    @JvmOverloads
    fun start(context: Context,
              orderNum: String?,
              model: FaceLivingRequestModel? = FaceLivingRequestModel.Builder().build(),
              callBack: CallBack?) {

        LivingBodyEventManager.addListener(context, "com.pelnerex.ai.finance.livingbody.Detection", object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The receiver unregisters first, so only the first result reaches the callback
                // even if more are posted.
                LivingBodyEventManager.removeListener(context, this)
                if (callBack != null) {
                    callBack.onResponse(intent.getSerializableExtra("extra_key_result") as LivingBodyResponse)
                }
            }
        })
        MsLog.d("LivingBodyDetection", "start-> orderNum:$orderNum  model:$model")
        // A null model passed explicitly falls back to a default-built request.
        val requestModel = model ?: let { FaceLivingRequestModel.Builder().build() }
        LivingBodyActivity.open(context, requestModel, orderNum)
    }

    interface CallBack {
        /**
         * 检测结果回调
         * @param bean 检测结果
         */
        fun onResponse(bean: LivingBodyResponse)
    }
}
