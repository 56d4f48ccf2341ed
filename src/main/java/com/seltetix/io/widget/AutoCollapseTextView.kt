/*
 * A text view that hides itself whenever its text is null or empty and shows itself otherwise.
 * Setting it to GONE rather than INVISIBLE means a blank view takes no layout space. Focus and
 * touch handling go to the superclass, but an IndexOutOfBoundsException from there is caught and
 * its stack trace printed.
 */
package com.seltetix.io.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

class AutoCollapseTextView : AppCompatTextView {

    /**
     * Each shorter constructor passes defaults down the chain: null attributes, then default style
     * 0.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Example: setting "" hides the view, and setting "a" shows it again.
        visibility = if (text == null || text.length == 0) View.GONE else View.VISIBLE
    }

    // Ignore IndexOutOfBoundsException thrown by the superclass
    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        try {
            super.onFocusChanged(focused, direction, previouslyFocusedRect)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

    // Ignore IndexOutOfBoundsException thrown by the superclass and report the event as not handled
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        var result = false
        try {
            result = super.onTouchEvent(event)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
        return result
    }
}
