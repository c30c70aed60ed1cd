/*
 * Listens for SharedPreferences changes. When the key is one of the four weather settings, it logs
 * the key and calls updateWeather with the fragment's view field I. Any other key, including null,
 * is ignored.
 */
package home;

import android.content.SharedPreferences;
import android.view.View;

import app.network.ApiAuthenticator;

import kotlin.collections.CollectionsKt;
import com.elrenix.mobile.ui.home.MobileHomeFragment;

import kotlin.jvm.internal.Intrinsics;

import logging.AppLogger;


public final class WeatherPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final MobileHomeFragment fragment;

    public WeatherPrefsListener(MobileHomeFragment mobileHomeFragment) {
        this.fragment = mobileHomeFragment;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        int defaultValue = MobileHomeFragment.DEFAULT_VALUE;
        MobileHomeFragment mobileHomeFragment = this.fragment;
        Intrinsics.checkNotNullParameter(mobileHomeFragment, "this$0");
        if (CollectionsKt.contains(CollectionsKt.listOf(new String[]{"weather_enabled", "temp_unit", "weather_location_mode", "weather_manual_city"}), key)) {
            AppLogger.INSTANCE.log(ApiAuthenticator.concat2("MobileHomeFragment: Weather setting changed: ", key));
            View view = mobileHomeFragment.I;
            if (view != null) {
                mobileHomeFragment.updateWeather(view);
            }
        }
    }
}
