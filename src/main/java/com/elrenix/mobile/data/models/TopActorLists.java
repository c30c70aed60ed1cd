/*
 * Holds fixed, hand-written sets of actor names for each category and answers category and
 * first-letter queries by combining them with the names held in ActorCache. getActorsForCategory
 * keeps only the curated names the cache contains, while ALL_ACTORS is read straight from the
 * cache's map of name lists. getActorsForCategoryAndLetter narrows either result to one first
 * letter, getAvailableLettersForCategory builds the ordered letter list from the unfiltered sets,
 * and getCategoryActorCount sizes the cache-filtered set. The curated sets are static and nothing
 * here modifies them, so results change only with what the cache holds at the time of each call.
 */
package com.elrenix.mobile.data.models;

import app.session.ActorCache;

import kotlin.collections.SetsKt;

import app.runner.ComparisonUtils;

import kotlin.enums.EnumEntries;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.text.StringsKt;

import kotlin.collections.CollectionsKt;

/**
 * Pre-categorized actor lists for quick filtering
 * Categories: Mega Stars, Oscar Winners, Top Hollywood, Top Persian, Top Turkish, Top Korean, Top Bollywood
 */
public final class TopActorLists {
    /**
     * Single shared instance; the private constructor below stops any other instance being built,
     * and all state lives in static fields anyway.
     */
    public static final TopActorLists INSTANCE = new TopActorLists();

    // MEGA STARS - Most popular actors worldwide
    private static final Set<String> MEGA_STARS = SetsKt.setOf(new String[]{
        "Tom Hanks", "Leonardo DiCaprio", "Tom Cruise", "Brad Pitt", "Johnny Depp",
        "Will Smith", "Dwayne Johnson", "Robert Downey Jr.", "Denzel Washington",
        "Morgan Freeman", "Keanu Reeves", "Samuel L. Jackson", "Harrison Ford",
        "George Clooney", "Matt Damon", "Robert De Niro", "Al Pacino", "Jack Nicholson",
        "Clint Eastwood", "Chris Hemsworth", "Ryan Reynolds", "Hugh Jackman",
        "Vin Diesel", "Sylvester Stallone", "Arnold Schwarzenegger", "Jackie Chan",
        "Angelina Jolie", "Scarlett Johansson", "Julia Roberts", "Sandra Bullock",
        "Jennifer Lawrence", "Margot Robbie", "Gal Gadot", "Meryl Streep", "Nicole Kidman",
        "Natalie Portman", "Emma Watson", "Zendaya", "Anne Hathaway", "Cate Blanchett",
        "Charlize Theron", "Emma Stone", "Kate Winslet", "Jennifer Aniston",
        "Reese Witherspoon", "Michelle Yeoh", "Halle Berry", "Cameron Diaz",
        "Gwyneth Paltrow", "Mila Kunis"
    });

