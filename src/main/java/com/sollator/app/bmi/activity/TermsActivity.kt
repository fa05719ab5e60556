/*
 * Shows the terms from a bundled asset page in a WebView, with a toolbar button that closes the
 * screen.
 */
package com.sollator.app.bmi.activity

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.sollator.app.bmi.R
import com.sollator.app.bmi.tools.base.BaseActivity
import com.sollator.app.bmi.util.web.releaseWebView

class TermsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)
        setSupportActionBar(findViewById(R.id.toolbar))

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        // term_link is used as a path under the app's assets folder, so it must name a file
        // packaged there.
        val assetPath = getString(R.string.term_link)
        val termsView: WebView = findViewById(R.id.terms_view)
        termsView.loadUrl("file:///android_asset/$assetPath")
    }

    override fun onDestroy() {
        // Released before super.onDestroy, while the view can still be found in the layout.
        findViewById<WebView>(R.id.terms_view).releaseWebView()
        super.onDestroy()
    }
}
