/*
 * Lists body records from several users, pairing each BodyModel with the PeopleModel stored under
 * its user id in a map that addPeople fills. Every record's user must be added before its row
 * binds, or the lookup's non-null assertion throws. A row shows avatar, name, an optional note,
 * date and time, height and weight in units fixed at construction, and an optional image sized to
 * its own aspect ratio. Tapping the avatar, name, height, weight or time opens
 * HistoryDetailActivity for that user and record.
 */
package app.history.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.sollator.app.bmi.R
import com.sollator.app.bmi.activity.bmi.history.HistoryDetailActivity
import com.sollator.app.bmi.enums.Units
import com.sollator.app.bmi.model.BodyModel
import com.sollator.app.bmi.model.PeopleModel
import app.bmi.util.format
import app.bmi.util.formatDatePattern
import app.bmi.util.formatDateStyle
import app.bmi.util.formatHeight
import app.bmi.util.ImageViewUtil
import app.view.ids.ViewIds
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.image.ImageInfo
import android.graphics.drawable.Animatable
import java.text.DateFormat

class SocialAdapter(
  private val context: Context,
  private val items: List<BodyModel>,
  private val units: Units
): RecyclerView.Adapter<SocialAdapter.SocialViewHolder>() {

  /**
   * Keyed by user id; repeated ids from later addPeople calls replace earlier entries.
   */
  private val peopleById: MutableMap<Long, PeopleModel> = mutableMapOf()

  /**
   * Only the height and weight views are cached; the other views are looked up on every bind.
   */
  class SocialViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val heightView: TextView = view.findViewById<TextView>(R.id.height)
    val weightView: TextView = view.findViewById<TextView>(R.id.weight)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SocialViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_social, parent, false)
    return SocialViewHolder(view)
  }
  override fun getItemCount() = items.size

  override fun onBindViewHolder(holder: SocialViewHolder, position: Int) {
    val item = items[position]
    val people: PeopleModel = peopleById[item.user]!!
    val itemView = holder.itemView

    itemView.findViewById<SimpleDraweeView>(ViewIds.user_avatar).setImageURI(people.headImg)
    itemView.findViewById<TextView>(ViewIds.user_name).text = people.name
    // Made visible first so a recycled row that hid its note shows it again when this record has
    // one.
    itemView.findViewById<TextView>(ViewIds.note_tv).visibility = View.VISIBLE
    itemView.findViewById<TextView>(ViewIds.note_tv).text = item.note
    if (item.note.isEmpty()){
      itemView.findViewById<TextView>(ViewIds.note_tv).visibility = View.GONE
    }

    // Fills the item_time string with the medium-style date and the HH:mm time; both assert a
    // non-null creation time.
    itemView.findViewById<TextView>(ViewIds.item_time).text =
      itemView.context.getString(R.string.item_time,
        item.createTime!!.formatDateStyle(DateFormat.MEDIUM),
        item.createTime!!.formatDatePattern("HH:mm"))

    holder.heightView.text = item.height.formatHeight(units, itemView.context)
    holder.weightView.text = item.weight.format(units, itemView.context)

    setClickListeners(
      people,
      item,
      itemView.findViewById<SimpleDraweeView>(ViewIds.user_avatar),
      itemView.findViewById<TextView>(ViewIds.user_name),
      holder.heightView,
      holder.weightView,
      itemView.findViewById<TextView>(ViewIds.item_time)
    )

    // Hidden on each bind and shown again only when this record has an image, for the same
    // recycling reason.
    itemView.findViewById<SimpleDraweeView>(ViewIds.item_image).visibility = View.GONE

    if (item.image.isNotEmpty()) {
      itemView.findViewById<SimpleDraweeView>(ViewIds.item_image).visibility = View.VISIBLE
      itemView.findViewById<SimpleDraweeView>(ViewIds.item_image).setOnClickListener {
        ImageViewUtil.loadImage(
          itemView.findViewById<SimpleDraweeView>(ViewIds.item_image),
          item.image
        )
      }
      // Passing the view's current controller as the old one lets Fresco reuse it when the row is
      // rebound.
      val view = itemView.findViewById<SimpleDraweeView>(ViewIds.item_image)
      // Resize the image view to the loaded image's aspect ratio
      val controller = Fresco
        .newDraweeControllerBuilder()
        .setOldController(view.controller)
        .setControllerListener(object : BaseControllerListener<ImageInfo>() {
          // Runs once the final image is set; an image 1200 wide and 800 high gives an aspect
          // ratio of 1.5.
          override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
            super.onFinalImageSet(id, imageInfo, animatable)
            if (imageInfo != null) {
              val view = itemView.findViewById<SimpleDraweeView>(ViewIds.item_image)
              view.aspectRatio = imageInfo.width.toFloat() / imageInfo.height.toFloat()
            }
          }
        })
        .setUri(item.image)
        .build()
      view.controller = controller
    }
  }

  /**
   * Null entries in views are skipped; each listener carries the user and record captured at bind
   * time.
   */
  private fun setClickListeners(model: PeopleModel, bodyModel: BodyModel, vararg views: View?) {
    for (view in views) {
      view?.apply {
        setOnClickListener {
          HistoryDetailActivity.start(this@SocialAdapter.context, model, bodyModel)
        }
      }
    }
  }

  /**
   * Merges the given users into the map without refreshing rows already bound.
   */
  fun addPeople(data: Map<Long, PeopleModel>) {
    peopleById.putAll(data)
  }
}