    // OSCAR WINNERS - Academy Award winning actors (Best Actor/Actress)
    private static final Set<String> OSCAR_WINNERS = SetsKt.setOf(new String[]{
        // Best Actor winners
        "Emil Jannings", "Warner Baxter", "George Arliss", "Lionel Barrymore", "Wallace Beery",
        "Fredric March", "Charles Laughton", "Clark Gable", "Victor McLaglen", "Paul Muni",
        "Spencer Tracy", "Robert Donat", "James Stewart", "Gary Cooper", "James Cagney",
        "Paul Lukas", "Bing Crosby", "Ray Milland", "Fredric March", "Ronald Colman",
        "Laurence Olivier", "Broderick Crawford", "Jose Ferrer", "Humphrey Bogart", "Marlon Brando",
        "William Holden", "Ernest Borgnine", "Yul Brynner", "Alec Guinness", "David Niven",
        "Charlton Heston", "Burt Lancaster", "Maximilian Schell", "Gregory Peck", "Sidney Poitier",
        "Rex Harrison", "Lee Marvin", "Paul Scofield", "Rod Steiger", "Cliff Robertson",
        "John Wayne", "George C. Scott", "Gene Hackman", "Jack Lemmon", "Art Carney",
        "Jack Nicholson", "Peter Finch", "Richard Dreyfuss", "Jon Voight", "Dustin Hoffman",
        "Robert De Niro", "Henry Fonda", "Ben Kingsley", "Robert Duvall", "F. Murray Abraham",
        "William Hurt", "Paul Newman", "Michael Douglas", "Jeremy Irons", "Anthony Hopkins",
        "Al Pacino", "Tom Hanks", "Nicolas Cage", "Geoffrey Rush", "Roberto Benigni",
        "Kevin Spacey", "Russell Crowe", "Adrien Brody", "Sean Penn", "Jamie Foxx",
        "Philip Seymour Hoffman", "Forest Whitaker", "Daniel Day-Lewis", "Jeff Bridges",
        "Colin Firth", "Jean Dujardin", "Matthew McConaughey", "Eddie Redmayne",
        "Casey Affleck", "Gary Oldman", "Rami Malek", "Joaquin Phoenix", "Anthony Hopkins",
        "Will Smith", "Brendan Fraser", "Cillian Murphy", "Adrien Brody",
        // Best Actress winners
        "Janet Gaynor", "Mary Pickford", "Norma Shearer", "Marie Dressler", "Helen Hayes",
        "Katharine Hepburn", "Claudette Colbert", "Bette Davis", "Luise Rainer", "Vivien Leigh",
        "Ginger Rogers", "Joan Fontaine", "Greer Garson", "Jennifer Jones", "Ingrid Bergman",
        "Joan Crawford", "Olivia de Havilland", "Loretta Young", "Jane Wyman", "Judy Holliday",
        "Shirley Booth", "Audrey Hepburn", "Grace Kelly", "Anna Magnani", "Joanne Woodward",
        "Susan Hayward", "Simone Signoret", "Elizabeth Taylor", "Sophia Loren", "Anne Bancroft",
        "Patricia Neal", "Julie Andrews", "Julie Christie", "Elizabeth Taylor", "Barbra Streisand",
        "Maggie Smith", "Glenda Jackson", "Jane Fonda", "Liza Minnelli", "Ellen Burstyn",
        "Louise Fletcher", "Faye Dunaway", "Diane Keaton", "Sally Field", "Sissy Spacek",
        "Meryl Streep", "Shirley MacLaine", "Geraldine Page", "Marlee Matlin", "Cher",
        "Jodie Foster", "Jessica Tandy", "Kathy Bates", "Emma Thompson", "Holly Hunter",
        "Susan Sarandon", "Frances McDormand", "Helen Hunt", "Gwyneth Paltrow", "Hilary Swank",
        "Julia Roberts", "Halle Berry", "Nicole Kidman", "Charlize Theron", "Reese Witherspoon",
        "Helen Mirren", "Marion Cotillard", "Kate Winslet", "Sandra Bullock", "Natalie Portman",
        "Cate Blanchett", "Jennifer Lawrence", "Julianne Moore", "Brie Larson", "Emma Stone",
        "Olivia Colman", "Renee Zellweger", "Michelle Yeoh", "Emma Stone", "Mikey Madison"
    });

