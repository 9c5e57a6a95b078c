// Stand-in for the DirectTap ad SDK's icon view: an empty view of the icons' size, showing no ad.
package com.directtap;

import android.content.Context;
import android.view.View;

public class DirectTapIcon extends View {

    private final int width, height;

    DirectTapIcon(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
