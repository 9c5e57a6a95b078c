// Stand-in for the DirectTap ad SDK's banner view: an empty view of a banner's height, showing no ad.
package com.directtap;

import android.content.Context;
import android.view.View;

public class DirectTapBanner extends View {

    private final boolean fitScreenWidth;
    private final int heightDp;

    DirectTapBanner(Context context, boolean fitScreenWidth, int heightDp) {
        super(context);
        this.fitScreenWidth = fitScreenWidth;
        this.heightDp = heightDp;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final float density = getResources().getDisplayMetrics().density;
        final int width = fitScreenWidth ? getResources().getDisplayMetrics().widthPixels : Math.round(320 * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(Math.round(heightDp * density), heightMeasureSpec));
    }
}
