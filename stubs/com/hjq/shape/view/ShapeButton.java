// Stand-in for hjq ShapeButton (not served by any registry): a plain button.
package com.hjq.shape.view;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatButton;

public class ShapeButton extends AppCompatButton {
    /**
     * Shape attributes in attrs draw nothing here, unlike hjq's ShapeButton.
     */
    public ShapeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
