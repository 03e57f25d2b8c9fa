/*
 * Tests the counters and branches under the jobs: the arrows' wrap, the interstitial count on
 * arrow taps, the path taken when no ad is loaded, the music setting's delay and toggle, silence
 * when sound is off, each tool's frames and the link fallbacks. Private counters are read by
 * reflection.
 */
package com.quavavo.buildingtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules and branches that the jobs rest on.
 */
public class RulesTest extends AppTestBase {

    int adsCount() {
        // Read by field name, so renaming the field breaks this at run time, not at compile time.
        return ReflectionHelpers.getField(view, "adsCount");
    }

    @Test
    public void arrowsWrapAtBothEnds() {
        tapCentre();
        tapArrow(false);
        assertEquals(18, view.screen);
        tapArrow(true);
        assertEquals(1, view.screen);
    }

    /** The ad's close makes the one step, wrapping too, and a new count of 3 or 4 starts. */
    @Test
    public void arrowAdComesOnTheFifthTapThenEveryThirdOrFourth() {
        tapCentre();
        for (boolean right : new boolean[] {true, true, false, false}) {
            tapArrow(right);
            frame();
        }
        assertEquals(4, adsCount());
        tapArrow(false);
        assertEquals(18, view.screen);
        assertEquals(0, adsCount());

        frame();
        int next = ReflectionHelpers.getField(view, "adsThreshold");
        assertTrue(next == 3 || next == 4);
        // next - 1 taps from 18 land on tool next - 1 with no ad; the tap that meets the threshold
        // lands on next. With next = 3: 18, 1, 2, then the ad's close gives 3.
        for (int tap = 1; tap < next; tap++) {
            tapArrow(true);
            frame();
        }
        assertEquals(next - 1, adsCount());
        tapArrow(true);
        assertEquals(0, adsCount());
        assertEquals(next, view.screen);
    }

    @Test
    public void withNoAdLoadedStartStepAndExitHappenAtOnce() {
        // New InterstitialAds that were never loaded, so isLoaded is false and no ad stands
        // between the taps and their effect.
        view.mInterstitialAd = new InterstitialAd(activity);
        view.mInterstitialAd2 = new InterstitialAd(activity);
        tapCentre();
        assertEquals(1, view.action);
        // One click, not the two heard when an ad's close runs.
        assertEquals(1, plays(R.raw.click));

        for (int tap = 1; tap <= 6; tap++) {
            tapArrow(true);
            frame();
        }
        assertEquals(7, view.screen);
        // With no ad to show, the count is never reset and passes 5.
        assertEquals(6, adsCount());

        tapIcon(0);
        assertEquals(0, view.action);
    }

    /** musicHandler reaches 50 after 25 frames; the flip sets it back to 0. */
    @Test
    public void soundIconWaitsForMusicHandlerAndFlipsOncePerTap() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // With the frame launch drew, 24 frames in all, one short, so the tap is ignored and
        // nothing is saved.
        frames(23);
        tapIcon(0);
        assertFalse(preferences.contains("MUSIC"));

        // The 25th frame arms the icon; the tap flips the setting to false and sets musicHandler
        // back to 0.
        frame();
        tapIcon(0);
        assertFalse(preferences.getBoolean("MUSIC", true));
        tapIcon(0);
        assertFalse(preferences.getBoolean("MUSIC", true));

        frames(25);
        tapIcon(0);
        assertTrue(preferences.getBoolean("MUSIC", false));
    }

    @Test
    public void soundOffSilencesClicksToolSoundsAndVibration() {
        frames(25);
        tapIcon(0);
        tapCentre();
        frame();
        touchCentre(MotionEvent.ACTION_DOWN);
        frames(3);
        touchCentre(MotionEvent.ACTION_UP);

        goTo(13);
        touchCentre(MotionEvent.ACTION_DOWN);
        frames(12);
        // Neither the START clicks, the looping tool nor the one-shot tool made a sound.
        assertFalse(sounds().wasResourcePlayed(R.raw.click));
        assertFalse(sounds().wasResourcePlayed(R.raw.sound_01));
        assertFalse(sounds().wasResourcePlayed(R.raw.sound_13));
        assertEquals(0, vibrated());
    }

    /** Tool 2 shows _1 then _2 (so does 3); 10, 11 and 12 run their longer cycles. */
    @Test
    public void toolsCycleTheirFrames() {
        tapCentre();
        hold(2, 1, 1, 2, 1, 2);
        hold(10, 2, 2, 3, 4, 5, 2, 3, 4, 5);
        hold(11, 2, 2, 3, 4, 2, 3, 4);
        hold(12, 1, 1, 1, 2, 2, 3, 1, 1, 2, 2, 3);
    }

    /**
     * Each hold steps right to the tool, presses the centre, checks the frames and releases, so
     * the next hold starts unpressed.
     */
    void hold(int tool, int... frameSequence) {
        goTo(tool);
        touchCentre(MotionEvent.ACTION_DOWN);
        assertCycle(tool, frameSequence);
        touchCentre(MotionEvent.ACTION_UP);
    }

    @Test
    public void facebookLinkFollowsTheAppsVersionAndFallsBackToTheWebPage() {
        // Below 3002850 the app link takes the page form; a disabled or missing app gets the plain
        // web page.
        installFacebook(3002849, true);
        tapIcon(2);
        assertEquals("fb://page/000000000000000", openedLink());

        installFacebook(3002850, false);
        tapIcon(2);
        assertEquals(GROUP_PAGE, openedLink());

        shadowOf(activity.getPackageManager()).deletePackage("com.facebook.katana");
        tapIcon(2);
        assertEquals(GROUP_PAGE, openedLink());
    }

    @Test
    public void storeLinkFallsBackToTheWebPageWhereNoAppTakesIt() {
        String webPage = "https://play.google.com/store/apps/details?id=com.quavavo.buildingtools";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(webPage)), browser);
        // With activity checks on, starting an intent that nothing resolves throws, so the market
        // link fails and the app falls back.
        shadowOf(activity.getApplication()).checkActivities(true);

        tapIcon(1);
        assertEquals(webPage, openedLink());
    }
}
