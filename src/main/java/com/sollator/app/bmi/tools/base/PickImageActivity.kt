/*
 * Provides the shared flow for choosing a picture and showing it in a Fresco view. A bottom sheet
 * offers two actions: one turns on loading and observes the image view model's upload result, the
 * other launches the system picker with request code 101. When the picker returns,
 * onActivityResult hands the content Uri to onImageSelected, copies its bytes to a file in the
 * app's pictures directory on a background coroutine, then passes that file's Uri to
 * onImageUploaded on the main thread. Subclasses fill in the empty hooks and display images by
 * pairing setupImageController with fetchImageFromUri on one retaining supplier.
 */
package com.sollator.app.bmi.tools.base

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Environment
import android.widget.LinearLayout
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.RetainingDataSourceSupplier
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sollator.app.bmi.R
import app.bmi.util.toFile
import com.sollator.app.bmi.tools.utils.startImagePicker
import com.sollator.app.bmi.tools.utils.toFileName
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("Registered")
open class PickImageActivity : BaseActivity() {

    /**
     * A retaining supplier lets the data source change under a fixed controller, so the instance
     * given to setupImageController must be the same one later passed to fetchImageFromUri.
     */
    open fun createRetainingSupplier() = RetainingDataSourceSupplier<CloseableReference<CloseableImage>>()

    open fun setupImageController(
        image: SimpleDraweeView,
        retainingSupplier: RetainingDataSourceSupplier<CloseableReference<CloseableImage>>,
    ) {
        val builder = Fresco.newDraweeControllerBuilder()
        // Handing over the existing controller lets Fresco reuse it where it can instead of
        // building a fresh one.
        builder.setOldController(image.controller)
        builder.setDataSourceSupplier(retainingSupplier)
        builder.setAutoPlayAnimations(true)
        builder.setControllerListener(object : BaseControllerListener<ImageInfo>() {
            // Both submission and the final image clear the loading state, so the indicator turned
            // on by uploadSelectedImage goes off as soon as a request is submitted.
            override fun onSubmit(id: String?, callerContext: Any?) {
                super.onSubmit(id, callerContext)
                setLoading(false)
            }

            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                super.onFinalImageSet(id, imageInfo, animatable)
                setLoading(false)
            }
        })
        image.controller = builder.build()
    }


    val selectImageMenuDialog: BottomSheetDialog by lazy {
        createImageMenuDialog()
    }

    open fun createImageMenuDialog(): BottomSheetDialog {
        val dialog = BottomSheetDialog(this)
        val view = dialog.layoutInflater.inflate(R.layout.dialog_bottom_sheet, null)
        dialog.setContentView(view)
        // The handlers dismiss selectImageMenuDialog rather than the local dialog, so only the
        // lazily built instance closes itself; a dialog got by calling this method directly stays
        // open after a tap.
        dialog.findViewById<LinearLayout>(R.id.menu_random)?.setOnClickListener {
            uploadSelectedImage()
            selectImageMenuDialog.dismiss()
        }
        dialog.findViewById<LinearLayout>(R.id.menu_album)?.setOnClickListener {
            openAlbum()
            selectImageMenuDialog.dismiss()
        }
        return dialog
    }

    open fun fetchImageFromUri(
        retainingSupplier: RetainingDataSourceSupplier<CloseableReference<CloseableImage>>,
        uriString: String,
    ) {
        // Swaps the source inside the retaining supplier, so the controller built on it shows the
        // new image without being rebuilt; FULL_FETCH lets the pipeline go beyond its memory
        // caches.
        retainingSupplier.replaceSupplier(
            Fresco.getImagePipeline().getDataSourceSupplier(
                ImageRequest.fromUri(uriString), null, ImageRequest.RequestLevel.FULL_FETCH
            )
        )
    }

    open fun openAlbum() {
        // 101 is the request code checked in onActivityResult
        startImagePicker(101)
    }

    open fun onImageUploaded(selectImage: String) {
    }

    open fun onImageSelected(selectImage: Uri) {

    }

    open fun setLoading(loading: Boolean) {
    }

    open fun uploadSelectedImage() {
        setLoading(true)
        // The observer follows this activity's lifecycle; a null result clears loading and stops,
        // any other result passes its imageUrl to onImageUploaded.
        getImageViewModel().uploadResult.observe(this) {
            if (it == null) {
                setLoading(false)
                return@observe
            }
            onImageUploaded(it.imageUrl)
        }
    }

    open fun createImageFile(selectImage: Uri): File {
        // Placed in the app-specific external pictures directory and named from the Uri string
        // through toFileName plus a .jpeg suffix.
        val file = File(
            getExternalFilesDir(Environment.DIRECTORY_PICTURES),
            "${selectImage.toString().toFileName()}.jpeg"
        )
        return file
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Ignores cancelled picks, other request codes and intents without data.
        if (resultCode != RESULT_OK || requestCode != 101 || data == null) {
            return
        }
        val selectImage = data.data ?: return
        onImageSelected(selectImage)
        // The copy runs off the main thread; if openInputStream returns null nothing is written,
        // yet onImageUploaded is still called with the file's Uri. Example: picking an image calls
        // onImageSelected with its content Uri at once, then later onImageUploaded with a file Uri
        // for the copied .jpeg.
        GlobalScope.launch {
            val file = createImageFile(selectImage)
            contentResolver.openInputStream(selectImage)?.toFile(file)
            withContext(Dispatchers.Main) {
                onImageUploaded(Uri.fromFile(file).toString())
            }
        }

    }

}
