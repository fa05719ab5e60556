/*
 * Shows the about screen: the toolbar's navigation click finishes the activity, a version text is
 * filled from a string resource, and taps on the icon, the name and the terms text show a toast or
 * open a browser. Every view is reached through findCachedViewById, which keeps found views in a
 * lazily created map, and the v helpers cast that view and can run a setup block on it.
 */
package com.sollator.app.bmi.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import app.view.ids.ViewIds
import com.sollator.app.bmi.R
import com.sollator.app.bmi.tools.base.BaseActivity

class AboutActivity : BaseActivity() {
    /**
     * Created on first lookup. A null entry counts as a miss, so an id that was not found is
     * looked up again on the next call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        v<Toolbar>(ViewIds.toolbar) {
            setSupportActionBar(this)
            setNavigationOnClickListener {
                finish()
            }
        }

        // The literal is the format argument for the app_version string resource, so the text
        // shown is that template filled with it.
        val version = getString(R.string.app_version, "0.9.0")
        v<TextView>(ViewIds.app_version) {
            text = version
        }


        v<ImageView>(ViewIds.icon) {
            setOnClickListener {
                // Reads the application's manifest meta-data on every tap; the GET_META_DATA flag
                // is what makes metaData get filled in.
                val metaData = packageManager.getApplicationInfo(
                    packageName,
                    PackageManager.GET_META_DATA
                ).metaData
                // A toast appears only when the key holds a string; an absent key gives null and
                // nothing is shown.
                metaData.getString("UMENG_CHANNEL")?.let {
                    Toast.makeText(this@AboutActivity, it, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }

        v<TextView>(ViewIds.name) {
            setOnClickListener {
                Toast.makeText(this@AboutActivity, "Version Code : 90", Toast.LENGTH_SHORT)
                    .show()
            }
        }
        v<TextView>(ViewIds.terms) {
            setOnClickListener {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                // The link is the fixed prefix plus the term_link resource, and ACTION_VIEW hands
                // it to whatever app handles that URI.
                val uri = Uri.parse("https://terms.example/" + getString(R.string.term_link))
                intent.data = uri
                startActivity(intent) // 启动浏览器
            }
        }
    }

    /**
     * Calls findViewById only when the map has no non-null entry; for example, the first
     * v(ViewIds.toolbar) stores the toolbar and later calls reuse it.
     */
    fun findCachedViewById(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        if (view == null) {
            view = findViewById(id)
            cache[id] = view
        }
        return view
    }

    // Looks the view up through the cache and casts it to the expected type
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> v(id: Int): T = findCachedViewById(id) as T

    /**
     * Fetches the view as T and runs block with it as the receiver, which is how onCreate
     * configures each view in place.
     */
    private inline fun <T : View> v(id: Int, block: T.() -> Unit) {
        v<T>(id).block()
    }
}
