/*
 * Returns a subtitle file's language through a shared one-argument Kotlin function, usable
 * wherever a SubtitleFile-to-String mapper is expected. A null file throws at the parameter check.
 */
package app.files.handlers;

import com.elrenix.mobile.data.models.SubtitleFile;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SubtitleLanguageExtractor extends Lambda<String> implements Function1<SubtitleFile, String> {
    public static final SubtitleLanguageExtractor INSTANCE = new SubtitleLanguageExtractor(1);

    public SubtitleLanguageExtractor(int arity) {
        super(arity);
    }

    @Override // kotlin.jvm.functions.Function1
    public final String invoke(SubtitleFile subtitleFile) {
        Intrinsics.checkNotNullParameter(subtitleFile, "it");
        return subtitleFile.getLanguage();
    }
}
