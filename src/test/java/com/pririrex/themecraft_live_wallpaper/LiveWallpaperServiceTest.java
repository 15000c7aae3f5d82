package com.pririrex.themecraft_live_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import java.time.Duration;
import java.util.Calendar;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The wallpaper on a 1080x1920 display, as Android runs it: created, given its surface and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LiveWallpaperServiceTest {
    private static final float DELTA = 0.01f;
    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final ServiceController<LiveWallpaperService> controller =
            Robolectric.buildService(LiveWallpaperService.class).create();
    private final LiveWallpaperService service = controller.get();
    private final WallpaperService.Engine engine = service.onCreateEngine();

    private void show() {
        engine.onCreate(null);
        engine.onSurfaceCreated(null);
        engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 1080, 1920);
        engine.onVisibilityChanged(true);
    }

    /** Runs that many frames of the engine's 24 a second (41 ms each). */
    private static void runFrames(int frames) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(41 * frames));
    }

    private void write(String key, String value) {
        preferences.edit().putString(key, value).commit();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** @return how far the sun climbs in one second from the middle of the screen. */
    private double climbInOneSecond() {
        service.dayState = 1;
        service.riseFlag = 1;
        service.sunY = 960;
        runFrames(24);
        return 960 - service.sunY;
    }

    private static void assertEdges(float left, float top, Sprite sprite) {
        assertEquals(left, sprite.getX() + (sprite.getWidth() - sprite.getWidthScaled()) / 2, DELTA);
        assertEquals(top, sprite.getY() + (sprite.getHeight() - sprite.getHeightScaled()) / 2, DELTA);
    }

    @Test
    public void buildsTheSceneAndAnimatesDayAndNight() {
        show();
        assertEquals(8, service.getEngine().getScene().getChildCount());
        assertEquals(2560, service.dirtySprite.getTextureRegion().getWidth(), 0);
        assertEquals(143, service.dirtySprite.getTextureRegion().getHeight(), 0);
        assertEquals((1080 - 400) / 2f, service.sunSprite.getX(), DELTA);
        // The ground's scaled strip is centred and shows half its height (ground height 2 of 4).
        assertEdges(-(2560 - 1080) / 2f, 1920 - 143 / 2f, service.dirtySprite);

        // Day: the sun climbs, the sunrise and the sky fade in with its height, the stars are hidden.
        assertEquals(24 * 2120 / 432000.0 * 24, climbInOneSecond(), 1e-6);
        assertEquals(service.sunY, service.sunSprite.getY(), DELTA);
        service.sunY = 1800;
        runFrames(1);
        assertEquals((1920 - (int) service.sunY) * 7f / 1920, service.effectSprite.getAlpha(), DELTA);
        assertFalse(service.starSprite.isVisible());
        ITextureRegion sun = service.sunSprite.getTextureRegion();

        // Passing below the bottom turns day to night and starts the moon's climb.
        service.riseFlag = 0;
        service.sunY = 1919.95;
        runFrames(24);
        assertEquals(0, service.dayState);
        assertEquals(1, service.riseFlag);
        assertNotSame(sun, service.sunSprite.getTextureRegion());
        assertEquals(0, service.effectSprite.getAlpha(), 0);

        // Night: the stars fade in as the moon climbs, up to the star mode's share (4 of 4).
        service.sunY = 1920 - 75;
        runFrames(1);
        assertTrue(service.starSprite.isVisible());
        assertEquals((1920 - service.sunY) / 150, service.starSprite.getAlpha(), DELTA);
        service.sunY = 1000;
        runFrames(1);
        assertEquals(1, service.starSprite.getAlpha(), 0);

        // Clouds are on by default: all three cloud layers show.
        assertTrue(service.cloud3Sprite.isVisible() && service.cloud5Sprite.isVisible());

        // Clouds drift right and wrap to the left once past the right edge.
        service.cloud1X = 100;
        runFrames(24);
        assertEquals(100 + 24 * 0.92, service.cloud1Sprite.getX(), DELTA);
        service.cloud1X = 1100;
        runFrames(24);
        assertTrue(service.cloud1Sprite.getX() < 0);
    }

    @Test
    public void settingsApplyToTheRunningWallpaper() {
        show();
        double climbInMode3 = climbInOneSecond();

        write("key_ground_type", "2");
        assertEquals(145, service.dirtySprite.getTextureRegion().getHeight(), 0);
        write("key_app_cycle", "1");
        assertEquals(12, climbInOneSecond() / climbInMode3, 1e-6);
        preferences.edit().putBoolean("key_cloud_mode", false).commit();
        runFrames(1);
        assertFalse(service.cloud3Sprite.isVisible() || service.cloud5Sprite.isVisible());

        // Mode 5 follows the clock: 6:00 to 17:59 is day.
        write("key_app_cycle", "5");
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        runFrames(1);
        assertEquals(hour > 5 && hour < 18 ? 1 : 0, service.dayState);
    }

    @Test
    public void settingsAreReadAtStart() {
        preferences.edit().putString("key_ground_type", "3").putString("key_app_cycle", "4").commit();
        show();
        assertEquals(146, service.dirtySprite.getTextureRegion().getHeight(), 0);
        assertEquals(24 * 2120 / 432000.0 * 4.8, climbInOneSecond(), 1e-5);
    }

    @Test
    public void surfaceChangeRescalesAndPlacesTheSprites() {
        show();
        engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 1920, 1080);

        // The camera stays 1080x1920, so a landscape surface stretches the height back.
        float scale = (float) Math.sqrt(1920 * 1080 / 3672000f) / 2;
        float stretch = 1920 / (1080 * (1080 / 1920f));
        assertEquals(400 * scale, service.sunSprite.getWidthScaled(), DELTA);
        assertEquals(400 * scale * stretch, service.sunSprite.getHeightScaled(), DELTA);
        assertTrue(service.starSprite.getTextureRegion().getWidth() > service.starSprite.getTextureRegion().getHeight());
        assertEquals(143 * stretch, service.dirtySprite.getHeightScaled(), DELTA);
        assertEdges(-(2560 - 1080) / 2f, 1920 - 143 * stretch / 2, service.dirtySprite);
    }

    @Test
    public void hiddenStopsFramesAndDestroyedStopsListening() {
        show();
        engine.onVisibilityChanged(false);
        service.sunY = 960;
        runFrames(24);
        assertFalse(service.getEngine().isRunning());
        assertEquals(960, service.sunY, 0);

        controller.destroy();
        write("key_app_cycle", "1");
        assertEquals(3, service.cycleMode);
    }
}
