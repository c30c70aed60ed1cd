/*
 * Counts the directors a letter filter would show within the category captured at construction, as
 * a Kotlin function from a letter string to a boxed Integer. The string "All" counts the whole
 * category; every other value is looked up as a letter, and the count is the size of the list
 * returned.
 */
package com.elrenix.mobile.ui.vod;

import com.elrenix.mobile.data.models.TopDirectorLists;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

public final class DirectorLetterCountLambda extends Lambda implements Function1 {
    public final TopDirectorLists.FilterCategory $category;

    public DirectorLetterCountLambda(TopDirectorLists.FilterCategory category) {
        super(1);
        this.$category = category;
    }

    @Override
    public final Object invoke(Object obj) {
        String letter = (String) obj;
        Intrinsics.checkNotNullParameter(letter, "letter");
        
        if (Intrinsics.areEqual(letter, "All")) {
            return Integer.valueOf(TopDirectorLists.INSTANCE.getAllDirectorsForCategory(this.$category).size());
        } else {
            return Integer.valueOf(TopDirectorLists.INSTANCE.getDirectorsForCategoryAndLetter(this.$category, letter).size());
        }
    }
}
