package app.compat2;

import android.os.Build;
import android.os.ext.SdkExtensions;

import java.util.Locale;

public final class SdkVersionCompat {

    static {
        // SdkExtensions exists from API 30, so each extension version is queried only on 30 and
        // up, once, when the class loads. The results are discarded.
        int version = Build.VERSION.SDK_INT;
        SdkExtensionsHelper sdkExtensionsHelper = SdkExtensionsHelper.INSTANCE;
        if (version >= 30) {
            sdkExtensionsHelper.getExtensionVersion(30);
        }
        if (version >= 30) {
            sdkExtensionsHelper.getExtensionVersion(31);
        }
        if (version >= 30) {
            sdkExtensionsHelper.getExtensionVersion(33);
        }
        if (version >= 30) {
            sdkExtensionsHelper.getExtensionVersion(1000000);
        }
    }

    /**
     * True if {@link Build.VERSION#SDK_INT} &gt;= {@link Build.VERSION_CODES#TIRAMISU},
     * or on a pre-release build of API 32 whose codename is at least Tiramisu.
     */
    public static final boolean isAtLeastTiramisu() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            return true;
        }
        // S_V2 is API 32, so a preview build of 33 still reports 32 here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2){
            // this is for pre-release versions of SDK 33, whose codename is not "REL".
            String codename = Build.VERSION.CODENAME;
            // Codenames are compared as upper-case strings, so any preview codename sorting at or
            // after "TIRAMISU" counts. "REL" marks a final release, which the SDK_INT check
            // already covers.
            return !"REL".equals(codename) && codename.toUpperCase(Locale.ROOT).compareTo(
                    "Tiramisu".toUpperCase(Locale.ROOT)
            ) >= 0;
        }
        return false;
    }


    public static final class SdkExtensionsHelper {
        public static final SdkExtensionsHelper INSTANCE = new SdkExtensionsHelper();

        public final int getExtensionVersion(int sdkExtension) {
            return SdkExtensions.getExtensionVersion(sdkExtension);
        }
    }
}
