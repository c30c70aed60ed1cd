/*
 * A single View.OnClickListener serves several unrelated screens, picking its behaviour from kind
 * and casting target and argument to the types that kind expects. Kind 0 backs out of an
 * activation dialog, 1 copies diagnostics to the clipboard, 2 forwards an album click, and 3
 * forwards a home card. Kinds 4 and the default move the selection in a chip list, and 5 forwards
 * a file option. The constructor checks nothing, so a wrong pairing of kind and objects only fails
 * at click time, through a cast or a Kotlin Intrinsics null check.
 */
package app.activation;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import app.vod.CategoryChipAdapter;
import app.vod.SeasonChipAdapter;
import app.vod.FileOptionAdapter;
import logging.AppLogger;

import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.AudioAlbum;
import com.elrenix.mobile.data.models.MenuCard;
import com.elrenix.mobile.data.models.VodFileOption;
import com.elrenix.mobile.ui.activation.ActivationActivity;
import com.elrenix.mobile.ui.activation.SecureStorageFailureActivity;
import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;
import com.elrenix.mobile.ui.home.MobileHomeFragment;

public final class ClickDispatcher implements View.OnClickListener {
    public final Object target;
    public final Object argument;
    /**
     * Selects the case in onClick; target and argument must match it, e.g. kind 3 needs a
     * MobileHomeFragment target and a MenuCard argument.
     */
    public final int kind;

