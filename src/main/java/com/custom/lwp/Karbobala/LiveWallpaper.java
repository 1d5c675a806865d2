/*
 * Runs an animated wallpaper. Each engine draws one image resource per tick onto its surface, then
 * reposts itself on the main looper, so frames follow one another at the current interval while
 * the wallpaper is visible. A preference listener runs once at construction and again on each
 * change, keeping the interval and size mode in step with the settings screen. Hiding the
 * wallpaper or losing the surface drops the pending tick, and the frame index resumes where it
 * stopped.
 */
package com.custom.lwp.Karbobala;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/** Plays the frames n01..n300 in a loop, at the speed and size set in LiveWallpaperSettings. */
public class LiveWallpaper extends WallpaperService {
    private static final int FRAMES = 300;
    private static final int DEFAULT_FPS = 10;

    @Override
    public Engine onCreateEngine() {
        return new FrameEngine();
    }

    /** The frames per second in an fps setting; a value that is not a whole number above 0 gives the default. */
    static int fps(String value) {
        try {
            // An empty or null setting throws NumberFormatException and gives 10 fps, as does 0 or
            // a negative number.
            int fps = Integer.parseInt(value);
            return fps > 0 ? fps : DEFAULT_FPS;
        } catch (NumberFormatException e) {
            return DEFAULT_FPS;
        }
    }

    class FrameEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable nextFrame = this::drawFrame;
        private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LiveWallpaper.this);
        private SurfaceHolder holder;
        private int frame;
        private long interval;
        private String size;

        FrameEngine() {
            prefs.registerOnSharedPreferenceChangeListener(this);
            // Loads the current settings once, since the listener only reports later changes.
            onSharedPreferenceChanged(prefs, null);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // The key is ignored, so any change re-reads both settings; integer division turns 10
            // fps into 100 ms, 20 into 50 and 3 into 333.
            interval = 1000 / fps(prefs.getString("fps", null));
            size = prefs.getString("size", "fit");
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            this.holder = holder;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                // Draws at once rather than after one interval, and restarts the loop.
                drawFrame();
            } else {
                handler.removeCallbacks(nextFrame);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            handler.removeCallbacks(nextFrame);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        private void drawFrame() {
            Canvas canvas = holder.lockCanvas();
            // lockCanvas can return null when the surface is not ready; that frame is then skipped
            // but the loop goes on.
            if (canvas != null) {
                try {
                    draw(canvas);
                } finally {
                    // Runs even if drawing throws, so the locked canvas is released.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Advances even when nothing was drawn, wrapping from index 299 (n300) back to 0
            // (n01).
            frame = (frame + 1) % FRAMES;
            // Clearing any queued tick first keeps a single loop when onVisibilityChanged calls
            // drawFrame while a tick is still pending.
            handler.removeCallbacks(nextFrame);
            handler.postDelayed(nextFrame, interval);
        }

        private void draw(Canvas canvas) {
            // R gives n01..n300 consecutive ids.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n01 + frame);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Any size value other than stretch or original, fit included, falls through to the
            // scaling branch.
            if ("stretch".equals(size)) {
                width = canvas.getWidth();
                height = canvas.getHeight();
            } else if (!"original".equals(size)) {
                // The smaller ratio keeps the aspect and the whole image on screen; a 240x240
                // frame on 480x800 gives min(2, 3.33) = 2, so 480x480.
                float scale = Math.min((float) canvas.getWidth() / width, (float) canvas.getHeight() / height);
                width = Math.round(width * scale);
                height = Math.round(height * scale);
            }
            // Centres the image; for the fit example left = 0 and top = (800 - 480) / 2 = 160. In
            // original mode an image larger than the canvas gets negative offsets and is cropped
            // evenly.
            int left = (canvas.getWidth() - width) / 2;
            int top = (canvas.getHeight() - height) / 2;
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(bitmap, null, new Rect(left, top, left + width, top + height), null);
            // Every tick decodes its frame anew, so the pixels are released right after drawing.
            bitmap.recycle();
        }
    }
}
