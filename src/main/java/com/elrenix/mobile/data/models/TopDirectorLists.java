/*
 * Holds fixed, hand-picked sets of director names for each filter category and answers category
 * and A-Z filter queries against them. DirectorCache decides which names are actually available.
 * getAllDirectorsForCategory is the root: it maps a category to its fixed set, or, for
 * ALL_DIRECTORS, to every name in the cache. getDirectorsForCategory narrows a fixed set to the
 * cached names, and the letter, count and letter-list methods build on those two. The sets are
 * built once when the class loads and are shared through INSTANCE. Categories overlap, so one name
 * can sit in several sets, as "John Ford" does in LEGENDARY and OSCAR_WINNERS.
 */
package com.elrenix.mobile.data.models;

import app.runner.ComparisonUtils;
import app.session.DirectorCache;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.SetsKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.enums.EnumEntries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Director lists for VOD filtering, grouped by category.
 */
public final class TopDirectorLists {
    
    /**
     * Single shared instance. The methods reach each other through it, and the private constructor
     * prevents any other instance being created from outside the class.
     */
    public static final TopDirectorLists INSTANCE = new TopDirectorLists();
    
    private TopDirectorLists() {
    }
    
    /**
     * Filter choices, each paired with a label and an icon string. ALL_DIRECTORS is the only one
     * whose names come from the cache rather than from a fixed set below.
     */
    public enum FilterCategory {
        LEGENDARY("Legendary", "\ud83c\udfac"),
        OSCAR_WINNERS("Oscar Winners", "\ud83c\udfc6"),
        HOLLYWOOD("Top Hollywood", "\ud83c\uddfa\ud83c\uddf8"),
        PERSIAN("Top Persian", "\ud83c\uddee\ud83c\uddf7"),
        TURKISH("Top Turkish", "\ud83c\uddf9\ud83c\uddf7"),
        KOREAN("Top Korean", "\ud83c\uddf0\ud83c\uddf7"),
        BOLLYWOOD("Top Bollywood", "\ud83c\uddee\ud83c\uddf3"),
        ALL_DIRECTORS("All Directors", "\ud83d\udcdd");
        
        /**
         * Built once from values(), so getEntries does not copy a fresh array on each call.
         */
        private static final EnumEntries<FilterCategory> entries = ComparisonUtils.enumEntries(values());
        private final String displayName;
        private final String icon;
        
        public static EnumEntries<FilterCategory> getEntries() {
            return entries;
        }
        
        public final String getDisplayName() {
            return this.displayName;
        }
        
        public final String getIcon() {
            return this.icon;
        }
        
        private FilterCategory(String displayName, String icon) {
            this.displayName = displayName;
            this.icon = icon;
        }
    }
    
    // Legendary directors
    private static final Set<String> LEGENDARY = SetsKt.setOf(new String[]{
        "Alfred Hitchcock", 
        "Stanley Kubrick", 
        "Billy Wilder", 
        "Orson Welles",
        "John Ford", 
        "Howard Hawks", 
        "Frank Capra", 
        "William Wyler", 
        "George Cukor",
        "John Huston",
        "Elia Kazan", 
        "Cecil B. DeMille", 
        "David Lean", 
        "Fred Zinnemann", 
        "Michael Curtiz",
        "Preston Sturges", 
        "Robert Wise", 
        "Federico Fellini", 
        "Ingmar Bergman", 
        "Michelangelo Antonioni",
        "Jean Renoir", 
        "Luis Bunuel", 
        "Sergio Leone", 
        "Luchino Visconti", 
        "Vittorio De Sica",
        "Roberto Rossellini", 
        "Fritz Lang", 
        "F.W. Murnau", 
        "Akira Kurosawa",
        "Yasujiro Ozu", 
        "Kenji Mizoguchi",
        "Satyajit Ray"
    });
    
