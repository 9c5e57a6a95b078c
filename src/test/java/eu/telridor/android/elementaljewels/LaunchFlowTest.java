/*
 * Follows the start-up chain under Robolectric. The loader fills the static music and sound fields
 * of EJResources and hands over to the splash screen. Each splash screen finishes on a tap and
 * starts the next screen, ending at the menu, which opens on its first page. DUtilsSfx calls must
 * accept null handles, and a false enable argument must keep music silent. Because EJResources
 * fields are static and outlive a test, the loader test clears them first.
 */
package eu.telridor.android.elementaljewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;

import eu.telridor.android.elementaljewels.activity.LoaderActivity;
import eu.telridor.android.elementaljewels.activity.MenuActivity;
import eu.telridor.android.elementaljewels.activity.SplashAnimationActivity;
import eu.telridor.android.elementaljewels.activity.SplashScreenActivity;
import eu.telridor.android.elementaljewels.view.ExViewFlipper;
import eu.telridor.dutils.sfx.AndroidAudio;
import eu.telridor.dutils.sfx.DUtilsSfx;
import eu.telridor.dutils.sfx.Music;
import eu.telridor.elementaljewels.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

    @Before
    public void mediaInfo() {
        // Every MediaPlayer data source reports a 1000 ms length with no preparation delay, so
        // players can prepare and report that they are playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void loaderFillsTheSoundsAndHandsOnToTheSplashScreen() throws Exception {
        // Nulled first because static fields survive from earlier tests; the checks below then
        // prove that this loader set them.
        EJResources.musicMenu = null;
        EJResources.soundEl01 = null;
        EJResources.soundGlassBroken = null;
        final LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();

        assertEquals(SplashScreenActivity.class.getName(), AppStart.waitForNext(loader).getComponent().getClassName());
        assertTrue(loader.isFinishing());
        assertNotNull(EJResources.musicMenu);
        assertNotNull(EJResources.soundEl01);
        assertNotNull(EJResources.soundGlassBroken);
        // The loader also records a screen width from the configured display.
        assertTrue(EJResources.screenWidth > 0);
    }

    @Test
    public void aTapOnEachSplashSkipsToTheNextScreenAndTheMenuOpens() {
        // The splash screen leads to the animation, and the animation leads to the menu.
        assertEquals(SplashAnimationActivity.class.getName(), tap(SplashScreenActivity.class));
        assertEquals(MenuActivity.class.getName(), tap(SplashAnimationActivity.class));

        final MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The menu flipper starts on page 0, the main page with the start button.
        assertEquals(0, ((ExViewFlipper) menu.findViewById(R.id.layout_menu_flipper)).getDisplayedChild());
        assertTrue(menu.findViewById(R.id.layout_main_menu_start_button).isShown());
    }

    private static String tap(Class<? extends Activity> screen) {
        // setup() takes the activity through create, start and resume before the tap.
        final Activity activity = Robolectric.buildActivity(screen).setup().get();
        // A single ACTION_DOWN at 10, 10 is enough to skip; no ACTION_UP is sent.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(activity.isFinishing());
        // If the screen started nothing, getNextStartedActivity returns null and the test fails
        // here.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void sfxCallsTakeNullAndPlayNothingWhenDisabled() {
        // Every call takes a null handle and must return without throwing.
        DUtilsSfx.playSound(null, 1f, true);
        DUtilsSfx.stopSound(null);
        DUtilsSfx.playMusic(null, 1f, true);
        DUtilsSfx.pauseMusic(null);
        DUtilsSfx.stopMusic(null);
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A path with no asset behind it loads as null rather than a Music object.
        assertEquals(null, DUtilsSfx.loadMusic(new AndroidAudio(activity), "music/none.mp3", true));

        final Music music = DUtilsSfx.loadMusic(new AndroidAudio(activity), EJResources.PATH_MUSIC_GAME, true);
        // With the third argument false, playMusic leaves the track silent; true plays it.
        DUtilsSfx.playMusic(music, 1f, false);
        assertFalse(music.isPlaying());
        DUtilsSfx.playMusic(music, 1f, true);
        assertTrue(music.isPlaying());
        // A stopped track is prepared again when it is played next.
        DUtilsSfx.stopMusic(music);
        DUtilsSfx.playMusic(music, 1f, true);
        assertTrue(music.isPlaying());
    }
}
