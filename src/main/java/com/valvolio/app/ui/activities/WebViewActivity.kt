/*
 * Loads the URL passed in the "url" intent extra into a full-screen WebView, with a close icon
 * that leaves the screen. onCreate looks up the views in initUserInterface and then configures and
 * loads the page in populateUserInterface. That order is required because populateUserInterface
 * uses the webView that initUserInterface assigns.
 */
package com.valvolio.app.ui.activities

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import com.valvolio.app.R

class WebViewActivity : BaseActivity() {
    lateinit var webView: WebView
    lateinit var icClose: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_and_condition)

        // getStringExtra returns null when the extra is absent, and that null fails the non-null
        // url parameter of populateUserInterface.
        val url = intent.getStringExtra("url")

        initUserInterface()
        populateUserInterface(url)
    }

    override fun getRootView(): View {
        return findViewById<DrawerLayout>(R.id.toc_root)
    }

    fun initUserInterface() {
        icClose = findViewById(R.id.iv_close)
        webView = findViewById(R.id.wv_termsandpolicy)
        icClose.setOnClickListener {
            // Uses the inherited back handling, so tapping the close icon leaves the screen the
            // same way Back does.
            super.onBackPressed()
        }
    }

    fun populateUserInterface(url: String) {
        webView.setBackgroundColor(Color.WHITE)
        // Software rendering turns off hardware acceleration for this view only.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // With a WebViewClient set, links the user follows load inside this WebView and do not
        // open another app.
        webView.setWebViewClient(MyWebViewClient())
        webView.loadUrl(url)
    }

    /**
     * Both page callbacks are empty, so loading gets only the default WebViewClient behaviour.
     */
    private inner class MyWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, facIcon: Bitmap?) {
        }

        override fun onPageFinished(view: WebView, url: String) {
        }
    }
}
