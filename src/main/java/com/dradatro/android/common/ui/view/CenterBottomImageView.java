package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that fills the view, centred horizontally and kept to the bottom edge: what does not
 * fit is cut off at the top and the sides.
 */
public class CenterBottomImageView extends ImageView
{
    public CenterBottomImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom)
    {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0)
        {
            int width = right - left;
            int height = bottom - top;
            float scale = Math.max((float) width / drawable.getIntrinsicWidth(), (float) height / drawable.getIntrinsicHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((width - drawable.getIntrinsicWidth() * scale) / 2, height - drawable.getIntrinsicHeight() * scale);
            setImageMatrix(matrix);
        }
        return super.setFrame(left, top, right, bottom);
    }
}
