/*
 * Wraps the androidx BiometricPrompt in a chainable object: the setters fill one PromptInfo
 * builder and store three optional listeners, then authenticate builds the prompt info, creates a
 * fresh BiometricPrompt bound to the given activity or fragment and starts it. The inner
 * FingerCallBack forwards the library's callbacks to whichever listeners are stored when each
 * callback fires, so a listener set after authenticate still takes effect. Prompt setters must run
 * before authenticate, since the builder is read only when build() is called there.
 */
package com.prirelix.trust.utlis

import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class BiometricUtils {
    /**
     * Shared by every authenticate call; build() throws unless a title and negative button text
     * have been set, because no device-credential fallback is allowed on this builder.
     */
    private val mBuilder = BiometricPrompt.PromptInfo.Builder()
    /**
     * Holds the prompt last created so the success callback can cancel it; each authenticate call
     * replaces it.
     */
    private var mBiometricPrompt: BiometricPrompt? = null
    private var mAuthenticationSucceededListener: IAuthenticationSucceededListener? = null
    private var mAuthenticationErrorListener: IAuthenticationErrorListener? = null
    /**
     * Called for a rejected attempt, such as an unrecognized fingerprint, while the prompt stays
     * open, unlike the error path.
     */
    private var mAuthenticationFailedListener: IAuthenticationFailedListener? = null

    fun setTitle(title: String): BiometricUtils {
        mBuilder.setTitle(title)
        return this
    }

    fun setSubtitle(subtitle: String): BiometricUtils {
        mBuilder.setSubtitle(subtitle)
        return this
    }

    fun setDescription(description: String): BiometricUtils {
        mBuilder.setDescription(description)
        return this
    }

    fun setNegativeButtonText(negativeButtonText: String): BiometricUtils {
        mBuilder.setNegativeButtonText(negativeButtonText)
        return this
    }

    fun setAuthenticationFailedListener(listener: IAuthenticationFailedListener): BiometricUtils {
        this.mAuthenticationFailedListener = listener
        return this
    }

    fun setAuthenticationSucceededListener(listener: IAuthenticationSucceededListener): BiometricUtils {
        this.mAuthenticationSucceededListener = listener
        return this
    }

    fun setAuthenticationErrorListener(listener: IAuthenticationErrorListener): BiometricUtils {
        this.mAuthenticationErrorListener = listener
        return this
    }


    /**
     * 对设备是否支持生物识别进行判断
     */

    fun isSupportBiometric(context: Context): Boolean {
        // Returns true only when BIOMETRIC_WEAK reports BIOMETRIC_SUCCESS; any other status, such
        // as no hardware or nothing enrolled, and any exception give false.
        var hasFinger = false
        try {
            val biometricManager = BiometricManager.from(context)
            hasFinger =
                biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return hasFinger
    }


    /**
     * 生物识别验证，返回结果在监听器中
     *
     * @param fragmentActivity 上下文参数
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    fun authenticate(
        fragmentActivity: FragmentActivity,
        authenticationSucceededListener: IAuthenticationSucceededListener? = null,
        authenticationErrorListener: IAuthenticationErrorListener? = null
    ) {
        // A null argument keeps the listener stored earlier rather than clearing it, so one set
        // through a setter or a previous call stays active.
        if (null != authenticationSucceededListener) {
            mAuthenticationSucceededListener = authenticationSucceededListener
        }
        if (null != authenticationErrorListener) {
            mAuthenticationErrorListener = authenticationErrorListener
        }
        // A new prompt and callback are created on every call, replacing the reference kept for
        // cancellation.
        mBiometricPrompt = BiometricPrompt(fragmentActivity, FingerCallBack())
        mBiometricPrompt!!.authenticate(mBuilder.build())
    }

    /**
     * 生物识别验证，返回结果在监听器中
     *
     * @param fragment 上下文参数
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    fun authenticate(
        fragment: Fragment,
        authenticationSucceededListener: IAuthenticationSucceededListener? = null,
        authenticationErrorListener: IAuthenticationErrorListener? = null
    ) {
        if (null != authenticationSucceededListener) {
            mAuthenticationSucceededListener = authenticationSucceededListener
        }
        if (null != authenticationErrorListener) {
            mAuthenticationErrorListener = authenticationErrorListener
        }
        // Same flow as the activity overload, with the prompt bound to the fragment instead.
        mBiometricPrompt = BiometricPrompt(fragment, FingerCallBack())
        mBiometricPrompt!!.authenticate(mBuilder.build())
    }

    /**
     * 生物识别验证成功监听
     */
    interface IAuthenticationSucceededListener {
        fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?)
    }

    /**
     * 生物识别验证错误监听
     */
    interface IAuthenticationErrorListener {
        fun onAuthenticationError(errorCode: Int, errString: CharSequence?)
    }

    /**
     * 生物识别验证失败监听
     */
    interface IAuthenticationFailedListener {
        fun onAuthenticationFailed()
    }


    /**
     * 生物识别验证监听
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    inner class FingerCallBack : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)
            // Errors, including the user pressing the negative button or a cancellation, end the
            // prompt and reach only the error listener.
            mAuthenticationErrorListener?.onAuthenticationError(errorCode, errString)
        }

        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            mAuthenticationFailedListener?.onAuthenticationFailed()

        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            // The stored prompt is cancelled before the success listener is called with the
            // result.
            mBiometricPrompt?.cancelAuthentication()
            mAuthenticationSucceededListener?.onAuthenticationSucceeded(result)
        }

    }
}
