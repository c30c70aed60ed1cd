/*
 * Full-screen dialog in which the user picks a first letter, a genre and a year for a VOD filter.
 * The current picks live in string fields where "*" means no restriction. onCreate seeds them from
 * the arguments and then lets saved state override them, onViewCreated builds the three lists, and
 * onSaveInstanceState writes the picks back. submitFilter bundles the picks with the HD and
 * not-ended flags into one PickingFilter and hands it to the parent fragment or, failing that, the
 * activity.
 */
package com.elrenix.mobile.ui.vod;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Lazy;
import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.PickingFilter;
import com.elrenix.mobile.data.models.VodGenre;

import app.runner.UiTaskRunner;
import app.ui.deferred.DeferredAction;
import d.d_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import timber.log.Timber;
import kotlin.collections.CollectionsKt;

public final class PickingDialog extends androidx.fragment.app.DialogFragment {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Lazy, so the adapter and its pick listener are built on first use in onViewCreated; the same
     * adapter instance is reused if the view is created again.
     */
    public final Lazy abcAdapter;
    /**
     * Selected letter key; the letter list offers "*" for all, A to Z, and "#".
     */
    public String abcFilter;
    public RecyclerView abcList;
    public final Lazy genreAdapter;
    /**
     * Genre id and display name are kept as a pair; "*" with "All" is the unrestricted default.
     */
    public String genreIdFilter;
    public String genreNameFilter;
    public RecyclerView genreList;
    /**
     * Genres paired from the genre_ids and genre_titles arguments; it stays empty when there are
     * no arguments.
     */
    public List<VodGenre> genres;
    /**
     * hdOnly and notEnded come only from the arguments and are never written to saved state; they
     * are read again on each onCreate, because fragment arguments survive recreation.
     */
    public boolean hdOnly;
    public boolean notEnded;
    public final Lazy yearAdapter;
    public String yearFilter;
    public RecyclerView yearList;
    public TextView emptyGenreView;
    /**
     * Last toast shown by showToast, kept so that the next toast or onDestroyView can cancel it.
     */
    public Toast toast;

    public interface PickingListener {
        void onFilterPicked(PickingFilter filter);
    }

