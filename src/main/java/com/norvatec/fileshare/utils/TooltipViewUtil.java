/*
 * Builds a plain TextView to use as a tooltip bubble, with the caller's text and colours on a
 * rounded rectangle. It wraps its content, and the caller must add it to a layout.
 */
package com.norvatec.fileshare.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TooltipViewUtil {

    public static final int POINTER_SIZE = 15;


    public static View createToolTipView(String text, int textColor, int backColor, Activity mContext, Resources resources) {

        float d = resources.getDisplayMetrics().density;
        // Padding is 8 density-independent pixels converted to real pixels; at density 2.0 that is
        // 16 px on every side.
        int padding = (int) (8 * d);

        float cornerRadius=10;

        TextView tv = new TextView(mContext);
        tv.setPadding(padding, padding, padding, padding);
        tv.setText(text);
        tv.setTextColor(textColor);

        if(cornerRadius > 0) {
            GradientDrawable backGd = new GradientDrawable();
            backGd.setColor(backColor);
            backGd.setGradientType(GradientDrawable.RECTANGLE);
            // The corner radius is in raw pixels and, unlike the padding, is not scaled by
            // density.
            backGd.setCornerRadius(cornerRadius);
            tv.setBackgroundDrawable(backGd);
        } else {
            tv.setBackgroundColor(backColor);
        }

        tv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));


        return tv;

    }

}
