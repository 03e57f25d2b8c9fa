/*
 * End-to-end tests: each drives the launched app through AppTestBase's taps and frames and checks
 * what reaches the user, from the last frame's pixels to sounds, vibration, the saved setting and
 * the activities started for links. assertMenu and assertToolScreen state what a whole screen must
 * show by sampling each drawable in the box it is drawn in.
 */
package com.quavavo.buildingtools;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

/**
 * One test for each thing the app does, from a tap on the launched app to what the user gets.
 */
public class JobsTest extends AppTestBase {

    void assertToolScreen(int tool) {
        // Arrow boxes are w/16 wide and w/8 tall, centred on h/2, w/30 in from each side.
        assertShows(R.drawable.arrow_left, w / 30, h / 2 - w / 16, w / 16, w / 8);
        assertShows(R.drawable.arrow_right, w - w / 30 - w / 16, h / 2 - w / 16, w / 16, w / 8);
        assertIcon(R.drawable.exit, 0);
        assertFrame(tool, 1);
    }

    void assertMenu(int soundIcon) {
        assertShows(R.drawable.fon1, 0, 0, w, h);
        // START is 3/4 of w wide and w/4 tall, centred; its top, h/2 - w/8, is what buttonR is
        // derived from.
        assertShows(R.drawable.button_start, w / 8, h / 2 - w / 8, w * 3 / 4, w / 4);
        assertIcon(soundIcon, 0);
        assertIcon(R.drawable.like, 1);
        assertIcon(R.drawable.fb, 2);
    }

    /** Also saves what the launched app shows as target/screen.png, for a person to see. */
    @Test
    public void launchDrawsTheMenuAndTheBanner() throws IOException {
        assertMenu(R.drawable.sound_on);

        // Runs the main looper 20 ms so pending layout, including the banner's after its load, is
        // done before the whole window is drawn.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        View window = activity.getWindow().getDecorView();
        // DrawView fills the window's height, so the banner overlaps it rather than taking space
        // from it.
        assertEquals(window.getHeight(), (int) h);
        Bitmap shown = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shown));
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            shown.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        // Five pixels above the window's bottom, mid-width, falls inside the banner, which
        // AdView's onDraw paints LTGRAY once it is loaded and measured.
        assertEquals(Color.LTGRAY, shown.getPixel((int) w / 2, window.getHeight() - 5));
    }

    @Test
    public void soundIconTurnsTheSoundOffAndTheSettingHolds() {
        // The sound icon ignores taps until enough frames have passed; 25 is enough.
        frames(25);
        tapIcon(0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("MUSIC", true));
        frame();
        assertIcon(R.drawable.sound_off, 0);

        // Launches a new activity; the saved preference makes it start muted.
        launch();
        assertMenu(R.drawable.sound_off);
    }

    @Test
    public void likeIconOpensTheStore() {
        tapIcon(1);
        assertEquals("market://details?id=com.quavavo.buildingtools", openedLink());
    }

    @Test
    public void facebookIconOpensTheGroupInTheFacebookApp() {
        // 3002850 is the lowest version given the facewebmodal link; one version lower gets the
        // page link.
        installFacebook(3002850, true);
        tapIcon(2);
        assertEquals("fb://facewebmodal/f?href=" + GROUP_PAGE, openedLink());
    }

    /** The first interstitial is loaded, and its close plays the two clicks of the switch. */
    @Test
    public void startEntersTheFirstTool() {
        tapCentre();
        assertEquals(1, view.action);
        assertEquals(2, plays(R.raw.click));

        frame();
        // The background is one of three, and the test does not fix which.
        assertTrue(shows(R.drawable.fon2, 0, 0, w, h) || shows(R.drawable.fon3, 0, 0, w, h) || shows(R.drawable.fon4, 0, 0, w, h));
        assertToolScreen(1);
    }

    @Test
    public void arrowsStepThroughTheTools() {
        tapCentre();
        frame();
        // Counted after START's own clicks, so only the step's click is added.
        int clicks = plays(R.raw.click);
        tapArrow(true);
        assertEquals(2, view.screen);
        assertEquals(clicks + 1, plays(R.raw.click));
        frame();
        assertToolScreen(2);
    }

    @Test
    public void holdingALoopingToolPlaysAndAnimatesUntilRelease() {
        tapCentre();
        frame();
        // The START tap's release stops a stream too.
        stoppedStreams().clear();

        touchCentre(MotionEvent.ACTION_DOWN);
        // A loop of -1 in SoundPool.play repeats until stopped.
        assertEquals(-1, sounds().getResourcePlaybacks(R.raw.sound_01).get(0).loop);
        assertCycle(1, 2, 2, 3, 2, 3);
        assertEquals(100, vibrated());

        touchCentre(MotionEvent.ACTION_UP);
        // Exactly one stop, of the stream ID DrawView kept in soundStop.
        assertEquals(List.of(view.soundStop), stoppedStreams());
        frame();
        assertFrame(1, 1);
    }

    /**
     * Two cycles of _1 then _2 (the second starts one step in), the sound once in each: played
     * twice on the one stream, so that the second play is the stream that release stops.
     */
    @Test
    public void holdingAOneShotToolFiresOnceACycle() {
        tapCentre();
        goTo(13);
        touchCentre(MotionEvent.ACTION_DOWN);
        assertCycle(13, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2);
        assertEquals(4, plays(R.raw.sound_13));
        // A loop of 0 sounds once per play.
        assertEquals(0, sounds().getResourcePlaybacks(R.raw.sound_13).get(0).loop);
        assertEquals(150, vibrated());
    }

    @Test
    public void exitReturnsToTheMenu() {
        tapCentre();
        frame();
        tapIcon(0);
        // Action is 0 at once, with no frame between.
        assertEquals(0, view.action);

        frame();
        assertMenu(R.drawable.sound_on);
    }
}
