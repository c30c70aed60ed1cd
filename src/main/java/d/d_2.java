/*
 * Packs many small deferred actions into one Runnable. The constructor stores an action number d
 * and a target e; run casts e to the type that number expects and performs the action. Numbers 6
 * to 17 have their own cases, and any other number treats e as a NavController. A target of the
 * wrong type makes the cast throw. The install watchdog case reads the terminal status and the
 * FALLBACK_DISPATCHED phase that InstallConfirmActivity writes to InstallAttemptStore, and uses
 * them to decide whether to stand down, report the result or fall back itself.
 */
package d;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.activation.ForceUpdateHelper;
import app.livetv.LiveTvPreviewController;
import logging.AppLogger;
import app.playback.ControlsHideTask;
import app.playback.ControlsShowTask;
import app.playback.ControlsVisibilityController;
import app.playback.ExoPlaybackFragment;
import app.session.ApkInstaller;
import app.session.HistoryManager;
import app.session.InstallAttemptId;
import app.session.InstallAttemptStore;
import app.session.UpdateManager;

import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.AudioTrack;
import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;
import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;
import com.elrenix.mobile.ui.vod.PickingAdapter;
import com.elrenix.mobile.ui.vod.PickingDialog;

import java.util.Objects;
import kotlin.jvm.functions.Function0;

/** Runs one of several deferred actions on {@code e}, selected by {@code d}. */
public final class d_2 implements Runnable {

    public final int d;
    public final Object e;

    public d_2(int d, Object e) {
        this.d = d;
        this.e = e;
    }

