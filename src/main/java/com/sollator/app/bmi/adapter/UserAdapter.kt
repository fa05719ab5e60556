/*
 * Binds PeopleModel rows into person cards showing name, a circular avatar bordered by sex colour,
 * height and weight in the current units, nutritional status, BMI and last-update time. The item
 * count is one more than the data, and the final position is bound as a hidden view. Status and
 * staleness choose among colours resolved lazily on first use. Tapping a card opens
 * UserInfoActivity with the model as the "data" extra. units starts as METRIC and changes only
 * through updateUnits, which does not rebind rows already shown.
 */
package com.sollator.app.bmi.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.view.ids.ViewIds
import app.bmi.util.WeightFormatter
import app.bmi.util.formatHeight
import app.bmi.util.getCompatColor
import com.sollator.app.bmi.tools.utils.getNutritionalStatusText
import app.bmi.util.getUnitsStandard
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.sollator.app.bmi.R
import com.sollator.app.bmi.activity.bmi.UserInfoActivity
import com.sollator.app.bmi.enums.NutritionalStatus
import com.sollator.app.bmi.enums.Units
import com.sollator.app.bmi.model.PeopleModel
import com.sollator.app.bmi.tools.base.SimpleListAdapter
import com.sollator.app.bmi.tools.base.SimpleListAdapter.ItemViewHolder
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import java.util.concurrent.TimeUnit

class UserAdapter(context: Context, user_list: List<PeopleModel>) :
    SimpleListAdapter<PeopleModel>(context, user_list) {
    /**
     * Read by every bind; stays METRIC until updateUnits is called.
     */
    private var units = Units.METRIC

    val colorNormal by lazy { getColor(R.color.text_about) }
    val colorWarn by lazy { getColor(R.color.warn) }
    val colorDanger by lazy { getColor(R.color.error) }

    val manColor by lazy { getColor(R.color.man_color) }
    val womanColor by lazy { getColor(R.color.women_color) }


    /**
     * Builds a new hierarchy on each bind: a circle with a 4px border in the given colour and the
     * default avatar as a center-cropped placeholder until the URI loads. setOverlayColor makes
     * Fresco round by painting the card background colour over the corners.
     */
    fun applyAvatarStyle(img: SimpleDraweeView, borderColor: Int) {
        val roundingParams = RoundingParams.asCircle()
        roundingParams.setBorder(borderColor, 4F)
        roundingParams.setOverlayColor(getCompatColor(context, R.color.card_view_background))
        val builder: GenericDraweeHierarchyBuilder = GenericDraweeHierarchyBuilder.newInstance(context.resources)
        builder.setRoundingParams(roundingParams)
        builder.setPlaceholderImage(R.drawable.ic_default_avatar)
        builder.setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
        img.hierarchy = builder.build()
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The extra trailing item stays hidden
        if (position == itemCount - 1) {
            holder.itemView.visibility = View.GONE
            return
        } else {
            // Set back explicitly because a holder recycled from the hidden last position still
            // carries GONE.
            holder.itemView.visibility = View.VISIBLE
        }
        val model = getItem(position)
        val itemView = holder.itemView
        itemView.findViewById<TextView>(ViewIds.user_name).text = model.name
        itemView.findViewById<SimpleDraweeView>(ViewIds.user_avatar).setImageURI(model.headImg)
        applyAvatarStyle(
            itemView.findViewById<SimpleDraweeView>(ViewIds.user_avatar),
            if (model.sex == 0) manColor else womanColor
        )
        itemView.findViewById<TextView>(R.id.height).text =
            formatHeight(model.height, units, itemView.context)
        itemView.findViewById<TextView>(R.id.weight).text =
            WeightFormatter.formatWeight(model.weight, units, itemView.context)
        val status = model.easyState(itemView.context)
        itemView.findViewById<TextView>(ViewIds.state).text =
            getNutritionalStatusText(itemView.context, status)

        // UNDER and NORMAL use colorNormal, PRE_OBESITY uses colorWarn, and every other status
        // uses colorDanger.
        if (status == NutritionalStatus.UNDER || status == NutritionalStatus.NORMAL) {
            itemView.findViewById<TextView>(ViewIds.state).setTextColor(colorNormal)
        } else if (status == NutritionalStatus.PRE_OBESITY) {
            itemView.findViewById<TextView>(ViewIds.state).setTextColor(colorWarn)
        } else {
            itemView.findViewById<TextView>(ViewIds.state).setTextColor(colorDanger)
        }

        itemView.findViewById<TextView>(ViewIds.bmi).text =
            model.bmi().bmi.toString()

        itemView.findViewById<TextView>(ViewIds.update_time).text =
            model.getLastUpdateTimeString(itemView.context)
        // Whole days since lastUpdate, truncated: 14 days 23 hours counts as 14 and stays normal,
        // while 15 days turns the time red.
        val day = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - model.lastUpdate);
        itemView.findViewById<TextView>(ViewIds.update_time).setTextColor(
            if (day > 14) colorDanger else colorNormal
        )
        itemView.setOnClickListener(ItemClickListener(itemView, holder, model, this, position))
    }

    fun updateUnits() {
        units = getUnitsStandard(context)
    }

    /**
     * With 3 people this returns 4, and position 3 is the item hidden in onBindViewHolder; an
     * empty list still yields 1.
     */
    override fun getItemCount(): Int {
        // Returns the number of items, plus one extra for the footer
        return dataList.size + 1
    }

    override fun getLayoutId(): Int {
        return R.layout.item_user
    }

    internal class ItemClickListener(
        private val itemView: View,
        private val holder: ItemViewHolder,
        private val model: PeopleModel,
        private val adapter: UserAdapter,
        private val position: Int
    ) : View.OnClickListener {
        /**
         * Passing the model through putExtra requires PeopleModel to be Serializable or
         * Parcelable.
         */
        override fun onClick(v: View?) {
            val intent = Intent(itemView.context, UserInfoActivity::class.java)
            intent.putExtra("data", model)
            itemView.context.startActivity(intent)
        }
    }

}