    // TOP HOLLYWOOD - Major Hollywood A-list actors
    private static final Set<String> HOLLYWOOD = SetsKt.setOf(new String[]{
        // Male A-List
        "Chris Evans", "Chris Hemsworth", "Chris Pratt", "Ryan Reynolds", "Jake Gyllenhaal",
        "Oscar Isaac", "Pedro Pascal", "Paul Rudd", "Jason Momoa", "Michael B. Jordan",
        "Timothee Chalamet", "Tom Holland", "Zac Efron", "Adam Driver", "Benedict Cumberbatch",
        "Tom Hiddleston", "Idris Elba", "Daniel Craig", "Daniel Kaluuya", "LaKeith Stanfield",
        "John Boyega", "Rami Malek", "Austin Butler", "Barry Keoghan", "Paul Mescal",
        "Glen Powell", "Jacob Elordi", "Jared Leto", "Mark Ruffalo", "Jeremy Renner",
        "Jason Statham", "Vin Diesel", "Liam Neeson", "Gerard Butler", "Ethan Hawke",
        "Willem Dafoe", "John Travolta", "Kevin Costner", "Mel Gibson", "Sylvester Stallone",
        "Arnold Schwarzenegger", "Bruce Willis", "Nicolas Cage", "Sean Penn", "Kevin Bacon",
        "Edward Norton", "Mark Wahlberg", "Ben Affleck", "Josh Brolin", "Woody Harrelson",
        // Female A-List
        "Florence Pugh", "Anya Taylor-Joy", "Sydney Sweeney", "Ana de Armas", "Daisy Ridley",
        "Saoirse Ronan", "Lupita Nyong'o", "Awkwafina", "Dakota Johnson", "Elizabeth Olsen",
        "Brie Larson", "Hailee Steinfeld", "Jenna Ortega", "Millie Bobby Brown", "Zoe Saldana",
        "Emily Blunt", "Blake Lively", "Kristen Stewart", "Jennifer Aniston", "Cameron Diaz",
        "Drew Barrymore", "Salma Hayek", "Penelope Cruz", "Kate Beckinsale", "Mila Kunis",
        "Halle Berry", "Jennifer Garner", "Michelle Pfeiffer", "Demi Moore", "Sharon Stone",
        "Meg Ryan", "Winona Ryder", "Kirsten Dunst", "Sienna Miller", "Eva Green",
        "Marion Cotillard", "Lea Seydoux", "Rebecca Ferguson", "Alicia Vikander", "Carey Mulligan",
        "Keira Knightley", "Emily Watson", "Tilda Swinton", "Cynthia Erivo", "Danai Gurira",
        "Thandiwe Newton", "Naomie Harris", "Ruth Negga", "Letitia Wright", "Jodie Comer"
    });

    // TOP PERSIAN - Iranian/Persian cinema actors
    private static final Set<String> PERSIAN = SetsKt.setOf(new String[]{
        // Male Iranian actors
        "Shahab Hosseini", "Payman Maadi", "Behrouz Vossoughi", "Parviz Parastui",
        "Reza Kianian", "Mohammad Reza Golzar", "Navid Mohammadzadeh", "Amir Jadidi",
        "Hamed Behdad", "Bahram Radan", "Reza Attaran", "Saeed Rad", "Ali Nassirian",
        "Ezzatollah Entezami", "Jamshid Mashayekhi", "Homayoun Ershadi", "Farhad Aslani",
        "Mehran Modiri", "Akbar Abdi", "Javad Ezati", "Amir Aghaei", "Houman Seyyedi",
        "Peyman Moaadi", "Mohsen Tanabandeh", "Saeed Aghakhani",
        // Female Iranian actors
        "Leila Hatami", "Golshifteh Farahani", "Taraneh Alidoosti", "Niki Karimi",
        "Fatemeh Motamed-Arya", "Hediyeh Tehrani", "Mahtab Keramati", "Shohreh Aghdashloo",
        "Baran Kosari", "Sahar Dolatshahi", "Pegah Ahangarani", "Elnaz Shakerdoost",
        "Parinaz Izadyar", "Sareh Bayat", "Merila Zarei", "Mitra Hajjar", "Behnaz Jafari",
        "Leili Rashidi", "Shabnam Moghadami", "Hanieh Tavassoli", "Nazanin Bayati",
        "Diana Habibi", "Bahareh Rahnama", "Mahnaz Afshar", "Pantea Bahram"
    });

