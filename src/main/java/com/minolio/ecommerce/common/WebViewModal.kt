package com.minolio.ecommerce.common

import android.app.Activity
import android.app.Dialog
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.minolio.ecommerce.R

/**
 * Shows the page full screen in a dialog under a bar with its title and a close button. With
 * addJShook the page may run JavaScript.
 */
fun showWebViewModal(activity: Activity, url: String, title: String, addJShook: Boolean) {
    val dialog = Dialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar)
    dialog.setContentView(R.layout.web_view_modal)
    dialog.findViewById<TextView>(R.id.web_view_title).text = title
    dialog.findViewById<TextView>(R.id.web_view_close).setOnClickListener { dialog.dismiss() }
    dialog.findViewById<WebView>(R.id.web_view).apply {
        settings.javaScriptEnabled = addJShook
        webViewClient = WebViewClient()
        loadUrl(url)
    }
    dialog.show()
}