    public PickingDialog() {
        // Each initializer runs once, on the first getValue of its Lazy, and hands this dialog to
        // the pick listener it creates.
        final class AbcAdapterInitializer extends Lambda implements Function0 {
            AbcAdapterInitializer() {
                super(0);
            }

            @Override
            public final Object invoke() {
                return new PickingAdapter(new LetterPickListener(PickingDialog.this));
            }
        }
        this.abcAdapter = kotlin.LazyKt.lazy(new AbcAdapterInitializer());
        final class GenreAdapterInitializer extends Lambda implements Function0 {
            GenreAdapterInitializer() {
                super(0);
            }

            @Override
            public final Object invoke() {
                return new PickingAdapter(new GenrePickListener(PickingDialog.this));
            }
        }
        this.genreAdapter = kotlin.LazyKt.lazy(new GenreAdapterInitializer());
        final class YearAdapterInitializer extends Lambda implements Function0 {
            YearAdapterInitializer() {
                super(0);
            }

            @Override
            public final Object invoke() {
                return new PickingAdapter(new YearPickListener(PickingDialog.this));
            }
        }
        this.yearAdapter = kotlin.LazyKt.lazy(new YearAdapterInitializer());
        // Defaults used when no arguments are supplied; onCreate may replace them.
        this.abcFilter = "*";
        this.yearFilter = "*";
        this.genreIdFilter = "*";
        this.genreNameFilter = "All";
        this.genres = CollectionsKt.emptyList();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; theme 0 keeps the dialog's default theme.
        setStyle(STYLE_NO_TITLE, 0);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String string = bundle.getString("abc", "*");
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            this.abcFilter = string;
            String string2 = bundle.getString("year", "*");
            Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
            this.yearFilter = string2;
            String string3 = bundle.getString("genre_id", "*");
            Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
            this.genreIdFilter = string3;
            String string4 = bundle.getString("genre_name", "All");
            Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
            this.genreNameFilter = string4;
            this.hdOnly = bundle.getBoolean("hd", false);
            this.notEnded = bundle.getBoolean("not_ended", false);
            // Ids and titles arrive as two parallel lists; a missing list counts as empty.
            List stringArrayList = bundle.getStringArrayList("genre_ids");
            List list = CollectionsKt.emptyList();
            if (stringArrayList == null) {
                stringArrayList = list;
            }
            ArrayList<String> stringArrayList2 = bundle.getStringArrayList("genre_titles");
            if (stringArrayList2 != null) {
                list = stringArrayList2;
            }
            // A length mismatch is only logged; the pairing below stops at the shorter list.
            if (stringArrayList.size() != list.size()) {
                Timber.w("MobileVodPickingDialog: genre id/title count mismatch (" + stringArrayList.size() + " vs " + list.size() + "); truncating");
            }
            Iterator it = stringArrayList.iterator();
            Iterator it2 = list.iterator();
            // Capacity hint: collectionSizeOrDefault gives a Collection's size, otherwise 10. With
            // 5 ids and 4 titles, the loop pairs the first four, and the fifth id is dropped.
            int min = Math.min(CollectionsKt.collectionSizeOrDefault(stringArrayList, 10), CollectionsKt.collectionSizeOrDefault(list, 10));
            ArrayList<VodGenre> arrayList = new ArrayList<>(min);
            while (it.hasNext() && it2.hasNext()) {
                String next = (String) it.next();
                String next2 = (String) it2.next();
                Intrinsics.checkNotNull(next);
                Intrinsics.checkNotNull(next2);
                arrayList.add(new VodGenre(next, next2, ""));
            }
            this.genres = arrayList;
        }
        // Saved values win over the arguments. Each key defaults to the field's current value, so
        // a key missing from saved state keeps what the arguments set.
        if (savedInstanceState != null) {
            String string5 = savedInstanceState.getString("state_abc", this.abcFilter);
            Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
            this.abcFilter = string5;
            String string6 = savedInstanceState.getString("state_year", this.yearFilter);
            Intrinsics.checkNotNullExpressionValue(string6, "getString(...)");
            this.yearFilter = string6;
            String string7 = savedInstanceState.getString("state_genre_id", this.genreIdFilter);
            Intrinsics.checkNotNullExpressionValue(string7, "getString(...)");
            this.genreIdFilter = string7;
            String string8 = savedInstanceState.getString("state_genre_name", this.genreNameFilter);
            Intrinsics.checkNotNullExpressionValue(string8, "getString(...)");
            this.genreNameFilter = string8;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View viewInflate = inflater.inflate(R.layout.dialog_mobile_picking, container, false);
        Intrinsics.checkNotNullExpressionValue(viewInflate, "inflate(...)");
        return viewInflate;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        ((ImageView) view.findViewById(R.id.btn_close)).setOnClickListener(v -> dismissAllowingStateLoss());
        View viewFindViewById = view.findViewById(R.id.abc_list);
        Intrinsics.checkNotNullExpressionValue(viewFindViewById, "findViewById(...)");
        this.abcList = (RecyclerView) viewFindViewById;
        View viewFindViewById2 = view.findViewById(R.id.genre_list);
        Intrinsics.checkNotNullExpressionValue(viewFindViewById2, "findViewById(...)");
        this.genreList = (RecyclerView) viewFindViewById2;
        View viewFindViewById3 = view.findViewById(R.id.year_list);
        Intrinsics.checkNotNullExpressionValue(viewFindViewById3, "findViewById(...)");
        this.yearList = (RecyclerView) viewFindViewById3;
        this.emptyGenreView = (TextView) view.findViewById(R.id.empty_genre);
        RecyclerView recyclerView = this.abcList;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("abcList");
            throw null;
        }
        requireContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        RecyclerView recyclerView2 = this.abcList;
        if (recyclerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("abcList");
            throw null;
        }
        recyclerView2.setAdapter((PickingAdapter) this.abcAdapter.getValue());
        RecyclerView recyclerView3 = this.genreList;
        if (recyclerView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("genreList");
            throw null;
        }
        requireContext();
        recyclerView3.setLayoutManager(new LinearLayoutManager(requireContext()));
        RecyclerView recyclerView4 = this.genreList;
        if (recyclerView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("genreList");
            throw null;
        }
        recyclerView4.setAdapter((PickingAdapter) this.genreAdapter.getValue());
        RecyclerView recyclerView5 = this.yearList;
        if (recyclerView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("yearList");
            throw null;
        }
        requireContext();
        recyclerView5.setLayoutManager(new LinearLayoutManager(requireContext()));
        RecyclerView recyclerView6 = this.yearList;
        if (recyclerView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("yearList");
            throw null;
        }
        recyclerView6.setAdapter((PickingAdapter) this.yearAdapter.getValue());
        // The localized all label heads all three lists, keyed "*" to match the unrestricted
        // filter value.
        String strS = getString(R.string.picking_all_label);
        Intrinsics.checkNotNullExpressionValue(strS, "getString(...)");
        // Letter list: the all item, then A to Z, then "#", 28 items in total.
        ArrayList listBuilder = new ArrayList<>();
        listBuilder.add(new PickingAdapter.PickingItem("*", strS));
        kotlin.ranges.CharRange charRange = new kotlin.ranges.CharRange('A', 'Z');
        ArrayList arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(charRange, 10));
        Iterator it = charRange.iterator();
        while (it.hasNext()) {
            char letter = ((kotlin.collections.CharIterator) it).nextChar();
            arrayList.add(new PickingAdapter.PickingItem(String.valueOf(letter), String.valueOf(letter)));
        }
        listBuilder.addAll(arrayList);
        listBuilder.add(new PickingAdapter.PickingItem("#", "#"));
        List listBuilderC = listBuilder;
        ((PickingAdapter) this.abcAdapter.getValue()).submitList(listBuilderC, new UiTaskRunner(16, this));
        List<VodGenre> list = this.genres;
        ArrayList arrayList2 = new ArrayList<>();
        // Genres titled "actor" in any letter case are left out; Locale.ROOT keeps the
        // lower-casing independent of the device language.
        for (Object obj : list) {
            String lowerCase = ((VodGenre) obj).getTitle().toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            if (!Intrinsics.areEqual(lowerCase, "actor")) {
                arrayList2.add(obj);
            }
        }
        ArrayList listBuilder2 = new ArrayList<>();
        listBuilder2.add(new PickingAdapter.PickingItem("*", strS));
        ArrayList arrayList3 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(arrayList2, 10));
        Iterator it2 = arrayList2.iterator();
        while (it2.hasNext()) {
            VodGenre vodGenre = (VodGenre) it2.next();
            arrayList3.add(new PickingAdapter.PickingItem(vodGenre.getId(), vodGenre.getTitle()));
        }
        listBuilder2.addAll(arrayList3);
        List listBuilderC2 = listBuilder2;
        // Emptiness is judged on the filtered genres, so the empty label shows even though the
        // list still holds the all item. The label is skipped when the layout has no such view.
        boolean empty = arrayList2.isEmpty();
        TextView textView = this.emptyGenreView;
        if (textView != null) {
            textView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
        ((PickingAdapter) this.genreAdapter.getValue()).submitList(listBuilderC2, new d_2(15, this));
        // Calendar field 1 is Calendar.YEAR. Years run downward from the current year to 1931
        // inclusive, so a current year Y yields Y minus 1930 year items after the all item.
        int year = Calendar.getInstance().get(1);
        ArrayList listBuilder3 = new ArrayList<>();
        listBuilder3.add(new PickingAdapter.PickingItem("*", strS));
        kotlin.ranges.IntProgression intRange = kotlin.ranges.IntProgression.Companion.fromClosedRange(year, 1931, -1);
        ArrayList arrayList4 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(intRange, 10));
        kotlin.collections.IntIterator it3 = intRange.iterator();
        while (it3.hasNext()) {
            int yearValue = it3.nextInt();
            arrayList4.add(new PickingAdapter.PickingItem(String.valueOf(yearValue), String.valueOf(yearValue)));
        }
        listBuilder3.addAll(arrayList4);
        List listBuilderC3 = listBuilder3;
        ((PickingAdapter) this.yearAdapter.getValue()).submitList(listBuilderC3, new DeferredAction(11, this));
        RecyclerView recyclerView7 = this.abcList;
        if (recyclerView7 != null) {
            // Focus is requested through post, so it runs on the UI thread's queue after view
            // creation has finished rather than during it.
            recyclerView7.post(recyclerView7::requestFocus);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("abcList");
            throw null;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only the four string picks are saved; the genre list and both flags are rebuilt from the
        // arguments in onCreate.
        super.onSaveInstanceState(outState);
        outState.putString("state_abc", this.abcFilter);
        outState.putString("state_year", this.yearFilter);
        outState.putString("state_genre_id", this.genreIdFilter);
        outState.putString("state_genre_name", this.genreNameFilter);
    }

    @Override
    public final void onDestroyView() {
        // Cancels any toast still showing, so it does not outlive the dialog's view.
        Toast toast = this.toast;
        if (toast != null) {
            toast.cancel();
        }
        this.toast = null;
        super.onDestroyView();
    }

    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            // -1 is MATCH_PARENT for both width and height, so the dialog window fills the screen.
            window.setLayout(-1, -1);
        }
    }

    /**
     * Snapshots the current picks and both flags into one PickingFilter. The lookup tries the
     * parent fragment before the activity; with no listener the filter is logged and dropped. The
     * dialog itself is not dismissed here.
     */
    public final void submitFilter() {
        PickingFilter pickingFilter = new PickingFilter(this.abcFilter, this.yearFilter, this.genreIdFilter, this.genreNameFilter, this.hdOnly, this.notEnded);
        androidx.fragment.app.Fragment parentFragment = getParentFragment();
        PickingListener pickingListener = parentFragment instanceof PickingListener ? (PickingListener) parentFragment : null;
        if (pickingListener == null) {
            android.app.Activity activity = getActivity();
            pickingListener = activity instanceof PickingListener ? (PickingListener) activity : null;
            if (pickingListener == null) {
                Timber.w("MobileVodPickingDialog: no Listener attached — picking drop");
                return;
            }
        }
        pickingListener.onFilterPicked(pickingFilter);
    }

    /** A pick applies only while the dialog is showing; a late click after dismissal is ignored. */
    public final boolean canApply() {
        // isStateSaved is true once the host has saved its state, so picks are refused then as
        // well as after removal.
        return isAdded() && !isStateSaved();
    }

    /**
     * Scrolls the list so the item at position sits at its top edge. Position 0 (the all item) and
     * negative positions do nothing, as does a list whose layout manager is not a
     * LinearLayoutManager.
     */
    public static void scrollToPosition(RecyclerView list, int position) {
        if (position <= 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
        LinearLayoutManager linearLayoutManager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
        if (linearLayoutManager != null) {
            linearLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * The previous toast is cancelled first, so at most one toast from this dialog is on screen;
     * nothing is shown unless isAdded() returns true.
     */
    public final void showToast(String message) {
        if (isAdded()) {
            Toast toast = this.toast;
            if (toast != null) {
                toast.cancel();
            }
            Toast toastMakeText = Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT);
            toastMakeText.show();
            this.toast = toastMakeText;
        }
    }
}
