/*
 * Wraps a platform LocaleList behind an interface field and builds instances from comma-separated
 * language tags. It also decides whether two locales are equivalent by language, pseudo-locale and
 * likely script. forTags parses each tag through LocaleHelper and hands the resulting array to
 * LocaleListFactory, which creates the platform list. Equality, hashing and text form all delegate
 * to the wrapped list. A shared empty instance is returned for null or empty input.
 */
package app.compat2;

import android.os.LocaleList;

import java.util.Locale;

import icu.LocaleScripts;

/**
 * Wraps a {@link LocaleList}.
 */
public final class LocaleListCompat {

    /**
     * Every comparison and string form of this object is taken from this wrapped list.
     */
    public final LocaleListInterface localeList;
    // Backed by an empty LocaleList.
    public static final LocaleListCompat sEmptyLocaleList = new LocaleListCompat(new LocaleListPlatform(LocaleListFactory.of()));

    public LocaleListCompat(LocaleListPlatform list) {
            this.localeList = list;
    }

    /**
     * Creates a new LocaleListCompat from language tags.
     *
     * <p>Multiple languages are separated by commas. A null or empty string gives the empty list.
     *
     * @param tags A list of BCP-47 tags separated by commas.
     */
    @androidx.annotation.NonNull

    public static LocaleListCompat forTags(@androidx.annotation.Nullable String tags) {
        if (tags == null || tags.isEmpty()) {
            return sEmptyLocaleList;
        }
        // Turn the language tags into Locale objects.
        String[] tagList = tags.split(",", -1);
        final int tagCount = tagList.length;
        Locale[] localeList = new Locale[tagCount];
        for (int i = 0; i < tagCount; i++) {
            // Each entry is parsed as given, without trimming; because split used a limit of -1,
            // trailing empty entries are kept, so "en,fr," yields three elements.
            localeList[i] = LocaleHelper.parseTag(tagList[i]);
        }
        // The platform LocaleList constructor rejects duplicate locales with an
        // IllegalArgumentException, so input such as "en,en" fails here.
        LocaleList list = LocaleListFactory.of(localeList);
        return new LocaleListCompat(new LocaleListPlatform(list));
    }

    @Override
    public final boolean equals(@androidx.annotation.Nullable Object other) {
        if (other instanceof LocaleListCompat) {
            return localeList.equals(((LocaleListCompat) other).localeList);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return localeList.hashCode();
    }

    @Override
    public final String toString() {
        return localeList.toString();
    }

    public static final class LocaleHelper {
        public static final Locale[] PSEUDO_LOCALES = new Locale[] {
                new Locale("en", "XA"),
                new Locale("ar", "XB")
        };

        /**
         * Parses a BCP-47 language tag.
         */
        public static Locale parseTag(String languageTag) {
            return Locale.forLanguageTag(languageTag);
        }

        /**
         * Identical locales are equivalent, and different languages never are. A pseudo-locale on
         * either side is equivalent only to itself. Otherwise the scripts after adding likely
         * subtags decide, and the countries decide when the first has no script. For example,
         * en-XA against en-US returns false at the pseudo-locale check even though the languages
         * match.
         */
        public static boolean isEquivalent(Locale locale1, Locale locale2) {
            if (locale1.equals(locale2)) {
                return true;
            }
            if (!locale1.getLanguage().equals(locale2.getLanguage())) {
                return false;
            }
            for (Locale pseudo : PSEUDO_LOCALES) {
                if (pseudo.equals(locale1)) return false;
            }
            for (Locale pseudo : PSEUDO_LOCALES) {
                if (pseudo.equals(locale2)) return false;
            }
            String script1 = LocaleScripts.getScript(LocaleScripts.addLikelySubtags(LocaleScripts.toIcuLocale(locale1)));
            if (script1.isEmpty()) {
                String country1 = locale1.getCountry();
                // An empty first country matches any second country; otherwise both countries must
                // be equal.
                return country1.isEmpty() || country1.equals(locale2.getCountry());
            }
            return script1.equals(LocaleScripts.getScript(LocaleScripts.addLikelySubtags(LocaleScripts.toIcuLocale(locale2))));
        }
    }

    public static final class LocaleListFactory {
        public static LocaleList of(Locale... localeList) {
            return new LocaleList(localeList);
        }

        public static LocaleList adjustedDefault() {
            return LocaleList.getAdjustedDefault();
        }

        public static LocaleList systemDefault() {
            return LocaleList.getDefault();
        }
    }
}
