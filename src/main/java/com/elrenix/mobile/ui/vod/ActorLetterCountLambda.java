package com.elrenix.mobile.ui.vod;

import com.elrenix.mobile.data.models.TopActorLists;

/**
 * Counts the actors for one letter of a fixed category.
 */
public final class ActorLetterCountLambda extends f6.l_2 implements e6.l_2 {

    public final TopActorLists.FilterCategory category;

    public ActorLetterCountLambda(TopActorLists.FilterCategory category) {
        super(1);
        this.category = category;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        f6.k_2.f("letter", str);
        
        // "All" counts every actor in the category instead of one letter's subset.
        if (f6.k_2.a(str, "All")) {
            return Integer.valueOf(TopActorLists.INSTANCE.getAllActorsForCategory(this.category).size());
        } else {
            return Integer.valueOf(TopActorLists.INSTANCE.getActorsForCategoryAndLetter(this.category, str).size());
        }
    }
}
