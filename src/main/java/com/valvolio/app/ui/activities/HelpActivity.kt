/*
 * Shows a web page whose address arrives as the "url" intent extra, in a WebView with a close
 * button. onCreate reads the extra, initUserInterface binds both views and the close handler, and
 * populateUserInterface then configures and loads the WebView, so binding must come first.
 */
package com.valvolio.app.ui.activities

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import com.valvolio.app.R

class HelpActivity : AppCompatActivity() {

    lateinit var icClose: ImageView

    lateinit var wvTermsAndCondition: WebView

    lateinit var url: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        // Callers must supply this extra, since a missing value fails Kotlin's non-null check on
        // this property and onCreate throws.
        url = intent.getStringExtra("url")

        initUserInterface()
        populateUserInterface(url)
    }

    fun initUserInterface() {
        icClose = findViewById(R.id.iv_close)
        wvTermsAndCondition = findViewById(R.id.wv_termsandpolicy)
        icClose.setOnClickListener {
            // Closing behaves like the back key and leaves this screen.
            super.onBackPressed()
        }
    }

    fun populateUserInterface(url: String) {
        val webSettings = wvTermsAndCondition.settings
        webSettings.javaScriptEnabled = true
        wvTermsAndCondition.setBackgroundColor(Color.WHITE)
        wvTermsAndCondition.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // With a client set, links the page opens load inside this WebView rather than in an
        // external browser.
        wvTermsAndCondition.webViewClient = MyWebViewClient()
        wvTermsAndCondition.loadUrl(url)
    }

    private inner class MyWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {}
        override fun onPageStarted(view: WebView, url: String, facIcon: Bitmap?) {}
    }

}
