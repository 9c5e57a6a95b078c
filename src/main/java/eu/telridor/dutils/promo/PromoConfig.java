/*
 * Supplies PromoCreator with the item layout and its view ids, the GridView settings, the click
 * sound with its volume and on/off switch, and the factors that size items from the screen width.
 */
package eu.telridor.dutils.promo;

import eu.telridor.dutils.sfx.Sound;

/**
 * Layout, grid and sound settings of the promotion grid built by PromoCreator.
 */
public interface PromoConfig {

    Sound getItemClickSound();

    boolean isSoundEnabled();

    float getItemClickSoundVolume();

    int getProductLayoutRes();

    int getProductImageViewRes();

    int getProductTitleTextViewRes();

    int getGridGravity();

    int getGridStrechMode();

    int getGridScrollBarStyle();

    int getGridNumberColumns();

    float getGridElemMarginFactor();

    float getGridElemHeigthFactor();

    float getGridElemWidthFactor();
}
