/*
 * Shows the page named by the "url" argument inside a dialog, with a progress bar until loading
 * finishes. When a page finishes, the nested WebViewClient calls back into the fragment, which
 * hides the progress bar, shows the web view and sets the dialog cancelable. Link taps are
 * intercepted. Links on the action domain are handled by the app, either opening a redirect link
 * in a fixed package or dismissing the dialog, and are not loaded. All other links load in the web
 * view.
 */
package com.valvolio.app.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.valvolio.app.R

class AnnouncementDialog : DialogFragment() {

    lateinit var webView: WebView
    lateinit var progressView: ProgressBar

    companion object {
        /**
         * Compared against Uri.authority, which includes any port, so a link that adds a port does
         * not match.
         */
        const val UNLOCKED_ACTION_DOMAIN = "app-actions.example"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val layoutInflaterAndroid = activity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflaterAndroid.inflate(R.layout.dialog_announcement, null)

        // The fragment must be created with a "url" argument, or the !! throws.
        val url = arguments!!.getString("url")

        webView = view.findViewById(R.id.wv_announcement)
        progressView = view.findViewById(R.id.pb_view)

        // Runs on every finished page, including later navigations inside the web view.
        webView.webViewClient = AnnouncementWebViewClient {
            webView.visibility = View.VISIBLE
            progressView.visibility = View.GONE
            isCancelable = true
        }

        webView.loadUrl(url)

        return AlertDialog.Builder(activity!!).setView(view)
                .create().apply { setCanceledOnTouchOutside(true) }

    }

    /**
     * Declared inner so it can call the fragment's startActivity and dismiss.
     */
    inner class AnnouncementWebViewClient(private val onPageLoad: () -> Unit) : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            onPageLoad()
        }

        // Links on the action domain are handled by the app instead of being loaded
        private fun overridePageLoad(uri: Uri): Boolean {
            val appLink = uri.getQueryParameter("redirect_link")

            val appDismiss = uri.getQueryParameter("dismiss")

            // For example, a link to this domain with redirect_link=X and dismiss=true opens X in
            // the pinned package, closes the dialog and returns true.
            if (uri.authority == UNLOCKED_ACTION_DOMAIN) {

                if (appLink != null) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(appLink)
                    intent.setPackage("com.android.vending")
                    startActivity(intent)
                }

                // Only the exact string "true" dismisses; any other value or absence leaves the
                // dialog open.
                if (appDismiss == "true") {
                    dismiss()
                }

                // Returning true cancels the load even when neither parameter is present.
                return true

            }
            return false
        }

        /**
         * The string overload serves older platform versions and the request overload newer ones;
         * both route through overridePageLoad.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url == null) return false
            val uri = Uri.parse(url)
            return overridePageLoad(uri)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val uri = request?.url
            return if(uri == null) false else overridePageLoad(uri)
        }

    }

}