    // TOP TURKISH - Turkish/Turkey cinema and TV actors
    private static final Set<String> TURKISH = SetsKt.setOf(new String[]{
        // Male Turkish actors
        "Kivanc Tatlitug", "Burak Ozcivit", "Can Yaman", "Cagatay Ulusoy", "Engin Akyurek",
        "Kenan Imirzalioglu", "Burak Deniz", "Baris Arduc", "Kerem Bursin", "Akin Akinozu",
        "Engin Ozturk", "Halit Ergenc", "Ibrahim Celikkol", "Sukru Ozyildiz", "Tolga Saritas",
        "Aras Bulut Iynemli", "Haluk Bilginer", "Mehmet Gunsur", "Onur Tuna", "Caner Cindoruk",
        "Birkan Sokullu", "Serenay Sarikaya", "Ilker Kaleli", "Salih Bademci", "Ugur Gunes",
        // Female Turkish actors
        "Hande Ercel", "Fahriye Evcen", "Beren Saat", "Tuba Buyukustun", "Berguzar Korel",
        "Meryem Uzerli", "Hazal Kaya", "Neslihan Atagul", "Demet Ozdemir", "Elcin Sangu",
        "Serenay Sarikaya", "Cansu Dere", "Nurgul Yesilcay", "Ozge Gurel", "Burcu Ozberk",
        "Ayca Aysin Turan", "Pinar Deniz", "Afra Saracoglu", "Sinem Kobal", "Melisa Asli Pamuk",
        "Leyla Lydia Tugutlu", "Esra Bilgic", "Meltem Cumbul", "Sibel Can", "Turkan Soray"
    });

    // TOP KOREAN - Korean cinema and K-drama actors
    private static final Set<String> KOREAN = SetsKt.setOf(new String[]{
        // Male Korean actors
        "Lee Min Ho", "Song Joong Ki", "Hyun Bin", "Park Seo Joon", "Kim Soo Hyun",
        "Lee Jong Suk", "Ji Chang Wook", "Gong Yoo", "Lee Dong Wook", "Park Bo Gum",
        "Nam Joo Hyuk", "Cha Eun Woo", "Song Kang", "Lee Jae Wook", "Ahn Hyo Seop",
        "Wi Ha Joon", "Lee Byung Hun", "Jung Woo Sung", "Ha Jung Woo", "Song Kang Ho",
        "Choi Min Sik", "Lee Jung Jae", "Jung Hae In", "Yoo Ah In", "Park Hyung Sik",
        // Female Korean actors
        "Son Ye Jin", "Jun Ji Hyun", "Song Hye Kyo", "IU", "Park Shin Hye",
        "Bae Suzy", "Kim Ji Won", "Shin Min Ah", "Han So Hee", "Kim Go Eun",
        "Park Min Young", "Shin Hye Sun", "Kim Tae Ri", "Jeon Yeo Been", "Moon Ga Young",
        "Kim Se Jeong", "Lee Sung Kyung", "Krystal Jung", "Go Youn Jung", "Kim Yoo Jung",
        "Han Hyo Joo", "Lee Young Ae", "Kim Hee Ae", "Yoon Eun Hye", "Ha Ji Won"
    });

