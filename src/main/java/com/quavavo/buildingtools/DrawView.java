/*
 * Runs a small app's whole interface inside one custom View: a menu (action 0) and a ring of 18
 * tool screens (action 1), each tool shown as a short frame animation with sound and vibration.
 * onDraw decodes and scales bitmaps lazily, picks the frame for the current screen from pila and
 * elapsedTime, then posts a delayed Runnable that invalidates the view and advances the timers, so
 * drawing repeats for as long as the view is shown. onTouchEvent hit-tests taps against the same
 * geometry onDraw lays out from canvX, canvY and buttonR, and changes action, screen, pila and the
 * sound setting. Two interstitial ads can take over a menu switch or an arrow step, and their
 * close listeners then finish it. The hosting Activity must implement MyAdListener, because the
 * constructor casts it.
 */
package com.quavavo.buildingtools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

/**
 * Deprecated calls used here include the SoundPool constructor, Vibrator.vibrate(long),
 * PackageInfo.versionCode and android.preference.PreferenceManager.
 */
@SuppressWarnings("deprecation")
class DrawView extends View {

    /**
     * Package id appended to the store URIs that the like button opens.
     */
    final String appPackageName = "com.quavavo.buildingtools";
    /**
     * mInterstitialAd stands in for the switch between menu and tool screens; mInterstitialAd2
     * stands in for an arrow step. requestNewInterstitial always reloads both together.
     */
    InterstitialAd mInterstitialAd, mInterstitialAd2;
    /**
     * menuDecoded and toolScreenDecoded mark the menu and shared tool bitmaps as valid.
     * screenReady is false until onDraw has set up the current screen after a change or a touch
     * release.
     */
    boolean menuDecoded = false, toolScreenDecoded = false, screenReady = false;
    Paint p;
    boolean kosanie = false;
    StringBuilder sb;
    /**
     * When false, no sample plays and no vibration fires. It is read from the "MUSIC" preference
     * and written back on each toggle.
     */
    private boolean music;
    /**
     * Of these ids only sound_click (the click sample) and soundStop (the stream id of the last
     * tool sound started) are assigned here. The release handling stops soundStop.
     */
    public int sound_01, sound_02, sound_03, sound_04,
            sound_05, sound_06, sound_07, sound_08,
            sound_09, sound_10, sound_11, sound_12,
            sound_13, sound_14, sound_click, soundStop;
    /**
     * action 0 is the menu and 1 the tool screens. screen runs from 1 to 18 and wraps at both
     * ends. fon_scr picks background 1 to 3. i is reused as the loop counter in onDraw.
     */
    int i = 1, action = 0, screen = 1, fon_scr;
    /**
     * pila is true while a tool is pressed and animating. right holds the direction of an arrow
     * step deferred to an ad. isPlay and isPlayed gate the one-shot sound of screens 13, 14, 16
     * and 17. randomFon is true once this screen's background is chosen.
     */
    boolean first = false, pila = false, right = false, isPlay = false, isPlayed = false, randomFon = false;
    /**
     * canvX and canvY hold the canvas size from the latest onDraw, so touch hit-tests use the size
     * of the last frame drawn. buttonR is the side of the square icon buttons.
     */
    float canvX, canvY, x, y, buttonR, touchX, touchY, touchX1, touchY1;
    /**
     * Created with a maximum of one stream at a time.
     */
    SoundPool sp;
    private Vibrator v;

