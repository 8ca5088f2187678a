/*
 * Shows a web page's fullscreen video by laying the supplied view over the activity's decor view
 * and locking portrait orientation. onShowCustomView hands the view to enterCustomView, which
 * wraps it in a touch-swallowing holder and sets the fullscreen window flag. onHideCustomView
 * reverses this through exitCustomView and unlocks orientation. The customView field is the shared
 * state that marks whether a video is showing.
 */
package com.prirelix.trust.activity

import android.content.Context
import android.content.pm.ActivityInfo
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import kotlinx.android.synthetic.main.activity_main.*

/**
 * 处理网页视频全屏显示的WebChromeClient
 */
open class MyWebChromeClient(private val mainActivity: MainActivity) : WebChromeClient() {
    private val fullscreenLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    private var customViewContainer: FrameLayout? = null
    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null

    // Returning true consumes every touch, so none reach the views beneath the overlay.
    class FullscreenHolder(context: Context) : FrameLayout(context) {
        override fun onTouchEvent(event: MotionEvent?): Boolean {
            return true
        }
    }

    override fun onHideCustomView() {
        super.onHideCustomView()
        exitCustomView()
        mainActivity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        if (view != null && callback != null) {
            enterCustomView(view, callback)
        }
        mainActivity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        Log.e("=====", "加载进度：" + newProgress + ", view：" + view?.url + " ")
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        Log.e("=====", "加载地址：" + view + ".url")
    }

    // Returns an empty full-size layout, so no loading indicator is drawn.
    override fun getVideoLoadingProgressView(): View {
        val frameLayout = FrameLayout(mainActivity)
        frameLayout.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return frameLayout
    }

    fun enterCustomView(view: View, callback: CustomViewCallback) {
        // A second request while one is shown is refused by telling its callback to hide at once.
        if (customView != null) {
            callback.onCustomViewHidden()
            return
        }
        mainActivity.window.decorView

        val decorView = mainActivity.window.decorView as FrameLayout
        customViewContainer = FullscreenHolder(mainActivity)
        customViewContainer!!.addView(view, fullscreenLayoutParams)
        decorView.addView(customViewContainer, fullscreenLayoutParams)
        customView = view
        setFullscreenFlag(false)
        customViewCallback = callback
    }

    fun exitCustomView() {
        // There is nothing to undo when no view was entered, so a repeated hide call does nothing.
        if (customView == null) {
            return
        }
        setFullscreenFlag(true)
        val decorView = mainActivity!!.window.decorView as FrameLayout
        decorView.removeView(customViewContainer)
        customViewContainer = null
        customView = null
        // The stored callback is notified only after the overlay is removed and the fields are
        // cleared.
        if (customViewCallback != null) customViewCallback!!.onCustomViewHidden()
        mainActivity.wv.visibility = View.VISIBLE
    }

    fun setFullscreenFlag(enable: Boolean) {
        val flag: Int
        // The argument is inverted: false sets FLAG_FULLSCREEN and true clears it, with the mask
        // limiting the change to that one flag.
        flag = if (enable) 0 else WindowManager.LayoutParams.FLAG_FULLSCREEN
        mainActivity!!.window.setFlags(
            flag,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }
}
