/*
 * Drives the wallpaper engine under Robolectric as a host would, through a proxy surface holder
 * whose canvas draws into a 480x800 bitmap, and advances the main looper's clock to fire ticks.
 * The bitmap's shadow keeps a text line per bitmap drawn, naming the resource and its destination
 * rectangle, so each test compares the last line with an expected frame. The tests cover
 * registration with the wallpaper picker, frame order and wrap-around, pausing when hidden or when
 * the surface goes, and speed and size changes made through the settings preferences.
 */
package com.custom.lwp.Karbobala;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Bitmap surface = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    private WallpaperService.Engine engine;

    /** Plays the host: starts the wallpaper on a surface that draws into a bitmap, and shows it. */
    private void start() {
        Canvas canvas = new Canvas(surface);
        // Every method but lockCanvas returns null; unlockCanvasAndPost is void, so each draw
        // cycle completes against the same canvas.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) ->
                        method.getName().equals("lockCanvas") ? canvas : null);
        // The service is created first because the engine takes its preferences and resources from
        // it.
        engine = Robolectric.buildService(LiveWallpaper.class).create().get().onCreateEngine();
        engine.onSurfaceCreated(holder);
        engine.onVisibilityChanged(true);
    }

    /** What was drawn last on the surface. */
    private String shown() {
        String[] drawn = shadowOf(surface).getDescription().split("\n");
        // Earlier lines hold previously drawn frames.
        return drawn[drawn.length - 1];
    }

    /** A frame as the default size, fit, places it: the 240x240 frames scaled to 480x480, centred on the 480x800 surface. */
    private String frame(String name) {
        return frame(name, 0, 160, 480, 480);
    }

    private String frame(String name, int left, int top, int width, int height) {
        return "Bitmap for resource:com.custom.lwp.Karbobala:drawable/" + name
                + " at (" + left + "," + top + ") with height=" + height + " and width=" + width;
    }

    private Preference setting(String key) {
        return Robolectric.buildActivity(LiveWallpaperSettings.class).create().get().findPreference(key);
    }

    private void idle(long millis) {
        // Runs the main-looper tasks that fall due within the given time, which is how posted
        // ticks fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void thePickerFindsTheWallpaperAndItsSettings() throws Exception {
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        WallpaperInfo info = new WallpaperInfo(context, found.get(0));
        assertEquals(LiveWallpaper.class.getName(), info.getServiceName());
        assertEquals(LiveWallpaperSettings.class.getName(), info.getSettingsActivity());
        assertEquals(context.getString(R.string.description), info.loadDescription(context.getPackageManager()));
    }

    @Test
    public void playsTheFramesInOrderWhileVisible() {
        start();
        assertEquals(frame("n01"), shown());
        idle(99);
        assertEquals(frame("n01"), shown());
        idle(1);
        assertEquals(frame("n02"), shown());
        // After n02 at 100 ms, 298 more ticks of 100 ms reach n300; the next tick wraps to n01.
        idle(298 * 100);
        assertEquals(frame("n300"), shown());
        idle(100);
        assertEquals(frame("n01"), shown());

        engine.onVisibilityChanged(false);
        idle(1000);
        assertEquals(frame("n01"), shown());
        // Showing again draws at once, and the index moved past n01 before the pause, so n02
        // appears.
        engine.onVisibilityChanged(true);
        assertEquals(frame("n02"), shown());

        // Dropping the surface cancels the queued tick, so nothing more is drawn.
        engine.onSurfaceDestroyed(null);
        idle(1000);
        assertEquals(frame("n02"), shown());
    }

    @Test
    public void followsTheSpeedSetInTheSettingsScreen() {
        // setText writes to the default shared preferences, whose listener updates the running
        // engine's interval.
        EditTextPreference fps = (EditTextPreference) setting("fps");
        start();
        fps.setText("20");
        idle(100 + 50); // the frame already due at the old speed, then one at 20 fps
        assertEquals(frame("n03"), shown());

        // An empty value falls back to 10 fps: the tick queued at 20 fps fires at 200 ms, and the
        // next comes 100 ms later at 300.
        fps.setText("");
        idle(50 + 99);
        assertEquals(frame("n04"), shown());
        idle(1);
        assertEquals(frame("n05"), shown());

        // Zero also falls back to 100 ms instead of dividing by zero: n06 at 400 ms, n07 at 500.
        fps.setText("0");
        idle(100 + 99);
        assertEquals(frame("n06"), shown());
        idle(1);
        assertEquals(frame("n07"), shown());
    }

    @Test
    public void placesTheFramesBySizeSetInTheSettingsScreen() {
        ListPreference size = (ListPreference) setting("size");
        start();
        // Stretch fills the whole 480x800 surface, ignoring the aspect.
        size.setValue("stretch");
        idle(100);
        assertEquals(frame("n02", 0, 0, 480, 800), shown());
        // Original keeps 240x240 and centres it: (480 - 240) / 2 = 120 and (800 - 240) / 2 = 280.
        size.setValue("original");
        idle(100);
        assertEquals(frame("n03", 120, 280, 240, 240), shown());
        size.setValue("fit");
        idle(100);
        assertEquals(frame("n04"), shown());
    }
}
