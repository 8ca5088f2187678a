package com.prirelix.trust

import android.app.Application

/**
 * Adds nothing to the default Application startup.
 */
class HBXTApplication : Application() {
   override fun onCreate() {
      super.onCreate()
   }
}
