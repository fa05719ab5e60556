/*
 * Shows a row of circular avatars, marking one position as selected with an 8px border while the
 * others get none. selectedIndex starts at 0. A click draws the border on the tapped view at once,
 * records its position and rebinds the previously selected item so its border is removed. It then
 * reports the model to the listener set through setOnSelectListener.
 */
package com.sollator.app.bmi.adapter

import android.content.Context
import android.view.View
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.sollator.app.bmi.R
import com.sollator.app.bmi.model.PeopleModel
import com.sollator.app.bmi.tools.base.SimpleListAdapter
import com.sollator.app.bmi.tools.base.SimpleListAdapter.ItemViewHolder
import app.bmi.util.getCompatColor
import app.view.ids.ViewIds

class UserAvatarAdapter(context: Context, user_list: List<PeopleModel>) :
    SimpleListAdapter<PeopleModel>(context, user_list) {
    /**
     * Because it defaults to 0, the first avatar is shown as selected before any click, and no
     * listener is told of it.
     */
    private var selectedIndex = 0
    val selectColor by lazy { getColor(R.color.select_avatar_border_color) }

    /**
     * Changes only the rounding of the view's existing hierarchy; a width of 0 gives a plain
     * circle, and the corners are painted in the default background colour.
     */
    private fun applyAvatarStyle(img: SimpleDraweeView, borderWidth: Float) {
        val roundingParams = RoundingParams.asCircle()
        roundingParams.setBorder(selectColor, borderWidth)
        roundingParams.setOverlayColor( getCompatColor(context, R.color.default_background))
        img.hierarchy.setRoundingParams(roundingParams)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val model = getItem(position)
        val itemView = holder.itemView
        itemView.findViewById<SimpleDraweeView>(ViewIds.user_avatar).setImageURI(model.headImg)
        applyAvatarStyle(
            itemView.findViewById<SimpleDraweeView>(ViewIds.user_avatar),
            if(selectedIndex == position) 8F else 0F

        )
        itemView.setOnClickListener(AvatarClickListener(itemView, this, model, position))
    }

    override fun getLayoutId(): Int {
        return R.layout.item_user_avatar
    }

    internal class AvatarClickListener(
        private val itemView: View,
        private val adapter: UserAvatarAdapter,
        private val model: PeopleModel,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Draws the border directly rather than through notifyItemChanged(position), so the
            // tapped view updates without a rebind.
            adapter.applyAvatarStyle(
                itemView.findViewById<SimpleDraweeView>(ViewIds.user_avatar),
                8F
            )
            // Kept before overwriting so the previously selected position can be handed to
            // adapter.notifyItemChanged. Clicking the selected item makes the old and new index equal.
            val oldSelectIndex = adapter.selectedIndex
            adapter.selectedIndex = position
            adapter.notifyItemChanged(oldSelectIndex)
            // Clicks made before setOnSelectListener still move the selection but notify nobody.
            adapter.selectListener?.invoke(model)
        }
    }

    private var selectListener: ((PeopleModel) -> Unit)? = null

    fun setOnSelectListener(listener: (PeopleModel) -> Unit) {
        this.selectListener = listener
    }

}
