// Stand-in for the span {} text builder (not served by any registry): nested spans with a text
// colour and a click action.
package me.gujun.android.span

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

class Span : SpannableStringBuilder() {
    var textColor: Int? = null
    var onClick: (() -> Unit)? = null

    fun span(text: CharSequence, init: Span.() -> Unit = {}): Span {
        val child = Span().apply(init)
        val start = length
        append(text)
        child.textColor?.let { setSpan(ForegroundColorSpan(it), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        child.onClick?.let { action ->
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = action()
                override fun updateDrawState(ds: TextPaint) {}
            }, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return this
    }
}

fun span(init: Span.() -> Unit): Span = Span().apply(init)
