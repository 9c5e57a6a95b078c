/*
 * Builds a GridView of promoted apps sized from the screen: each cell's width and height is the
 * screen width divided by a config factor, less a margin scaled by density. An anonymous adapter
 * inflates the configured item layout only when no view can be recycled and fills its image and
 * title from the product at that position. A click plays the configured sound when it is enabled
 * and then opens that product's store page. Nothing here attaches the grid, so the caller adds the
 * returned view to a layout.
 */
package eu.telridor.dutils.promo;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import eu.telridor.dutils.DUtils;
import eu.telridor.dutils.sfx.DUtilsSfx;
import eu.telridor.dutils.tools.Common;

/**
 * Builds the promotion grid: one item per product, a click opens the product's store page.
 */
public class PromoCreator {

    /**
     * The products array is read by position on every getView and click, so it must not shrink
     * while the grid shows it.
     */
    public static View create(final Activity activity, final Product[] products, final PromoConfig config) {
        final DisplayMetrics metrics = DUtils.loadScreenMetrics(activity);
        // Items follow the screen width, less the margin in dp, as the campaign grid does.
        final float margin = config.getGridElemMarginFactor() * metrics.density;
        // Example: a screen 1080 pixels wide with width factor 3, margin factor 10 and density 3
        // gives 1080 / 3 - 30 = 330 pixels.
        final int width = Math.round(metrics.widthPixels / config.getGridElemWidthFactor() - margin);
        // Height also divides the screen width rather than the screen height, so the item's shape
        // depends only on the two factors.
        final int height = Math.round(metrics.widthPixels / config.getGridElemHeigthFactor() - margin);

        final GridView grid = new GridView(activity);
        grid.setNumColumns(config.getGridNumberColumns());
        grid.setGravity(config.getGridGravity());
        grid.setStretchMode(config.getGridStrechMode());
        grid.setScrollBarStyle(config.getGridScrollBarStyle());
        // The column width is the same width the items get, so the grid's stretch mode starts from
        // the item size.
        grid.setColumnWidth(width);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return products.length;
            }

            @Override
            public Object getItem(int position) {
                return products[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                // Only a new view is inflated and given grid layout params, and a recycled one
                // keeps the size it got then; the image and title are still set for every
                // position, because a recycled view shows its last product.
                if (view == null) {
                    // Inflating against the parent without attaching lets the layout's root
                    // attributes resolve; the next line then replaces its params with grid params.
                    view = activity.getLayoutInflater().inflate(config.getProductLayoutRes(), parent, false);
                    view.setLayoutParams(new AbsListView.LayoutParams(width, height));
                }
                ((ImageView) view.findViewById(config.getProductImageViewRes())).setImageResource(products[position].iconRes);
                ((TextView) view.findViewById(config.getProductTitleTextViewRes())).setText(products[position].title);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The sound comes first; DUtilsSfx skips it when the sound is null or switched
                // off, and the store page opens either way.
                DUtilsSfx.playSound(config.getItemClickSound(), config.getItemClickSoundVolume(), config.isSoundEnabled());
                Common.openApplicationGooglePlayPage(activity, products[position].packageName);
            }
        });
        return grid;
    }
}
