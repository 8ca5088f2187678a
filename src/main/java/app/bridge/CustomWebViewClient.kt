package app.bridge

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.prirelix.trust.activity.MainActivity

/** Keeps the portal's own https pages in the WebView and hands other sites and schemes (tel:, mailto: …) to the system. */
class CustomWebViewClient(private val activity: MainActivity) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri: Uri = request.url
        val current: Uri? = view.url?.let { Uri.parse(it) }
        if (uri.scheme == "https" && current != null && uri.host == current.host) return false
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            Log.e("CustomWebViewClient", "no app for $uri")
        }
        return true
    }
}
