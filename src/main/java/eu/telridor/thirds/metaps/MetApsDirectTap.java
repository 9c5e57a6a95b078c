/*
 * Places DirectTap ads into a ViewGroup supplied by the caller: init starts the SDK, and the three
 * show methods build a single icon, a group of icons or a banner sized to the screen. Each show
 * method first checks the network through NetworkController and, when offline, empties the holder
 * instead of adding anything. Every method catches Exceptions and Errors and only prints them, so
 * ad failures never propagate.
 */
package eu.telridor.thirds.metaps;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.directtap.DirectTap;
import com.directtap.DirectTapBanner;
import com.directtap.DirectTapIcon;

import eu.telridor.dutils.network.NetworkController;
import eu.telridor.elementaljewels.free.R;

/**
 * Manage banners and icons using directTap
 * 
 */
public class MetApsDirectTap {

    private final static String KEY = "YOUR_DIRECTTAP_KEY";

    public static void init(Activity ac) {
        try {
            new DirectTap.Starter(ac , KEY).setTestMode(false).start();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static void showSingleIcon(final Activity ac, final ViewGroup   adMobHolder) {
        try {
            // Offline: clearing the holder removes any ad shown earlier; a null holder is skipped.
            if (!NetworkController.hasNetwork(ac)) {
                if (adMobHolder!=null){
                    adMobHolder.removeAllViews();
                }
                return;
            }
            // An icon size of 80 and a width of 320 stand when the display metrics cannot be read.
            int size =80;
            int w = 320;
            try{
                DisplayMetrics displaymetrics = new DisplayMetrics();
                ac.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                w = displaymetrics.widthPixels;
            }catch(Exception e){
                e.printStackTrace();
            }
            // Wide screens get a larger icon: widthPixels 1080 gives size 110, while 720 keeps 80.
            if(w>=800){
                size = 110;
            }
            DirectTapIcon icon = new DirectTap.Icon(ac)
                    .setIconSize(size)
                    .setIconNumber(1)
                    .setIconOrientation(1)
                    .build();


            // Unlike showIcons, this also makes the holder visible before swapping in the icon.
            if (icon!=null &&adMobHolder!=null){
                adMobHolder.setVisibility(View.VISIBLE);
                adMobHolder.removeAllViews();
                adMobHolder.addView(icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
    public static void showIcons(final Activity ac,
                                 final ViewGroup adMobHolder) {
        try {
            if (!NetworkController.hasNetwork(ac)) {
                if (adMobHolder!=null){
                    adMobHolder.removeAllViews();
                }
                return;
            }
            int size =80;
            int iconNumber = 4;
            int w = 320;
            try{
                DisplayMetrics displaymetrics = new DisplayMetrics();
                ac.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                w = displaymetrics.widthPixels;
                // The icon_medium dimension replaces the default size on narrower screens.
                size =     ac.getResources().getDimensionPixelSize(R.dimen.icon_medium);

            }catch(Exception e){
                e.printStackTrace();
                // Any failure here leaves size at 80 and resets w to 320, which gives four icons.
                w = 320;
            }
            // At 800 pixels or more the resource size is overridden: a width of 1280 gives five
            // icons of size 110, while 720 keeps four at the resource size.
            if(w>=800){
                size = 110;
                iconNumber = 5;
            }

            DirectTapIcon icon = new DirectTap.Icon(ac)
                    .setIconSize(size)
                    .setIconNumber(iconNumber)
                    .setIconOrientation(0)
                    .build();


            if (icon!=null &&adMobHolder!=null){
                adMobHolder.removeAllViews();
                adMobHolder.addView(icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    public static void showBanner(final Activity ac,
                          final ViewGroup adMobHolder, int screenHeigth){
        try {
            if (!NetworkController.hasNetwork(ac)) {
                if (adMobHolder!=null){
                    adMobHolder.removeAllViews();
                }

            }else{
                DirectTapBanner banner = null;
                // Heights above 480 get the large banner: 800 selects LargeBanner and exactly 480
                // the regular Banner; both stretch to the screen width.
                if(screenHeigth > 480){
                    banner = new DirectTap.LargeBanner(ac).setBannerFitScreenWidth(true).build();
                }else{
                    banner = new DirectTap.Banner(ac).setBannerFitScreenWidth(true).build();
                }
                if (banner!=null && adMobHolder!=null){
                    adMobHolder.removeAllViews();
                    adMobHolder.addView(banner);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

}
