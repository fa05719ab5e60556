package com.sollator.app.bmi.activity.social

import android.net.Uri
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.view.ids.ViewIds
import app.history.adapter.SocialAdapter
import app.bmi.base.common.tools.util.getUnitsStandard
import app.bmi.base.common.tools.util.setVisible
import com.facebook.drawee.view.SimpleDraweeView
import com.sollator.app.bmi.R
import com.sollator.app.bmi.model.BodyModel
import com.sollator.app.bmi.model.PeopleModel
import com.sollator.app.bmi.tools.base.PickImageActivity
import com.sollator.app.bmi.tools.utils.SharedPreferencesUtil
import viewmodel.scope.t
import g.a.e.g_2

/**
 * Pages the body list in chunks of pageSize; the chosen background path is kept under
 * "social_bg_image" and survives restarts.
 */
class SocialActivity : PickImageActivity() {
    private var page: Int = 0
    private var loading: Boolean = false
    private var endReached: Boolean = false

    private val bodies = arrayListOf<BodyModel>()
    private val adapter by lazy { SocialAdapter(this, bodies, getUnitsStandard(this)) }

    private val pageSize = 5

    private val backgroundRequest: g_2<g.a.d.h.a<g.a.j.j.b>> =
        createRetainingSupplier()

    override fun onImageUploaded(selectImage: String) {
        var finalPath = selectImage
        // An empty path means nothing is stored yet, as on first run.
        if (finalPath.isEmpty()) {
            // Fall back to the bundled default background
            finalPath = "res:///2131230830"
        }
        // Storing the fallback too means later reads get a non-empty path.
        SharedPreferencesUtil.put("social_bg_image", finalPath)
        updateBackground(finalPath)
    }

    override fun setLoading(loading: Boolean) {
        this.findViewById<ProgressBar>(ViewIds.loading_progressbar).setVisible(loading)
    }

    override fun onImageSelected(selectImage: Uri) {
        fetchImageFromUri(backgroundRequest, selectImage.toString())
    }

    fun setupBackground(): String {
        val frontImg: SimpleDraweeView = findViewById(ViewIds.social_bg)
        setupImageController(frontImg, backgroundRequest)
        frontImg.setOnClickListener {
            pickImageDialog().show()
        }
        // Defaults to "" when nothing is stored; onImageUploaded then swaps in the bundled image.
        val img = SharedPreferencesUtil.get("social_bg_image", "") as String
        onImageUploaded(img)
        // Returns the raw stored value, which can be empty even though the default image is
        // showing.
        return img
    }

    private fun loadData() {
        // Set before the request so the scroll listener won't request another page meanwhile; it
        // is cleared only once a result arrives.
        loading = true
        userInfoViewModel.getBodyList(page, pageSize)
            .f(this, object : t {
                override fun a(o: Any?) {
                    val list = o as List<BodyModel>
                    // Page 0 replaces the list; every later page appends to it.
                    if (page == 0) {
                        bodies.clear()
                    }
                    bodies.addAll(list)
                    adapter.m()
                    loading = false
                    // A short page, e.g. 3 of 5, ends paging; a full last page needs one more
                    // empty fetch before paging stops.
                    if (list.size < pageSize) {
                        endReached = true
                    }
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_social)

        F(findViewById(ViewIds.toolbar))
        findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener {
            finish()
        }

        setupBackground()

        findViewById<RecyclerView>(ViewIds.list_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.list_view).adapter = adapter

        findViewById<RecyclerView>(ViewIds.list_view).m(object : RecyclerView.s() {
            override fun b(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.b(recyclerView, dx, dy)
                // Load the next page once the last item is reached
                if (!loading && !endReached) {
                    val layoutManager = recyclerView.layoutManager
                    val lastVisibleItem = (layoutManager as LinearLayoutManager).b2()
                    if (lastVisibleItem == bodies.size - 1) {
                        // Incremented before loadData so the request asks for the following page.
                        page++
                        loadData()
                    }
                }
            }
        })

        indexViewModel.getPeopleList()
            .f(this, object : t {
                override fun a(o: Any?) {
                    val list = o as List<PeopleModel>
                    // Keyed by id: a null id throws, and duplicate ids keep the last entry. Bodies
                    // load only after the people map is set.
                    adapter.addPeople(list.associateBy { it.id!! })
                    loadData()
                }
            })

        commonViewModel.logEvent("social_view")
    }

    fun updateBackground(selectImage: String) {
        fetchImageFromUri(backgroundRequest, selectImage)
    }

}
