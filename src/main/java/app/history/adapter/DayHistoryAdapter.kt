/*
 * Fills one row of the single-day history list per BodyModel with its note, height, weight and the
 * HH:mm time it was created. An empty note is replaced by a placeholder string in another colour.
 * Entries imported from Google Fit show the Google Fit icon in place of the colour strip. Units
 * are read from the stored standard once, when the adapter is built.
 */
package app.history.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.view.ids.ViewIds
import app.bmi.util.getCompatColor
import app.bmi.util.getUnitsStandard
import app.bmi.util.format
import app.bmi.util.formatDatePattern
import app.bmi.util.formatHeight
import com.sollator.app.bmi.R
import com.sollator.app.bmi.enums.Units
import com.sollator.app.bmi.model.BodyModel
import com.sollator.app.bmi.tools.base.SimpleListAdapter

class DayHistoryAdapter(context: Context, dataList: List<BodyModel>) :
    SimpleListAdapter<BodyModel>(context, dataList) {
  private var itemClickListener: ((BodyModel) -> Unit)? = null
  var units = context.getUnitsStandard()

  override fun getLayoutId(): Int {
    return R.layout.item_body_day_history
  }

  override fun onBindViewHolder(holder: ItemViewHolder, i: Int) {
    val body = getItem(i)

    holder.itemView.findViewById<TextView>(ViewIds.body_note).text = body.note
    // The note colour is set on each bind so a recycled row that showed the placeholder gets the
    // normal colour back.
    holder.itemView.findViewById<TextView>(ViewIds.body_note)
        .setTextColor(holder.itemView.context.getCompatColor(R.color.text_secondary))
    // Only a note of length zero gets the placeholder.
    if (body.note?.length == 0) {
      holder.itemView.findViewById<TextView>(ViewIds.body_note).text =
          holder.itemView.context.getString(R.string.nothing)
      holder.itemView.findViewById<TextView>(ViewIds.body_note)
          .setTextColor(holder.itemView.context.getCompatColor(R.color.text_about))
    }

    // Both branches set both views, as a recycled row may carry the other state.
    if (body.isFromGoogleFit) {
      holder.itemView.findViewById<LinearLayout>(ViewIds.item_color).visibility = View.GONE
      holder.itemView.findViewById<ImageView>(ViewIds.google_fit).visibility = View.VISIBLE
    } else {
      holder.itemView.findViewById<LinearLayout>(ViewIds.item_color).visibility = View.VISIBLE
      holder.itemView.findViewById<ImageView>(ViewIds.google_fit).visibility = View.GONE
    }

    holder.itemView.findViewById<TextView>(ViewIds.body_height).text =
        body.height.formatHeight(units, holder.itemView.context)
    holder.itemView.findViewById<TextView>(ViewIds.body_weight).text =
        body.weight.format(units, holder.itemView.context)
    holder.itemView.findViewById<TextView>(ViewIds.record_time).text =
        body.createTime?.formatDatePattern("HH:mm")

    holder.itemView.setOnClickListener { itemClickListener?.invoke(body) }
  }

  fun setItemClickListener(listener: (BodyModel) -> Unit) {
    this.itemClickListener = listener
  }
}