    // TOP BOLLYWOOD - Indian/Hindi cinema actors
    private static final Set<String> BOLLYWOOD = SetsKt.setOf(new String[]{
        // Male Bollywood actors
        "Shah Rukh Khan", "Aamir Khan", "Salman Khan", "Amitabh Bachchan", "Akshay Kumar",
        "Hrithik Roshan", "Ranveer Singh", "Ranbir Kapoor", "Ajay Devgn", "Shahid Kapoor",
        "Varun Dhawan", "Tiger Shroff", "Kartik Aaryan", "Vicky Kaushal", "Ayushmann Khurrana",
        "Rajkummar Rao", "Sidharth Malhotra", "Aditya Roy Kapur", "Arjun Kapoor", "Sanjay Dutt",
        "Anil Kapoor", "Sunny Deol", "John Abraham", "Emraan Hashmi", "Nawazuddin Siddiqui",
        "Irrfan Khan", "Manoj Bajpayee", "Pankaj Tripathi", "Naseeruddin Shah", "Om Puri",
        "Anupam Kher", "Rishi Kapoor", "Dharmendra", "Dilip Kumar", "Dev Anand",
        "Raj Kapoor", "Shammi Kapoor", "Rajesh Khanna", "Vinod Khanna", "Govinda",
        // Female Bollywood actors
        "Deepika Padukone", "Priyanka Chopra", "Alia Bhatt", "Katrina Kaif", "Kareena Kapoor Khan",
        "Anushka Sharma", "Shraddha Kapoor", "Kriti Sanon", "Disha Patani", "Kiara Advani",
        "Janhvi Kapoor", "Sara Ali Khan", "Ananya Panday", "Tara Sutaria", "Nora Fatehi",
        "Aishwarya Rai Bachchan", "Madhuri Dixit", "Kajol", "Rani Mukerji", "Preity Zinta",
        "Sushmita Sen", "Karisma Kapoor", "Tabu", "Vidya Balan", "Kangana Ranaut",
        "Sonam Kapoor", "Parineeti Chopra", "Sonakshi Sinha", "Jacqueline Fernandez", "Nargis Fakhri",
        "Rekha", "Sridevi", "Hema Malini", "Jaya Bachchan", "Shabana Azmi",
        "Smita Patil", "Waheeda Rehman", "Nutan", "Meena Kumari", "Madhubala"
    });

    /**
     * Private so that INSTANCE stays the only instance.
     */
    private TopActorLists() {}

    /**
     * Get actors for a specific category
     */
    public final Set<String> getActorsForCategory(FilterCategory category) {
        // Rejects a null category with an exception before the switch, so the switch never sees
        // null.
        Intrinsics.checkNotNullParameter(category, "category");
        FilterCategory filterCategory = category;
        Iterable<String> iterable;
        // Each curated category only chooses which static set to filter below, while ALL_ACTORS
        // returns early. The default branch throws if a constant is later added to FilterCategory
        // without a case here.
        switch (filterCategory) {
            case MEGA_STARS:
                iterable = MEGA_STARS;
                break;
            case OSCAR_WINNERS:
                iterable = OSCAR_WINNERS;
                break;
            case HOLLYWOOD:
                iterable = HOLLYWOOD;
                break;
            case PERSIAN:
                iterable = PERSIAN;
                break;
            case TURKISH:
                iterable = TURKISH;
                break;
            case KOREAN:
                iterable = KOREAN;
                break;
            case BOLLYWOOD:
                iterable = BOLLYWOOD;
                break;
            case ALL_ACTORS:
                // Return all actors from the cache
                Iterable iterable2 = CollectionsKt.flatten(ActorCache.currentMap().values());
                // Flattening merges every cache list into one sequence, and toSet drops a name
                // that appears under more than one key. No containsActor check is needed, because
                // every name here came from the cache.
                return CollectionsKt.toSet(CollectionsKt.toList(iterable2));
            default:
                throw new NoWhenBranchMatchedException();
        }

        // Keeps only the curated names the cache reports as present. For example, if the cache
        // holds "Tom Hanks" but not "Zendaya", a MEGA_STARS query returns the first and not the
        // second.
        ArrayList list = new ArrayList();
        for (Object element : iterable) {
            String actor = (String) element;
            if (ActorCache.containsActor(actor)) {
                list.add(element);
            }
        }
        // The curated sets iterate in declaration order and the filter keeps that order, so
        // callers get names in the order they were written above.
        return CollectionsKt.toSet(list);
    }

