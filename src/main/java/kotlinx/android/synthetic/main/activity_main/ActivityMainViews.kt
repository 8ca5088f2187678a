package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.webkit.WebView
import com.prirelix.trust.R

/** The views of layout activity_main that its activities use by id. */
val Activity.wv: WebView get() = findViewById(R.id.wv)
