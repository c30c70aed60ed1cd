/*
 * Returns a subtitle file's language exactly as SubtitleLanguageExtractor does, through its own
 * shared INSTANCE. A null argument throws at the parameter check.
 */
package app.files.handlers;

import com.elrenix.mobile.data.models.SubtitleFile;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SubtitleLanguageNameExtractor extends Lambda<String> implements Function1<SubtitleFile, String> {
    public static final SubtitleLanguageNameExtractor INSTANCE = new SubtitleLanguageNameExtractor(1);

    public SubtitleLanguageNameExtractor(int arity) {
        super(arity);
    }

    @Override // kotlin.jvm.functions.Function1
    public final String invoke(SubtitleFile subtitleFile) {
        Intrinsics.checkNotNullParameter(subtitleFile, "it");
        return subtitleFile.getLanguage();
    }
}
