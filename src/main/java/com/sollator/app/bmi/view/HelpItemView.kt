/*
 * Builds a help entry with a clickable header and a collapsible body. It inflates view_help_item
 * into itself, reads the title, body text or body layout, duration, initial state and divider flag
 * from XML attributes, and hands the body to the ExpandLayout found by ViewIds.content_view.
 * Clicking the header toggles that ExpandLayout and swaps the header icon to match. All setup
 * happens once, in init.
 */
package com.sollator.app.bmi.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.TintTypedArray
import app.view.ids.ViewIds
import com.sollator.app.bmi.R

class HelpItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {
    // 展开收缩的内容布局id
    private var contentView = -1

    // 动画时间，单位ms，默认300ms
    private var animationDuration = 300

    private var title: String = ""
    private var content: String = ""

    // 分割线是否显示
    private var showLine = true

    // 内容是否展开
    private var isExpand: Boolean = false

    init {
        inflate(context, R.layout.view_help_item, this)
        // Without XML attributes the defaults stay: empty title and text, collapsed, divider
        // shown, 300 ms.
        attrs?.run {
            val array = TintTypedArray.obtainStyledAttributes(
                this@HelpItemView.context, attrs, R.styleable.HelpItemView, defStyleAttr, 0
            )
            if (array.hasValue(R.styleable.HelpItemView_contentText)) {
                content = array.getString(R.styleable.HelpItemView_contentText)
            }
            if (array.hasValue(R.styleable.HelpItemView_titleText)) {
                title = array.getString(R.styleable.HelpItemView_titleText)
            }
            contentView =
                array.getResourceId(R.styleable.HelpItemView_contentView, contentView)
            animationDuration = array.getInt(
                R.styleable.HelpItemView_expandDuration,
                animationDuration
            )
            isExpand = array.getBoolean(R.styleable.HelpItemView_expand, false)
            showLine = array.getBoolean(R.styleable.HelpItemView_showLine, true)
            array.recycle()
        }
        // setExpanded only posts a height update. A collapsed body is therefore measured and
        // shrunk to zero after the first layout pass, not here.
        findViewById<ExpandLayout>(ViewIds.content_view).setExpanded(isExpand)
        findViewById<ExpandLayout>(ViewIds.content_view).setAnimationDuration(animationDuration)
        // Resource ids are positive, so any id above -1 means a body layout was given, and it
        // replaces the default children. Inflating with a null root drops the layout's own params,
        // so MATCH_PARENT params are set by hand.
        if (contentView > -1) {
            findViewById<ExpandLayout>(ViewIds.content_view).removeAllViews()
            val view: View =
                LayoutInflater.from(this.context).inflate(contentView, null)
            val params = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            )
            view.layoutParams = params
            findViewById<ExpandLayout>(ViewIds.content_view).addView(view)
        } else {
            findViewById<TextView>(ViewIds.message).text = content
        }
        findViewById<TextView>(ViewIds.title_tv).text = title
        findViewById<RelativeLayout>(ViewIds.head).setOnClickListener { v: View? ->
            findViewById<ExpandLayout>(ViewIds.content_view).toggle()
            // toggle() changes the state at once unless an animation holds the lock. In that case
            // both the state and the icon stay as they were.
            if (findViewById<ExpandLayout>(ViewIds.content_view).isExpanded()) {
                findViewById<ImageView>(ViewIds.open).setImageResource(R.drawable.ic_remove_gray)
            } else {
                findViewById<ImageView>(ViewIds.open).setImageResource(R.drawable.ic_add_gray)
            }
        }
        if (showLine) {
            findViewById<LinearLayout>(ViewIds.line).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(ViewIds.line).visibility = View.GONE
        }
    }

}
