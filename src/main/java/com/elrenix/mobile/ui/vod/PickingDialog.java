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

import com.google.crypto.tink.shaded.protobuf.k1_2;
import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.PickingFilter;
import com.elrenix.mobile.data.models.VodGenre;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user pick a letter, genre and year filter and passes the result to a PickingListener.
 */
public final class PickingDialog extends d1.n_2 {
    public static final int DEFAULT_INDEX = 0;
    public final s5.h_2 abcAdapter;
    public String abcFilter;
    public RecyclerView abcList;
    public final s5.h_2 genreAdapter;
    public String genreIdFilter;
    public String genreNameFilter;
    public RecyclerView genreList;
    public List<VodGenre> genres;
    public boolean hdOnly;
    public boolean notEnded;
    public final s5.h_2 yearAdapter;
    public String yearFilter;
    public RecyclerView yearList;
    public TextView emptyGenreView;
    public Toast toast;

    public interface PickingListener {
        void onFilterPicked(PickingFilter filter);
    }

    public PickingDialog() {
        final class AbcAdapterInitializer extends f6.l_2 implements e6.a_2 {
            AbcAdapterInitializer() {
                super(0);
            }

            @Override
            public final Object invoke() {
                return new PickingAdapter(new LetterPickListener(PickingDialog.this));
            }
        }
        this.abcAdapter = s5.j_2.b(new AbcAdapterInitializer());
        final class GenreAdapterInitializer extends f6.l_2 implements e6.a_2 {
            GenreAdapterInitializer() {
                super(0);
            }

            @Override
            public final Object invoke() {
                return new PickingAdapter(new GenrePickListener(PickingDialog.this));
            }
        }
        this.genreAdapter = s5.j_2.b(new GenreAdapterInitializer());
        final class YearAdapterInitializer extends f6.l_2 implements e6.a_2 {
            YearAdapterInitializer() {
                super(0);
            }

            @Override
            public final Object invoke() {
                return new PickingAdapter(new YearPickListener(PickingDialog.this));
            }
        }
        this.yearAdapter = s5.j_2.b(new YearAdapterInitializer());
        // "*" means no restriction for letter, year and genre id; "All" is the matching genre
        // label.
        this.abcFilter = "*";
        this.yearFilter = "*";
        this.genreIdFilter = "*";
        this.genreNameFilter = "All";
        this.genres = t5.p_2.d;
    }

    @Override
    public final void D(Bundle savedInstanceState) {
        super.D(savedInstanceState);
        a0();
        Bundle bundle = this.i;
        // Arguments set the starting filters, hd and not_ended flags, and the genre list.
        if (bundle != null) {
            String string = bundle.getString("abc", "*");
            f6.k_2.e("getString(...)", string);
            this.abcFilter = string;
            String string2 = bundle.getString("year", "*");
            f6.k_2.e("getString(...)", string2);
            this.yearFilter = string2;
            String string3 = bundle.getString("genre_id", "*");
            f6.k_2.e("getString(...)", string3);
            this.genreIdFilter = string3;
            String string4 = bundle.getString("genre_name", "All");
            f6.k_2.e("getString(...)", string4);
            this.genreNameFilter = string4;
            this.hdOnly = bundle.getBoolean("hd", false);
            this.notEnded = bundle.getBoolean("not_ended", false);
            List stringArrayList = bundle.getStringArrayList("genre_ids");
            List list = t5.p_2.d;
            if (stringArrayList == null) {
                stringArrayList = list;
            }
            ArrayList<String> stringArrayList2 = bundle.getStringArrayList("genre_titles");
            if (stringArrayList2 != null) {
                list = stringArrayList2;
            }
            // Genre ids and titles are paired by position; a mismatch is logged, not rejected.
            if (stringArrayList.size() != list.size()) {
                b7.a_2.a.f(a5.a_2.d("MobileVodPickingDialog: genre id/title count mismatch (", stringArrayList.size(), " vs ", list.size(), "); truncating"));
            }
            Iterator it = stringArrayList.iterator();
            Iterator it2 = list.iterator();
            int min = Math.min(t5.i_2.F(stringArrayList), t5.i_2.F(list));
            ArrayList<VodGenre> arrayList = new ArrayList<>(min);
            // Pairing stops at the shorter list, so 3 ids and 2 titles give 2 genres.
            while (it.hasNext() && it2.hasNext()) {
                String next = (String) it.next();
                String next2 = (String) it2.next();
                f6.k_2.c(next);
                f6.k_2.c(next2);
                arrayList.add(new VodGenre(next, next2, null, 4, null));
            }
            this.genres = arrayList;
        }
        // Saved state overrides the four string filters and falls back to the values from
        // arguments; hd and not_ended come only from arguments.
        if (savedInstanceState != null) {
            String string5 = savedInstanceState.getString("state_abc", this.abcFilter);
            f6.k_2.e("getString(...)", string5);
            this.abcFilter = string5;
            String string6 = savedInstanceState.getString("state_year", this.yearFilter);
            f6.k_2.e("getString(...)", string6);
            this.yearFilter = string6;
            String string7 = savedInstanceState.getString("state_genre_id", this.genreIdFilter);
            f6.k_2.e("getString(...)", string7);
            this.genreIdFilter = string7;
            String string8 = savedInstanceState.getString("state_genre_name", this.genreNameFilter);
            f6.k_2.e("getString(...)", string8);
            this.genreNameFilter = string8;
        }
    }

