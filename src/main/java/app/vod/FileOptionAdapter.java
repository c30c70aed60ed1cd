/*
 * Lists the playable file options of a title and marks at most one of them, by id, as the option
 * whose link is loading. The option list is replaced as a whole from outside and followed by a
 * full refresh. setSelectedId then moves the mark by notifying only the old and new rows with a
 * selection payload. Rows bound with that payload skip the full bind and only redraw the spinner
 * and chevron through the holder's updateState, which reads selectedId from this adapter.
 */
package app.vod;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.activation.ClickDispatcher;
import app.network.TextFormatHelper;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.VodFileOption;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.List;

public final class FileOptionAdapter extends RecyclerView.Adapter {
    public final Function1<VodFileOption, Unit> onItemClick;
    /**
     * Starts empty. The indices found by setSelectedId are positions in this list, so it must
     * match what the RecyclerView was last told about.
     */
    public List<VodFileOption> options;
    public String selectedId;

    public FileOptionAdapter(FileOptionClickHandler onItemClick) {
        this.onItemClick = onItemClick;
        this.options = CollectionsKt.emptyList();
    }

    public final void setSelectedId(String id) {
        // Passing the same id again, including null when nothing is selected, changes nothing and
        // sends no notification.
        if (Intrinsics.areEqual(id, this.selectedId)) {
            return;
        }
        String str = this.selectedId;
        // idxBefore ends as the new selection's row and idxBefore2 as the old one's. -1 means not
        // found, for example when the id is not among the current options, and such a row is not
        // notified.
        int idxBefore = -1;
        int idxBefore2 = -1;
        if (str != null) {
            Iterator<VodFileOption> it = this.options.iterator();
            Iterator<VodFileOption> iterator = it;
            int i = 0;
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                if (Intrinsics.areEqual(iterator.next().getId(), str)) {
                    idxBefore2 = i;
                    break;
                }
                i++;
            }
        }
        if (id != null) {
            Iterator<VodFileOption> it2 = this.options.iterator();
            Iterator<VodFileOption> iterator2 = it2;
            int i2 = 0;
            while (true) {
                if (!iterator2.hasNext()) {
                    break;
                }
                if (Intrinsics.areEqual(iterator2.next().getId(), id)) {
                    idxBefore = i2;
                    break;
                }
                i2++;
            }
        }
        // The field is set before notifying because the rebind triggered by notifyItemChanged
        // reads selectedId to decide which row shows the spinner. Example: moving from the option
        // at index 0 to the one at index 2 updates rows 0 and 2 only.
        this.selectedId = id;
        if (idxBefore2 >= 0) {
            notifyItemChanged(idxBefore2, FileOptionAdapter.SelectionPayload.INSTANCE);
        }
        if (idxBefore >= 0) {
            notifyItemChanged(idxBefore, FileOptionAdapter.SelectionPayload.INSTANCE);
        }
    }

    @Override
    public int getItemCount() {
        return this.options.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileOptionViewHolder viewHolder = (FileOptionViewHolder) holder;
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        viewHolder.bind(this.options.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = TextFormatHelper.inflateLayout("parent", viewGroup, R.layout.item_file_option_mobile, viewGroup, false);
        Intrinsics.checkNotNull(inflate);
        return new FileOptionViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(payloads, "payloads");
        // Any other payload, or an empty payload list, falls back to the full bind through the
        // two-argument onBindViewHolder.
        if (payloads.contains(SelectionPayload.INSTANCE)) {
            ((FileOptionViewHolder) holder).updateState();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * A single shared marker instance; contains() above matches it through default object
     * equality, which is identity.
     */
    public static final class SelectionPayload {
        public static final FileOptionAdapter.SelectionPayload INSTANCE = new FileOptionAdapter.SelectionPayload();
    }

    public final class FileOptionViewHolder extends RecyclerView.ViewHolder {
        /** The constant the shared click dispatcher reads. */
        public static final int VIEW_TYPE = 0;
        public final ImageView chevronView;
        public final TextView nameView;
        public VodFileOption option;
        public final ProgressBar loadingView;

        public FileOptionViewHolder(View view) {
            super(view);
            View viewFindViewById = view.findViewById(R.id.file_option_name);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById, "findViewById(...)");
            this.nameView = (TextView) viewFindViewById;
            View viewFindViewById2 = view.findViewById(R.id.file_option_chevron);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById2, "findViewById(...)");
            this.chevronView = (ImageView) viewFindViewById2;
            View viewFindViewById3 = view.findViewById(R.id.file_option_loading);
            Intrinsics.checkNotNullExpressionValue(viewFindViewById3, "findViewById(...)");
            this.loadingView = (ProgressBar) viewFindViewById3;
        }

        public final void bind(VodFileOption option) {
            Intrinsics.checkNotNullParameter(option, "option");
            this.option = option;
            String name = option.getName();
            // A blank name, including one made only of spaces, is shown as "Play".
            if (StringsKt.isBlank(name)) {
                name = "Play";
            }
            this.nameView.setText(name);
            updateState();
            // The click listener is attached on every bind, so it carries the option this recycled
            // holder currently shows.
            this.itemView.setOnClickListener(new ClickDispatcher(FileOptionAdapter.this, 5, option));
        }

        // The selected option shows a spinner and a dimmed chevron while its link loads.
        public final void updateState() {
            VodFileOption vodFileOption = this.option;
            String id = vodFileOption != null ? vodFileOption.getId() : null;
            FileOptionAdapter fileOptionAdapter = FileOptionAdapter.this;
            // The non-null check keeps a holder with no option yet from matching an empty
            // selection, since both ids would then be null.
            if (Intrinsics.areEqual(id, fileOptionAdapter.selectedId) && fileOptionAdapter.selectedId != null) {
                this.chevronView.setAlpha(0.3f);
                this.loadingView.setVisibility(View.VISIBLE);
            } else {
                this.chevronView.setAlpha(1.0f);
                this.loadingView.setVisibility(View.GONE);
            }
        }
    }
}
