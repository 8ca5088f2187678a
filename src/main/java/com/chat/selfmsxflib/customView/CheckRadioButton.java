/*
 * A RadioButton whose compound drawables come from custom attributes and are all drawn as squares
 * of one configurable size. The constructor collects the size and the four drawable attributes. It
 * then routes them through the overridden setCompoundDrawablesWithIntrinsicBounds, which bounds
 * each non-null drawable and passes them on in the framework's left, top, right, bottom order.
 */
package com.chat.selfmsxflib.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.chat.selfmsxflib.R;

@SuppressLint("AppCompatCustomView")
public class CheckRadioButton extends RadioButton {
    /**
     * Side length in pixels for every drawable; it stays 0 unless drawableSizes is set.
     */
    private int mDrawableSize;

    public CheckRadioButton(Context context) {
        this(context, null);
    }

    public CheckRadioButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CheckRadioButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CheckRadioButton);
        Drawable topDrawable = null;
        Drawable bottomDrawable = null;
        Drawable rightDrawable = null;
        Drawable leftDrawable = null;
        // Only the attributes actually present are iterated, so any drawable that is not set stays
        // null.
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int index = typedArray.getIndex(i);
            if (index == R.styleable.CheckRadioButton_drawableSizes) {
                // This branch runs only when the attribute is present. When it is absent the
                // default of 50 is never applied and the size stays 0.
                mDrawableSize = typedArray.getDimensionPixelSize(R.styleable.CheckRadioButton_drawableSizes, 50);
            } else if (index == R.styleable.CheckRadioButton_drawableTop) {
                topDrawable = typedArray.getDrawable(index);
            } else if (index == R.styleable.CheckRadioButton_drawableBottom) {
                bottomDrawable = typedArray.getDrawable(index);
            } else if (index == R.styleable.CheckRadioButton_drawableRight) {
                rightDrawable = typedArray.getDrawable(index);
            } else if (index == R.styleable.CheckRadioButton_drawableLeft) {
                leftDrawable = typedArray.getDrawable(index);
            }
        }
        // The drawables are read before recycling, since the TypedArray must not be used after
        // recycle.
        typedArray.recycle();
        // Arguments follow this class's top, bottom, left, right order, not the framework's
        // left-first order.
        setCompoundDrawablesWithIntrinsicBounds(topDrawable, bottomDrawable, leftDrawable, rightDrawable);
    }

    /**
     * Parameters are taken in the order top, bottom, left, right and sized to mDrawableSize.
     */
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable top, Drawable bottom, Drawable left, Drawable right) {
        // Explicit bounds are needed because setCompoundDrawables draws with the bounds already
        // set. With a size of 50, every icon is drawn as 50 by 50 pixels whatever its intrinsic
        // size.
        if (left != null) {
            left.setBounds(0, 0, mDrawableSize, mDrawableSize);
        }
        if (right != null) {
            right.setBounds(0, 0, mDrawableSize, mDrawableSize);
        }
        if (top != null) {
            top.setBounds(0, 0, mDrawableSize, mDrawableSize);
        }
        if (bottom != null) {
            bottom.setBounds(0, 0, mDrawableSize, mDrawableSize);
        }
        setCompoundDrawables(left, top, right, bottom);
    }
}