    /**
     * Returns the names of one category whose first character matches letter. The letter is either
     * a single uppercase character, "#" for names starting with a non-letter, or "All" for every
     * name.
     */
    public final List<String> getActorsForCategoryAndLetter(FilterCategory category, String letter) {
        Intrinsics.checkNotNullParameter(category, "category");
        Intrinsics.checkNotNullParameter(letter, "letter");
        // ALL_ACTORS skips the first-letter test entirely and uses letter as a map key exactly as
        // given. It therefore finds only names the cache stored under that very string.
        if (category == FilterCategory.ALL_ACTORS) {
            // For ALL_ACTORS, use the cache directly (it's keyed by letter)
            AtomicReference<Map<String, List<String>>> atomicReference = ActorCache.cache;
            List list = (List) ActorCache.currentMap().get(letter);
            // An unknown key yields an empty list rather than null, so callers never need a null
            // check.
            return list != null ? list : CollectionsKt.emptyList();
        }

        // Starts from the cache-filtered set, so a curated name the cache lacks never appears here
        // for any letter.
        Iterable actorsForCategory = getActorsForCategory(category);
        ArrayList list2 = new ArrayList();
        for (Object next : actorsForCategory) {
            String str = (String) next;
            // An empty name has no first character and is skipped under every letter, including
            // "All".
            Character firstChar = StringsKt.firstOrNull(str);
            if (firstChar != null) {
                // Only the name's character is uppercased, not letter. A lowercase argument such
                // as "a" therefore matches nothing, while "A" matches "Aamir Khan" and "Ana de
                // Armas".
                char upperCase = Character.toUpperCase(firstChar.charValue());
                // The "#" branch is checked first and is exclusive, so a name starting with a
                // digit or symbol lands only under "#" or "All", never under a letter.
                if (Intrinsics.areEqual(letter, "#")) {
                    if (!Character.isLetter(upperCase)) {
                        list2.add(next);
                    }
                } else if (Intrinsics.areEqual(letter, "All") || Intrinsics.areEqual(String.valueOf(upperCase), letter)) {
                    list2.add(next);
                }
            }
        }
        // Copies into a fresh list, leaving the working ArrayList unexposed; order follows the
        // source set's iteration order.
        return CollectionsKt.toList(list2);
    }

    /**
     * Check if category needs letter filter (true = show letter chips, false = show all)
     */
    public final boolean categoryNeedsLetterFilter(FilterCategory category) {
        // Rejects null, then returns true for every category, so letter chips are always shown
        // whatever is passed.
        Intrinsics.checkNotNullParameter(category, "category");
        return true;
    }

