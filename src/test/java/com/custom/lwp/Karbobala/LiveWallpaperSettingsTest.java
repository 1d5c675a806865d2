/*
 * Checks the settings screen built from its XML resource. The fps and size preferences must carry
 * their titles and summaries, size must offer three stored values, and picking a size must write
 * it to the default shared preferences, where LiveWallpaper's engine reads it. A second test
 * checks that a frame id and the description string resolve through R.
 */
package com.custom.lwp.Karbobala;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsBothPreferencesAndStoresTheChosenSize() {
        // setup() takes the activity through creation, so its preferences are inflated before
        // lookup.
        LiveWallpaperSettings settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
        EditTextPreference fps = (EditTextPreference) settings.findPreference("fps");
        ListPreference size = (ListPreference) settings.findPreference("size");

        assertEquals(context.getString(R.string.preference_fps_title), fps.getTitle().toString());
        assertEquals(context.getString(R.string.preference_fps_summary), fps.getSummary().toString());
        assertEquals(context.getString(R.string.preference_size_title), size.getTitle().toString());
        assertEquals(context.getString(R.string.preference_size_summary), size.getSummary().toString());
        assertArrayEquals(context.getResources().getStringArray(R.array.size_names), size.getEntries());
        // These stored values are the strings LiveWallpaper.draw compares with; anything but
        // stretch or original is drawn as fit.
        assertArrayEquals(new String[] {"fit", "stretch", "original"}, size.getEntryValues());

        // Setting the value as a user choice would persists it under the key size.
        size.setValue("original");
        assertEquals("original", PreferenceManager.getDefaultSharedPreferences(context).getString("size", null));
    }

    @Test
    public void linkedResourcesCarryTheIdsOfR() {
        Resources resources = context.getResources();
        // A frame id taken from R must map back to the resource named n100.
        assertEquals("n100", resources.getResourceEntryName(R.drawable.n100));
        assertEquals("An animation that plays in a loop on the home screen.", resources.getString(R.string.description));
    }
}
