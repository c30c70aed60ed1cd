package app.runner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.hls.HlsSampleStreamWrapper;
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView;
import androidx.recyclerview.widget.RecyclerView;

import app.beldatix.AudioPlaybackController;
import app.compat.ActiveStateHolder;
import app.livetv.LiveTvPreviewController;
import app.livetv.LiveTvPreviewController.PlayerHandle;
import app.livetv.LiveTvPreviewController.PlayerHandle.ExoPlayerHandle;
import app.livetv.LiveTvPreviewController.PlayerHandle.VlcPlayerHandle;
import app.session.FavoritesManager;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;
import com.elrenix.mobile.ui.radio.RadioController;
import com.elrenix.mobile.ui.vod.FilterDialog;
import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment;
import com.elrenix.mobile.ui.vod.PickingAdapter;
import com.elrenix.mobile.ui.vod.PickingDialog;

import dialog.DialogActionController;

import fonts.FontEntry;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;

import logging.AppLogger;

import metadata.MetadataTable;

import org.videolan.libvlc.MediaPlayer;

import recreate.ActivityHelper;
import recreate.RecreateStartRunnable;
import recreate.Recreator;
import recreate.UnregisterCallbacksRunnable;

import tracing.TraceHelper;

import typeface.FontFiles;
import typeface.TypefaceFactory;

/**
 * One Runnable type serves many posted tasks. The kind value picks the branch, and target must be
 * the type that branch casts to, or run() throws ClassCastException. Kind 8 and any other unlisted
 * value fall through to the default branch.
 */
public final class UiTaskRunner implements Runnable {
    public final int kind;
    public final Object target;

