/*
 * Decides whether a fragment may show video-club content. checkGeoBlocked returns false for a
 * detached fragment. When the service check and the region check both report blocked, it shows a
 * toast, runs a runnable built from the fragment's NavController and returns true. Otherwise it
 * returns false and subscribes GeoBlockCallback, wrapped in GeoBlockObserver, to
 * VodReachabilityCoordinator.status under the view lifecycle. Each later emission then reruns the
 * same two checks and acts the same way without returning a result. GeoBlockObserver bases
 * equality and hash on the wrapped function.
 */
package app.session;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import com.elrenix.mobile.R;
import androidx.fragment.app.Fragment;
import d.d_2;
import kotlin.jvm.functions.Function1;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import kotlin.Unit;

public final class GeoBlockGuard {
    public static final boolean checkGeoBlocked(Fragment hostFragment) {
        Intrinsics.checkNotNullParameter(hostFragment, "<this>");
        Context context = hostFragment.getContext();
        // A detached fragment returns false without subscribing, so no later emission can trigger
        // the block.
        if (context == null) {
            return false;
        }
        GeoBlockChecker geoBlockChecker = new GeoBlockChecker(context);
        // Both checks must report blocked; either one alone lets the fragment through.
        if (geoBlockChecker.isBlockedByService() && geoBlockChecker.isBlockedByRegion()) {
            Toast.makeText(context, R.string.home_video_club_geo_blocked, Toast.LENGTH_SHORT).show();
            NavController navigationController = NavHostFragment.findNavController(hostFragment);
            d_2 dispatchRunnable = new d_2(18, navigationController);
            View view = hostFragment.getView();
            if (view != null) {
                // Posting queues the runnable on the view's message queue, so it runs after the
                // current call returns; with no view it runs immediately.
                view.post(dispatchRunnable);
            } else {
                dispatchRunnable.run();
            }
            return true;
        }
        // getViewLifecycleOwner throws when the fragment has no view, and the subscription ends
        // when that view lifecycle is destroyed.
        VodReachabilityCoordinator.status.observe(hostFragment.getViewLifecycleOwner(), new GeoBlockObserver(new GeoBlockCallback(hostFragment)));
        return false;
    }

    public static final class GeoBlockCallback extends Lambda implements Function1 {
        public final Fragment fragment;

        public GeoBlockCallback(Fragment hostFragment) {
            super(1);
            this.fragment = hostFragment;
        }

        @Override
        public final Object invoke(Object value) {
            // The emitted value is cast to Long but not read; the decision comes from a fresh
            // GeoBlockChecker.
            Long l = (Long) value;
            Fragment hostFragment = this.fragment;
            // requireContext throws if the fragment is detached; the view-lifecycle subscription
            // limits emissions to the time the view exists.
            Context context = hostFragment.requireContext();
            GeoBlockChecker geoBlockChecker = new GeoBlockChecker(context);
            if (geoBlockChecker.isBlockedByService() && geoBlockChecker.isBlockedByRegion()) {
                Toast.makeText(hostFragment.requireContext(), R.string.home_video_club_geo_blocked, Toast.LENGTH_SHORT).show();
                NavController navigationController = NavHostFragment.findNavController(hostFragment);
                d_2 dispatchRunnable = new d_2(18, navigationController);
                View view = hostFragment.getView();
                if (view != null) {
                    view.post(dispatchRunnable);
                } else {
                    dispatchRunnable.run();
                }
            }
            return Unit.INSTANCE;
        }
    }

    public static final class GeoBlockObserver implements Observer, FunctionAdapter {
        /**
         * The wrapped callback, exposed as the function delegate and used for equality.
         */
        public final Function1 function;

        public GeoBlockObserver(GeoBlockCallback geoBlockCallback) {
            this.function = geoBlockCallback;
        }

        @Override
        public final boolean equals(Object other) {
            if ((other instanceof Observer) && (other instanceof FunctionAdapter)) {
                // Two adapters are equal when they wrap equal functions, so separate wrappers
                // around one callback count as the same observer.
                return Intrinsics.areEqual(this.function, ((FunctionAdapter) other).getFunctionDelegate());
            }
            return false;
        }

        @Override
        public final Function1 getFunctionDelegate() {
            return this.function;
        }

        @Override
        public final int hashCode() {
            // Hashes the delegate, consistent with equals.
            return this.function.hashCode();
        }

        @Override
        public final void onChanged(Object value) {
            this.function.invoke(value);
        }
    }
}
