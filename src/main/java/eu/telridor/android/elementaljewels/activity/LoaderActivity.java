/*
 * Loads the game's audio and screen metrics before other screens run, then hands over to
 * SplashScreenActivity. onCreate shows a horizontal progress dialog and starts a ResourcesLoader
 * thread. That thread writes the metrics into EJResources, creates the shared AndroidAudio, and
 * loads two music tracks and 24 sounds into EJResources fields, reporting each step through
 * updateProgress. Progress, dismissal and the final launch are all posted to updateHandler, so the
 * dialog and activity calls happen on the UI thread in the order they were posted.
 */
package eu.telridor.android.elementaljewels.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import eu.telridor.android.elementaljewels.EJResources;
import eu.telridor.dutils.DUtils;
import eu.telridor.dutils.sfx.AndroidAudio;
import eu.telridor.dutils.sfx.DUtilsSfx;
import eu.telridor.elementaljewels.free.R;

public class LoaderActivity extends Activity {

    /**
     * Created with the activity on the main thread, so this Handler runs posted work on the UI
     * looper even when the posts come from the loading thread.
     */
    private final Handler updateHandler = new Handler();
    /**
     * Also a start guard: loadResources starts a loader only while this is null, and it goes back
     * to null once the dialog is dismissed.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Created by the loading thread before any load step; loadMusic and loadSounds pass it to
     * every DUtilsSfx call.
     */
    private AndroidAudio audio = null;

    /**
     * loads metrics information
     */
    private void loadMetrics() {

        // Runs on the loading thread; the values replace the EJResources defaults of width 0,
        // height 0 and scale 1.0.
        final DisplayMetrics dm = DUtils.loadScreenMetrics(this);
        EJResources.screenDpi = dm.density;
        EJResources.screenWidth = dm.widthPixels;
        EJResources.screenHeight = dm.heightPixels;
    }

    private void loadSfxVolumes() {

    }

