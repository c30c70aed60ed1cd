/*
 * Base for delegates that receive an activity's view, menu, title and lifecycle calls, plus shared
 * static locale state and a registry of live delegates. The registry holds weak references, and
 * removeFromActive prunes it under refLock. isAutoStoreLocalesEnabled reads a boolean from
 * LocalesMetadataService's manifest meta-data and caches it in a static field. The nested classes
 * cast to the platform LocaleManager and call LocaleList.
 */
package app.ui.deferred;

import android.app.LocaleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public abstract class AppDelegate {
    public static final FavoritesManager.Store localeStore = new FavoritesManager.Store(new FavoritesManager.Backend());
    /**
     * Matches the value that getLocalNightMode returns by default.
     */
    public static final int defaultLocalNightMode = -100;
    public static l0.g_2 requestedLocales = null;
    public static l0.g_2 storedLocales = null;
    public static Boolean autoStoreLocales = null;
    public static boolean localesApplied = false;
    /**
     * Guarded by refLock; removeFromActive drops cleared entries as well as the one it is asked to
     * remove.
     */
    public static final t.b_2<WeakReference<AppDelegate>> activeDelegates = new t.b_2<WeakReference<AppDelegate>>(0);
    public static final Object refLock = new Object();
    public static final Object configLock = new Object();

    public static boolean isAutoStoreLocalesEnabled(Context context) {
        // The static value is checked first, so once a lookup has set it, later calls return it
        // without asking PackageManager.
        if (autoStoreLocales == null) {
            try {
                ComponentName componentName = new ComponentName(context, LocalesMetadataService.class);
                // 0x80 asks for the service's meta-data
                int flags = LocalesMetadataService.Api24Impl.flags() | 0x80;
                PackageManager packageManager = context.getPackageManager();
                Bundle bundle = packageManager.getServiceInfo(componentName, flags).metaData;
                if (bundle != null) {
                    // Bundle.getBoolean yields false when the key is absent.
                    autoStoreLocales = bundle.getBoolean("autoStoreLocales");
                }
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                // A missing service is cached as false, so the lookup is not tried again.
                autoStoreLocales = false;
            }
        }
        return autoStoreLocales;
    }

    public static void removeFromActive(AppDelegate appDelegate) {
        synchronized (refLock) {
            t.d_2 iterator = activeDelegates.new a_2();
            while (iterator.hasNext()) {
                AppDelegate active = (AppDelegate) ((WeakReference) iterator.next()).get();
                // An entry is removed when its referent is the given delegate or has been
                // collected; for example, [A, cleared, B] with A passed leaves [B].
                if (active != appDelegate && active != null) {
                    continue;
                }
                iterator.remove();
            }
        }
    }

    public Context wrapContext(Context context) {
        return context;
    }

    public Context getActivityContext() {
        // Returns null unless a subclass overrides it.
        return null;
    }

    public int getLocalNightMode() {
        // Same as defaultLocalNightMode; setLocalNightMode below ignores its argument unless a
        // subclass overrides it.
        return -100;
    }

    public void setLocalNightMode(int mode) {
    }

    public abstract void addContentView(View view, ViewGroup.LayoutParams layoutParams);

    public abstract <T extends View> T findViewById(int id);

    public abstract MenuInflater getMenuInflater();

    public abstract void prepare();

    public abstract void onConfigChanged();

    public abstract void onDestroy();

    public abstract void onCreate();

    public abstract void onPostCreate();

    public abstract void onPostResume();

    public abstract void onStart();

    public abstract void onStop();

    public abstract boolean requestFeature(int featureId);

    public abstract void setTitleText(int resId);

    public abstract void setContentViewRaw(View view);

    public abstract void setContentViewWithParams(View view, ViewGroup.LayoutParams layoutParams);

    public abstract void setTitle(CharSequence title);

    public static final class LocaleManagerAccess {
        /**
         * The argument must be a LocaleManager or the cast throws ClassCastException;
         * LocaleManager exists only from API 33.
         */
        public static LocaleList getApplicationLocales(Object localeManager) {
            return ((LocaleManager) localeManager).getApplicationLocales();
        }

        public static void setApplicationLocales(Object localeManager, LocaleList list) {
            ((LocaleManager) localeManager).setApplicationLocales(list);
        }
    }

    public static final class LocaleListAccess {
        public static LocaleList forLanguageTags(String tags) {
            // Takes a comma-separated list of BCP 47 language tags.
            return LocaleList.forLanguageTags(tags);
        }
    }
}