    @Override
    public final View E(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        f6.k_2.f("inflater", inflater);
        View viewInflate = inflater.inflate(R.layout.dialog_mobile_picking, container, false);
        f6.k_2.e("inflate(...)", viewInflate);
        return viewInflate;
    }

    @Override
    public final void O(View view, Bundle savedInstanceState) {
        f6.k_2.f("view", view);
        ((ImageView) view.findViewById(R.id.btn_close)).setOnClickListener(new e5.p_2(5, this));
        View viewFindViewById = view.findViewById(R.id.abc_list);
        f6.k_2.e("findViewById(...)", viewFindViewById);
        this.abcList = (RecyclerView) viewFindViewById;
        View viewFindViewById2 = view.findViewById(R.id.genre_list);
        f6.k_2.e("findViewById(...)", viewFindViewById2);
        this.genreList = (RecyclerView) viewFindViewById2;
        View viewFindViewById3 = view.findViewById(R.id.year_list);
        f6.k_2.e("findViewById(...)", viewFindViewById3);
        this.yearList = (RecyclerView) viewFindViewById3;
        this.emptyGenreView = (TextView) view.findViewById(R.id.empty_genre);
        RecyclerView recyclerView = this.abcList;
        if (recyclerView == null) {
            f6.k_2.k("abcList");
            throw null;
        }
        S();
        recyclerView.setLayoutManager(new LinearLayoutManager(1));
        RecyclerView recyclerView2 = this.abcList;
        if (recyclerView2 == null) {
            f6.k_2.k("abcList");
            throw null;
        }
        recyclerView2.setAdapter((PickingAdapter) this.abcAdapter.getValue());
        RecyclerView recyclerView3 = this.genreList;
        if (recyclerView3 == null) {
            f6.k_2.k("genreList");
            throw null;
        }
        S();
        recyclerView3.setLayoutManager(new LinearLayoutManager(1));
        RecyclerView recyclerView4 = this.genreList;
        if (recyclerView4 == null) {
            f6.k_2.k("genreList");
            throw null;
        }
        recyclerView4.setAdapter((PickingAdapter) this.genreAdapter.getValue());
        RecyclerView recyclerView5 = this.yearList;
        if (recyclerView5 == null) {
            f6.k_2.k("yearList");
            throw null;
        }
        S();
        recyclerView5.setLayoutManager(new LinearLayoutManager(1));
        RecyclerView recyclerView6 = this.yearList;
        if (recyclerView6 == null) {
            f6.k_2.k("yearList");
            throw null;
        }
        recyclerView6.setAdapter((PickingAdapter) this.yearAdapter.getValue());
        String strS = s(R.string.picking_all_label);
        f6.k_2.e("getString(...)", strS);
        u5.a_2 listBuilder = new u5.a_2<>();
        // The letter list is "*" first, then one entry per letter from 'A' to 'Z', then "#".
        listBuilder.add(new PickingAdapter.PickingItem("*", strS));
        j6.a_2 charRange = new j6.c_2('A', 'Z');
        ArrayList arrayList = new ArrayList<>(t5.i_2.F(charRange));
        Iterator it = charRange.iterator();
        while (((j6.b_2) it).f) {
            char letter = ((t5.h_2) it).a();
            arrayList.add(new PickingAdapter.PickingItem(String.valueOf(letter), String.valueOf(letter)));
        }
        listBuilder.addAll(arrayList);
        listBuilder.add(new PickingAdapter.PickingItem("#", "#"));
        u5.a_2 listBuilderC = k1_2.c(listBuilder);
        ((PickingAdapter) this.abcAdapter.getValue()).f(listBuilderC, new d.l_2(16, this));
        List<VodGenre> list = this.genres;
        ArrayList arrayList2 = new ArrayList<>();
        for (Object obj : list) {
            // Locale.ROOT keeps the "actor" comparison independent of the device locale.
            String lowerCase = ((VodGenre) obj).getTitle().toLowerCase(Locale.ROOT);
            f6.k_2.e("toLowerCase(...)", lowerCase);
            // Genres titled "actor" in any letter case are left out of the genre list.
            if (!f6.k_2.a(lowerCase, "actor")) {
                arrayList2.add(obj);
            }
        }
        u5.a_2 listBuilder2 = new u5.a_2<>();
        listBuilder2.add(new PickingAdapter.PickingItem("*", strS));
        ArrayList arrayList3 = new ArrayList<>(t5.i_2.F(arrayList2));
        Iterator it2 = arrayList2.iterator();
        while (it2.hasNext()) {
            VodGenre vodGenre = (VodGenre) it2.next();
            arrayList3.add(new PickingAdapter.PickingItem(vodGenre.getId(), vodGenre.getTitle()));
        }
        listBuilder2.addAll(arrayList3);
        u5.a_2 listBuilderC2 = k1_2.c(listBuilder2);
        // The empty-genre notice is based on the filtered genres, so a list holding only "actor"
        // still shows it.
        boolean empty = arrayList2.isEmpty();
        TextView textView = this.emptyGenreView;
        if (textView != null) {
            textView.setVisibility(empty ? 0 : 8);
        }
        ((PickingAdapter) this.genreAdapter.getValue()).f(listBuilderC2, new d.d_2(15, this));
        // Calendar field 1 is YEAR; the year list runs downward from the current year toward 1931,
        // after a leading "*" entry.
        int year = Calendar.getInstance().get(1);
        u5.a_2 listBuilder3 = new u5.a_2<>();
        listBuilder3.add(new PickingAdapter.PickingItem("*", strS));
        j6.d_2 intRange = new j6.d_2(year, 1931, -1);
        ArrayList arrayList4 = new ArrayList<>(t5.i_2.F(intRange));
        j6.e_2 it3 = intRange.iterator();
        while (it3.f) {
            int yearValue = it3.a();
            arrayList4.add(new PickingAdapter.PickingItem(String.valueOf(yearValue), String.valueOf(yearValue)));
        }
        listBuilder3.addAll(arrayList4);
        u5.a_2 listBuilderC3 = k1_2.c(listBuilder3);
        ((PickingAdapter) this.yearAdapter.getValue()).f(listBuilderC3, new i.f_2(11, this));
        RecyclerView recyclerView7 = this.abcList;
        if (recyclerView7 != null) {
            recyclerView7.post(new h0.h_2(view, 13, this));
        } else {
            f6.k_2.k("abcList");
            throw null;
        }
    }