    /**
     * The host Activity, which shows a banner on every onDraw pass.
     */
    private final MyAdListener myAdListener;
    Bitmap bitmap_exit, bitmap_fon, bitmap_sound_off, bitmap_sound_on, bitmap_start, bitmap_fb, bitmap_like;
    /**
     * bitmap_pila is the frame drawn this pass. The tool fields follow tool<screen>_<frame>, and
     * screens have two to five frames.
     */
    Bitmap bitmap_tool1_1, bitmap_tool1_2, bitmap_tool1_3, bitmap_tool2_1, bitmap_tool2_2, bitmap_tool2_3, bitmap_left, bitmap_right, bitmap_fon1, bitmap_fon2, bitmap_fon3, bitmap_pila;
    Bitmap bitmap_tool3_1, bitmap_tool3_2, bitmap_tool3_3, bitmap_tool4_1, bitmap_tool4_2, bitmap_tool4_3, bitmap_tool5_1, bitmap_tool5_2, bitmap_tool5_3;
    Bitmap bitmap_tool6_1, bitmap_tool6_2, bitmap_tool6_3, bitmap_tool7_1, bitmap_tool7_2, bitmap_tool7_3, bitmap_tool8_1, bitmap_tool8_2, bitmap_tool8_3;
    Bitmap bitmap_tool9_1, bitmap_tool9_2, bitmap_tool9_3, bitmap_tool10_1, bitmap_tool10_2, bitmap_tool10_3, bitmap_tool10_4, bitmap_tool10_5, bitmap_tool11_1, bitmap_tool11_2, bitmap_tool11_3, bitmap_tool11_4;
    Bitmap bitmap_tool12_1, bitmap_tool12_2, bitmap_tool12_3, bitmap_tool13_1, bitmap_tool13_2, bitmap_tool14_1, bitmap_tool14_2, bitmap_tool15_1, bitmap_tool15_2, bitmap_tool15_3, bitmap_tool16_1, bitmap_tool16_2, bitmap_tool17_1, bitmap_tool17_2, bitmap_tool18_1, bitmap_tool18_2, bitmap_tool18_3;
    /**
     * Entry screen - 1 becomes true once that screen's frames are decoded. It is reset whenever
     * the shared tool bitmaps are rebuilt.
     */
    boolean[] toolDecoded = {false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
    int MAX_TOUCHPOINTS = 1;
    /**
     * speedHandler is the delay in milliseconds of the redraw Runnable and also the amount each
     * run adds to elapsedTime, allPlayedTime and musicHandler. Every animation band below is
     * therefore counted in steps of 2. musicHandler is zeroed on a sound toggle, and the next
     * toggle needs it to reach 50, which is 25 runs. allPlayedTime is never reset.
     */
    private int speedHandler = 2, musicHandler = 0, elapsedTime = 0, allPlayedTime = 0;
    private boolean isAds = true;
    /**
     * adsCount counts arrow taps since the last navigation ad. adsThreshold starts at 5 and is
     * later drawn from 3 to 4.
     */
    private int ads = 0, adsThreshold = 5, adsCount = 0;

    /**
     * Sample ids returned by SoundPool.load, indexed by screen - 1.
     */
    int toolSounds[] =  {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    SharedPreferences preferences;

    /**
     * Builds the audio, vibration and ad state before the first draw. A context that does not
     * implement MyAdListener fails the cast with a ClassCastException.
     */
    public DrawView(Activity context) {
        super(context);

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Sound defaults to on when the preference has never been written.
        music = preferences.getBoolean("MUSIC", true);
        myAdListener = (MyAdListener) context;

        v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        p = new Paint();

        sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // toolSounds is indexed by screen - 1, so it must hold exactly 18 entries.
        toolSounds[0] = sp.load(getContext(), R.raw.sound_01, 1);
        toolSounds[1] = sp.load(getContext(), R.raw.sound_02, 1);
        toolSounds[2] = sp.load(getContext(), R.raw.sound_03, 1);
        toolSounds[3] = sp.load(getContext(), R.raw.sound_04, 1);
        toolSounds[4] = sp.load(getContext(), R.raw.sound_05, 1);
        toolSounds[5] = sp.load(getContext(), R.raw.sound_06, 1);
        toolSounds[6] = sp.load(getContext(), R.raw.sound_07, 1);
        toolSounds[7] = sp.load(getContext(), R.raw.sound_08, 1);
        toolSounds[8] = sp.load(getContext(), R.raw.sound_09, 1);
        toolSounds[9] = sp.load(getContext(), R.raw.sound_10, 1);
        toolSounds[10] = sp.load(getContext(), R.raw.sound_11, 1);
        toolSounds[11] = sp.load(getContext(), R.raw.sound_12, 1);
        toolSounds[12] = sp.load(getContext(), R.raw.sound_13, 1);
        toolSounds[13] = sp.load(getContext(), R.raw.sound_14, 1);
        toolSounds[14] = sp.load(getContext(), R.raw.sound_15, 1);
        toolSounds[15] = sp.load(getContext(), R.raw.sound_16, 1);
        toolSounds[16] = sp.load(getContext(), R.raw.sound_17, 1);
        toolSounds[17] = sp.load(getContext(), R.raw.sound_18, 1);

        // Shared click sample played on every screen or menu change.
        sound_click = sp.load(getContext(), R.raw.click, 1);

        // Both ads are built now but are only shown when isLoaded reports true in onTouchEvent.
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd2 = new InterstitialAd(getContext());
        mInterstitialAd2.setAdUnitId("ca-app-pub-0000000000000000/1111111111");

        // Both the start and exit taps show this ad, so on close it flips action: closing it from
        // the menu enters the tool screens, and closing it from a tool screen returns to the menu.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (music) sp.play(sound_click, 1, 1, 1, 0, 1);
                if (action == 0) {
                    action = 1;
                } else {
                    action = 0;
                }
                if (music) sp.play(sound_click, 1, 1, 1, 0, 1);
                // Clearing screenReady and pila makes the next tool screen start idle on frame 1
                // with a fresh elapsedTime.
                screenReady = false;
                pila = false;
                // Reloads both ads, including the one that was not shown.
                requestNewInterstitial();
            }
        });