    /**
     * Parameter order is target, kind, argument, while the fields are assigned kind first.
     */
    public ClickDispatcher(Object obj, int i, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        Object obj = this.argument;
        Object obj2 = this.target;
        switch (i) {
            case 0:
                ActivationActivity activationActivity = (ActivationActivity) obj2;
                Dialog dialog = (Dialog) obj;
                int repeatCount = ActivationActivity.takeoverRepeatCount;
                Intrinsics.checkNotNullParameter(activationActivity, "this$0");
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                // Both cancellations and the flag are set before dismiss, so anything reacting to
                // the dismissal already sees them.
                activationActivity.cancelSilentRetry();
                activationActivity.cancelCountdown();
                activationActivity.errorWasDismissed = true;
                dialog.dismiss();
                AppLogger.instance.d("active_elsewhere BACK — returning to activation screen");
                return;
            case 1:
                SecureStorageFailureActivity secureStorageFailureActivity = (SecureStorageFailureActivity) obj2;
                String diagnostics = (String) obj;
                int none = SecureStorageFailureActivity.NONE;
                Intrinsics.checkNotNullParameter(secureStorageFailureActivity, "this$0");
                Intrinsics.checkNotNullParameter(diagnostics, "$diagnostics");
                Object systemService = secureStorageFailureActivity.getSystemService("clipboard");
                // getSystemService may return null or another type; the conditional cast then
                // leaves clipboardManager null and the copy is skipped.
                ClipboardManager clipboardManager = systemService instanceof ClipboardManager ? (ClipboardManager) systemService : null;
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("ShowBox diagnostics", diagnostics));
                }
                // The toast is shown whether or not the clipboard was available.
                Toast.makeText(secureStorageFailureActivity, secureStorageFailureActivity.getString(R.string.secure_storage_copied), Toast.LENGTH_SHORT).show();
                return;
            case 2:
                MobileBeldaTixFragment.AlbumAdapter audioAlbumAdapter = (MobileBeldaTixFragment.AlbumAdapter) obj2;
                AudioAlbum audioAlbum = (AudioAlbum) obj;
                Intrinsics.checkNotNullParameter(audioAlbumAdapter, "this$0");
                // checkNotNull throws if the bound album is null, so onAlbumClick never receives
                // null.
                Intrinsics.checkNotNull(audioAlbum);
                audioAlbumAdapter.onAlbumClick.invoke(audioAlbum);
                return;
            case 3:
                MobileHomeFragment mobileHomeFragment = (MobileHomeFragment) obj2;
                MenuCard menuCard = (MenuCard) obj;
                int initMarker = MobileHomeFragment.initMarker;
                Intrinsics.checkNotNullParameter(mobileHomeFragment, "this$0");
                Intrinsics.checkNotNullParameter(menuCard, "$card");
                mobileHomeFragment.onCardSelected(menuCard);
                return;
            case 4:
                RecyclerView.ViewHolder chipHolder = (CategoryChipAdapter.CategoryViewHolder) obj2;
                CategoryChipAdapter categoryChipAdapter = (CategoryChipAdapter) obj;
                Intrinsics.checkNotNullParameter(chipHolder, "$holder");
                Intrinsics.checkNotNullParameter(categoryChipAdapter, "this$0");
                // getAdapterPosition returns -1 when the holder has no position, for example while
                // its item is being removed, and such clicks are ignored.
                int adapterPosition = chipHolder.getAdapterPosition();
                if (adapterPosition != -1) {
                    int previousIndex = categoryChipAdapter.selectedIndex;
                    // A click on the already selected chip does nothing, so the callback fires
                    // only on a change. Example: selectedIndex 2, click at 5, so selectedIndex
                    // becomes 5, rows 2 and 5 rebind, and categories[5] goes to onCategoryClick.
                    if (adapterPosition != previousIndex) {
                        categoryChipAdapter.selectedIndex = adapterPosition;
                        // Both the old and the new row are notified so each rebinds against the
                        // updated selectedIndex.
                        categoryChipAdapter.notifyItemChanged(previousIndex);
                        categoryChipAdapter.notifyItemChanged(categoryChipAdapter.selectedIndex);
                        Object category = categoryChipAdapter.categories.get(categoryChipAdapter.selectedIndex);
                        ((Function1) categoryChipAdapter.onCategoryClick).invoke(category);
                        return;
                    }
                    return;
                }
                return;
            case 5:
                FileOptionAdapter fileOptionAdapter = (FileOptionAdapter) obj2;
                VodFileOption vodFileOption = (VodFileOption) obj;
                int viewType = FileOptionAdapter.FileOptionViewHolder.VIEW_TYPE;
                Intrinsics.checkNotNullParameter(fileOptionAdapter, "this$0");
                Intrinsics.checkNotNullParameter(vodFileOption, "$option");
                // The option is forwarded only while selectedId is null; once it is set, further
                // option clicks do nothing.
                if (fileOptionAdapter.selectedId == null) {
                    fileOptionAdapter.onItemClick.invoke(vodFileOption);
                    return;
                }
                return;
            default:
                // Same flow as kind 4, but for SeasonChipAdapter with its options and
                // onChipClick.
                RecyclerView.ViewHolder chipViewHolder = (SeasonChipAdapter.ChipViewHolder) obj2;
                SeasonChipAdapter seasonChipAdapter = (SeasonChipAdapter) obj;
                Intrinsics.checkNotNullParameter(chipViewHolder, "$holder");
                Intrinsics.checkNotNullParameter(seasonChipAdapter, "this$0");
                // Any kind other than 0 to 5 lands here, so target must be a
                // SeasonChipAdapter.ChipViewHolder or the cast fails.
                int adapterPosition2 = chipViewHolder.getAdapterPosition();
                if (adapterPosition2 != -1) {
                    int previousIndex2 = seasonChipAdapter.selectedIndex;
                    if (adapterPosition2 != previousIndex2) {
                        seasonChipAdapter.selectedIndex = adapterPosition2;
                        seasonChipAdapter.notifyItemChanged(previousIndex2);
                        seasonChipAdapter.notifyItemChanged(seasonChipAdapter.selectedIndex);
                        Object option = seasonChipAdapter.options.get(seasonChipAdapter.selectedIndex);
                        ((Function1) seasonChipAdapter.onChipClick).invoke(option);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
