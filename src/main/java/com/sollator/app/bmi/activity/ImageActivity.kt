/*
 * Shows one image full screen, loaded with Fresco into a PhotoDraweeView, and closes on a click or
 * a tap on the photo. onCreate uses the intent's type extra to choose the orientation and its
 * image_uri extra as the source. It then builds a controller that reuses the view's current one
 * and passes the final image's width and height to the view's update. Views come from the same
 * cached lookup as the other activities.
 */
package com.sollator.app.bmi.activity

import android.content.pm.ActivityInfo
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.View
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.image.ImageInfo
import app.view.ids.ViewIds
import com.sollator.app.bmi.R
import com.sollator.app.bmi.tools.base.BaseActivity
import me.relex.photodraweeview.OnPhotoTapListener
import me.relex.photodraweeview.PhotoDraweeView

class ImageActivity : BaseActivity() {
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)
        // Only the exact value small gives landscape; any other value, including a missing extra,
        // gives portrait.
        requestedOrientation = if (intent.getStringExtra("type") != "small") {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        val controllerBuilder = Fresco.newDraweeControllerBuilder()
        controllerBuilder.setUri(intent.getStringExtra("image_uri"))
        val photoDraweeView = v<PhotoDraweeView>(ViewIds.photo_view)
        // Passing the current controller lets the builder reuse it instead of creating a new one.
        controllerBuilder.setOldController(photoDraweeView.controller)
        controllerBuilder.setControllerListener(object : BaseControllerListener<ImageInfo>() {
            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                super.onFinalImageSet(id, imageInfo, animatable)
                // The callback can arrive without image info, and the view is then left unchanged.
                if (imageInfo == null) {
                    return
                }

                // Runs after loading completes, so the view is looked up again before its update
                // gets the image's width and height.
                if (findCachedViewById(ViewIds.photo_view) != null) {
                    v<PhotoDraweeView>(ViewIds.photo_view).update(imageInfo.width, imageInfo.height)
                }
            }
        })

        // Setting the built controller on the view starts the load.
        photoDraweeView.controller = controllerBuilder.build()

        // Both a plain click and a tap on the photo end the activity.
        v<PhotoDraweeView>(ViewIds.photo_view).setOnClickListener {
            finish()
        }
        v<PhotoDraweeView>(ViewIds.photo_view).setOnPhotoTapListener(object : OnPhotoTapListener {
            override fun onPhotoTap(view: View?, x: Float, y: Float) {
                finish()
            }
        })
    }

    /**
     * Memoizes findViewById per id; null results are not kept as hits.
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
}
