package com.sollator.app.bmi.view

import android.text.SpannableStringBuilder
import android.text.Spanned

/**
 * A SpannableStringBuilder with chainable append helpers. Spans are exclusive at both ends, so
 * text inserted at their edges is not covered.
 */
class Spanny : SpannableStringBuilder("") {

    private var flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE

    /**
     * Raw access to the underlying CharSequence
     */

    fun charAtRaw(i: Int): Char = super.get(i)

    fun lengthRaw(): Int = super.length

    /**
     * Applies a span to the given range
     */

    fun applySpan(span: Any?, start: Int, end: Int) {
        setSpan(span, start, end, flag)
    }

    /**
     * Append methods to add CharSequence's and Spans to the main Spanny
     */

    fun appendText(text: CharSequence?): Spanny {
        // This calls super directly, so the append override below does not recurse.
        super.append(text)
        return this
    }

    fun appendSpan(text: CharSequence, span: Any): Spanny {
        appendText(text)
        // The span covers just the appended text. For example, length 5 plus "abc" gives a span
        // over 5..8.
        applySpan(span, length - text.length, length)
        return this
    }

    fun appendSpans(text: CharSequence, vararg spans: Any): Spanny {
        appendText(text)
        // Every span gets the same range.
        spans.forEach { span -> applySpan(span, length - text.length, length) }
        return this
    }

    interface GetSpan

    /**
     * Overrides to allow Spanny to be used as a normal CharSequence or SpannableStringBuilder
     */

    override val length: Int
        get() = lengthRaw()

    override fun get(index: Int): Char = charAtRaw(index)

    override fun append(text: CharSequence?): SpannableStringBuilder {
        appendText(text)
        return this
    }


    companion object {
    }
}
