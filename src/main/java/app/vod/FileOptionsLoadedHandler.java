/*
 * Shows the file options loaded for a title. It hides the loading view, drops seasons and
 * episodes, and then shows either the empty view or the list with the options that remain. That
 * list is assigned straight into the FileOptionAdapter's options and followed by a full refresh,
 * so the row indices used for selection match the new list.
 */
package app.vod;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import com.elrenix.mobile.data.models.VodFileOption;
import com.elrenix.mobile.ui.vod.MobileMovieDetailFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

public final class FileOptionsLoadedHandler extends Lambda implements Function1 {
    public final MobileMovieDetailFragment fragment;

    public FileOptionsLoadedHandler(MobileMovieDetailFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        List fileOptions = (List) obj;
        AppLogger.instance.log("MobileMovieDetailFragment: Received " + fileOptions.size() + " file options");
        MobileMovieDetailFragment mobileMovieDetailFragment = this.fragment;
        View view = mobileMovieDetailFragment.filesLoading;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("filesLoading");
            throw null;
        }
        view.setVisibility(View.GONE);
        // Seasons and episodes are not playable files here.
        ArrayList arrayList = new ArrayList();
        // Example: five options that include one season and one episode give three rows.
        for (Object obj2 : fileOptions) {
            VodFileOption vodFileOption = (VodFileOption) obj2;
            if (!vodFileOption.isSeason() && !vodFileOption.isEpisode()) {
                arrayList.add(obj2);
            }
        }
        // Emptiness is judged after filtering, so a result made only of seasons and episodes, say
        // two seasons, still shows the empty view.
        if (arrayList.isEmpty()) {
            View view2 = mobileMovieDetailFragment.filesEmpty;
            if (view2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("filesEmpty");
                throw null;
            }
            view2.setVisibility(View.VISIBLE);
            RecyclerView recyclerView = mobileMovieDetailFragment.filesList;
            if (recyclerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("filesList");
                throw null;
            }
            recyclerView.setVisibility(View.GONE);
        } else {
            View view3 = mobileMovieDetailFragment.filesEmpty;
            if (view3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("filesEmpty");
                throw null;
            }
            view3.setVisibility(View.GONE);
            RecyclerView recyclerView2 = mobileMovieDetailFragment.filesList;
            if (recyclerView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("filesList");
                throw null;
            }
            recyclerView2.setVisibility(View.VISIBLE);
            RecyclerView recyclerView3 = mobileMovieDetailFragment.filesList;
            if (recyclerView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("filesList");
                throw null;
            }
            RecyclerView.Adapter adapter = recyclerView3.getAdapter();
            // If the list holds some other adapter, or none, the list is made visible with
            // whatever it showed before.
            FileOptionAdapter fileOptionAdapter = adapter instanceof FileOptionAdapter ? (FileOptionAdapter) adapter : null;
            if (fileOptionAdapter != null) {
                // Assigning the field does not notify the RecyclerView, so notifyDataSetChanged
                // must follow. A selection id set earlier stays set and is matched against the new
                // rows as they bind.
                fileOptionAdapter.options = arrayList;
                fileOptionAdapter.notifyDataSetChanged();
            }
        }
        return Unit.INSTANCE;
    }
}