    /**
     * load resources Must be called in the UI Thread
     */
    private void loadResources() {

        // Only the first call shows a dialog and starts a thread, so a repeated call during
        // loading does not load twice.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(LoaderActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // 31 equals the number of updateProgress calls: 5 in ResourcesLoader.run, 2 in
            // loadMusic and 24 in loadSounds, so the bar ends full when every step completes.
            progressDialog.setMax(31);
            progressDialog.setProgress(0);
            progressDialog.show();
            // Loading runs off the UI thread so the dialog can redraw while files are read.
            final Thread loadingThread = new Thread(new ResourcesLoader());
            loadingThread.start();
        }
    }

    private void updateProgress() {

        // The increment is posted rather than applied here because the caller is the loading
        // thread.
        updateHandler.post(new Runnable() {

            @Override
            public void run() {

                // Skips increments that run after the dialog has been dismissed and cleared.
                if (progressDialog != null) {

                    progressDialog.incrementProgressBy(1);
                }
            }
        });
    }

    class ResourcesLoader implements Runnable {

        public void run() {

            // The outer catch stops a RuntimeException from the metrics, audio, music or sound
            // steps from ending the thread. Dismissal and the launch below are then still posted,
            // though the bar stops short of 31.
            try {

                // The application context is taken once and passed to the model and texture steps.
                final Context appContext = getApplicationContext();
                loadMetrics();
                loadSfxVolumes();
                // The audio object must exist before loadMusic and loadSounds, which pass it to
                // every load.
                audio = new AndroidAudio(LoaderActivity.this, 25);
                updateProgress();
                loadMusic();
                updateProgress();
                loadSounds();
                updateProgress();

                // Model and texture steps each have their own catch, so a failure in one still
                // lets the following progress increment and the next step run.
                try {

                    loadModels(appContext);

                } catch (Exception e) {

                    e.printStackTrace();
                }

                updateProgress();

                try {

                    loadTextures(appContext);

                } catch (Exception e) {

                    e.printStackTrace();
                }

                updateProgress();

            } catch (final RuntimeException e) {

                e.printStackTrace();
            }

            // Posted before the launch; the Handler runs posts in order, so the dialog is
            // dismissed before this activity finishes.
            updateHandler.post(new Runnable() {

                public void run() {

                    try {

                        if (progressDialog != null) {

                            progressDialog.dismiss();
                            // Clearing the field turns any later progress posts into no-ops.
                            progressDialog = null;
                        }

                    } catch (Exception e) {
                    }
                }
            });

            updateHandler.post(new Runnable() {

                public void run() {

                    try {

                        // Calls the no-argument startActivity below, not
                        // Activity.startActivity(Intent).
                        startActivity();

                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Called when the activity is first created. Shows the loading layout and
     * starts loading the resources
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_loading);
        // Called from onCreate, so the dialog is built on the UI thread as loadResources requires.
        loadResources();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    public void startActivity() {

        // Calling finish after starting the splash removes the loader from the back stack, so
        // leaving the splash does not show the loader again.
        final Intent splashScreenIntent = new Intent(getApplicationContext(), SplashScreenActivity.class);
        splashScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(splashScreenIntent);
        this.finish();
    }

    /**
     * loads music
     */
    private void loadMusic() {

        // Each track loads only if its field is still null, since the static fields outlive this
        // activity. Progress advances either way, so this method always adds exactly 2.
        if (DUtils.isNull(EJResources.musicMenu)) {

            EJResources.musicMenu = DUtilsSfx.loadMusic(this, audio, EJResources.PATH_MUSIC_MENU, true);
        }

        updateProgress();

        if (DUtils.isNull(EJResources.musicGame)) {

            EJResources.musicGame = DUtilsSfx.loadMusic(this, audio, EJResources.PATH_MUSIC_GAME, true);
        }

        updateProgress();
    }

    /**
     * loads sound effects
     */
    private void loadSounds() {

        // The same pattern holds for all 24 sounds: a field that is already filled is kept, and
        // each sound is followed by exactly one updateProgress, so the total matches setMax.
        if (DUtils.isNull(EJResources.soundEl01)) {

            EJResources.soundEl01 = DUtilsSfx.loadSound(this, audio, EJResources.PATH_SOUND_EL01);
        }

        updateProgress();

        if (DUtils.isNull(EJResources.soundEl02)) {

            EJResources.soundEl02 = DUtilsSfx.loadSound(this, audio, EJResources.PATH_SOUND_EL02);
        }

        updateProgress();

        if (DUtils.isNull(EJResources.soundEl03)) {

            EJResources.soundEl03 = DUtilsSfx.loadSound(this, audio, EJResources.PATH_SOUND_EL03);
        }

        updateProgress();

        if (DUtils.isNull(EJResources.soundEl04)) {

            EJResources.soundEl04 = DUtilsSfx.loadSound(this, audio, EJResources.PATH_SOUND_EL04);
        }

        updateProgress();

        if (DUtils.isNull(EJResources.soundEl05)) {

            EJResources.soundEl05 = DUtilsSfx.loadSound(this, audio, EJResources.PATH_SOUND_EL05);
        }

        updateProgress();

        if (DUtils.isNull(EJResources.soundF01)) {

            EJResources.soundF01 = DUtilsSfx.loadSound(this, audio, EJResources.PATH_SOUND_f01);
        }

        updateProgress();

        if (DUtils.isNull(EJResources.soundF02)) {

            EJResources.soundF02 = DUtilsSfx.loadSound(this, audio, EJResources.PATH_SOUND_f02);
        }

        updateProgress();

        if (DUtils.isNull(EJResources.soundF03)) {

            EJResources.soundF03 = DUtilsSfx.loadSound(this, audio, EJResources.PATH_SOUND_f03);
        }

        updateProgress();

        if (DUtils.isNull(EJResources.soundF04)) {

            EJResources.soundF04 = DUtilsSfx.loadSound(this, audio, EJResources.PATH_SOUND_f04);
        }

        updateProgress();

        if (DUtils.isNull(EJResources.soundWrong)) {

            EJResources.soundWrong = DUtilsSfx.loadSound(this, audio, EJResources.PATH_SOUND_WRONG);
        }

        updateProgress();

        if (DUtils.isNull(EJResources.soundSelect)) {

            EJResources.soundSelect = DUtilsSfx.loadSound(this, audio, EJResources.PATH_SOUND_SELECT);
        }

        updateProgress();

        if (DUtils.isNull(EJResources.soundFill)) {

            EJResources.soundFill = DUtilsSfx.loadSound(this, audio, EJResources.PATH_SOUND_FILL);
        }

        updateProgress();

        if (DUtils.isNull(EJResources.soundLever)) {

            EJResources.soundLever = DUtilsSfx.loadSound(this, audio, EJResources.PATH_SOUND_LEVER);
        }

        updateProgress();

        if (DUtils.isNull(EJResources.soundButton)) {

            EJResources.soundButton = DUtilsSfx.loadSound(this, audio, EJResources.PATH_SOUND_BUTTON);
        }

        updateProgress();

        if (DUtils.isNull(EJResources.soundButton2)) {

            EJResources.soundButton2 = DUtilsSfx.loadSound(this, audio, EJResources.PATH_SOUND_BUTTON2);
        }

        updateProgress();

        if (DUtils.isNull(EJResources.soundScreenSwitch)) {

            EJResources.soundScreenSwitch = DUtilsSfx.loadSound(this, audio, EJResources.PATH_SOUND_SCREEN_SWITCH);
        }

        updateProgress();

        if (DUtils.isNull(EJResources.soundSqueaky)) {

            EJResources.soundSqueaky = DUtilsSfx.loadSound(this, audio, EJResources.PATH_SOUND_SQUEAKY);
        }

        updateProgress();

        if (DUtils.isNull(EJResources.soundSfx01)) {

            EJResources.soundSfx01 = DUtilsSfx.loadSound(this, audio, EJResources.PATH_SOUND_SFX01);
        }

        updateProgress();

        if (DUtils.isNull(EJResources.soundSwirl)) {

            EJResources.soundSwirl = DUtilsSfx.loadSound(this, audio, EJResources.PATH_SOUND_SWIRL);
        }

        updateProgress();

        if (DUtils.isNull(EJResources.soundAlarm01)) {

            EJResources.soundAlarm01 = DUtilsSfx.loadSound(this, audio, EJResources.PATH_SOUND_ALARM01);
        }

        updateProgress();

        if (DUtils.isNull(EJResources.soundOver)) {

            EJResources.soundOver = DUtilsSfx.loadSound(this, audio, EJResources.PATH_SOUND_OVER);
        }

        updateProgress();

        if (DUtils.isNull(EJResources.soundVictory)) {

            EJResources.soundVictory = DUtilsSfx.loadSound(this, audio, EJResources.PATH_SOUND_VICTORY);
        }

        updateProgress();

        if (DUtils.isNull(EJResources.soundRefill)) {

            EJResources.soundRefill = DUtilsSfx.loadSound(this, audio, EJResources.PATH_SOUND_REFILL);
        }

        updateProgress();

        if (DUtils.isNull(EJResources.soundGlassBroken)) {

            EJResources.soundGlassBroken = DUtilsSfx.loadSound(this, audio, EJResources.PATH_SOUND_GLASS_BROKEN);
        }

        updateProgress();
    }

    private void loadModels(Context appContext) {
    }

    private void loadTextures(Context appContext) {
    }
}
