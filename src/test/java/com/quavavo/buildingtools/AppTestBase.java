/*
 * Common harness for the app's Robolectric tests: each test launches MainActivity from the
 * package's launch intent, finds DrawView in the view tree and derives the controls' places from
 * the view's size. Tests move time through frame(), act by taps at computed points, and read
 * results from the last frame's pixels, the shadowed SoundPool and Vibrator, the package manager
 * and the next started activity. NATIVE graphics mode makes drawing set real pixels for shows() to
 * compare.
 */
package com.quavavo.buildingtools;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android's launcher does and drives its DrawView: a frame is one onDraw
 * followed by the animation callback it posts, and a tap is a touch at the place where DrawView
 * draws the button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.StopRecordingSoundPool.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTestBase {

    MainActivity activity;
    DrawView view;
    float w, h, buttonR;
    /** What the user sees after the last frame. */
    Bitmap screen;

    @Before
    public void launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quavavo.buildingtools");
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view's first child is MainActivity's FrameLayout, whose first child is
        // DrawView; the banner is second.
        view = (DrawView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        w = view.getWidth();
        h = view.getHeight();
        // Reduces to (h/2 - w/8)/5, a fifth of the height above the START button's top; with w=320
        // and h=470 it is (235 - 40)/5 = 39.
        buttonR = ((h / 2) - ((w - (w / 8) - (w / 8)) / 6)) / 5;
        frame();
    }

    void frame() {
        screen = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // Advances the main looper 2 ms and runs what falls due, including the callback the draw
        // posted; later-timed work stays queued.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2));
    }

    void frames(int count) {
        for (int n = 0; n < count; n++) {
            frame();
        }
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    void tapIcon(int row) {
        // The centre of the box assertIcon checks: w - 1.2R + R/2 = w - 0.7R across, R(0.2 +
        // 1.2row) + R/2 down; with R=39, row 1 is at y 74.1.
        tap(w - buttonR * 0.7f, buttonR * (0.7f + 1.2f * row));
    }

    /** The START button on the menu and the tool area on the tool screen share the centre. */
    void touchCentre(int action) {
        touch(action, w / 2, h / 2);
    }

    void tapCentre() {
        touchCentre(MotionEvent.ACTION_DOWN);
        touchCentre(MotionEvent.ACTION_UP);
    }

    void tapArrow(boolean right) {
        // The centre of an arrow box that sits w/30 from the edge and is w/16 wide: w/30 + w/32 in
        // from either side, at mid-height.
        tap(right ? w - w / 30 - w / 32 : w / 30 + w / 32, h / 2);
    }

    /** Steps right from the tool screen until the tool is shown. */
    void goTo(int tool) {
        // Never ends unless some arrow step reaches the tool, so tool must lie in the range the
        // screens wrap over.
        while (view.screen != tool) {
            tapArrow(true);
        }
        frame();
    }

    ShadowSoundPool sounds() {
        return shadowOf(view.sp);
    }

    int plays(int raw) {
        return sounds().getResourcePlaybacks(raw).size();
    }

    long vibrated() {
        return shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds();
    }

    int art(String name) {
        return view.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    /**
     * The screen shows the drawable scaled into the box, sampled in the middle a little inside its
     * top edge: clear of the words on the buttons and of a tool frame's transparent ground.
     */
    boolean shows(int drawable, float left, float top, float width, float height) {
        Bitmap source = BitmapFactory.decodeResource(view.getResources(), drawable);
        int x = source.getWidth() / 2, y = 0;
        // Finds the first fully opaque pixel down the middle column; a column with none runs y
        // past the image and getPixel throws.
        while (source.getPixel(x, y) >>> 24 != 0xff) {
            y++;
        }
        y += 8;
        // The source row is scaled into the box: a drawable 200 high shown 100 high, sampled at y
        // 20, is read at top + 10. Colours must match exactly.
        return screen.getPixel((int) (left + width / 2), (int) (top + y * height / source.getHeight())) == source.getPixel(x, y);
    }

    void assertShows(int drawable, float left, float top, float width, float height) {
        assertTrue(view.getResources().getResourceEntryName(drawable), shows(drawable, left, top, width, height));
    }

    /** A right-hand icon: row 0 is sound (menu) or exit (tools), 1 like, 2 Facebook. */
    void assertIcon(int drawable, int row) {
        // Icons are R square, stacked 1.2R apart from 0.2R down; with R=39, row 0 starts at 7.8
        // and row 2 at 101.4.
        assertShows(drawable, w - 1.2f * buttonR, buttonR * (0.2f + 1.2f * row), buttonR, buttonR);
    }

    /** The tool frame in use is scaled over the whole view, on top of the rest. */
    void assertFrame(int tool, int frame) {
        // Frames are named tool_<tool>_<frame>, as tool_13_2.
        assertShows(art("tool_" + tool + "_" + frame), 0, 0, w, h);
    }

    void assertCycle(int tool, int... frameSequence) {
        for (int frame : frameSequence) {
            // A frame is drawn before each check, so the sequence starts with the next frame, not
            // the one already shown.
            frame();
            assertFrame(tool, frame);
        }
    }

    static final String GROUP_PAGE = "https://www.facebook.com/groups/000000000000000";

    void installFacebook(int versionCode, boolean enabled) {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = versionCode;
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        facebook.applicationInfo.enabled = enabled;
        shadowOf(activity.getPackageManager()).installPackage(facebook);
    }

    String openedLink() {
        // Takes the activity off the started list, so each call reads a newer start; with none
        // started the intent is null and this fails.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /** SoundPool.stop is native; this records the streams that DrawView stops. */
    @Implements(SoundPool.class)
    public static class StopRecordingSoundPool extends ShadowSoundPool {

        final List<Integer> stopped = new ArrayList<>();

        @Implementation
        protected void stop(int streamID) {
            stopped.add(streamID);
        }
    }

    List<Integer> stoppedStreams() {
        // Shadow.extract returns the shadow Robolectric attached to the SoundPool, which the
        // Config line makes this class.
        return ((StopRecordingSoundPool) Shadow.extract(view.sp)).stopped;
    }
}
