// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_chang_user_info
// (written by hand; only the views ChangeUserInfoActivity uses).
package kotlinx.android.synthetic.main.activity_chang_user_info

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.sollator.app.bmi.R

/**
 * Extension properties look up the user-info form's views on every read: the toolbar, the root
 * layout, the avatar and its add control, the name and birthday inputs with their wrapping
 * layouts, the finish control and the delete label. They search the Activity's current content, so
 * they resolve only after its layout has been set.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.root_view: CoordinatorLayout get() = findViewById(R.id.root_view)
val Activity.user_avatar: SimpleDraweeView get() = findViewById(R.id.user_avatar)
val Activity.add_user_avatar: ImageView get() = findViewById(R.id.add_user_avatar)
val Activity.username_et: TextInputEditText get() = findViewById(R.id.username_et)
val Activity.birthday_et: TextInputEditText get() = findViewById(R.id.birthday_et)
val Activity.username_layout: TextInputLayout get() = findViewById(R.id.username_layout)
val Activity.birthday_layout: TextInputLayout get() = findViewById(R.id.birthday_layout)
/**
 * finish_btn is a RelativeLayout, so it takes a plain view click rather than a Button's.
 */
val Activity.finish_btn: RelativeLayout get() = findViewById(R.id.finish_btn)
val Activity.delete_user: TextView get() = findViewById(R.id.delete_user)
