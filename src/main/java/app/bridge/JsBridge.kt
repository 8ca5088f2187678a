package app.bridge

import android.os.Handler
import android.webkit.WebView
import com.prirelix.trust.activity.MainActivity

/** The object that the portal page reaches as window.android: one @JavascriptInterface method per job. */
class JsBridge(private val activity: MainActivity, private val handler: Handler, private val webView: WebView)
