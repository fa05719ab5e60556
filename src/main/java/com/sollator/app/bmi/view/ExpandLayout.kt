package com.sollator.app.bmi.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.TintTypedArray
import com.sollator.app.bmi.R

/**
 * A RelativeLayout whose height animates between 0 and the height it first measured.
 */
class ExpandLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Duration for expanding and collapsing the view.
     */
    private var animationDuration = 300

    /**
     * Boolean to track the internal state: collapsed/expanded.
     */
    private var isExpand = false
    private var viewHeight = 0
    private var lock = false
    private var layoutView: View = this
    /**
     * Animate the views height when collapsing or expanding.
     */
    fun animateHeight() {
        // Calculate start and end height
        val va = if (isExpand) {
            // viewHeight comes from refreshLayout. While it is still 0, both directions animate 0
            // to 0.
            ValueAnimator.ofFloat(0f, viewHeight.toFloat())
        } else {
            ValueAnimator.ofFloat(viewHeight.toFloat(), 0f)
        }
        // The delay and the animation each take half the duration. For example, 300 gives 150 ms
        // of waiting and then 150 ms of motion.
        va.duration = (animationDuration / 2).toLong()
        va.startDelay = (animationDuration / 2).toLong()
        va.addUpdateListener { animation ->
            val value = (animation.animatedValue as Float).toInt()
            setLayoutHeight(layoutView, value)
            // The lock is released only when the animation reaches its end, so toggle() is ignored
            // mid-animation.
            if (animation.animatedFraction == 1f) lock = false
        }
        va.start()
        lock = true
    }


    init {
        if (attrs != null) {
            val a = TintTypedArray.obtainStyledAttributes(this.context, attrs, R.styleable.ExpandLayout, defStyleAttr, 0)
            animationDuration = a.getInt(R.styleable.ExpandLayout_duration, animationDuration)
            isExpand = a.getBoolean(R.styleable.ExpandLayout_expanded, isExpand)
            a.recycle()
        }
        // The height is only applied on the posted runnable, after the first layout pass.
        setExpanded(isExpand)
    }

    /**
     * Collapse the view.
     */
    fun collapse() {
        isExpand = false
        animateHeight()
    }

    /**
     * Expand the view.
     */
    fun expand() {
        isExpand = true
        animateHeight()
    }

    /**
     * Set the internal state to collapsed or expanded.
     * @param show true to display the view, false otherwise.
     */
    fun setExpanded(show: Boolean) {
        isExpand = show
        refreshLayout()
    }

    /**
     * Check if the view is expanded.
     * @return true if the view is expanded, false otherwise.
     */
    fun isExpanded(): Boolean {
        return isExpand
    }

    /**
     * Refresh layout e.g height.
     */
    fun refreshLayout() {
        layoutView.post {
            // The height is measured once, the first time it is positive. Later content changes do
            // not update it.
            if (viewHeight <= 0) viewHeight = layoutView.measuredHeight
            setLayoutHeight(layoutView, if (isExpand) viewHeight else 0)
        }
    }

    /**
     * Set the layout height.
     * @param layoutView The view to be resized.
     * @param height The new height in pixels.
     */
    fun setLayoutHeight(layoutView: View, height: Int) {
        layoutView.layoutParams.height = height
        layoutView.requestLayout()
    }

    /**
     * Toggle is called when the view is clicked.
     */
    fun toggle() {
        // While an animation is running, clicks are dropped.
        if (lock) return
        if (isExpand) {
            collapse()
        } else {
            expand()
        }
    }

    /**
     * Set the animation duration.
     * @param animationDuration The length of the animation, in milliseconds.
     */
    fun setAnimationDuration(animationDuration: Int) {
        this.animationDuration = animationDuration
    }

}
