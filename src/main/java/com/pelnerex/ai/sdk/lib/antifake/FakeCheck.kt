/*
 * Runs a one-shot check off the main thread and hands its FakeResult to activities that implement
 * CallBack. check marks itself done, registers activity lifecycle callbacks, runs AntiFake.check
 * on ThreadPool, then posts the result back to the main thread. Activities already waiting get it
 * at once; otherwise it is stored for the next CallBack activity created. After any delivery
 * onDestroy resets every field, so a later check call runs the whole cycle again.
 */
package com.pelnerex.ai.sdk.lib.antifake

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import v1.m_2

internal object FakeCheck {

    /**
     * The callback list and stored result are touched only on the main thread, by the lifecycle
     * callbacks and the posted runnable.
     */
    private val mMainHandler = Handler(Looper.getMainLooper())
    private val mCalLBack = ArrayList<CallBack>()
    private var mFakeResult: FakeResult? = null
    private var hasCheck = false
    private var mApplication: Application? = null

    fun check(context: Context) {
        if (hasCheck) {
            return
        }
        hasCheck = true
        mApplication = context.applicationContext as Application
        // Unregistering first keeps the same callback object from being registered twice.
        mApplication?.unregisterActivityLifecycleCallbacks(lifecycleCallBack)
        mApplication?.registerActivityLifecycleCallbacks(lifecycleCallBack)
        ThreadPool.execute(Runnable {
            val fakeResult = AntiFake.check(context, m_2.g())
            mMainHandler.post(Runnable {
                if (mCalLBack.isEmpty()) {
                    mFakeResult = fakeResult
                } else {
                    for (calLBack in mCalLBack) {
                        calLBack.onFaked(fakeResult)
                    }
                    onDestroy()
                }
            })
        })
    }

    private val lifecycleCallBack = object : DefaultActivityLifecycleCallbacks() {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            super.onActivityCreated(activity, savedInstanceState)
            if (activity is CallBack) {
                if (mFakeResult == null) {
                    mCalLBack.add(activity)
                } else {
                    activity.onFaked(mFakeResult!!)
                    onDestroy()
                }
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            super.onActivityDestroyed(activity)
            if (activity is CallBack) {
                mCalLBack.remove(activity)
            }
        }
    }

    fun onDestroy() {
        hasCheck = false
        mCalLBack.clear()

        mApplication?.unregisterActivityLifecycleCallbacks(lifecycleCallBack)
        mFakeResult = null
        mApplication = null
    }

    interface CallBack {
        fun onFaked(fakeResult: FakeResult)
    }
}
