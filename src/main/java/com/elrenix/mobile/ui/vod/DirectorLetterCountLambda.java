package com.elrenix.mobile.ui.vod;

import com.elrenix.mobile.data.models.TopDirectorLists;

/**
 * Counts the directors for one letter of a fixed category.
 */
public final class DirectorLetterCountLambda extends f6.l_2 implements e6.l_2 {
    public final TopDirectorLists.FilterCategory $category;

    public DirectorLetterCountLambda(TopDirectorLists.FilterCategory category) {
        super(1);
        this.$category = category;
    }

    @Override
    public final Object invoke(Object obj) {
        String letter = (String) obj;
        f6.k_2.f("letter", letter);
        
        // "All" counts every director in the category instead of one letter's subset.
        if (f6.k_2.a(letter, "All")) {
            return Integer.valueOf(TopDirectorLists.INSTANCE.getAllDirectorsForCategory(this.$category).size());
        } else {
            return Integer.valueOf(TopDirectorLists.INSTANCE.getDirectorsForCategoryAndLetter(this.$category, letter).size());
        }
    }
}
