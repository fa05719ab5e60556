/*
 * Tears down a WebView in two stages: clearBeforeDestroy empties forms, history and content, and
 * releaseWebView then adds destroy().
 */
package com.sollator.app.bmi.util.web

import android.webkit.WebView

/**
 * The cleanup before destroy(), shared with ChartWebView.destroy(): all of it comes first, because
 * WebView methods must not be called on a destroyed instance.
 */
fun WebView.clearBeforeDestroy() {
    clearFormData()
    clearMatches()
    clearSslPreferences()
    clearDisappearingChildren()
    clearHistory()
    clearAnimation()
    loadUrl("about:blank")
    removeAllViews()
}

fun WebView.releaseWebView() {
    clearBeforeDestroy()
    destroy()
}