    // Oscar-winning directors
    private static final Set<String> OSCAR_WINNERS = SetsKt.setOf(new String[]{
        "John Ford",
        "Frank Capra",
        "William Wyler",
        "Steven Spielberg",
        "Clint Eastwood",
        "Ang Lee",
        "Alejandro Gonzalez Inarritu",
        "Alfonso Cuaron",
        "Milos Forman",
        "David Lean",
        "George Stevens",
        "Joseph L. Mankiewicz",
        "Christopher Nolan",
        "Bong Joon-ho",
        "Guillermo del Toro",
        "Damien Chazelle",
        "Chloe Zhao",
        "Jane Campion",
        "Kathryn Bigelow",
        "Danny Boyle",
        "Martin Scorsese",
        "Peter Jackson",
        "Joel Coen",
        "Ethan Coen",
        "Ron Howard",
        "Sam Mendes",
        "James Cameron",
        "Robert Zemeckis",
        "Mel Gibson",
        "Jonathan Demme",
        "Kevin Costner",
        "Roman Polanski",
        "Sean Baker",
        "Daniel Kwan",
        "Daniel Scheinert",
        "Tom Hooper",
        "Michel Hazanavicius",
        "Anthony Minghella"
    });
    
    // Top Hollywood directors
    private static final Set<String> HOLLYWOOD = SetsKt.setOf(new String[]{
        "Steven Spielberg", 
        "Martin Scorsese", 
        "Christopher Nolan", 
        "Quentin Tarantino",
        "David Fincher", 
        "Denis Villeneuve", 
        "Ridley Scott", 
        "James Cameron", 
        "Clint Eastwood", 
        "Michael Bay",
        "Zack Snyder", 
        "J.J. Abrams", 
        "Robert Zemeckis", 
        "Ron Howard", 
        "Tim Burton", 
        "Sam Raimi",
        "Paul Thomas Anderson", 
        "Joel Coen", 
        "Ethan Coen", 
        "Wes Anderson", 
        "Darren Aronofsky",
        "Richard Linklater", 
        "Todd Phillips", 
        "Adam McKay", 
        "Jon Favreau", 
        "Jordan Peele",
        "Greta Gerwig", 
        "Ari Aster", 
        "Ryan Coogler", 
        "Barry Jenkins", 
        "Damien Chazelle",
        "Robert Eggers", 
        "Chloe Zhao", 
        "Sean Baker"
    });
    
    // Top Persian/Iranian directors
    private static final Set<String> PERSIAN = SetsKt.setOf(new String[]{
        "Abbas Kiarostami", 
        "Asghar Farhadi", 
        "Jafar Panahi", 
        "Majid Majidi", 
        "Mohsen Makhmalbaf",
        "Bahram Beizai", 
        "Dariush Mehrjui", 
        "Bahman Ghobadi", 
        "Samira Makhmalbaf", 
        "Mohammad Rasoulof",
        "Rakhshan Banietemad", 
        "Tahmineh Milani", 
        "Ebrahim Hatamikia", 
        "Masoud Kimiai", 
        "Ali Hatami",
        "Nasser Taghvai", 
        "Reza Mirkarimi", 
        "Marziyeh Meshkini"
    });
    
    // Top Turkish directors
    private static final Set<String> TURKISH = SetsKt.setOf(new String[]{
        "Nuri Bilge Ceylan", 
        "Ferzan Ozpetek", 
        "Fatih Akin", 
        "Yilmaz Guney", 
        "Semih Kaplanoglu",
        "Zeki Demirkubuz", 
        "Yilmaz Erdogan", 
        "Reha Erdem", 
        "Cagan Irmak", 
        "Atif Yilmaz",
        "Serif Goren", 
        "Turker Inanoglu", 
        "Ertem Egilmez", 
        "Halit Refig", 
        "Omer Faruk Sorak",
        "Sinan Cetin"
    });
    
    // Top Korean directors
    private static final Set<String> KOREAN = SetsKt.setOf(new String[]{
        "Bong Joon-ho", 
        "Park Chan-wook", 
        "Lee Chang-dong", 
        "Hong Sang-soo", 
        "Kim Ki-duk",
        "Kim Jee-woon", 
        "Na Hong-jin", 
        "Yeon Sang-ho", 
        "Hwang Dong-hyuk", 
        "Park Hoon-jung",
        "Im Kwon-taek", 
        "Kim Ki-young", 
        "Ryoo Seung-wan", 
        "Choi Dong-hoon", 
        "Lee Joon-ik"
    });
    
