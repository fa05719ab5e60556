/*
 * Shows the fixed help layout with a toolbar whose navigation click finishes the activity. Views
 * are reached through findCachedViewById, which keeps a lazily created id-to-view map and calls
 * findViewById only for ids with no non-null entry; the inline v helper casts the result and runs
 * a setup block on it.
 */
package com.sollator.app.bmi.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import app.view.ids.ViewIds
import com.sollator.app.bmi.R
import com.sollator.app.bmi.tools.base.BaseActivity

class HelpActivity : BaseActivity() {
    /**
     * Null until the first lookup creates it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        v<Toolbar>(ViewIds.toolbar) {
            setSupportActionBar(this)
            setNavigationOnClickListener {
                finish()
            }
        }
    }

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

    private inline fun <T : View> v(id: Int, block: T.() -> Unit) {
        v<T>(id).block()
    }
}
