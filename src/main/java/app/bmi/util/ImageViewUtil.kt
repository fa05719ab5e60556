/*
 * Static view helpers for the screens: layout weight, visibility, text fields, snackbars, a show
 * animation, and opening images full screen in ImageActivity. The three image entry points share
 * openImage and differ only in the URI they build and the display type they pass, "big" or
 * "small".
 */
package app.bmi.util

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.snackbar.Snackbar
import com.sollator.app.bmi.activity.ImageActivity

/**
 * Small view helpers shared by the screens.
 */
object ImageViewUtil {
    /** Sets the layout weight of a child of a horizontal LinearLayout. */
    fun setWeight(view: LinearLayout, weight: Float) {
        // The cast needs the view to sit in a LinearLayout parent; other layout params throw
        // ClassCastException. Assigning the params back makes the view lay out again.
        val params = view.layoutParams as LinearLayout.LayoutParams
        params.weight = weight
        view.layoutParams = params
    }

    /** Opens the image full screen. */
    fun loadImage(view: SimpleDraweeView, uri: String) = openImage(view, uri, "big")

    fun zoomImage(view: SimpleDraweeView, resId: Int) = openImage(view, "res:///$resId", "big")

    /** A small chart: ImageActivity shows it in landscape. */
    fun zoomImageSmall(view: SimpleDraweeView, resId: Int) = openImage(view, "res:///$resId", "small")

    private fun openImage(view: View, uri: String, type: String) {
        val intent = Intent(view.context, ImageActivity::class.java)
        // These keys must match the ones ImageActivity reads.
        intent.putExtra("image_uri", uri)
        intent.putExtra("type", type)
        view.context.startActivity(intent)
    }

    fun setProgressVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun setTextValue(view: EditText, text: String?) {
        view.setText(text ?: "")
    }

    fun getTextValue(view: EditText): String = view.text?.toString() ?: ""

    fun showSnackbar(view: View, message: String) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show()
    }

    /** Fades and scales the view in. */
    fun animateShow(view: View, durationMs: Int) {
        // The start values are set before the view becomes visible, so it never appears at full
        // size before the animation runs.
        view.alpha = 0f
        view.scaleX = 0f
        view.scaleY = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(durationMs.toLong()).start()
    }
}
