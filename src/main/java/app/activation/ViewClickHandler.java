/*
 * Shares one click listener across several screens: kind picks the branch, and target is cast to
 * the type that branch expects. The actions are submitting the activation code, delegating to an
 * ActionController, retrying live TV loading, leaving the movie detail screen, stepping back
 * through FilterDialog pages and closing a PickingDialog. Any kind outside 0 to 4 is handled as
 * the PickingDialog case.
 */
package app.activation;

import android.view.View;

import app.ui.main.ChannelViewModel;
import androidx.navigation.fragment.NavHostFragment;
import com.elrenix.mobile.ui.activation.ActivationActivity;
import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment;
import com.elrenix.mobile.ui.vod.FilterDialog;
import com.elrenix.mobile.ui.vod.MobileMovieDetailFragment;
import com.elrenix.mobile.ui.vod.PickingDialog;
import kotlin.jvm.internal.Intrinsics;

public final class ViewClickHandler implements View.OnClickListener {
    public final int kind;
    /**
     * Must be an instance of the class the chosen branch casts to, or onClick throws
     * ClassCastException.
     */
    public final Object target;

    public ViewClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: {
                // Same submission as the Done key in EditorActionHandler, but without the
                // 12-character length check.
                ActivationActivity activity = (ActivationActivity) target;
                int repeatCount = ActivationActivity.takeoverRepeatCount;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.submitActivation();
                return;
            }
            case 1: {
                ActionController controller = (ActionController) target;
                Intrinsics.checkNotNullParameter(controller, "this$0");
                controller.handleClick();
                return;
            }
            case 2: {
                MobileLiveTvFragment fragment = (MobileLiveTvFragment) target;
                int instanceFlags = MobileLiveTvFragment.instanceFlags;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // A null errorView is skipped. Categories are requested before channels, on the
                // same view model.
                View errorView = fragment.errorView;
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                ChannelViewModel channelViewModel = fragment.channelViewModel;
                if (channelViewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("channelViewModel");
                    throw null;
                }
                channelViewModel.loadCategories();
                ChannelViewModel viewModel = fragment.channelViewModel;
                if (viewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("channelViewModel");
                    throw null;
                }
                viewModel.loadChannels();
                return;
            }
            case 3: {
                MobileMovieDetailFragment fragment = (MobileMovieDetailFragment) target;
                int instanceFlags = MobileMovieDetailFragment.instanceFlags;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Returns to the previous destination; the boolean result of popBackStack is
                // ignored.
                NavHostFragment.findNavController(fragment).popBackStack();
                return;
            }
            case 4: {
                FilterDialog dialog = (FilterDialog) target;
                int defaultIndex = FilterDialog.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(dialog, "this$0");
                // Back steps by page ordinal: 0 closes the dialog, 1 shows CATEGORY, 2 shows
                // LETTER, and any other ordinal does nothing.
                int ordinal = dialog.currentPage.ordinal();
                if (ordinal != 0) {
                    FilterDialog.Page page;
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            return;
                        }
                        page = FilterDialog.Page.LETTER;
                    } else {
                        page = FilterDialog.Page.CATEGORY;
                    }
                    dialog.showPage(page);
                } else {
                    // dismissAllowingStateLoss still closes the dialog after instance state has
                    // been saved, a case where dismiss would throw.
                    dialog.dismissAllowingStateLoss();
                }
                return;
            }
            default: {
                PickingDialog dialog = (PickingDialog) target;
                int defaultIndex = PickingDialog.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(dialog, "this$0");
                dialog.dismissAllowingStateLoss();
                return;
            }
        }
    }
}
