/*
 * Filters the karaoke song list as the search text changes, writing results into the view model's
 * filterHint and filteredSongs. Only afterTextChanged does work; the other two callbacks are
 * empty. Each change starts again from allSongs, so the filter never narrows an earlier result,
 * and allSongs itself is not modified.
 */
package app.karaoke;

import android.text.Editable;
import android.text.TextWatcher;

import com.elrenix.mobile.data.models.KaraokeSong;
import com.elrenix.mobile.ui.karaoke.MobileKaraokeFragment;

import java.util.ArrayList;
import java.util.Locale;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class SearchTextWatcher implements TextWatcher {
    public final MobileKaraokeFragment fragment;

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence s2, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence s2, int start, int before, int count) {
    }

    public SearchTextWatcher(MobileKaraokeFragment mobileKaraokeFragment) {
        this.fragment = mobileKaraokeFragment;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable s2) {
        KaraokeViewModel karaokeViewModel = null;
        // A null Editable is treated as empty text.
        String string = s2 != null ? s2.toString() : null;
        if (string == null) {
            string = "";
        }
        // Empty text clears the hint and shows the full list again.
        if (string.length() <= 0) {
            KaraokeViewModel karaokeViewModel2 = this.fragment.viewModel;
            if (karaokeViewModel2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            } else {
                karaokeViewModel = karaokeViewModel2;
            }
            karaokeViewModel.filterHint.setValue("");
            karaokeViewModel.filteredSongs.setValue(karaokeViewModel.allSongs);
            return;
        }
        KaraokeViewModel karaokeViewModel3 = this.fragment.viewModel;
        if (karaokeViewModel3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        } else {
            karaokeViewModel = karaokeViewModel3;
        }
        // The hint keeps the raw text, including any leading or trailing spaces.
        karaokeViewModel.filterHint.setValue(string);
        // Text made only of whitespace still sets the hint but shows the full list.
        if (StringsKt.isBlank(string)) {
            karaokeViewModel.filteredSongs.setValue(karaokeViewModel.allSongs);
        } else {
            // Keep the songs whose singer, artist or title contains the query, ignoring case.
            Iterable<KaraokeSong> songs = karaokeViewModel.allSongs;
            if (!StringsKt.isBlank(string)) {
                // Both sides are lower-cased with Locale.ROOT, and the query is not trimmed. For
                // example, "Queen" becomes "queen" and matches a song whose artist is "QUEEN",
                // while " queen" with a leading space needs that space in one of the fields.
                String query = string.toLowerCase(Locale.ROOT);
                ArrayList<KaraokeSong> matches = new ArrayList<>();
                for (KaraokeSong song : songs) {
                    if (StringsKt.contains(song.getSinger().toLowerCase(Locale.ROOT), query, false)
                            || StringsKt.contains(song.getArtistName().toLowerCase(Locale.ROOT), query, false)
                            || StringsKt.contains(song.getSongTitle().toLowerCase(Locale.ROOT), query, false)) {
                        matches.add(song);
                    }
                }
                songs = matches;
            }
            karaokeViewModel.filteredSongs.setValue((List<KaraokeSong>) songs);
        }
    }
}
