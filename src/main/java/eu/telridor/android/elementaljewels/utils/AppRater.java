/*
 * Counts launches in private preferences and shows a full-screen rate dialog once enough launches
 * have happened while a network is available. Its buttons open the store page, dismiss the dialog,
 * or stop future prompts. app_launched updates the counters through one editor, passes that same
 * editor to the dialog, and commits right after show returns, because the dialog does not block.
 * The buttons commit the opt-out flag later through the same editor. "Later" writes nothing, so
 * every later networked launch shows the dialog again.
 */
package eu.telridor.android.elementaljewels.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;

import eu.telridor.dutils.network.NetworkController;
import eu.telridor.dutils.tools.Common;
import eu.telridor.elementaljewels.free.R;

public class AppRater {

    private final static String APP_PACKAGE = "eu.telridor.elementaljewels.free";
    /**
     * With zero days the time check always passes, so only the launch count decides when the
     * prompt appears.
     */
    private final static int DAYS_UNTIL_PROMPT = 0;
    /**
     * Counted launches 1 to 4 return without a dialog, and every counted launch from the fifth on
     * shows it.
     */
    private final static int LAUNCHES_UNTIL_PROMPT = 5;

    /**
     * Counts the launch and considers showing a rate dialog.
     * @param mContext your current {@link Activity}
     */
    public static void app_launched(final Activity mContext) {
        try {
            // Launches without a network return before counting, so they do not bring the prompt
            // closer.
            if (!NetworkController.hasNetwork(mContext)) {
                return;
            }
            SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
            // Once this flag is set, the method returns before touching any counter.
            if (prefs.getBoolean("dontshowagain", false)) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            // Increment launch counter
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);
            // Get date of first launch
            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            // Zero means nothing is stored yet, so the first counted launch records the current
            // time.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }
            // Wait at least n days before opening
            if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
                if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                    // The commit below runs at once because show does not wait for a button press.
                    showRateDialog(mContext, editor);
                }
            }
            editor.commit();
        } catch (Exception exc) {
            // Exceptions and errors alike are only printed, so a failure here never reaches the
            // calling activity.
            exc.printStackTrace();
        } catch (Error exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Show the rate dialog.
     * @param mContext your current {@link Activity}
     * @param editor {@link SharedPreferences.Editor}
     */
    public static void showRateDialog(final Activity mContext, final SharedPreferences.Editor editor) {
        try {
            // Wraps the dialog setup so that layout or view lookup failures are printed instead of
            // thrown.
            showDialog(mContext, editor);
        } catch (Exception exc) {
            exc.printStackTrace();
        } catch (Error exc) {
            exc.printStackTrace();
        }
    }

    private static void showDialog(final Activity activity, final SharedPreferences.Editor editor) {
        // Uses a translucent full-screen theme without a title bar, with the colour resource as
        // the window backdrop and the content centred.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(R.color.app_rater_background);

        dialog.setContentView(R.layout.dialog_rater);

        View rate = dialog.findViewById(R.id.app_rater_button_rate_button);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.openApplicationGooglePlayPage(activity, APP_PACKAGE);
                // Rating also sets the opt-out flag, so the next app_launched returns early.
                editor.putBoolean("dontshowagain", true);
                editor.commit();
                dialog.dismiss();
            }
        });

        View later = dialog.findViewById(R.id.app_rater_button_later_button);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View never = dialog.findViewById(R.id.app_rater_button_never_button);
        never.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    // Choosing "never" sets the same flag, which ends all future prompts.
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
