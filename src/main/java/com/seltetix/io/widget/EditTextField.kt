package com.seltetix.io.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The text field of the account screens.
 */
class EditTextField(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs)