    // Top Bollywood directors (Hindi cinema)
    private static final Set<String> BOLLYWOOD = SetsKt.setOf(new String[]{
        "SS Rajamouli", 
        "Rajkumar Hirani", 
        "Sanjay Leela Bhansali", 
        "Karan Johar", 
        "Rohit Shetty",
        "Mani Ratnam", 
        "Anurag Kashyap", 
        "Vishal Bhardwaj", 
        "Imtiaz Ali", 
        "Zoya Akhtar",
        "Satyajit Ray", 
        "Guru Dutt", 
        "Raj Kapoor", 
        "Bimal Roy", 
        "Yash Chopra",
        "Nitesh Tiwari", 
        "Kabir Khan", 
        "Shoojit Sircar", 
        "Aanand L Rai", 
        "Amar Kaushik",
        "Rakesh Roshan"
    });
    
    /**
     * Get directors for a category, filtered by those that exist in our cache.
     * ALL_DIRECTORS is returned whole from the cache.
     */
    public final Set<String> getDirectorsForCategory(FilterCategory category) {
        Intrinsics.checkNotNullParameter(category, "category");
        Set targetSet = INSTANCE.getAllDirectorsForCategory(category);
        // For ALL_DIRECTORS the set was just built from the cache, so it is returned as is, with
        // no lookup per name.
        if (category == FilterCategory.ALL_DIRECTORS) {
            return targetSet;
        }
        List list = new ArrayList();
        Iterator it = targetSet.iterator();
        while (it.hasNext()) {
            String directorName = (String) it.next();
            // Keeps only the names the cache knows, in the set's iteration order. For example, if
            // just 3 of the PERSIAN names are cached, the result holds those 3.
            if (DirectorCache.hasDirector(directorName)) {
                list.add(directorName);
            }
        }
        // Turned into a set so both branches return the same type. If nothing matches, the result
        // is an empty set, not null.
        return CollectionsKt.toSet(list);
    }
    
    /**
     * Returns true if the category needs A-Z letter filtering.
     * Every category uses letter filtering.
     */
    public final boolean categoryNeedsLetterFilter(FilterCategory category) {
        Intrinsics.checkNotNullParameter(category, "category");
        // The category is only null-checked; the answer does not depend on it.
        return true;
    }
    
    /**
     * Returns only the directors for a category that start with the given letter.
     * For ALL_DIRECTORS, uses DirectorCache's letter section.
     * For Legendary/Oscar/etc., filters their directors to that letter.
     */
    public final List<String> getDirectorsForCategoryAndLetter(FilterCategory category, String letter) {
        Intrinsics.checkNotNullParameter(category, "category");
        Intrinsics.checkNotNullParameter(letter, "letter");
        
        // For ALL_DIRECTORS the cache's list for that letter is used directly, with no scan. A
        // letter with no entry gives an empty list.
        if (category == FilterCategory.ALL_DIRECTORS) {
            AtomicReference atomicReference = DirectorCache.cache;
            List<String> cached = (List) DirectorCache.getCache().get(letter);
            return cached != null ? cached : CollectionsKt.emptyList();
        }
        
        // Other categories scan the cache-filtered set, so names missing from the cache never
        // appear here.
        Set<String> categoryDirectors = getDirectorsForCategory(category);
        List arrayList = new ArrayList();
        for (String directorName : categoryDirectors) {
            // An empty name has no first character and is skipped.
            Character firstChar = StringsKt.firstOrNull(directorName);
            if (firstChar != null) {
                char upperChar = Character.toUpperCase(firstChar.charValue());
                // "#" takes names whose first character is not a letter, and "All" takes every
                // name. Any other value must equal the upper-cased first character exactly. For
                // example, "Wes Anderson" matches "W" and "All" but not "w" or "#".
                boolean matchesLetter = Intrinsics.areEqual(letter, "#") 
                    ? !Character.isLetter(upperChar) 
                    : Intrinsics.areEqual(letter, "All") || Intrinsics.areEqual(String.valueOf(upperChar), letter);
                if (matchesLetter) {
                    arrayList.add(directorName);
                }
            }
        }
        // Returned as a list in set order. A letter string that matches nothing gives an empty
        // list.
        return CollectionsKt.toList(arrayList);
    }
    
    /**
     * Get total count of directors available for a category
     */
    public final int getCategoryDirectorCount(FilterCategory category) {
        Intrinsics.checkNotNullParameter(category, "category");
        // Counts after cache filtering, so it matches what getDirectorsForCategory returns. For
        // ALL_DIRECTORS it is the number of distinct cached names.
        return INSTANCE.getDirectorsForCategory(category).size();
    }
    