    @Override
    public final void run() {
        int kind = d;
        Object target = e;
        switch (kind) {
            case 6: {
                // Install watchdog: the install result never arrived in time.
                ForceUpdateHelper forceUpdateHelper = (ForceUpdateHelper) target;
                forceUpdateHelper.watchdogArmed = false;
                InstallAttemptStore.Attempt attempt = forceUpdateHelper.getStore().getAttempt();
                // A terminal status already recorded, for example by the confirmation activity's
                // markTerminal, wins: the attempt goes to onInstallResult and nothing else runs.
                if (attempt != null && attempt.terminalStatus != null) {
                    forceUpdateHelper.onInstallResult(attempt);
                    return;
                }
                InstallAttemptId installAttemptId = forceUpdateHelper.installHandle;
                // The nonce of the helper's own install handle, compared below with the stored
                // nonce to tell this attempt from a foreign one.
                String handleNonce = installAttemptId != null ? installAttemptId.nonce : null;
                Context context = forceUpdateHelper.activity;
                // Every branch that does not return ends at the unconfirmed-install error below;
                // with no stored attempt, that error is the only action after the log.
                if (attempt == null) {
                    Log.w("ShowBoxUpdate", "watchdog_no_record");
                } else if (forceUpdateHelper.showInstallerHint) {
                    Log.w("ShowBoxUpdate", "watchdog_stand_down_already_fell_back");
                    forceUpdateHelper.cancelInstallWatchdog();
                } else if (handleNonce != null && Objects.equals(attempt.nonce, handleNonce)) {
                    // This phase means a fallback was already dispatched for this attempt, for
                    // example by the confirmation activity.
                    if (Objects.equals(attempt.phase, "FALLBACK_DISPATCHED")) {
                        Log.w("ShowBoxUpdate", "watchdog_stand_down_trampoline_fell_back");
                        forceUpdateHelper.cancelInstallWatchdog();
                    } else {
                        int sessionId = attempt.sessionId;
                        if (sessionId >= 0) {
                            forceUpdateHelper.getStore().suppress(sessionId);
                            UpdateManager.UpdateFiles.abandonInstallSession(context, sessionId);
                        }
                        boolean dispatched = ApkInstaller.installUpdate(context);
                        // The phase and showInstallerHint are set even when dispatch failed.
                        forceUpdateHelper.getStore().updatePhase(attempt.nonce, sessionId, "FALLBACK_DISPATCHED", null);
                        forceUpdateHelper.showInstallerHint = true;
                        if (dispatched) {
                            AppLogger.Companion.info("Install watchdog: abandoned stuck session, dispatched ACTION_VIEW fallback");
                            // After a successful dispatch the watchdog is re-armed for 30000 ms;
                            // when it fires again, showInstallerHint is true, so it cancels itself
                            // and shows the unconfirmed error.
                            forceUpdateHelper.watchdogTimeoutMs = 30000L;
                            forceUpdateHelper.armInstallWatchdog();
                            return;
                        }
                    }
                } else {
                    // The stored nonce differs from the handle's, or the handle has none, so the
                    // attempt belongs to another install and is not touched.
                    Log.w("ShowBoxUpdate", "watchdog_foreign_attempt");
                    forceUpdateHelper.cancelInstallWatchdog();
                }
                String string = context.getString(R.string.update_neutral_install_unconfirmed);
                forceUpdateHelper.showError(string, true, false, false);
                return;
            }
            case 7: {
                TextView textView = (TextView) target;
                textView.requestFocus();
                return;
            }
            case 8: {
                FrameLayout sheet = (FrameLayout) target;
                sheet.requestLayout();
                return;
            }
            case 9: {
                // Reset the chip selection to the first chip.
                MobileBeldaTixFragment fragment = (MobileBeldaTixFragment) target;
                MobileBeldaTixFragment.ChipAdapter chipAdapter = fragment.chipAdapter;
                int previous = chipAdapter.selectedPosition;
                chipAdapter.selectedPosition = 0;
                // The old row is refreshed only when it is not 0, which is refreshed anyway, and
                // is still in range. For example, previous 3 with 5 chips refreshes rows 3 and 0;
                // with no chips, neither is notified.
                if (previous != 0 && previous < chipAdapter.getItemCount()) {
                    chipAdapter.notifyItemChanged(previous);
                }
                if (chipAdapter.getItemCount() > 0) {
                    chipAdapter.notifyItemChanged(0);
                }
                return;
            }
            case 10: {
                MobileAudioNowPlayingFragment fragment = (MobileAudioNowPlayingFragment) target;
                // A deferred run can land after the fragment is detached or its view is destroyed,
                // so playback starts only while both exist and the current track has a non-null
                // id.
                if (fragment.isAdded() && fragment.getView() != null) {
                    AudioTrack track = (AudioTrack) fragment.getViewModel().currentTrack.getValue();
                    if (track != null) {
                        String id = track.getId();
                        if (id != null) {
                            fragment.playTrack(id);
                        }
                    }
                }
                return;
            }
            case 11: {
                EditText editText = (EditText) target;
                if (editText.isAttachedToWindow()) {
                    // Asks the parents to scroll the field's own bounds, in its local coordinates,
                    // into view; false asks for a non-immediate scroll.
                    editText.requestRectangleOnScreen(new Rect(0, 0, editText.getWidth(), editText.getHeight()), false);
                }
                return;
            }
            case 12: {
                LiveTvPreviewController liveTvPreviewController = (LiveTvPreviewController) target;
                liveTvPreviewController.showError("Stream error");
                return;
            }
            case 13: {
                ControlsVisibilityController controller = (ControlsVisibilityController) target;
                ControlsShowTask pendingShow = controller.pendingShow;
                Handler handler = controller.handler;
                // Both pending tasks are removed from the handler and cleared, so a queued show or
                // hide cannot undo this run; the view is then hidden only if isEnabled returns
                // true.
                if (pendingShow != null) {
                    handler.removeCallbacks(pendingShow);
                }
                controller.pendingShow = null;
                ControlsHideTask pendingHide = controller.pendingHide;
                if (pendingHide != null) {
                    handler.removeCallbacks(pendingHide);
                }
                controller.pendingHide = null;
                if (controller.isEnabled.invoke().booleanValue()) {
                    controller.view.setVisibility(View.GONE);
                }
                return;
            }
            case 14: {
                ExoPlaybackFragment exoPlaybackFragment = (ExoPlaybackFragment) target;
                View seekIndicator = exoPlaybackFragment.seekIndicator;
                if (seekIndicator != null) {
                    seekIndicator.setVisibility(View.GONE);
                }
                exoPlaybackFragment.seekAccumulator = 0;
                return;
            }
            case 15: {
                PickingDialog pickingDialog = (PickingDialog) target;
                // Reading the lazy adapter creates it on first access; the selection is set from
                // genreIdFilter before the selected index is read for scrolling.
                kotlin.Lazy genreAdapter = pickingDialog.genreAdapter;
                ((PickingAdapter) genreAdapter.getValue()).setSelectedValue(pickingDialog.genreIdFilter);
                RecyclerView genreList = pickingDialog.genreList;
                PickingDialog.scrollToPosition(genreList, ((PickingAdapter) genreAdapter.getValue()).getSelectedIndex());
                return;
            }
            case 16:
                ((Function0) target).invoke();
                return;
            case 17: {
                HistoryManager manager = (HistoryManager) target;
                try {
                    // Removes only the history_list key; apply writes asynchronously, and any
                    // exception is logged and swallowed.
                    manager.prefs.edit().remove("history_list").apply();
                } catch (Exception ex) {
                    AppLogger.Companion.error(ex, "HistoryManager: disk clear failed");
                }
                return;
            }
            default: {
                // Return to the home destination, navigating there if it is not on the back stack.
                androidx.navigation.NavController nav = (androidx.navigation.NavController) target;
                // popBackStack returns false when nav_home is not on the back stack, and only then
                // is navigate called; false as the second argument keeps nav_home itself on the
                // stack.
                if (!nav.popBackStack(R.id.nav_home, false)) {
                    nav.navigate(R.id.nav_home, null, null);
                }
                return;
            }
        }
    }
}
