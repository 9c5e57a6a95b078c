/*
 * Supplies fixed settings for a promotion product grid through the PromoConfig interface. Only the
 * click sound and the sound-enabled flag come from the constructor. Every other getter returns a
 * constant: a layout and two view ids for each product element, horizontal centering, spacing
 * stretch, two columns and three size factors. These values are the same for every instance.
 */
package eu.telridor.android.elementaljewels.implementations;

import android.view.Gravity;
import android.widget.GridView;

import eu.telridor.dutils.promo.PromoConfig;
import eu.telridor.dutils.sfx.Sound;
import eu.telridor.elementaljewels.free.R;

public class PromotionConfiguration implements PromoConfig {
    private boolean isSoundEnabled;
    private Sound sound;

    /**
     * Both values are stored as given and never changed, so a sound toggle made later is not seen
     * by this instance.
     */
    public PromotionConfiguration(boolean isSoundEnabled, Sound sound) {
        this.isSoundEnabled = isSoundEnabled;
        this.sound = sound;
    }

    @Override
    public Sound getItemClickSound() {
        return sound;
    }

    @Override
    public boolean isSoundEnabled() {
        return isSoundEnabled;
    }

    @Override
    public float getItemClickSoundVolume() {
        // The click volume is fixed at 0.85 and does not depend on the sound-enabled flag.
        return 0.85f;
    }

    @Override
    public int getProductLayoutRes() {
        return R.layout.promo_product_elem;
    }

    @Override
    public int getProductImageViewRes() {
        return R.id.icon;
    }

    @Override
    public int getProductTitleTextViewRes() {
        return R.id.name;
    }

    @Override
    public int getGridGravity() {
        return Gravity.CENTER_HORIZONTAL;
    }

    @Override
    public int getGridStrechMode() {
        return GridView.STRETCH_SPACING;
    }

    @Override
    public int getGridScrollBarStyle() {
        // A raw int passed on as it is.
        return 1;
    }

    @Override
    public int getGridNumberColumns() {
        return 2;
    }

    @Override
    public float getGridElemMarginFactor() {
        return 20f;
    }

    @Override
    public float getGridElemHeigthFactor() {
        return 2.1f;
    }

    @Override
    public float getGridElemWidthFactor() {
        return 2.35f;
    }
}
