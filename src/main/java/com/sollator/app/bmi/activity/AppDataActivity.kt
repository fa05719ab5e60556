/*
 * Hosts the app-data settings screen: onCreate sets the layout, makes the toolbar finish the
 * activity and puts a SettingsFragment into the settings container. The fragment inflates its
 * preferences from an XML resource and is registered as a shared-preferences change listener only
 * between onResume and onPause. The activity keeps the same view cache and v helpers as the other
 * screens.
 */
package com.sollator.app.bmi.activity

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import app.view.ids.ViewIds
import com.sollator.app.bmi.R
import com.sollator.app.bmi.tools.base.BaseActivity

class AppDataActivity : BaseActivity() {
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_data)

        v<Toolbar>(ViewIds.toolbar) {
            setSupportActionBar(this)
            setNavigationOnClickListener {
                finish()
            }
        }

        supportFragmentManager.beginTransaction().apply {
            // replace removes any fragment already in the container, so on recreation the
            // container still holds a single settings fragment.
            replace(R.id.settings, SettingsFragment())
            commit()
        }
        // Enables the up arrow on the action bar that was set from the toolbar above; the safe
        // call skips this when there is no action bar.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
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


    class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {
        private var cache: HashMap<*, *>? = null

        override fun onPause() {
            super.onPause()
            // Pairs with the registration in onResume, so the listener is never attached while the
            // fragment is paused; the !! throws if the manager has no SharedPreferences.
            preferenceManager.sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(this)
        }

        override fun onResume() {
            super.onResume()
            preferenceManager.sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.app_preferences, rootKey)
            // Falls back to the string -1 when default_user has never been stored.
            val defaultUid = preferenceManager.sharedPreferences!!.getString("default_user", "-1")

            // findPreference gives null when the XML has no such key, and the block is then
            // skipped. Otherwise the switch gets the no-Google summary and is disabled, so the
            // user cannot toggle it.
            findPreference<SwitchPreference>("google_fit_sync")?.apply {
                setSummary(getString(R.string.sync_no_google))
                isEnabled = false
                // newValue == true compares against a boxed Boolean, so any non-Boolean value
                // counts as off; returning true lets the preference save the new state.
                setOnPreferenceChangeListener { _, newValue ->
                    if (newValue == true) {
                        onSyncEnabled()
                    } else {
                        onSyncDisabled()
                    }
                    true
                }
            }

        }

        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        }

        private fun onSyncEnabled() {

        }

        private fun onSyncDisabled() {
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // Clears the fragment's map when its view is destroyed; the safe call skips this while
            // the map is still null.
            clearCache()
        }

        private fun clearCache() {
            cache?.clear()
        }

    }
}
