/*
 * Counts the actors a letter filter would show within the category fixed at construction, as a
 * Kotlin function from a letter string to a boxed Integer. The string "All" counts every actor in
 * the category; any other value is looked up as a letter.
 */
package com.elrenix.mobile.ui.vod;

import com.elrenix.mobile.data.models.TopActorLists;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

public final class ActorLetterCountLambda extends Lambda implements Function1 {

    public final TopActorLists.FilterCategory category;

    public ActorLetterCountLambda(TopActorLists.FilterCategory category) {
        super(1);
        this.category = category;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        Intrinsics.checkNotNullParameter(str, "letter");
        
        if (Intrinsics.areEqual(str, "All")) {
            return Integer.valueOf(TopActorLists.INSTANCE.getAllActorsForCategory(this.category).size());
        } else {
            return Integer.valueOf(TopActorLists.INSTANCE.getActorsForCategoryAndLetter(this.category, str).size());
        }
    }
}