    /**
     * Only the four string filters are saved; hd and not_ended are rebuilt from arguments.
     */
    @Override
    public final void L(Bundle outState) {
        super.L(outState);
        outState.putString("state_abc", this.abcFilter);
        outState.putString("state_year", this.yearFilter);
        outState.putString("state_genre_id", this.genreIdFilter);
        outState.putString("state_genre_name", this.genreNameFilter);
    }

    /**
     * Cancels any showing toast so it does not outlive the view.
     */
    @Override
    public final void F() {
        Toast toast = this.toast;
        if (toast != null) {
            toast.cancel();
        }
        this.toast = null;
        super.F();
    }

    @Override
    public final void M() {
        super.M();
        Dialog dialog = this.k0;
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            // -1 is MATCH_PARENT, so the dialog window fills the screen in both directions.
            window.setLayout(-1, -1);
        }
    }

    /**
     * Collects all current filters into one PickingFilter for the listener.
     */
    public final void submitFilter() {
        PickingFilter pickingFilter = new PickingFilter(this.abcFilter, this.yearFilter, this.genreIdFilter, this.genreNameFilter, this.hdOnly, this.notEnded);
        d1.o_2 parentFragment = this.y;
        // The parent fragment takes precedence over the activity as listener.
        PickingListener pickingListener = parentFragment instanceof PickingListener ? (PickingListener) parentFragment : null;
        if (pickingListener == null) {
            d1.u_2 activity = l();
            pickingListener = activity instanceof PickingListener ? (PickingListener) activity : null;
            // Without a listener the filter is logged and dropped.
            if (pickingListener == null) {
                b7.a_2.a.f("MobileVodPickingDialog: no Listener attached — picking drop");
                return;
            }
        }
        pickingListener.onFilterPicked(pickingFilter);
    }

    public static void scrollToPosition(RecyclerView list, int position) {
        // Position 0 or below is ignored, since the list already starts at the top.
        if (position <= 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
        LinearLayoutManager linearLayoutManager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
        if (linearLayoutManager != null) {
            // Puts the item at the top edge; layouts other than LinearLayoutManager are left
            // unscrolled.
            linearLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * The previous toast is cancelled first, so at most one toast from this dialog is on screen;
     * nothing is shown unless y() returns true.
     */
    public final void showToast(String message) {
        if (y()) {
            Toast toast = this.toast;
            if (toast != null) {
                toast.cancel();
            }
            Toast toastMakeText = Toast.makeText(S(), message, 0);
            toastMakeText.show();
            this.toast = toastMakeText;
        }
    }
}