    public /* synthetic */ UiTaskRunner(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ResponseBodyClassifier.process((ResponseBodyClassifier) target);
                return;
            case 1:
                ((Toolbar) target).p();
                return;
            case 2:
                ((DialogActionController) target).perform();
                return;
            case 3:
                Activity activity = (Activity) target;
                int activityFlags = ActivityHelper.FLAGS;
                // Nothing is done for an activity that is already finishing.
                if (activity.isFinishing()) {
                    return;
                }
                // From API 28 the platform recreate() is used directly, with no reflection.
                if (Build.VERSION.SDK_INT >= 28) {
                    Class<?> threadClass = Recreator.activityThreadClass;
                    activity.recreate();
                    return;
                }
                Class<?> threadClass = Recreator.activityThreadClass;
                boolean relaunchApi = Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27;
                Method method = Recreator.requestRelaunchMethod;
                // On API 26 and 27 the reflective relaunch needs requestRelaunchMethod. Without
                // it, the plain recreate() is the only route.
                if (relaunchApi && method == null) {
                    activity.recreate();
                    return;
                }
                // The reflective path is taken only when a stop method was resolved. Otherwise
                // control reaches the plain recreate() at the end of this case.
                if (Recreator.stopMethod != null || Recreator.legacyStopMethod != null) {
                    Object token;
                    Object mainThread;
                    Application application;
                    Recreator.LifecycleCheckCallbacks callbacks;
                    // Every reflective read is guarded. A null token or main thread, or any throw,
                    // falls back to recreate() before the callbacks are registered, so nothing
                    // needs undoing.
                    try {
                        token = Recreator.tokenField.get(activity);
                        if (token == null) {
                            activity.recreate();
                            return;
                        }
                        mainThread = Recreator.mainThreadField.get(activity);
                        if (mainThread == null) {
                            activity.recreate();
                            return;
                        }
                        application = activity.getApplication();
                        callbacks = new Recreator.LifecycleCheckCallbacks(activity);
                        application.registerActivityLifecycleCallbacks(callbacks);
                    } catch (Throwable unused) {
                        activity.recreate();
                        return;
                    }
                    Handler handler = Recreator.mainHandler;
                    try {
                        // Order matters here. The start runnable is queued before the relaunch is
                        // requested and the unregister runnable after it, so mainHandler runs
                        // start before unregister.
                        handler.post(new RecreateStartRunnable(callbacks, token));
                        try {
                            if (Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27) {
                                // This array goes straight to the reflected method, so its length
                                // and element order must match that method's parameters on API 26
                                // and 27.
                                method.invoke(mainThread, new Object[]{token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE});
                            } else {
                                // Below API 26, with a stop method present, the registered
                                // callbacks observe a plain recreate().
                                activity.recreate();
                            }
                        } finally {
                            // Queued in finally so the callbacks are removed from the Application
                            // even when invoke throws.
                            handler.post(new UnregisterCallbacksRunnable(application, callbacks));
                        }
                        return;
                    } catch (Throwable unused) {
                        activity.recreate();
                        return;
                    }
                }
                activity.recreate();
                return;
            case 4:
                androidx.emoji2.text.g_2.b_2 loader = (androidx.emoji2.text.g_2.b_2) target;
                // With no callback set there is no receiver for the result, so loading is skipped
                // entirely.
                synchronized (loader.d) {
                    if (loader.h == null) {
                        return;
                    }
                }
                try {
                    FontEntry font = loader.d();
                    int resultCode = font.resultCode;
                    if (resultCode == 2) {
                        synchronized (loader.d) {
                        }
                    }
                    // Any result other than 0 becomes an exception, so the catch below reports it
                    // through the callback's failure path.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    androidx.emoji2.text.h_2 metadataRepo;
                    try {
                        int traceState = TraceHelper.STATE;
                        // Trace sections nest, with buildTypeface wrapping MetadataRepo.create.
                        // Each catch ends its own section before rethrowing, which keeps begin and
                        // end paired on every path, including the early "Unable to open file"
                        // throw.
                        TraceHelper.Sections.begin("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = loader.a;
                        FontEntry[] fontEntries = {font};
                        Typeface typeface = TypefaceFactory.impl.createFromFonts(context, fontEntries, 0);
                        MappedByteBuffer buffer = FontFiles.mapFile(loader.a, font.uri);
                        // A null mapping or typeface cannot build the metadata repo. The throw
                        // routes to the failure callback.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            TraceHelper.Sections.begin("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new androidx.emoji2.text.h_2(typeface, MetadataTable.fromBuffer(buffer));
                        } catch (Throwable error) {
                            int innerTraceState = TraceHelper.STATE;
                            TraceHelper.Sections.end();
                            throw error;
                        }
                        TraceHelper.Sections.end();
                    } catch (Throwable error) {
                        int outerTraceState = TraceHelper.STATE;
                        TraceHelper.Sections.end();
                        throw error;
                    }
                    TraceHelper.Sections.end();
                    // The callback is re-read under the lock after the slow load, so the result
                    // goes to whatever is set now. A null callback drops the result.
                    synchronized (loader.d) {
                        androidx.emoji2.text.d_2.h_2 callback = loader.h;
                        if (callback != null) {
                            callback.b(metadataRepo);
                        }
                    }
                    // loader.b() is called after both the success and the failure report.
                    loader.b();
                } catch (Throwable error) {
                    synchronized (loader.d) {
                        androidx.emoji2.text.d_2.h_2 callback = loader.h;
                        if (callback != null) {
                            callback.a(error);
                        }
                    }
                    loader.b();
                }
                return;
            case 5:
                DashMediaSource.b((DashMediaSource) target);
                return;
            case 6:
                ((HlsSampleStreamWrapper.Callback) target).onPrepared();
                return;
            case 7:
                SphericalGLSurfaceView.a((SphericalGLSurfaceView) target);
                return;
            case 9:
                ((ActiveStateHolder) target).setActive(true);
                return;
            case 10:
                AudioPlaybackController audioPlaybackController = (AudioPlaybackController) target;
                // Fails fast if this task was built with a null target.
                Intrinsics.checkNotNullParameter(audioPlaybackController, "this$0");
                AppLogger.tree.debug("AudioPlaybackController: released by coordinator");
                audioPlaybackController.endSession();
                return;
            case 11:
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) target;
                int beldaTixState = MobileBeldaTixFragment.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(bottomSheetBehavior, "$behavior");
                bottomSheetBehavior.I(3);
                return;
            case 12:
                LiveTvPreviewController liveTvPreviewController = (LiveTvPreviewController) target;
                Intrinsics.checkNotNullParameter(liveTvPreviewController, "this$0");
                PlayerHandle playerHandle = liveTvPreviewController.player;
                // This is a no-op when no player is attached, or when the handle is neither an
                // ExoPlayer nor a VLC one.
                if (playerHandle != null) {
                    if (playerHandle instanceof ExoPlayerHandle) {
                        Player player = ((ExoPlayerHandle) playerHandle).player;
                        // play() is issued only when not already playing, so a repeated post adds
                        // no extra play() call.
                        if (!player.isPlaying()) {
                            player.play();
                            return;
                        }
                        return;
                    }
                    if (playerHandle instanceof VlcPlayerHandle) {
                        MediaPlayer mediaPlayer = ((VlcPlayerHandle) playerHandle).mediaPlayer;
                        if (mediaPlayer.isPlaying()) {
                            return;
                        }
                        mediaPlayer.play();
                        return;
                    }
                    return;
                }
                return;
            case 13:
                RadioController radioController = (RadioController) target;
                Intrinsics.checkNotNullParameter(radioController, "this$0");
                AppLogger.tree.debug("RadioPlaybackController: released by coordinator");
                radioController.release();
                return;
            case 14:
                MobileVodBrowseFragment mobileVodBrowseFragment = (MobileVodBrowseFragment) target;
                Intrinsics.checkNotNullParameter(mobileVodBrowseFragment, "this$0");
                int vodPage = MobileVodBrowseFragment.INITIAL_PAGE;
                mobileVodBrowseFragment.performSearch();
                return;
            case 15:
                FilterDialog filterDialog = (FilterDialog) target;
                int filterSelection = FilterDialog.NO_SELECTION;
                Intrinsics.checkNotNullParameter(filterDialog, "this$0");
                View view = filterDialog.I;
                // The dialog's view may be null or off-window by the time this posted task runs.
                // Focus is requested only while it is attached.
                if (view == null || !view.isAttachedToWindow()) {
                    return;
                }
                View focusView = filterDialog.primaryFocusView;
                if (focusView != null) {
                    focusView.requestFocus();
                }
                return;
            case 16:
                PickingDialog pickingDialog = (PickingDialog) target;
                int pickingIndex = PickingDialog.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(pickingDialog, "this$0");
                ((PickingAdapter) pickingDialog.abcAdapter.getValue()).setSelectedValue(pickingDialog.abcFilter);
                RecyclerView recyclerView = pickingDialog.abcList;
                if (recyclerView != null) {
                    PickingDialog.scrollToPosition(recyclerView, ((PickingAdapter) pickingDialog.abcAdapter.getValue()).getSelectedIndex());
                    return;
                } else {
                    // An unset abcList throws the uninitialized-property error instead of skipping
                    // the scroll.
                    Intrinsics.throwUninitializedPropertyAccessException("abcList");
                    throw null;
                }
            default:
                FavoritesManager favoritesManager = (FavoritesManager) target;
                FavoritesManager.Companion companion = FavoritesManager.listener;
                Intrinsics.checkNotNullParameter(favoritesManager, "this$0");
                try {
                    // apply() queues the disk write without waiting for it. An exception is logged
                    // and swallowed, so a failed clear is not reported to the caller.
                    favoritesManager.prefs.edit().remove("favorites_list").apply();
                    return;
                } catch (Exception error) {
                    AppLogger.tree.error(error, "FavoritesManager: disk clear failed");
                    return;
                }
        }
    }
}
