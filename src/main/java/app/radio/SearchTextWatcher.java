/*
 * Filters the radio list as the search text changes. After each edit it trims the text and stores
 * it as the view model's searchQuery. It then publishes to filteredStations either every station
 * or only those whose name contains the query, ignoring case. Only afterTextChanged does any work,
 * and the view model's full station list is read on each edit but never changed here.
 */
package app.radio;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.elrenix.mobile.data.models.RadioStation;
import com.elrenix.mobile.ui.radio.MobileRadioFragment;
import com.elrenix.mobile.ui.radio.RadioViewModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

/**
 * Text watcher that filters the radio stations by the search text.
 */
public final class SearchTextWatcher implements TextWatcher {
    private final MobileRadioFragment fragment;

    public SearchTextWatcher(@NonNull MobileRadioFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int after) {}

    @Override
    public void afterTextChanged(Editable s) {
        String query;
        // A null Editable is treated as an empty query.
        if (s == null || (query = s.toString()) == null) {
            query = "";
        }
        if (query.length() > 0) {
            int DEFAULT_INDEX = MobileRadioFragment.DEFAULT_INDEX;
            RadioViewModel viewModel = fragment.getViewModel();

            String searchQuery = viewModel.searchQuery = StringsKt.trim(query).toString();
            MutableLiveData<List<RadioStation>> filteredStations = viewModel.filteredStations;
            List stations;
            // Text made only of whitespace passes the length check above but trims to empty, so it
            // shows all stations, just like an empty field.
            if (searchQuery.length() == 0) {
                stations = viewModel.allStations;
            } else {
                // Keep the stations whose name contains the query, ignoring case
                ArrayList<RadioStation> matches = new ArrayList<>();
                for (Object item : viewModel.allStations) {
                    RadioStation station = (RadioStation) item;
                    // Matching reads back the stored searchQuery; for example, " jazz " becomes
                    // "jazz", which keeps a station named "Smooth JAZZ" but not "Classic Rock".
                    if (StringsKt.contains(station.getName(), viewModel.searchQuery, true)) {
                        matches.add(station);
                    }
                }
                stations = matches;
            }
            filteredStations.setValue(stations);
        } else {
            int DEFAULT_INDEX = MobileRadioFragment.DEFAULT_INDEX;
            RadioViewModel viewModel = fragment.getViewModel();
            viewModel.searchQuery = "";
            viewModel.filteredStations.setValue(viewModel.allStations);
        }
    }
}
