/*
 * Base class for the game's dialogs. Every constructor passes its arguments to the matching Dialog
 * constructor and then runs one shared setup. That setup centres a transparent window, has the
 * subclass install its layout and makes the dialog non-cancelable. For an Activity context it also
 * hands the layout's ads_layout view to MetApsDirectTap.showIcons.
 */
package eu.telridor.android.elementaljewels.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;

import eu.telridor.elementaljewels.free.R;
import eu.telridor.thirds.metaps.MetApsDirectTap;

public abstract class EjDialog extends Dialog {

    public EjDialog(Context context) {
        super(context);
        init(context);
    }

    public EjDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public EjDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        this.getWindow().setGravity(Gravity.CENTER);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // This runs before the ads_layout lookup below, because that view can only be found once
        // the subclass layout is set.
        addContentView();
        // This runs after the super constructor, so it overrides the cancelable flag given to the
        // three-argument constructor.
        this.setCancelable(false);
        if (context instanceof Activity) {
            MetApsDirectTap.showIcons((Activity) context, (ViewGroup) this.findViewById(R.id.ads_layout));
        }
    }

    /**
     * This is called from the superclass constructor, before any subclass field initializer or
     * constructor body runs, so implementations must not depend on subclass fields.
     */
    protected abstract void addContentView();
}
