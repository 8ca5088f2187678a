package liveauth

import android.content.Context
import com.pelnerex.ai.finance.livingbody.LivingBodyDetection
import com.pelnerex.ai.finance.livingbody.model.FaceLivingRequestModel
import com.pelnerex.ai.finance.livingbody.model.LivingBodyResponse
import com.prirelix.trust.Bean.LiveAuthBean

/**
 * The app's way into the liveness SDK: the page's LiveAuthBean becomes a FaceLivingRequestModel
 * for LivingBodyDetection, and its result goes to the caller's callback. release() drops the
 * callback, so a result arriving after its caller has gone reaches no one.
 */
class LiveAuthManager private constructor() {

    private var callBack: ((LivingBodyResponse) -> Unit)? = null

    fun start(context: Context, bean: LiveAuthBean, callBack: (LivingBodyResponse) -> Unit) {
        this.callBack = callBack
        val model = FaceLivingRequestModel.Builder()
            .baseFaceImage(bean.baseFaceImage)
            .baseFaceImageType(bean.baseFaceImageType.toIntOrNull() ?: 1)
            .idcardNumber(bean.idcardNumber)
            .name(bean.name)
            .onlyFace(bean.onlyFace)
            .serverCapabilityType(bean.serverCapabilityType)
            .build()
        LivingBodyDetection.builder().start(context, null, model, object : LivingBodyDetection.CallBack {
            override fun onResponse(bean: LivingBodyResponse) {
                if (this@LiveAuthManager.callBack === callBack) {
                    this@LiveAuthManager.callBack = null
                    callBack(bean)
                }
            }
        })
    }

    fun release() {
        callBack = null
    }

    companion object {
        private val instance = LiveAuthManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
