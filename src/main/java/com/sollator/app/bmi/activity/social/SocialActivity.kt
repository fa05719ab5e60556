/*
 * Shows a paged feed of body records under a background image the user picks. On create, the
 * stored background is loaded into the header view, and the people list is observed; each delivery
 * of people adds them to the adapter keyed by id and requests a page of body records. Each page is
 * a LiveData kept in pages, and its rows are appended to bodies, which the adapter reads directly.
 * A short page marks the end of the data. Scrolling to the last row advances page and loads the
 * next one, guarded by loading and endReached; onRestart drops every page observer and reloads
 * from page zero.
 */
package com.sollator.app.bmi.activity.social

import android.net.Uri
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.view.ids.ViewIds
import app.history.adapter.SocialAdapter
import app.bmi.util.ImageViewUtil
import app.bmi.util.getUnitsStandard
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.RetainingDataSourceSupplier
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.CloseableImage
import com.sollator.app.bmi.R
import com.sollator.app.bmi.model.BodyModel
import com.sollator.app.bmi.model.PeopleModel
import com.sollator.app.bmi.tools.base.PickImageActivity
import com.sollator.app.bmi.tools.utils.SharedPreferencesUtil

class SocialActivity : PickImageActivity() {
    /**
     * Index of the page last requested; the scroll listener increments it before loadData, and
     * onRestart resets it to 0.
     */
    private var page: Int = 0
    /**
     * True from loadData until that page first delivers, so the scroll listener cannot request
     * another page in between.
     */
    private var loading: Boolean = false
    /**
     * Once set, paging stops until onRestart clears it.
     */
    private var endReached: Boolean = false

    /**
     * Shared with the adapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val bodies = arrayListOf<BodyModel>()
    /**
     * Every page LiveData observed since the last restart, kept so onRestart can remove their
     * observers.
     */
    private val pages = ArrayList<LiveData<List<BodyModel>>>()
    private val adapter by lazy { SocialAdapter(this, bodies, getUnitsStandard(this)) }

    private val pageSize = 5

    /**
     * One supplier is used by setupImageController and every fetchImageFromUri call, so each new
     * fetch replaces the image in the same header view.
     */
    private val backgroundRequest: RetainingDataSourceSupplier<CloseableReference<CloseableImage>> =
        createRetainingSupplier()

    /**
     * Stores the path and then displays it; when the path is empty, the bundled fallback is what
     * gets stored.
     */
    override fun onImageUploaded(selectImage: String) {
        var finalPath = selectImage
        if (finalPath.isEmpty()) {
            // Fall back to the bundled default background
            finalPath = "res:///2131230830"
        }
        SharedPreferencesUtil.put("social_bg_image", finalPath)
        updateBackground(finalPath)
    }

    override fun setLoading(loading: Boolean) {
        ImageViewUtil.setProgressVisible(this.findViewById<ProgressBar>(ViewIds.loading_progressbar), loading)
    }

    /**
     * Previews the picked image at once through the shared supplier; only onImageUploaded stores a
     * path.
     */
    override fun onImageSelected(selectImage: Uri) {
        fetchImageFromUri(backgroundRequest, selectImage.toString())
    }

    /**
     * Binds the header view to the shared supplier and opens the image menu on tap, then shows the
     * stored background through onImageUploaded. Returns the raw stored value, which is empty when
     * nothing was saved, not the fallback.
     */
    fun setupBackground(): String {
        val frontImg: SimpleDraweeView = findViewById(ViewIds.social_bg)
        setupImageController(frontImg, backgroundRequest)
        frontImg.setOnClickListener {
            selectImageMenuDialog.show()
        }
        val img = SharedPreferencesUtil.get("social_bg_image", "") as String
        onImageUploaded(img)
        return img
    }

    private fun loadData() {
        loading = true
        getUserInfoViewModel().loadBodyPage(page, pageSize).also { pages.add(it) }
            .observe(this, object : Observer<List<BodyModel>> {
                override fun onChanged(list: List<BodyModel>) {
                    // While page is 0, each delivery replaces the list instead of appending, so a
                    // fresh start does not duplicate rows.
                    if (page == 0) {
                        bodies.clear()
                    }
                    bodies.addAll(list)
                    adapter.notifyDataSetChanged()
                    loading = false
                    // A short page, such as 2 rows when pageSize is 5, means no further data.
                    if (list.size < pageSize) {
                        endReached = true
                    }
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_social)

        setSupportActionBar(findViewById(ViewIds.toolbar))
        findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener {
            finish()
        }

        setupBackground()

        findViewById<RecyclerView>(ViewIds.list_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.list_view).adapter = adapter

        findViewById<RecyclerView>(ViewIds.list_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Load the next page once the last item is reached
                if (!loading && !endReached) {
                    val layoutManager = recyclerView.layoutManager
                    val lastVisibleItem = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    // Fires only at the final row: with 10 rows loaded, position 9.
                    if (lastVisibleItem == bodies.size - 1) {
                        page++
                        loadData()
                    }
                }
            }
        })

        // Each delivery of people both updates the adapter's id map and starts a page load; a null
        // id makes the !! throw.
        getIndexViewModel().getPeople()
            .observe(this, object : Observer<List<PeopleModel>> {
                override fun onChanged(list: List<PeopleModel>) {
                    adapter.addPeople(list.associateBy { it.id!! })
                    loadData()
                }
            })

        commonViewModel.log("social_view")
    }

    override fun onRestart() {
        super.onRestart()
        // Starts again from the first page; the pages observed before would re-deliver (and add
        // their rows again) whenever the table changes.
        pages.forEach { it.removeObservers(this) }
        pages.clear()
        page = 0
        endReached = false
        loadData()
    }

    fun updateBackground(selectImage: String) {
        fetchImageFromUri(backgroundRequest, selectImage)
    }

}
