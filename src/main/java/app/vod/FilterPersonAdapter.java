/*
 * Shows a list of person names as rows and reports a tapped name to the dispatcher given at
 * construction. Items are plain strings diffed by equality, and each row's text and content
 * description are both set to the name.
 */
package app.vod;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.network.TextFormatHelper;
import kotlin.jvm.internal.Intrinsics;
import com.elrenix.mobile.R;
import com.elrenix.mobile.ui.vod.FilterSelectionDispatcher;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.listeners.SleepTimerRowListener;

public final class FilterPersonAdapter extends ListAdapter {
    /**
     * Identity and contents use the same string equality. Two equal names therefore count as one
     * item, and a changed name is a removal plus an insertion.
     */
    public static final DiffUtil.ItemCallback DIFF_CALLBACK = new DiffUtil.ItemCallback() {
        @Override
        public final boolean areContentsTheSame(Object oldItem, Object newItem) {
            return Intrinsics.areEqual((String) oldItem, (String) newItem);
        }

        @Override
        public final boolean areItemsTheSame(Object oldItem, Object newItem) {
            return Intrinsics.areEqual((String) oldItem, (String) newItem);
        }
    };
    public final Function1<String, Unit> onItemClick;

    public FilterPersonAdapter(FilterSelectionDispatcher filterSelectionDispatcher) {
        super(DIFF_CALLBACK);
        this.onItemClick = filterSelectionDispatcher;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PersonViewHolder personViewHolder = (PersonViewHolder) holder;
        Intrinsics.checkNotNullParameter(personViewHolder, "holder");
        Object objE = getItem(position);
        Intrinsics.checkNotNullExpressionValue(objE, "getItem(...)");
        String str = (String) objE;
        personViewHolder.nameView.setText(str);
        // The content description repeats the name, so accessibility services read the row by its
        // name.
        personViewHolder.itemView.setContentDescription(str);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = TextFormatHelper.inflateLayout("parent", parent, R.layout.item_filter_person, parent, false);
        Intrinsics.checkNotNull(view);
        return new PersonViewHolder(view);
    }

    /** A click on the row at position: the name goes to onItemClick. */
    public final void clickAt(int position) {
        // getItem reads the currently submitted list, so position must lie within it at the time
        // of the click.
        this.onItemClick.invoke((String) getItem(position));
    }

    public final class PersonViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;

        public PersonViewHolder(View view) {
            super(view);
            View viewFindViewById = view.findViewById(R.id.person_name);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById, "findViewById(...)");
            this.nameView = (TextView) viewFindViewById;
            // The listener is created once per holder, not on each bind, and receives this holder
            // and the adapter rather than a fixed position.
            view.setOnClickListener(new SleepTimerRowListener(this, 4, FilterPersonAdapter.this));
        }
    }
}
