package app.bmi.kit.common

import com.sollator.app.bmi.R

/**
 * The styleable arrays the custom views read by fixed index (see res/values/attrs.xml).
 * HelpItemView: 0 contentText, 1 contentView, 2 expand, 3 expandDuration, 4 showLine, 5 titleText.
 * ExpandLayout: 0 duration, 1 expanded.
 */
object Styleables {
    val HelpItemView: IntArray = R.styleable.HelpItemView
    val ExpandLayout: IntArray = R.styleable.ExpandLayout
}
