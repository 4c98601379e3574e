package com.common.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/**
 * Builds the text of [textView] segment by segment; each span setter applies to the segment
 * appended last, and [create] sets the text with clickable links.
 */
class SpanUtils private constructor(private val textView: TextView) {
    private val builder = SpannableStringBuilder()
    /**
     * Start of the segment appended last; a span setter called before any append covers 0..0.
     */
    private var start = 0

    fun append(text: CharSequence): SpanUtils {
        // Taken before appending so a span covers only the new text: after "ab" then "cd", spans
        // run from 2 to 4.
        start = builder.length
        builder.append(text)
        return this
    }

    fun setForegroundColor(color: Int) = setSpan(ForegroundColorSpan(color))

    fun setClickSpan(span: ClickableSpan) = setSpan(span)

    fun create(): SpannableStringBuilder {
        // ClickableSpan gets no taps without LinkMovementMethod.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = builder
        return builder
    }

    private fun setSpan(span: Any): SpanUtils {
        // EXCLUSIVE_EXCLUSIVE: text inserted at either end does not take the span.
        builder.setSpan(span, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    companion object {
        @JvmStatic
        fun with(textView: TextView) = SpanUtils(textView)
    }
}
