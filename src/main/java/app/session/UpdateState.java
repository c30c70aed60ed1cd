/*
 * A closed set of five states for an app-update check. InitialState is a field-less singleton.
 * FreshState, VersionChangedState and NoDownloadUrlState each carry an AppUpdateInfo, and
 * UnreachableState carries a cached one. Each data state is compared by value: two instances are
 * equal only when they are of the same subclass and hold equal info, and hashCode and toString
 * come from that info.
 */
package app.session;

import com.elrenix.mobile.data.models.AppUpdateInfo;

import kotlin.jvm.internal.Intrinsics;

/**
 * Sealed, so only the nested subclasses extend it, and code that branches on the state can cover
 * each case.
 */
public abstract sealed class UpdateState {

    public static final class FreshState extends UpdateState {
        public final AppUpdateInfo info;

        public FreshState(AppUpdateInfo appUpdateInfo) {
            this.info = appUpdateInfo;
        }

        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            // The exact-subclass check keeps a FreshState from equalling another state that holds
            // the same info.
            if (!(other instanceof FreshState)) {
                return false;
            }
            FreshState freshState = (FreshState) other;
            return Intrinsics.areEqual(this.info, freshState.info);
        }

        public final int hashCode() {
            return this.info.hashCode();
        }

        public final String toString() {
            // toString prints the short name "Fresh" with its info, not the class name.
            return "Fresh(info=" + this.info + ")";
        }
    }

    public static final class InitialState extends UpdateState {
        /**
         * It has no fields and no overridden equals, so the single INSTANCE is compared by
         * identity.
         */
        public static final InitialState INSTANCE = new InitialState();
    }

    public static final class NoDownloadUrlState extends UpdateState {
        public final AppUpdateInfo fresh;

        public NoDownloadUrlState(AppUpdateInfo appUpdateInfo) {
            super();
            // The null check at construction means hashCode and equals never see a null fresh
            // value.
            Intrinsics.checkNotNullParameter(appUpdateInfo, "fresh");
            this.fresh = appUpdateInfo;
        }

        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof NoDownloadUrlState)) {
                return false;
            }
            NoDownloadUrlState noDownloadUrlState = (NoDownloadUrlState) other;
            return Intrinsics.areEqual(this.fresh, noDownloadUrlState.fresh);
        }

        public final int hashCode() {
            return this.fresh.hashCode();
        }

        public final String toString() {
            return "NoDownloadUrl(fresh=" + this.fresh + ")";
        }
    }

    public static final class UnreachableState extends UpdateState {
        public final AppUpdateInfo cached;

        public UnreachableState(AppUpdateInfo appUpdateInfo) {
            super();
            Intrinsics.checkNotNullParameter(appUpdateInfo, "cached");
            // Rejects null at construction, so hashCode here never sees a null value.
            this.cached = appUpdateInfo;
        }

        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof UnreachableState)) {
                return false;
            }
            UnreachableState unreachableState = (UnreachableState) other;
            return Intrinsics.areEqual(this.cached, unreachableState.cached);
        }

        public final int hashCode() {
            return this.cached.hashCode();
        }

        public final String toString() {
            return "Unreachable(cached=" + this.cached + ")";
        }
    }

    public static final class VersionChangedState extends UpdateState {
        public final AppUpdateInfo fresh;

        public VersionChangedState(AppUpdateInfo appUpdateInfo) {
            this.fresh = appUpdateInfo;
        }

        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof VersionChangedState)) {
                return false;
            }
            VersionChangedState versionChangedState = (VersionChangedState) other;
            // Equal only to another VersionChangedState holding equal info.
            return Intrinsics.areEqual(this.fresh, versionChangedState.fresh);
        }

        public final int hashCode() {
            return this.fresh.hashCode();
        }

        public final String toString() {
            return "VersionChanged(fresh=" + this.fresh + ")";
        }
    }
}
