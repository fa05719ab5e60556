/*
 * Fills one row of the body history list per BodyModel with its note, the month and day it was
 * created, and its height and weight in the adapter's units. Each row also shows the weight change
 * against the entry that follows it in the list. A change of zero or more paints the change text
 * and the colour strip green, and a loss paints them red. The last entry has no follower, so it
 * shows zero in the neutral colours. Units start as metric and follow the stored standard only
 * once loadUnits has been called.
 */
package app.history.adapter

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import app.view.ids.ViewIds
import app.bmi.util.format
import app.bmi.util.formatDatePattern
import app.bmi.util.formatHeight
import app.bmi.util.getUnitsStandard
import com.sollator.app.bmi.R
import com.sollator.app.bmi.enums.Units
import com.sollator.app.bmi.model.BodyModel
import com.sollator.app.bmi.tools.base.SimpleListAdapter

class BodyHistoryAdapter(context: Context, dataList: List<BodyModel>) :
    SimpleListAdapter<BodyModel>(context, dataList) {

  private var itemClickListener: ((BodyModel) -> Unit)? = null
  /**
   * Read at each bind, so a new value shows only in rows bound after it changes.
   */
  var units = Units.METRIC

  override fun getLayoutId(): Int {
    return R.layout.item_body_history
  }

  override fun onBindViewHolder(holder: ItemViewHolder, index: Int) {
    val bodyModel = getItem(index)
    // The next entry in the list, compared against to show the weight change
    val bodyModelForward: BodyModel? =
        if (index + 1 < dataList.size) dataList[index + 1] else null

    holder.itemView.findViewById<TextView>(ViewIds.body_note).text = bodyModel.note
    holder.itemView.findViewById<TextView>(ViewIds.date_month).text =
        bodyModel.createTime!!.formatDatePattern("MMM")
    holder.itemView.findViewById<TextView>(ViewIds.date_day).text =
        bodyModel.createTime!!.formatDatePattern("dd")
    holder.itemView.findViewById<TextView>(ViewIds.body_height).text =
        bodyModel.height.formatHeight(units, holder.itemView.context)
    holder.itemView.findViewById<TextView>(ViewIds.body_weight).text =
        bodyModel.weight.format(units, holder.itemView.context)

    var differentialNumber: Double

    // Shown as zero, in the row's own colours, when there is no next entry to compare against.
    holder.itemView.findViewById<TextView>(ViewIds.weight_change).text =
        0.0.format(units, holder.itemView.context)
    // Reset on every bind because rows are recycled; without it a last row could keep a previous
    // row's green or red.
    holder.itemView.findViewById<TextView>(ViewIds.weight_change).setTextColor(getColor(R.color.text_secondary))
    holder.itemView.findViewById<LinearLayout>(ViewIds.item_color).setBackgroundColor(getColor(R.color.record_mark))
    bodyModelForward?.let {
      // Example: this entry at 70.5 and the next at 71.0 give -0.5, shown red; 72.0 against 71.0
      // gives 1.0, shown green.
      differentialNumber = bodyModel.weight - it.weight

      holder.itemView.findViewById<TextView>(ViewIds.weight_change).text =
          differentialNumber.format(units, holder.itemView.context)

      // A difference of exactly zero takes the green branch.
      if (differentialNumber >= 0) {
        val color = getColor(android.R.color.holo_green_dark)
        holder.itemView.findViewById<TextView>(ViewIds.weight_change).setTextColor(color)
        holder.itemView.findViewById<LinearLayout>(ViewIds.item_color).setBackgroundColor(color)
      } else {
        val color = getColor(android.R.color.holo_red_light)
        holder.itemView.findViewById<TextView>(ViewIds.weight_change).setTextColor(color)
        holder.itemView.findViewById<LinearLayout>(ViewIds.item_color).setBackgroundColor(color)
      }
    }

    holder.itemView.setOnClickListener { itemClickListener?.invoke(bodyModel) }
  }

  fun loadUnits() {
    units = context.getUnitsStandard()
  }

  fun setItemClickListener(listener: (BodyModel) -> Unit) {
    this.itemClickListener = listener
  }
}
