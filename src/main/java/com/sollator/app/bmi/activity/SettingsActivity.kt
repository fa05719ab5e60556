/*
 * Hosts the app's preference screen in a toolbar-backed activity and fills the default_user list
 * from the stored people. The activity swaps in SettingsFragment, which inflates the preferences
 * and then observes the IndexViewModel's people list. Each emission goes to PeopleListObserver,
 * which rewrites the list's entries and values, then either selects the saved default or resets
 * the stored key to "-1". SummaryChangeListener keeps the shown summary in step with later
 * choices.
 */
package com.sollator.app.bmi.activity

import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.sollator.app.bmi.R
import com.sollator.app.bmi.model.PeopleModel
import com.sollator.app.bmi.tools.base.BaseActivity
import com.sollator.app.bmi.viewmodel.IndexViewModel

class SettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        // The replace and commit run on every onCreate, including after recreation, so a new
        // fragment replaces whatever was restored.
        val manager: FragmentManager = supportFragmentManager
        val transaction: FragmentTransaction = manager.beginTransaction()
        // The fragment takes this activity's IndexViewModel itself, so it needs no constructor argument.
        transaction.replace(R.id.settings, SettingsFragment())
        transaction.commit()

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    class SettingsFragment : PreferenceFragmentCompat(),
        SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Resolved lazily because requireActivity works only once the fragment is attached; the
         * host must be a BaseActivity, or the cast throws.
         */
        private val mViewModel: IndexViewModel by lazy { (requireActivity() as BaseActivity).getIndexViewModel() }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)

            // Read once here. "-1" means no default is chosen, and it is also what the observer
            // writes back when the saved id is not among the people.
            val defaultUser = preferenceManager.sharedPreferences.getString("default_user", "-1")

            val defaultUserPref = findPreference<ListPreference>("default_user")

            defaultUserPref?.run {
                val entryList = ArrayList<String>()
                val entryValueList = ArrayList<String>()
                // Starts with empty arrays and a not-set summary so the list preference is valid
                // before any people data arrives.
                entries = entryList.toTypedArray()
                entryValues = entryValueList.toTypedArray()
                summary = getString(R.string.not_set)

                // The observer receives the same mutable lists, this preference, the fragment and
                // the saved id as captured at this point.
                mViewModel.getPeople().observe(
                    this@SettingsFragment,
                    PeopleListObserver(entryList, entryValueList, this, this@SettingsFragment, defaultUser)
                )
                onPreferenceChangeListener = SummaryChangeListener(this)
            }
        }

        class SummaryChangeListener(private val listPreference: ListPreference) :
            Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                // Maps the chosen value back to its display name: for example, value "3" stored at
                // position 1 shows entries[1] as the summary.
                val index = listPreference.findIndexOfValue(newValue.toString())
                preference.summary = listPreference.entries[index]

                // Returning true lets the new value be saved.
                return true
            }
        }

        class PeopleListObserver(
            private val names: ArrayList<String>,
            private val values: ArrayList<String>,
            private val preference: ListPreference,
            private val fragment: SettingsFragment,
            private val defaultUser: String?
        ) : Observer<List<PeopleModel>> {

            override fun onChanged(people: List<PeopleModel>?) {
                updateUserEntries(people)
            }

            /**
             * A null list is ignored. Otherwise names and values are rebuilt in matching order, so
             * index i in each refers to the same person.
             */
            private fun updateUserEntries(people: List<PeopleModel>?) {
                people?.let {
                    names.clear()
                    values.clear()
                    it.forEach {
                        names.add(it.name)
                        // Values are person ids as strings, the same form that is stored under
                        // default_user.
                        values.add(it.id.toString())
                    }

                    preference.entries = names.toTypedArray()
                    preference.entryValues = values.toTypedArray()

                    if (null != preference.entries) {
                        // defaultUser is the value read when the preferences were created; it is
                        // not re-read on each emission.
                        val index = preference.findIndexOfValue(defaultUser)
                        if (index != -1) {
                            preference.setValueIndex(index)
                            preference.summary = preference.entries[index]
                        } else {
                            // The saved id is not in the list, for example because that person was
                            // removed, so the stored key is reset to "-1"; apply writes it
                            // asynchronously.
                            val preferences = fragment.preferenceManager.sharedPreferences
                            val editor = preferences.edit()
                            editor.putString("default_user", "-1")
                            editor.apply()
                        }
                    }
                }
            }
        }

        override fun onResume() {
            super.onResume()
            // Registered in onResume and removed in onPause, so the listener is active only while
            // the screen is visible.
            preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onPause() {
            super.onPause()
            preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        }

        override fun onSharedPreferenceChanged(pref: SharedPreferences?, key: String?) {

        }
    }
}