    /**
     * Get available letters for a category based on actors in that category
     */
    public final List<String> getAvailableLettersForCategory(FilterCategory category) {
        // Builds the letter chips for a category. The result always begins with "All", even when
        // the category has no names, so it is never empty.
        Intrinsics.checkNotNullParameter(category, "category");
        // Get all actors for this category
        Iterable<String> allActors = getAllActorsForCategory(category);
        
        // Extract unique first letters
        Set<String> letters = new LinkedHashSet<>();
        // The linked set keeps first-seen order and ignores repeats, so each letter appears once
        // however many names share it.
        letters.add("All");
        
        allActors.forEach(actorName -> {
            Character firstCharObj = StringsKt.firstOrNull(actorName);
            Character firstChar = null;
            if (firstCharObj != null) {
                // Uppercasing here matches the uppercase comparison in
                // getActorsForCategoryAndLetter. A chip's string therefore always equals the
                // letter argument that selects its names.
                firstChar = Character.toUpperCase(firstCharObj);
            }
            if (firstChar != null) {
                // Anything that is not a letter is grouped under #
                // Otherwise use the actual letter (uppercase)
                String letter = Character.isLetter(firstChar) ? firstChar.toString() : "#";
                // isLetter accepts any Unicode letter, not just A to Z, so a name starting with an
                // accented capital gets its own chip instead of "#".
                letters.add(letter);
            }
        });
        
        // Sort: "All" first, then "#" (non-letters), then the letters alphabetically
        return CollectionsKt.sortedWith(letters, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // Maps each entry to a sort key so a single string comparison gives the wanted
                // order. For example, {"All", "T", "#", "B"} becomes the keys "0", "2T", "1",
                // "2B", which sort to All, #, B, T.
                String order1 = Intrinsics.areEqual(o1, "All") ? "0" : 
                               Intrinsics.areEqual(o1, "#") ? "1" : 
                               "2" + o1;
                String order2 = Intrinsics.areEqual(o2, "All") ? "0" : 
                               Intrinsics.areEqual(o2, "#") ? "1" : 
                               "2" + o2;
                // Both keys are always non-null strings, so the comparison only has to order two
                // strings.
                return ComparisonUtils.compareValues(order1, order2);
            }
        });
    }

    /**
     * Get ALL actors for a category (without the cache filter)
     */
    public final Set<String> getAllActorsForCategory(FilterCategory category) {
        // Same null check and dispatch as getActorsForCategory, but without the cache-presence
        // filter for curated categories.
        Intrinsics.checkNotNullParameter(category, "category");
        FilterCategory filterCategory = category;
        Set<String> set;
        switch (filterCategory) {
            case MEGA_STARS:
                set = MEGA_STARS;
                break;
            case OSCAR_WINNERS:
                set = OSCAR_WINNERS;
                break;
            case HOLLYWOOD:
                set = HOLLYWOOD;
                break;
            case PERSIAN:
                set = PERSIAN;
                break;
            case TURKISH:
                set = TURKISH;
                break;
            case KOREAN:
                set = KOREAN;
                break;
            case BOLLYWOOD:
                set = BOLLYWOOD;
                break;
            case ALL_ACTORS:
                // Return ALL actors from the cache (bypass letter filter)
                Iterable iterable2 = CollectionsKt.flatten(ActorCache.currentMap().values());
                // Identical to the ALL_ACTORS branch of getActorsForCategory, so both methods
                // agree for this category.
                return CollectionsKt.toSet(CollectionsKt.toList(iterable2));
            default:
                throw new NoWhenBranchMatchedException();
        }
        // For other categories, return the predefined list
        return set;
    }

    /**
     * Get count of actors in a category
     */
    public final int getCategoryActorCount(FilterCategory category) {
        Intrinsics.checkNotNullParameter(category, "category");
        // Counts the cache-filtered set, so for curated categories the number can be smaller than
        // the size of getAllActorsForCategory. Repeated names in a list count once, since the sets
        // hold distinct strings.
        return getActorsForCategory(category).size();
    }


    /**
     * Pre-defined filter categories
     */
    public enum FilterCategory {
        /**
         * Each constant carries a label and an icon string for display; the order of declaration
         * is the order values() and getEntries() report.
         */
        MEGA_STARS("Mega Stars", "★"),
        OSCAR_WINNERS("Oscar Winners", "🏆"),
        HOLLYWOOD("Top Hollywood", "🇺🇸"),
        PERSIAN("Top Persian", "🇮🇷"),
        TURKISH("Top Turkish", "🇹🇷"),
        KOREAN("Top Korean", "🇰🇷"),
        BOLLYWOOD("Top Bollywood", "🇮🇳"),
        ALL_ACTORS("All Actors", "📝");

        /**
         * Built once from values() when the enum initialises, after all constants exist, and
         * shared by every call to getEntries.
         */
        private static final EnumEntries<FilterCategory> $ENTRIES = ComparisonUtils.entriesOf(values());
        /**
         * Human-readable label passed to the constructor and never changed afterwards.
         */
        private final String displayName;
        /**
         * Icon string shown beside the label, also fixed at construction.
         */
        private final String icon;

        /**
         * Returns the same cached entries object on every call instead of building a new array as
         * values() does.
         */
        public static EnumEntries<FilterCategory> getEntries() {
            return $ENTRIES;
        }

        /**
         * Enum constructors run once per constant during class initialisation, so both fields are
         * set before any getter can be called.
         */
        FilterCategory(String displayName, String icon) {
            this.displayName = displayName;
            this.icon = icon;
        }

        public final String getDisplayName() {
            return displayName;
        }

        public final String getIcon() {
            return icon;
        }
    }

    /**
     * Like the other set getters below, returns the static curated set directly, with no cache
     * filtering and no copy.
     */
    public final Set<String> getMEGA_STARS() {
        return MEGA_STARS;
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
