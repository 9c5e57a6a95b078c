/*
 * Shows the pause menu with end, restart and resume buttons. Each click plays the button sound,
 * passes the choice to the hosting context as an ActivityMediator and then closes the dialog. The
 * layout is set through addContentView during the base constructor. After that, each constructor
 * resolves the mediator and wires all three buttons to one shared listener.
 */
package eu.telridor.android.elementaljewels.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import eu.telridor.android.elementaljewels.EJResources;
import eu.telridor.dutils.sfx.DUtilsSfx;
import eu.telridor.elementaljewels.free.R;
import eu.telridor.jewels.components.ActivityMediator;

public class PauseDialog extends EjDialog {

    /**
     * Set once by each constructor, and null when the context does not implement ActivityMediator.
     */
    private final ActivityMediator mediator;

    public PauseDialog(Context context) {
        super(context);
        this.mediator = getMediator(context);
        initComponents(context);
    }

    public PauseDialog(Context context, int theme) {
        super(context, theme);
        this.mediator = getMediator(context);
        initComponents(context);
    }

    public PauseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mediator = getMediator(context);
        initComponents(context);
    }

    @Override
    protected void addContentView() {
        this.setContentView(R.layout.dialog_game_paused);
    }

    private ActivityMediator getMediator(Context context) {
        return (context instanceof ActivityMediator) ? (ActivityMediator) context : null;
    }

    /**
     * The listener field is already set here, because field initializers run right after the super
     * constructor returns, before this call in the constructor body.
     */
    private void initComponents(Context context) {
        ((Button) this.findViewById(R.id.dialog_pause_game_end_button)).setOnClickListener(listener);
        ((Button) this.findViewById(R.id.dialog_pause_game_restart_button)).setOnClickListener(listener);
        ((Button) this.findViewById(R.id.dialog_pause_game_resume_button)).setOnClickListener(listener);
    }
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Ending opens the end-game dialog first and then pauses the game, in that order.
            if (id == R.id.dialog_pause_game_end_button) {
                DUtilsSfx.playSound(EJResources.soundButton2, EJResources.VOLUME_SOUNDS, EJResources.SOUNDS);
                mediator.openEndGameDialog();
                mediator.pauseGame();
            } else if (id == R.id.dialog_pause_game_restart_button) {
                DUtilsSfx.playSound(EJResources.soundButton2, EJResources.VOLUME_SOUNDS, EJResources.SOUNDS);
                mediator.restartGame();
            } else if (id == R.id.dialog_pause_game_resume_button) {
                DUtilsSfx.playSound(EJResources.soundButton2, EJResources.VOLUME_SOUNDS, EJResources.SOUNDS);
                mediator.resumeGame();
            }
            // This is reached for every click, including an id that matches no branch, so the
            // dialog closes after any press.
            dismiss();
        }
    };
}
