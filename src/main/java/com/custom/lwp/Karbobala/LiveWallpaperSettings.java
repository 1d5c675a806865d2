package com.custom.lwp.Karbobala;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The settings screen that the wallpaper picker opens: its choices land in the default shared preferences. */
public class LiveWallpaperSettings extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
