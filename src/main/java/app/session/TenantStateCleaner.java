/*
 * Resets per-tenant application state by running a fixed, ordered list of labelled cleanup actions
 * against the application context. clearTenantState builds the steps and invokes each one in list
 * order. It catches any Throwable so that one failing step does not stop the rest, logs the
 * outcome under each label, and returns a CleanupReport with the success and failure counts.
 * CleanupStep pairs a label with its no-argument action.
 */
package app.session;

import android.content.Context;

import com.elrenix.mobile.ShowBoxApplication;

import app.network.TextFormatHelper;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import timber.log.Timber;

public final class TenantStateCleaner {
    /**
     * A value type pairing a log label with the action to run; equality and hashing use both
     * fields.
     */
    public static final class CleanupStep {
        public final String label;

        public final Function0<Unit> action;

        public CleanupStep(String label, Function0<Unit> action) {
            Intrinsics.checkNotNullParameter(action, "action");
            this.label = label;
            this.action = action;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CleanupStep)) {
                return false;
            }
            CleanupStep cleanupStep = (CleanupStep) obj;
            return Intrinsics.areEqual(this.label, cleanupStep.label) && Intrinsics.areEqual(this.action, cleanupStep.action);
        }

        @Override
        public final int hashCode() {
            // Combines the hashes as a Kotlin data class does: the label hash times 31, plus the
            // action hash.
            return this.action.hashCode() + (this.label.hashCode() * 31);
        }

        @Override
        public final String toString() {
            return "Step(label=" + this.label + ", action=" + this.action + ")";
        }
    }

    /**
     * Totals from one clearTenantState run; success plus failed equals the number of steps that
     * ran.
     */
    public static final class CleanupReport {
        public final int success;
        public final int failed;

        public CleanupReport(int success, int failed) {
            this.success = success;
            this.failed = failed;
        }

        public final int getFailed() {
            return this.failed;
        }

        public final int getSuccess() {
            return this.success;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CleanupReport)) {
                return false;
            }
            CleanupReport cleanupReport = (CleanupReport) obj;
            return this.success == cleanupReport.success && this.failed == cleanupReport.failed;
        }

        @Override
        public final int hashCode() {
            // With success=20 and failed=3, this gives 20*31+3 = 623, since Integer.hashCode
            // returns the value itself.
            return Integer.hashCode(this.failed) + (Integer.hashCode(this.success) * 31);
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder("CleanupReport(success=");
            sb.append(this.success);
            sb.append(", failed=");
            return TextFormatHelper.appendIntAndString(sb, this.failed, ")");
        }
    }

    public static CleanupReport clearTenantState(Context context) {
        Object result;
        Intrinsics.checkNotNullParameter(context, "context");
        // Steps receive the application context rather than the caller's; checkNotNull throws if
        // it is null.
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNull(applicationContext);
        // Shared by the two disk-cache deletion steps.
        File filesDir = applicationContext.getFilesDir();
        // Null when the application is not a ShowBoxApplication, and passed as is to the
        // RadioRepository step.
        ShowBoxApplication showBoxApplication = applicationContext instanceof ShowBoxApplication ? (ShowBoxApplication) applicationContext : null;
        // There are 23 steps, run one after another in this list order. Some receive the
        // application context, two receive the files directory, one receives the application
        // object, and the rest are shared stateless instances.
        List<CleanupStep> steps = (List<CleanupStep>) kotlin.collections.CollectionsKt.listOf(new CleanupStep[]{new CleanupStep("HeartbeatScheduler", new ResetCaches(applicationContext)), new CleanupStep("StalkerKeepAliveScheduler", new ClearSeasonSyncAction(applicationContext)), new CleanupStep("ApiClient", FlushPendingAction.INSTANCE), new CleanupStep("BillingApiClient", ResetRemoteStateAction.INSTANCE), new CleanupStep("VodGenreCache", ClearVodGenreCache.instance), new CleanupStep("ActorCache.memory", ClearActorCache.instance), new CleanupStep("DirectorCache.memory", ClearDirectorCache.instance), new CleanupStep("CategoryCacheManager", new ClearCategoryCache(applicationContext)), new CleanupStep("RatingCacheManager", new ClearDiskCache(applicationContext)), new CleanupStep("ChannelRepository", ChannelCacheClearAction.instance), new CleanupStep("BeldaTixRepository", BeldaTixCacheClearAction.instance), new CleanupStep("KaraokeRepository", CacheClearAction.instance), new CleanupStep("RadioRepository", new PlaybackStateResetAction(showBoxApplication)), new CleanupStep("ActorCache.disk", new ActorCacheDeleteAction(filesDir)), new CleanupStep("DirectorCache.disk", new DirectorCacheDeleteAction(filesDir)), new CleanupStep("Coil.imageLoader", new ClearCaches(applicationContext)), new CleanupStep("FavoritesManager", new ClearFavorites(applicationContext)), new CleanupStep("HistoryManager", new ClearHistory(applicationContext)), new CleanupStep("WatchedEpisodesManager", new StartSyncJob(applicationContext)), new CleanupStep("ChannelFavoritesManager", new RefreshIfNeeded(applicationContext)), new CleanupStep("PlaybackPositionManager", new ClearPlaybackPositionsAction(applicationContext)), new CleanupStep("VodGeoBlockFlag", new ClearServiceAvailabilityAction(applicationContext)), new CleanupStep("SyncQueue", new ClearSyncQueueAction(applicationContext))});
        Iterator it = steps.iterator();
        int succeeded = 0;
        int failed = 0;
        while (it.hasNext()) {
            CleanupStep cleanupStep = (CleanupStep) it.next();
            String label = cleanupStep.label;
            Function0<Unit> action = cleanupStep.action;
            // Works like Kotlin's runCatching: any thrown Throwable, Errors included, becomes a
            // Result failure instead of ending the loop.
            try {
                result = (Unit) action.invoke();
            } catch (Throwable th) {
                result = kotlin.ResultKt.createFailure(th);
            }
            // Each step lands in exactly one branch, so succeeded plus failed is 23; for example,
            // two throwing steps give success=21, failed=2.
            if (!(result instanceof kotlin.Result.Failure)) {
                succeeded++;
                Timber.i("TenantStateCleaner: cleared %s", label);
            }
            Throwable error = result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null;
            if (error != null) {
                failed++;
                Timber.w(error, "TenantStateCleaner: clear failed %s", label);
            }
        }
        // Logged at warn level even when every step succeeds.
        Timber.w("TenantStateCleaner: complete success=%d failed=%d", succeeded, failed);
        return new CleanupReport(succeeded, failed);
    }

    /** {@link #clearTenantState} under the name activation calls. */
    public static CleanupReport clearAll(Context context) {
        return clearTenantState(context);
    }
}
