package app.ui.deferred;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import androidx.media3.common.Player;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.elrenix.mobile.R;
import com.elrenix.mobile.ui.activation.ActivationActivity;
import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;
import com.elrenix.mobile.ui.vod.PickingAdapter;
import com.elrenix.mobile.ui.vod.PickingDialog;

import app.errors.ErrorKind;
import app.livetv.LiveTvPreviewController;

import java.lang.ref.WeakReference;

import o.e1_2;

import org.videolan.libvlc.MediaPlayer;

/**
 * One Runnable for several posted tasks. The type of target depends on actionId, and a mismatched
 * pair throws ClassCastException. Id 3 and any unlisted id fall to the PickingDialog branch.
 */
public final class DeferredAction implements Runnable {
    public final int actionId;
    public final Object target;

    public DeferredAction(int i, Object obj) {
        this.actionId = i;
        this.target = obj;
    }

    public final void run() {
        Object localeManager = null;
        switch (this.actionId) {
            case 0: {
                // Hands the stored app locales to the system once, then enables the metadata service
                Context context = (Context) this.target;
                // Below API 33 no locale work is done, and the flag is still set further down.
                if (Build.VERSION.SDK_INT >= 33) {
                    ComponentName name = new ComponentName(context,
                            "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // 1 is COMPONENT_ENABLED_STATE_ENABLED. Once the component is enabled below,
                    // later runs skip this block.
                    if (context.getPackageManager().getComponentEnabledSetting(name) != 1) {
                        l0.g_2 locales;
                        if (l0.a_2.a()) {
                            // The first live delegate with an activity context supplies the
                            // LocaleManager. Cleared weak references and delegates with a null
                            // context are skipped.
                            t.d_2 iterator = AppDelegate.activeDelegates.new a_2();
                            while (iterator.hasNext()) {
                                AppDelegate delegate = (AppDelegate) ((WeakReference) iterator.next()).get();
                                if (delegate == null) {
                                    continue;
                                }
                                Context activityContext = delegate.getActivityContext();
                                if (activityContext != null) {
                                    localeManager = activityContext.getSystemService("locale");
                                    break;
                                }
                            }
                            if (localeManager != null) {
                                LocaleList list = AppDelegate.LocaleManagerAccess.getApplicationLocales(localeManager);
                                locales = new l0.g_2(new l0.i_2(list));
                            } else {
                                locales = l0.g_2.b;
                            }
                        } else {
                            locales = AppDelegate.requestedLocales;
                            if (locales == null) {
                                locales = l0.g_2.b;
                            }
                        }
                        // Stored tags are pushed only when no app locales are set, so an existing
                        // system setting is never overwritten.
                        if (locales.a.isEmpty()) {
                            String tags = FavoritesManager.loadLocaleTags(context);
                            Object systemService = context.getSystemService("locale");
                            // With no locale service nothing is pushed, but the component is still
                            // enabled, so the hand-off is not tried again.
                            if (systemService != null) {
                                AppDelegate.LocaleManagerAccess.setApplicationLocales(systemService,
                                        AppDelegate.LocaleListAccess.forLanguageTags(tags));
                            }
                        }
                        // Flag 1 is DONT_KILL_APP, so enabling the component does not restart the
                        // process.
                        context.getPackageManager().setComponentEnabledSetting(name, 1, 1);
                    }
                }
                // Set on every path: below API 33, when the component was already enabled, and
                // after the hand-off.
                AppDelegate.localesApplied = true;
                return;
            }
            case 1:
                ((e1_2) this.target).c(false);
                return;
            case 2:
                ((CarouselLayoutManager) this.target).V0();
                return;
            case 4: {
                SideSheetBehavior.d_2 settleRunnable = (SideSheetBehavior.d_2) this.target;
                settleRunnable.b = false;
                SideSheetBehavior behavior = settleRunnable.this$0;
                x0.c_2 dragHelper = behavior.l;
                // While the drag helper still reports settling, run again with the same target
                // state. Otherwise the state is applied only when k is 2.
                if (dragHelper != null && dragHelper.f()) {
                    settleRunnable.a(settleRunnable.a);
                } else if (behavior.k == 2) {
                    behavior.x(settleRunnable.a);
                }
                return;
            }
            case 5:
                ((TextInputLayout) this.target).g.requestLayout();
                return;
            case 6:
                ((com.google.android.material.timepicker.c_2) this.target).k();
                return;
            case 7: {
                ActivationActivity activity = (ActivationActivity) this.target;
                String string = activity.getString(R.string.activation_error_blocked);
                activity.showError(string, ErrorKind.BLOCKED);
                return;
            }
            case 8: {
                MobileBeldaTixFragment fragment = (MobileBeldaTixFragment) this.target;
                MobileBeldaTixFragment.ChipAdapter chipAdapter = fragment.chipAdapter;
                int previous = chipAdapter.selectedPosition;
                // Selection resets to chip 0. Example: previous 3 with 5 items redraws rows 3 and
                // 0. An out-of-range previous is not redrawn, and an empty list redraws nothing.
                chipAdapter.selectedPosition = 0;
                if (previous != 0 && previous < chipAdapter.getItemCount()) {
                    chipAdapter.notifyItemChanged(previous);
                }
                if (chipAdapter.getItemCount() > 0) {
                    chipAdapter.notifyItemChanged(0);
                }
                return;
            }
            case 9:
                ((BottomSheetBehavior) this.target).I(4);
                return;
            case 10: {
                LiveTvPreviewController controller = (LiveTvPreviewController) this.target;
                LiveTvPreviewController.Backend backend = controller.activeBackend;
                // A null backend does nothing. Pause is called only while playing, and other
                // backend types are left alone.
                if (backend != null) {
                    if (backend instanceof LiveTvPreviewController.Backend.Media3) {
                        Player player = ((LiveTvPreviewController.Backend.Media3) backend).player;
                        if (player.isPlaying()) {
                            player.pause();
                        }
                    } else if (backend instanceof LiveTvPreviewController.Backend.Vlc) {
                        MediaPlayer mediaPlayer = ((LiveTvPreviewController.Backend.Vlc) backend).player;
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    }
                }
                return;
            }
            default: {
                PickingDialog pickingDialog = (PickingDialog) this.target;
                s5.h_2 adapterDelegate = pickingDialog.adapterDelegate;
                ((PickingAdapter) adapterDelegate.getValue()).select(pickingDialog.pendingYear);
                RecyclerView yearList = pickingDialog.yearList;
                PickingDialog.scrollToSelection(yearList, ((PickingAdapter) adapterDelegate.getValue()).selectedIndex());
                return;
            }
        }
    }
}
