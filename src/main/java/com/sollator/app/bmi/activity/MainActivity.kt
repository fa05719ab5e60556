/*
 * Shows the saved people as the app's home screen, with a navigation drawer, pull-to-refresh and
 * an add button. onCreate wires the views once, and onResume calls loadPeople each time the screen
 * comes back, so people added in other screens appear. loadPeople observes the IndexViewModel's
 * people data and copies each emitted list into the people field, which the lazily built
 * UserAdapter holds by reference. Drawer and action-bar items mostly start other activities. On
 * first launch a terms dialog that cannot be dismissed must be accepted, or the activity finishes.
 */
package com.sollator.app.bmi.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.sollator.app.bmi.R
import com.sollator.app.bmi.activity.people.SelectGenderActivity
import com.sollator.app.bmi.activity.social.SocialActivity
import com.sollator.app.bmi.adapter.UserAdapter
import com.sollator.app.bmi.app.MyApplication
import com.sollator.app.bmi.model.PeopleModel
import com.sollator.app.bmi.tools.base.BaseActivity
import com.sollator.app.bmi.tools.utils.SharedPreferencesUtil
import com.umeng.analytics.MobclickAgent

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Backing list owned by this activity and shared with userAdapter by reference; it is cleared
     * and refilled in place rather than replaced, so the adapter always sees the same instance.
     */
    private val people: ArrayList<PeopleModel> = ArrayList()
    /**
     * Built on first access, which happens in initViews when the RecyclerView is given its
     * adapter.
     */
    private val userAdapter by lazy {
        UserAdapter(this, people)
    }

    private fun loadPeople() {
        // On each emission the observer refreshes the adapter's units, replaces the list contents,
        // notifies the adapter, stops the refresh spinner and switches the empty view.
        getIndexViewModel().getPeople().observe(this, Observer<List<PeopleModel>> { list ->
            userAdapter.updateUnits()
            // Clear then addAll keeps the adapter's reference valid; notifyDataSetChanged must
            // follow, or the RecyclerView keeps drawing the old rows.
            people.clear()
            people.addAll(list)
            userAdapter.notifyDataSetChanged()
            // Ends the spinner started by a pull-to-refresh; setting false when no refresh was
            // running has no visible effect.
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
            // An empty list shows the no-data layout: zero people gives VISIBLE, one or more gives
            // GONE.
            if (list.isEmpty()) findViewById<LinearLayout>(R.id.no_data).visibility = View.VISIBLE
            else findViewById<LinearLayout>(R.id.no_data).visibility = View.GONE
        })
    }

    private fun initViews() {
        // The toggle links the drawer to the toolbar so the toolbar icon opens it; syncState sets
        // the icon to match the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
            this, findViewById<DrawerLayout>(R.id.drawer_layout), findViewById<Toolbar>(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()

        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)

        // Pull-to-refresh just re-runs loadPeople, and the observer clears the spinner once data
        // arrives.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener { loadPeople() }

        findViewById<RecyclerView>(R.id.list_view).apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = userAdapter
        }

        // Opens the same screen as the drawer's add-person item.
        val addPersonBtn = findViewById<RelativeLayout>(R.id.add_person_btn)
        addPersonBtn.setOnClickListener {
            val intent = Intent(this@MainActivity, SelectGenderActivity::class.java)
            startActivity(intent)
        }
    }

    private fun initPlaceholder() {
    }

    private fun showTermsIfFirstLaunch() {
        // Defaults to true when the key has never been written, so a fresh install sees the
        // dialog; only the agree button stores false.
        val isFirstLaunch = SharedPreferencesUtil["is_first_app", true] as Boolean
        if (isFirstLaunch) {
            val builder = AlertDialog.Builder(this@MainActivity)
            val view = View.inflate(this@MainActivity, R.layout.dialog_index_terms, null).apply {
                val link: TextView = findViewById(R.id.link)
                link.setOnClickListener {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    // The path part of this address comes from the same term_link string that
                    // TermsActivity uses as an asset path.
                    intent.data = Uri.parse("https://app.example/" + getString(R.string.term_link))
                    startActivity(intent)
                }
            }
            builder.setView(view)
            builder.setTitle(getString(R.string.terms_title))
            // Not cancellable, so neither back nor a tap outside closes it; the user must press
            // one of the two buttons.
            builder.setCancelable(false)
            // Agree logs an analytics event, records acceptance so later launches skip the dialog,
            // and closes it.
            builder.setPositiveButton(R.string.agree) { dialogInterface, _ ->
                val map = hashMapOf<String, Any>("action" to "agree")
                MobclickAgent.onEventObject(this@MainActivity, "index_terms", map)
                SharedPreferencesUtil["is_first_app"] = false
                dialogInterface.cancel()
            }
            // Disagree logs the event and finishes the activity without storing anything, so the
            // dialog comes back on the next launch.
            builder.setNegativeButton(R.string.disagree) { _, _ ->
                val map = hashMapOf<String, Any>("action" to "disagree")
                MobclickAgent.onEventObject(this@MainActivity, "index_terms", map)
                finish()
            }
            builder.show()
        }
    }

    /** OnNavigationItemSelectedListener **/

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val id = item.itemId

        // Each branch starts another screen or an external intent; an id not listed here falls
        // through and only closes the drawer.
        when (id) {
            R.id.nav_add_person -> {
                val intent = Intent(this, SelectGenderActivity::class.java)
                startActivity(intent)
            }
            R.id.nav_calculate -> {
                val intent = Intent(this, CalculatorActivity::class.java)
                startActivity(intent)
            }
            R.id.nav_rate -> {
                // Tries a store app through the market scheme first; if no app handles it,
                // startActivity throws and the web page for the same package is opened instead.
                val uri = Uri.parse("market://details?id=" + packageName)
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                try {
                    startActivity(goToMarket)
                } catch (e: Exception) {
                    startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)))
                }
            }
            R.id.nav_setting -> {
                val intent = Intent(this@MainActivity, SettingsActivity::class.java)
                startActivity(intent)
            }
            R.id.nav_help -> startActivity(Intent(this@MainActivity, HelpActivity::class.java))
            R.id.nav_about -> startActivity(Intent(this@MainActivity, AboutActivity::class.java))
            R.id.nav_share -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app))
                sendIntent.type = "text/plain"
                startActivity(sendIntent)
            }
            R.id.nav_feedback -> {
                // SENDTO with a mailto URI limits the chooser to email apps; the subject comes
                // from a string resource.
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                emailIntent.data = Uri.parse("mailto:feedback@app.example")
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@app.example"))
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject))
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)))
            }
        }

        // Runs after every item, including unmatched ones, and returning true marks the item as
        // handled.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    /** Activity Lifecycle **/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))

        // Registers with the application's activity list; onDestroy removes it, so the two calls
        // must stay paired.
        MyApplication.instance.addActivity(this)

        requestInternetPermission()

        getUserInfoViewModel().syncFromGoogleFit(this)

        initViews()
        initPlaceholder()

        showTermsIfFirstLaunch()

        // Any exception from reportDeviceInfo is swallowed, so the activity still finishes starting.
        try {
            commonViewModel.reportDeviceInfo()
        } catch (ex: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        MyApplication.instance.removeActivity(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onBackPressed() {
        // Back closes an open drawer first; only a press with the drawer closed reaches the
        // default behaviour.
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading here rather than in onCreate refreshes the list whenever the user returns from
        // another screen.
        loadPeople()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        when (item.itemId) {
            // Only the social action is handled here; any other item goes to the superclass, and
            // its result is returned.
            R.id.action_social -> startActivity(Intent(this@MainActivity, SocialActivity::class.java))
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }
}