        // This ad is shown in place of an arrow step. On close it performs the deferred step in
        // the direction stored in right, wrapping between 1 and 18. It zeroes adsCount and clears
        // isAds so onDraw picks a new adsThreshold.
        mInterstitialAd2.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (music) sp.play(sound_click, 1, 1, 1, 0, 1);
                if (!right) {
                    if (screen == 1) {
                        screen = 18;
                    } else {
                        screen = screen - 1;
                    }
                } else {
                    if (screen == 18) {
                        screen = 1;
                    } else {
                        screen = screen + 1;
                    }
                }
                if (music) sp.play(sound_click, 1, 1, 1, 0, 1);
                screenReady = false;
                pila = false;
                isAds = false;
                adsCount = 0;
                requestNewInterstitial();
            }
        });
        // First load, so an ad may be ready by the first tap.
        requestNewInterstitial();
    }

    /**
     * One request object is built and passed to both loadAd calls. This runs at construction and
     * after either ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd2.loadAd(adRequest);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        Random rnd = new Random();
        sb = new StringBuilder();

        canvX = canvas.getWidth();
        canvY = canvas.getHeight();

        // The start button is canvX * 3/4 wide and a third of that tall, centred on canvY / 2, so
        // its top sits at canvY/2 - canvX/8. buttonR is a fifth of the space above it. Example:
        // canvX 1080, canvY 1920 gives (960 - 135) / 5 = 165.
        buttonR = ((canvY / 2) - ((canvX - (canvX / 8) - (canvX / 8)) / 6)) / 5;

        // The banner is requested on every pass in either state.
        if (action == 0) {
            myAdListener.showBannerAd();
        }
        if (action == 1) {
            myAdListener.showBannerAd();
        }

        if (action == 0) {
            if (!menuDecoded) {
                // Menu bitmaps are decoded and scaled once. actionStartRecycle clears menuDecoded
                // after recycling them, so they are rebuilt the next time the menu is drawn.
                bitmap_fon = BitmapFactory.decodeResource(getResources(), R.drawable.fon1);
                bitmap_sound_on = BitmapFactory.decodeResource(getResources(), R.drawable.sound_on);
                bitmap_sound_off = BitmapFactory.decodeResource(getResources(), R.drawable.sound_off);
                bitmap_start = BitmapFactory.decodeResource(getResources(), R.drawable.button_start);
                bitmap_fb = BitmapFactory.decodeResource(getResources(), R.drawable.fb);
                bitmap_like = BitmapFactory.decodeResource(getResources(), R.drawable.like);

                // Icons become buttonR squares, 165 x 165 in the example.
                bitmap_sound_on = Bitmap.createScaledBitmap(bitmap_sound_on, (int) buttonR, (int) buttonR, true);
                bitmap_sound_off = Bitmap.createScaledBitmap(bitmap_sound_off, (int) buttonR, (int) buttonR, true);
                bitmap_fb = Bitmap.createScaledBitmap(bitmap_fb, (int) canvX / 6, (int) canvX / 6, true);
                // Start button size is canvX * 3/4 by a third of that, 810 x 270 for canvX 1080.
                // It is drawn so its vertical span matches the tap test, 825 to 1095.
                bitmap_start = Bitmap.createScaledBitmap(bitmap_start, (int) (canvX - (canvX / 8) - (canvX / 8)), (int) (canvX - (canvX / 8) - (canvX / 8)) / 3, true);
                bitmap_fb = Bitmap.createScaledBitmap(bitmap_fb, (int) buttonR, (int) buttonR, true);
                bitmap_like = Bitmap.createScaledBitmap(bitmap_like, (int) buttonR, (int) buttonR, true);
                // The background is stretched to the canvas without keeping its aspect ratio.
                bitmap_fon = Bitmap.createScaledBitmap(bitmap_fon, (int) canvX, (int) canvY, true);

                menuDecoded = true;
            }
            canvas.drawBitmap(bitmap_fon, 0, 0, null);
            // Drawn at x = canvX / 8 and y = canvY/2 - canvX/8, which is (135, 825) in the
            // example.
            canvas.drawBitmap(bitmap_start, (canvX / 8), (canvY / 2) - ((canvX - (canvX / 8) - (canvX / 8)) / 6), null);
            if (music) {
                // The right-hand column sits at x = canvX - buttonR * 6/5, which is 882 in the
                // example. Its rows start at buttonR/5, 7/5 buttonR and 13/5 buttonR (33, 231 and
                // 429), and these are the rows onTouchEvent tests.
                canvas.drawBitmap(bitmap_sound_on, (canvX - buttonR - (buttonR / 5)), (buttonR / 5), null);
            }
            if (!music) {
                canvas.drawBitmap(bitmap_sound_off, (canvX - buttonR - (buttonR / 5)), (buttonR / 5), null);
            }
            canvas.drawBitmap(bitmap_like, (canvX - buttonR - (buttonR / 5)), (buttonR / 5) + buttonR + (buttonR / 5), null);
            canvas.drawBitmap(bitmap_fb, (canvX - buttonR - (buttonR / 5)), (buttonR / 5) + buttonR + (buttonR / 5) + buttonR + (buttonR / 5), null);
        }

        if (action == 1) {

            // Shared tool-screen bitmaps are built once. The toolDecoded reset makes every tool
            // screen decode its own bitmaps on first visit.
            if (!toolScreenDecoded) {
                bitmap_left = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_left);
                bitmap_right = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_right);
                bitmap_exit = BitmapFactory.decodeResource(getResources(), R.drawable.exit);
                bitmap_fon1 = BitmapFactory.decodeResource(getResources(), R.drawable.fon2);
                bitmap_fon2 = BitmapFactory.decodeResource(getResources(), R.drawable.fon3);
                bitmap_fon3 = BitmapFactory.decodeResource(getResources(), R.drawable.fon4);

                // Arrows are canvX/16 wide and canvX/8 tall, 67 x 135 for canvX 1080.
                bitmap_left = Bitmap.createScaledBitmap(bitmap_left, (int) (canvX / 16), (int) (canvX / 8), true);
                bitmap_right = Bitmap.createScaledBitmap(bitmap_right, (int) (canvX / 16), (int) (canvX / 8), true);
                bitmap_exit = Bitmap.createScaledBitmap(bitmap_exit, (int) buttonR, (int) buttonR, true);
                bitmap_fon1 = Bitmap.createScaledBitmap(bitmap_fon1, (int) canvX, (int) canvY, true);
                bitmap_fon2 = Bitmap.createScaledBitmap(bitmap_fon2, (int) canvX, (int) canvY, true);
                bitmap_fon3 = Bitmap.createScaledBitmap(bitmap_fon3, (int) canvX, (int) canvY, true);

                // Uses the field i as its counter, so i is left at 18.
                for (i = 0; i <= 17; i++) {
                    toolDecoded[i] = false;
                }

                toolScreenDecoded = true;
            }

            // screenReady is cleared on a screen change and on touch release. Besides the lazy
            // decode, this block restarts elapsedTime so each use begins at the first frame.
            if (!screenReady) {
                // Tool bitmaps are decoded lazily, once per screen
                if (!toolDecoded[screen - 1]) {

                    // Only the frames of the current screen are decoded. Screens 2, 3, 13, 14, 16
                    // and 17 have two frames, screen 11 has four, screen 10 has five and the rest
                    // have three.
                    if (screen == 1) {
                        bitmap_tool1_1 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_1_1);
                        bitmap_tool1_2 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_1_2);
                        bitmap_tool1_3 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_1_3);
                    }

                    if (screen == 2) {
                        bitmap_tool2_1 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_2_1);
                        bitmap_tool2_2 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_2_2);
                    }

                    if (screen == 3) {
                        bitmap_tool3_1 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_3_1);
                        bitmap_tool3_2 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_3_2);
                    }

                    if (screen == 4) {
                        bitmap_tool4_1 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_4_1);
                        bitmap_tool4_2 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_4_2);
                        bitmap_tool4_3 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_4_3);
                    }

                    if (screen == 5) {
                        bitmap_tool5_1 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_5_1);
                        bitmap_tool5_2 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_5_2);
                        bitmap_tool5_3 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_5_3);
                    }

                    if (screen == 6) {
                        bitmap_tool6_1 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_6_1);
                        bitmap_tool6_2 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_6_2);
                        bitmap_tool6_3 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_6_3);
                    }

                    if (screen == 7) {
                        bitmap_tool7_1 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_7_1);
                        bitmap_tool7_2 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_7_2);
                        bitmap_tool7_3 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_7_3);
                    }

                    if (screen == 8) {
                        bitmap_tool8_1 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_8_1);
                        bitmap_tool8_2 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_8_2);
                        bitmap_tool8_3 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_8_3);
                    }

                    if (screen == 9) {
                        bitmap_tool9_1 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_9_1);
                        bitmap_tool9_2 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_9_2);
                        bitmap_tool9_3 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_9_3);
                    }

                    if (screen == 10) {
                        bitmap_tool10_1 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_10_1);
                        bitmap_tool10_2 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_10_2);
                        bitmap_tool10_3 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_10_3);
                        bitmap_tool10_4 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_10_4);
                        bitmap_tool10_5 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_10_5);
                    }

                    if (screen == 11) {
                        bitmap_tool11_1 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_11_1);
                        bitmap_tool11_2 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_11_2);
                        bitmap_tool11_3 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_11_3);
                        bitmap_tool11_4 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_11_4);
                    }

                    if (screen == 12) {
                        bitmap_tool12_1 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_12_1);
                        bitmap_tool12_2 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_12_2);
                        bitmap_tool12_3 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_12_3);
                    }

                    if (screen == 13) {
                        bitmap_tool13_1 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_13_1);
                        bitmap_tool13_2 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_13_2);
                    }

                    if (screen == 14) {
                        bitmap_tool14_1 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_14_1);
                        bitmap_tool14_2 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_14_2);
                    }

                    if (screen == 15) {
                        bitmap_tool15_1 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_15_1);
                        bitmap_tool15_2 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_15_2);
                        bitmap_tool15_3 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_15_3);
                    }

                    if (screen == 16) {
                        bitmap_tool16_1 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_16_1);
                        bitmap_tool16_2 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_16_2);
                    }

                    if (screen == 17) {
                        bitmap_tool17_1 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_17_1);
                        bitmap_tool17_2 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_17_2);
                    }

                    if (screen == 18) {
                        bitmap_tool18_1 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_18_1);
                        bitmap_tool18_2 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_18_2);
                        bitmap_tool18_3 = BitmapFactory.decodeResource(getResources(), R.drawable.tool_18_3);
                    }
                    toolDecoded[screen - 1] = true;
                }
                screenReady = true;
                elapsedTime = 0;
            }

            // While idle, every screen shows its frame 1.
            if (!pila) {
                if (screen == 1) {
                    bitmap_pila = bitmap_tool1_1;
                }
                if (screen == 2) {
                    bitmap_pila = bitmap_tool2_1;
                }
                if (screen == 3) {
                    bitmap_pila = bitmap_tool3_1;
                }
                if (screen == 4) {
                    bitmap_pila = bitmap_tool4_1;
                }
                if (screen == 5) {
                    bitmap_pila = bitmap_tool5_1;
                }
                if (screen == 6) {
                    bitmap_pila = bitmap_tool6_1;
                }
                if (screen == 7) {
                    bitmap_pila = bitmap_tool7_1;
                }
                if (screen == 8) {
                    bitmap_pila = bitmap_tool8_1;
                }
                if (screen == 9) {
                    bitmap_pila = bitmap_tool9_1;
                }
                if (screen == 10) {
                    bitmap_pila = bitmap_tool10_1;
                }
                if (screen == 11) {
                    bitmap_pila = bitmap_tool11_1;
                }
                if (screen == 12) {
                    bitmap_pila = bitmap_tool12_1;
                }
                if (screen == 13) {
                    bitmap_pila = bitmap_tool13_1;
                }
                if (screen == 14) {
                    bitmap_pila = bitmap_tool14_1;
                }
                if (screen == 15) {
                    bitmap_pila = bitmap_tool15_1;
                }
                if (screen == 16) {
                    bitmap_pila = bitmap_tool16_1;
                }
                if (screen == 17) {
                    bitmap_pila = bitmap_tool17_1;
                }
                if (screen == 18) {
                    bitmap_pila = bitmap_tool18_1;
                }
            }

            if (pila) {

                // These five screens skip the shared cycle and are animated in their own blocks
                // below.
                if (screen == 12 || screen == 13 || screen == 14 || screen == 16 || screen == 17) {

                } else {
                    // Shared cycle. Example for screen 1: elapsedTime 0 and 2 show frame 2, and at
                    // 4 frame 3 is shown and elapsedTime goes back to 0, so frames 2 and 3
                    // alternate. Screens 2 and 3 have only two frames, so they alternate frames 1
                    // and 2.
                    if (elapsedTime <= 2) {
                        if (screen == 1) {
                            bitmap_pila = bitmap_tool1_2;
                        }
                        if (screen == 2) {
                            bitmap_pila = bitmap_tool2_1;
                        }
                        if (screen == 3) {
                            bitmap_pila = bitmap_tool3_1;
                        }
                        if (screen == 4) {
                            bitmap_pila = bitmap_tool4_2;
                        }
                        if (screen == 5) {
                            bitmap_pila = bitmap_tool5_2;
                        }
                        if (screen == 6) {
                            bitmap_pila = bitmap_tool6_2;
                        }
                        if (screen == 7) {
                            bitmap_pila = bitmap_tool7_2;
                        }
                        if (screen == 8) {
                            bitmap_pila = bitmap_tool8_2;
                        }
                        if (screen == 9) {
                            bitmap_pila = bitmap_tool9_2;
                        }
                        if (screen == 10) {
                            bitmap_pila = bitmap_tool10_2;
                        }
                        if (screen == 11) {
                            bitmap_pila = bitmap_tool11_2;
                        }
                        if (screen == 15) {
                            bitmap_pila = bitmap_tool15_2;
                        }
                        if (screen == 18) {
                            bitmap_pila = bitmap_tool18_2;
                        }
                    }


                    // Screens 10 and 11 do not reset here, so their cycle continues into the
                    // longer bands below.
                    if (pila && elapsedTime > 2 && elapsedTime <= 4) {
                        if (screen == 1) {
                            bitmap_pila = bitmap_tool1_3;
                            elapsedTime = 0;
                        }
                        if (screen == 2) {
                            bitmap_pila = bitmap_tool2_2;
                            elapsedTime = 0;
                        }
                        if (screen == 3) {
                            bitmap_pila = bitmap_tool3_2;
                            elapsedTime = 0;
                        }
                        if (screen == 4) {
                            bitmap_pila = bitmap_tool4_3;
                            elapsedTime = 0;
                        }
                        if (screen == 5) {
                            bitmap_pila = bitmap_tool5_3;
                            elapsedTime = 0;
                        }
                        if (screen == 6) {
                            bitmap_pila = bitmap_tool6_3;
                            elapsedTime = 0;
                        }
                        if (screen == 7) {
                            bitmap_pila = bitmap_tool7_3;
                            elapsedTime = 0;
                        }
                        if (screen == 8) {
                            bitmap_pila = bitmap_tool8_3;
                            elapsedTime = 0;
                        }
                        if (screen == 9) {
                            bitmap_pila = bitmap_tool9_3;
                            elapsedTime = 0;
                        }
                        if (screen == 10) {
                            bitmap_pila = bitmap_tool10_3;
                        }
                        if (screen == 11) {
                            bitmap_pila = bitmap_tool11_3;
                        }
                        if (screen == 15) {
                            bitmap_pila = bitmap_tool15_3;
                            elapsedTime = 0;
                        }
                        if (screen == 18) {
                            bitmap_pila = bitmap_tool18_3;
                            elapsedTime = 0;
                        }
                    }

                    // Screen 11 shows frame 4 at 6 and then resets. Screen 10 shows frame 4 at 6
                    // and frame 5 at 8 before resetting.
                    if (elapsedTime > 4 && elapsedTime <= 6) {
                        if (screen == 10) {
                            bitmap_pila = bitmap_tool10_4;
                        }
                        if (screen == 11) {
                            bitmap_pila = bitmap_tool11_4;
                            elapsedTime = 0;
                        }
                    }

                    if (elapsedTime > 6 && elapsedTime <= 8) {
                        if (screen == 10) {
                            bitmap_pila = bitmap_tool10_5;
                            elapsedTime = 0;
                        }
                    }
                }

                // Screen 12 uses wider bands: 0 to 4 show frame 1, 6 and 8 show frame 2, and at 10
                // frame 3 is shown and the timer resets.
                if (screen == 12) {
                    if (elapsedTime <= 4) {
                        bitmap_pila = bitmap_tool12_1;
                    }
                    if (elapsedTime > 4 && elapsedTime <= 8) {
                        bitmap_pila = bitmap_tool12_2;
                    }
                    if (elapsedTime > 8 && elapsedTime <= 12) {
                        bitmap_pila = bitmap_tool12_3;
                        elapsedTime = 0;
                    }
                }

                // Two frames with bands of 10. The first band arms isPlay. The first pass in the
                // second band (elapsedTime 12) plays the sample once and vibrates for 150 ms, then
                // clears isPlay, so 14 to 20 stay silent. Past 20 the timer resets and the frame
                // from the last pass stays on screen.
                if (screen == 13 || screen == 14 || screen == 16 || screen == 17) {
                    if (elapsedTime <= 10) {
                        if (screen == 13) {
                            bitmap_pila = bitmap_tool13_1;
                        }
                        if (screen == 14) {
                            bitmap_pila = bitmap_tool14_1;
                        }
                        if (screen == 16) {
                            bitmap_pila = bitmap_tool16_1;
                        }
                        if (screen == 17) {
                            bitmap_pila = bitmap_tool17_1;
                        }
                        isPlay = true;
                    }
                    if (elapsedTime > 10 && elapsedTime <= 20) {
                        if (screen == 13) {
                            bitmap_pila = bitmap_tool13_2;
                        }
                        if (screen == 14) {
                            bitmap_pila = bitmap_tool14_2;
                        }
                        if (screen == 16) {
                            bitmap_pila = bitmap_tool16_2;
                        }
                        if (screen == 17) {
                            bitmap_pila = bitmap_tool17_2;
                        }
                        // allPlayedTime is never reset, so its check only holds back the sound on
                        // the first two runs after construction.
                        if (isPlay && !isPlayed && allPlayedTime >= 4) {
                            if (screen == 13 || screen == 14 || screen == 16 || screen == 17) {
                                if (music) {
                                    sp.play(toolSounds[screen - 1], 1, 1, 1, 0, 1);
                                    // soundStop keeps the id of the later stream, so a touch
                                    // release can stop it.
                                    soundStop = sp.play(toolSounds[screen - 1], 1, 1, 1, 0, 1);
                                    v.vibrate(150);
                                }
                            }
                            isPlayed = true;
                            isPlay = false;
                        }
                    }
                    if (elapsedTime > 20) {
                        elapsedTime = 0;
                    }
                    // isPlayed is cleared at the end of every pass, so it only matters within one
                    // pass. isPlay is what stops the sound repeating.
                    isPlayed = false;
                }
            }

            // While a looping tool is held with sound on, every pass adds a 100 ms vibration, so
            // the device buzzes for as long as the press lasts.
            if (music && pila) {
                if (screen == 13 || screen == 14 || screen == 16 || screen == 17) {

                } else {
                    v.vibrate(100);
                }
            }

            // The background is rolled once per entry or arrow tap, because those paths clear
            // randomFon. Each frame creates a fresh Random.
            if (!randomFon) {
                fon_scr = rnd.nextInt(3) + 1;
                randomFon = true;
            }
            if (fon_scr == 1) {
                canvas.drawBitmap(bitmap_fon1, 0, 0, null);
            }
            if (fon_scr == 2) {
                canvas.drawBitmap(bitmap_fon2, 0, 0, null);
            }
            if (fon_scr == 3) {
                canvas.drawBitmap(bitmap_fon3, 0, 0, null);
            }

            // Example: nextInt(2) gives 0 or 1, so adsThreshold becomes 3 or 4.
            if (!isAds) {
                adsThreshold = rnd.nextInt(2) + 1;
                adsThreshold = adsThreshold + 2;
                isAds = true;
            }

            // Arrows sit canvX/30 in from each edge and are centred on canvY / 2: the top is
            // canvY/2 - canvX/16 and the height is canvX/8.
            canvas.drawBitmap(bitmap_left, (canvX / 30), (canvY / 2) - (canvX / 16), null);
            canvas.drawBitmap(bitmap_right, (canvX - (canvX / 30) - (canvX / 16)), (canvY / 2) - (canvX / 16), null);
            // The exit button takes the slot the sound toggle uses on the menu.
            canvas.drawBitmap(bitmap_exit, (canvX - buttonR - (buttonR / 5)), (buttonR / 5), null);
            // The selected frame is stretched to the canvas each pass. The scaled copy replaces
            // bitmap_pila, and the source tool bitmaps keep their decoded size.
            bitmap_pila = Bitmap.createScaledBitmap(bitmap_pila, (int) canvX, (int) canvY, true);
            canvas.drawBitmap(bitmap_pila, 0, 0, null);
        }

        // Self-sustaining redraw loop. The Runnable runs on the UI thread's Handler, and it adds
        // to the timers right after postInvalidate, so the next onDraw already sees the advanced
        // values.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                postInvalidate();
                elapsedTime = elapsedTime + speedHandler;
                allPlayedTime = allPlayedTime + speedHandler;
                musicHandler = musicHandler + speedHandler;
            }
        }, speedHandler);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int actionMasked = ev.getActionMasked();
        final int actionIndex = ev.getActionIndex();

        switch (actionMasked) {

            case MotionEvent.ACTION_DOWN: {
                touchX = ev.getX(0);
                touchY = ev.getY(0);
                // Copy of the state the touch began in. Menu checks use action directly, and
                // tool-screen checks use this copy.
                final int touchAction = action;

                if (action == 0) {
                    // Start button hit area is x from canvX/8 to canvX * 7/8 and y of canvY/2 ±
                    // canvX/8, the same rectangle that is drawn. In the example that is 135 to 945
                    // by 825 to 1095.
                    if (touchX >= canvX / 8 && touchX <= canvX - (canvX / 8)) {
                        if (touchY >= (canvY / 2) - ((canvX - (canvX / 8) - (canvX / 8)) / 6) && touchY <= (canvY / 2) + ((canvX - (canvX / 8) - (canvX / 8)) / 6)) {
                            randomFon=false;
                            // Menu bitmaps are recycled before either path leaves the menu.
                            // Drawing the menu again relies on menuDecoded being cleared so they
                            // are decoded anew.
                            actionStartRecycle();
                            // If the ad is ready, action changes only when it closes. Otherwise
                            // the switch happens at once.
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            } else {
                                if (music) sp.play(sound_click, 1, 1, 1, 0, 1);
                                action = 1;
                            }
                        }
                    }

                    // SOUND_ON
                    if (music) {
                        // Both toggle blocks run on the same tap. The first one zeroes
                        // musicHandler, so the second block, which now sees the flipped flag,
                        // fails its >= 50 check and does not flip it back.
                        if (musicHandler>=50) {
                            if (touchX > canvX - buttonR - (buttonR / 5) && touchX <= canvX - (buttonR / 5)) {
                                if (touchY >= (buttonR / 5) && touchY <= buttonR + (buttonR / 5)) {
                                    music = false;
                                    musicHandler=0;
                                    // apply() writes the setting asynchronously. The in-memory
                                    // flag has already changed.
                                    preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putBoolean("MUSIC", false);
                                    editor.apply();
                                }
                            }
                        }
                    }

                    // SOUND_OFF
                    if (!music) {
                        if (musicHandler>=50) {
                            if (touchX > canvX - buttonR - (buttonR / 5) && touchX <= canvX - (buttonR / 5)) {
                                if (touchY >= (buttonR / 5) && touchY <= buttonR + (buttonR / 5)) {
                                    music = true;
                                    musicHandler=0;
                                    preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putBoolean("MUSIC", true);
                                    editor.apply();
                                }
                            }
                        }
                    }

                    // LIKE:
                    if (touchX > canvX - buttonR - (buttonR / 5) && touchX <= canvX - (buttonR / 5)) {
                        // Like button, second row: y from 7/5 buttonR to 12/5 buttonR, which is
                        // 231 to 396 in the example.
                        if (touchY >= ((buttonR / 5) + buttonR + (buttonR / 5)) && touchY <= (buttonR / 5) + buttonR + (buttonR / 5) + buttonR) {
                            try {
                                // The market: URI is tried first. If no activity handles it, the
                                // store's web page is opened instead.
                                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    }

                    // FACEBOOK:
                    if (touchX > canvX - buttonR - (buttonR / 5) && touchX <= canvX - (buttonR / 5)) {
                        // Third row: y from 13/5 buttonR to 18/5 buttonR, which is 429 to 594 in
                        // the example.
                        if (touchY >= ((buttonR / 5) + buttonR + (buttonR / 5)) + buttonR + (buttonR / 5) && touchY <= (buttonR / 5) + buttonR + (buttonR / 5) + buttonR + (buttonR / 5) + buttonR) {
                            openFacebookPage("000000000000000");
                        }
                    }
                }
                // action may have just changed from 0 to 1 above. The checks that follow use the
                // action this touch began with, so the START tap does not also start the tool.
                if (touchAction == 1) {
                    //LEFT:
                    if (touchX >= 0 && touchX <= (canvX / 16) + (canvX / 30)) {
                        if (touchY >= ((canvY / 2) - (canvX / 16)) && touchY <= ((canvY / 2) + (canvX / 16))) {
                            randomFon=false;
                            right = false;
                            // Taps on both arrows add to the same counter.
                            adsCount++;

                            // Once adsCount reaches adsThreshold and the ad is ready, the screen
                            // change is left to onAdClosed. If the ad is not loaded, the step
                            // happens at once and adsCount keeps growing until an ad can be shown.
                            if (adsCount >= adsThreshold && mInterstitialAd2.isLoaded()) {
                                mInterstitialAd2.show();
                            } else {
                                // Example: stepping left from screen 1 wraps to 18.
                                if (screen == 1) {
                                    screen = 18;
                                } else {
                                    screen = screen - 1;
                                }
                                if (music) sp.play(sound_click, 1, 1, 1, 0, 1);
                                screenReady = false;
                                pila = false;
                            }
                        }
                    }
                }

                if (touchAction == 1) {
                    // RIGHT:
                    if (touchX >= (canvX - (canvX / 30) - (canvX / 16)) && touchX <= canvX) {
                        if (touchY >= ((canvY / 2) - (canvX / 16)) && touchY <= ((canvY / 2) + (canvX / 16))) {
                            randomFon=false;
                            right = true;
                            adsCount++;

                            if (adsCount >= adsThreshold && mInterstitialAd2.isLoaded()) {
                                mInterstitialAd2.show();
                            } else {
                                // Example: stepping right from 18 wraps to 1.
                                if (screen == 18) {
                                    screen = 1;
                                } else {
                                    screen = screen + 1;
                                }
                                if (music) sp.play(sound_click, 1, 1, 1, 0, 1);
                                screenReady = false;
                                pila = false;
                            }
                        }
                    }
                }
                if (touchAction == 1) {
                    // The tool press counts only while idle, in the middle two thirds of the width
                    // and away from the top and bottom sixteenths.
                    if (!pila) {
                        if (touchX >= (canvX / 2) - (canvX / 3) && touchX <= (canvX / 2) + (canvX / 3)) {
                            if (touchY <= canvY - (canvY / 16) && touchY >= (canvY / 16)) {
                                if (music) {
                                    // These four screens get no looping sound on press. onDraw
                                    // plays their sample once per cycle instead.
                                    if (screen == 13 || screen == 14 || screen == 16 || screen == 17) {

                                    } else {
                                        // A loop value of -1 repeats the sample until the release
                                        // handling stops soundStop.
                                        sp.play(toolSounds[screen - 1], 1, 1, 1, -1, 1);
                                        soundStop = sp.play(toolSounds[screen - 1], 1, 1, 1, -1, 1);
                                    }
                                }
                                // Starting at 0 makes the animation begin with its first band.
                                elapsedTime = 0;
                                pila = true;
                            }
                        }
                    }
                }

                if (touchAction == 1) {
                    // EXIT_BUTTON:
                    if (touchX > canvX - buttonR - (buttonR / 5) && touchX <= canvX - (buttonR / 5)) {
                        if (touchY >= (buttonR / 5) && touchY <= buttonR + (buttonR / 5)) {
                            // Closing the ad flips action back to 0. Without a loaded ad the
                            // return to the menu is immediate.
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            } else {
                                if (music) sp.play(sound_click, 1, 1, 1, 0, 1);
                                action = 0;
                            }
                        }
                    }
                }
                // Redraws right away instead of waiting for the next loop run.
                postInvalidate();
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger only triggers a redraw and is not hit-tested.
                if (actionIndex == 1) {
                    postInvalidate();
                }
                break;
            }

            // There is no break here, so lifting the last finger runs the ACTION_POINTER_UP
            // handling below as well: the looped sound stops, pila is cleared and screenReady is
            // reset.
            case MotionEvent.ACTION_UP: {

                postInvalidate();
            }

            case MotionEvent.ACTION_POINTER_UP: {

                // Any finger lifting, even a second finger while the first stays down, ends the
                // animation and stops the last tool stream.
                pila = false;
                elapsedTime = 0;

                // Stopping a stream that has already ended or was never started has no effect.
                sp.stop(soundStop);
                screenReady = false;

                postInvalidate();
            }
        }
        return true;
    }

    /**
     * This frees the menu bitmaps and clears menuDecoded so onDraw decodes them again. They must
     * not be drawn between this call and that decode.
     */
    private void actionStartRecycle() {
        // The flag is cleared before recycling, so the next menu pass decodes fresh bitmaps
        // instead of drawing recycled ones.
        menuDecoded = false;
        bitmap_fb.recycle();
        bitmap_fon.recycle();
        bitmap_like.recycle();
        bitmap_start.recycle();
        bitmap_sound_on.recycle();
        bitmap_sound_off.recycle();
    }

    /**
     * The group URL is built first so the catch block can fall back to it. getApplicationInfo
     * throws when the app package is missing, and that also ends in the fallback.
     */
    private void openFacebookPage(String id) {
        String page = "https://www.facebook.com/groups/" + id;
        try {
            boolean facebookEnabled = getContext().getPackageManager().getApplicationInfo("com.facebook.katana", 0).enabled;
            if (!facebookEnabled) {
                // A disabled app is routed into the same web fallback by throwing.
                throw new Exception("Facebook is disabled");
            }

            int versionCode = getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            String appPage;
            if (versionCode >= 3002850) {
                appPage = "fb://facewebmodal/f?href=" + page;
            } else {
                appPage = "fb://page/" + id;
            }
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appPage)));
        } catch (Exception e) {
            // Falls back to the web page when the Facebook app is missing, disabled or fails to open it
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
        }
    }

}
