/*
 * Lists one person's body records newest-first in pages of ten, loading the next page when the
 * list is scrolled to its last row. Each page request is a LiveData kept in `pages`; page 0
 * replaces the shared `bodies` list and later pages append to it. `loading` and `lastPage` gate
 * the scroll trigger, so a new page is asked for only after the previous one has arrived and only
 * while the last page held a full ten rows. onResume calls reload, which detaches every page
 * observer and starts again from page 0.
 */
package com.sollator.app.bmi.activity.bmi.history

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.history.adapter.BodyHistoryAdapter
import com.sollator.app.bmi.R
import com.sollator.app.bmi.model.BodyModel
import com.sollator.app.bmi.model.PeopleModel
import com.sollator.app.bmi.tools.base.BaseActivity
import kotlinx.android.synthetic.main.activity_body_history_list.*

class BodyHistoryActivityList : BaseActivity() {
    private lateinit var peopleModel: PeopleModel
    private val bodies = ArrayList<BodyModel>()
    // Zero-based page index passed to the query with a page size of 10; it is read again when each
    // result arrives.
    private var page = 0
    private var loading = false
    private var lastPage = false
    // Every page LiveData is kept so reload can remove all of their observers, not just the
    // latest.
    private val pages = ArrayList<LiveData<List<BodyModel>>>()
    private val bodyAdapter: BodyHistoryAdapter by lazy { BodyHistoryAdapter(this, bodies) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_body_history_list)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        peopleModel = intent.getSerializableExtra("data") as PeopleModel

        initView()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_body_history_list, menu)
        return true
    }

    // Switching to the calendar view finishes this screen, so the two history screens replace each
    // other instead of stacking.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_history_list -> {
                startActivity(Intent(this, BodyHistoryActivity::class.java).apply {
                    putExtra("data", peopleModel)
                })
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        reload()
    }

    private fun reload() {
        // Called before the pages are re-requested, so the adapter is refreshed before the
        // reloaded rows are bound.
        bodyAdapter.loadUnits()
        // Starts again from the first page; the pages observed before would re-deliver (and add
        // their rows again) whenever the table changes.
        pages.forEach { it.removeObservers(this) }
        pages.clear()
        page = 0
        lastPage = false
        loadNextPage()
    }

    private fun initView() {
        swipe_refresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 0
                lastPage = false
                loadNextPage()
            }
        })
        list_view.setLayoutManager(LinearLayoutManager(this))
        list_view.setAdapter(bodyAdapter)
        bodyAdapter.setItemClickListener {
            HistoryDetailActivity.start(this, peopleModel, it)
        }
        list_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // While a page is in flight or the end has been reached, scrolling requests
                // nothing.
                if (loading || lastPage) return
                val lm = recyclerView.layoutManager as LinearLayoutManager
                // Load the next page once the last item becomes visible
                if (lm.findLastVisibleItemPosition() == bodies.size - 1) {
                    swipe_refresh.isRefreshing = true
                    page++
                    loadNextPage()
                }
            }
        })
    }

    private fun loadNextPage() {
        loading = true
        // Each delivery clears `loading` and stops the refresh spinner, which re-enables the
        // scroll trigger.
        getUserInfoViewModel().getUserBodyPage(peopleModel.id!!, page, 10).also { pages.add(it) }.observe(this, Observer {
            // `page` is read when the data arrives, so a page-0 result replaces the list while
            // later pages are added to its end.
            if (page == 0) bodies.clear()
            bodies.addAll(it)
            bodyAdapter.notifyDataSetChanged()
            swipe_refresh.isRefreshing = false
            loading = false
            // A short page marks the end: with 23 rows, page 2 returns 3 rows and sets `lastPage`;
            // with exactly 20, page 2 returns 0 rows and sets it.
            if (it.size < 10) {
                lastPage = true
            }
        })
    }
}