    /**
     * Get all available first letters for a category
     */
    public final List<String> getAvailableLettersForCategory(FilterCategory category) {
        Intrinsics.checkNotNullParameter(category, "category");
        // An insertion-ordered set drops repeats, so "All" and each distinct first letter appear
        // once before sorting.
        Set uniqueLetters = new LinkedHashSet();
        uniqueLetters.add("All");
        
        // Add letters only if they exist in the category
        Iterator it = INSTANCE.getAllDirectorsForCategory(category).iterator();
        // Letters come from the full category set, not the cache-filtered one. A letter can
        // therefore be listed even when none of its directors are cached.
        while (it.hasNext()) {
            Character firstChar = StringsKt.firstOrNull((String) it.next());
            // Upper-casing puts lower- and upper-case first characters in the same bucket. An
            // empty name yields null and adds nothing.
            Character upperChar = firstChar != null ? Character.valueOf(Character.toUpperCase(firstChar.charValue())) : null;
            if (upperChar != null) {
                // Group all non-alphabet characters under "#"
                String letter = Character.isLetter(upperChar.charValue()) ? upperChar.toString() : "#";
                uniqueLetters.add(letter);
            }
        }
        
        // Sort "All" first, then "#", then the letters alphabetically
        return CollectionsKt.sortedWith(uniqueLetters, new Comparator() {
            @Override
            public final int compare(Object obj, Object obj2) {
                String a = (String) obj;
                String b = (String) obj2;
                
                // Prefix keys: "All" becomes "0", "#" becomes "1", and a letter such as "K"
                // becomes "2K". Under string comparison, every letter key therefore sorts after
                // both special entries and then among the other letters.
                String keyA = Intrinsics.areEqual(a, "All") ? "0" : Intrinsics.areEqual(a, "#") ? "1" : "2" + a;
                String keyB = Intrinsics.areEqual(b, "All") ? "0" : Intrinsics.areEqual(b, "#") ? "1" : "2" + b;
                
                return ComparisonUtils.compareValues(keyA, keyB);
            }
        });
    }
    
    /**
     * Get all directors from a category (not filtered by cache)
     */
    public final Set<String> getAllDirectorsForCategory(FilterCategory category) {
        Intrinsics.checkNotNullParameter(category, "category");
        
        // Every category except ALL_DIRECTORS returns its shared static set itself, so callers get
        // the same instance on each call.
        switch (category) {
            case LEGENDARY:
                return INSTANCE.getLEGENDARY();
                
            case OSCAR_WINNERS:
                return INSTANCE.getOSCAR_WINNERS();
                
            case HOLLYWOOD:
                // Top 34 Hollywood directors
                return INSTANCE.getHOLLYWOOD();
                
            case PERSIAN:
                // Top 18 Persian/Iranian directors
                return INSTANCE.getPERSIAN();
                
            case TURKISH:
                // Top 16 Turkish directors
                return INSTANCE.getTURKISH();
                
            case KOREAN:
                // Top 15 Korean directors
                return INSTANCE.getKOREAN();
                
            case BOLLYWOOD:
                // Top 21 Bollywood (Hindi cinema) directors
                return INSTANCE.getBOLLYWOOD();
                
            // Flattens every per-letter list in the cache and removes duplicates, so a name filed
            // under two letters counts once. The set is rebuilt on every call.
            case ALL_DIRECTORS:
                // All directors from cache
                return CollectionsKt.toSet(CollectionsKt.toList(CollectionsKt.flatten(DirectorCache.getCache().values())));
                
            default:
                // Every constant has a case above and null was rejected at entry, so this throws
                // only if a constant is added without a case.
                throw new NoWhenBranchMatchedException();
        }
    }
    
    /**
     * These getters hand out the shared static sets, which getAllDirectorsForCategory also returns
     * unchanged.
     */
    public final Set<String> getLEGENDARY() {
        return LEGENDARY;
    }
    
    public final Set<String> getOSCAR_WINNERS() {
        return OSCAR_WINNERS;
    }
    
    public final Set<String> getHOLLYWOOD() {
        return HOLLYWOOD;
    }
    
    public final Set<String> getPERSIAN() {
        return PERSIAN;
    }
    
    public final Set<String> getTURKISH() {
        return TURKISH;
    }
    
    public final Set<String> getKOREAN() {
        return KOREAN;
    }
    
    public final Set<String> getBOLLYWOOD() {
        return BOLLYWOOD;
    }
}
