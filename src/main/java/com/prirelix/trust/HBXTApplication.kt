package com.prirelix.trust

import android.app.Application
import com.pelnerex.ai.commonlib.toast.ToastUtils
import network.Downloader

/**
 * Sets up the toasts that MainActivity shows and the upload server's address.
 */
class HBXTApplication : Application() {
   override fun onCreate() {
      super.onCreate()
      ToastUtils.init(this)
      Downloader.baseUrl = getString(R.string.upload_base_url)
   }
}
