package com.sollator.app.bmi.util.web

import android.webkit.WebView

/**
 * The same cleanup as ChartWebView.destroy(): all of it comes before destroy(), because WebView
 * methods must not be called on a destroyed instance.
 */
fun WebView.releaseWebView() {
    clearFormData()
    clearMatches()
    clearSslPreferences()
    clearDisappearingChildren()
    clearHistory()
    clearAnimation()
    loadUrl("about:blank")
    removeAllViews()
    destroy()
}
