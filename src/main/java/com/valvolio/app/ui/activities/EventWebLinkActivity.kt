/*
 * Shows an event's web link in a WebView with a close button. onCreate reads the URL and an
 * optional event id from the intent, adds the signed-in user's id and token plus the event id as
 * query parameters when an id is given, and then loads the page. A busy animation stays up until
 * the page finishes.
 */
package com.valvolio.app.ui.activities

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import com.valvolio.app.R

import java.net.URLEncoder

@SuppressLint("SetJavaScriptEnabled")
class EventWebLinkActivity : BaseActivity() {
    lateinit var icClose: ImageView
    lateinit var wvEventWeblink: WebView

    override fun getRootView(): View = findViewById<DrawerLayout>(R.id.event_weblink_root)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_event_weblink)

        val intentData = intent

        var url = intentData.getStringExtra("Weblink_URL")

        // When no event id was passed, the extra defaults to -1 and the URL is loaded as given.
        val eventId = intentData.getIntExtra("Event_id", -1)
        initUserInterface()
        if (eventId != -1) {

            // If there is no user profile, the URL also stays exactly as it was passed in.
            userService.userProfile?.let {

                val token = it.sToken
                val userId = it.nUserID

                // The query begins with '?', and each value is URL-encoded as UTF-8 before it is
                // appended.
                val myURL: StringBuffer = StringBuffer(url)
                myURL
                        .append("?ser_id=" + URLEncoder.encode("$userId", "UTF-8"))
                        .append("&token=" + URLEncoder.encode(token, "UTF-8"))
                        .append("&event_id=" + URLEncoder.encode("$eventId", "UTF-8"))

                url = myURL.toString()

            }
        }
        populateUserInterface(url)
    }

    /**
     * Must run before populateUserInterface, which uses the WebView assigned here. This method
     * also enables JavaScript and makes the close icon act as Back.
     */
    fun initUserInterface() {

        icClose = findViewById(R.id.iv_close)
        wvEventWeblink = findViewById(R.id.wv_event_weblink)
        val webSettings = wvEventWeblink.settings
        webSettings.javaScriptEnabled = true
        icClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })
    }

    fun populateUserInterface(url: String) {
        // MyWebViewClient.onPageFinished hides this animation once loading ends.
        dialogService.showBusyAnimation()
        wvEventWeblink!!.setBackgroundColor(Color.WHITE)
        wvEventWeblink!!.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        wvEventWeblink!!.webViewClient = MyWebViewClient()

        // Any URL containing '.pdf' is opened through the Google Drive viewer in embedded mode
        // rather than loaded directly.
        if (url.contains(".pdf")) {
            wvEventWeblink!!.loadUrl("http://drive.google.com/viewerng/viewer?embedded=true&url=$url")
        } else {
            wvEventWeblink!!.loadUrl(url)
        }
    }

    private inner class MyWebViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            dialogService.hideBusyAnimation()
        }
    }
}
