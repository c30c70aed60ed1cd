/*
 * Routes clicks from several screens through one listener. The constructor stores an integer kind
 * and a target object, and onClick switches on kind, casts target to the type that branch expects,
 * and runs that screen's action. Pairing kind with the right target is the caller's job: a
 * mismatched target throws ClassCastException at click time, and any kind outside 0 to 8 falls to
 * the FilterDialog branch. The actions are abandoning a stored activation, wiping secure storage
 * and ending the process, forwarding media control taps, leaving fullscreen, toggling a favorite,
 * expanding or collapsing a description, and choosing the actor filter.
 */
package app.activation;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.network.ApiAuthenticator;
import app.session.ActivationPreferences;
import app.session.FavoritesManager;
import app.session.SecurePrefsFactory;
import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.VodItem;
import com.elrenix.mobile.ui.activation.ActivationActivity;
import com.elrenix.mobile.ui.activation.SecureStorageFailureActivity;
import com.elrenix.mobile.ui.beldatix.MobileAudioNowPlayingFragment;
import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment;
import com.elrenix.mobile.ui.radio.MobileRadioFragment;
import com.elrenix.mobile.ui.radio.MobileRadioNowPlayingFragment;
import com.elrenix.mobile.ui.vod.FilterDialog;
import com.elrenix.mobile.ui.vod.MobileMovieDetailFragment;
import com.elrenix.mobile.ui.vod.MobileSeriesDetailFragment;

import java.security.KeyStore;
import java.util.Iterator;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class ActionClickHandler implements View.OnClickListener {
    /**
     * Selects the branch that onClick runs; negative values and values above 8 reach the default
     * branch.
     */
    public final int kind;
    /**
     * Receiver of the action, kept as Object; its runtime class must match the branch chosen by
     * kind.
     */
    public final Object target;

    public ActionClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            // Abandons the stored activation: stops the countdown, resets every takeover field,
            // wipes the saved activation preferences and returns the screen to an empty code
            // entry.
            case 0: {
                ActivationActivity activity = (ActivationActivity) target;
                int repeatCount = ActivationActivity.takeoverRepeatCount;
                // checkNotNullParameter throws NullPointerException if the target is null; the
                // same guard opens every branch.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Timber.i("User chose to try a different activation code");
                activity.cancelCountdown();
                activity.takeoverInProgress = false;
                // These two takeover fields are static, so resetting them affects every
                // ActivationActivity instance, not just this one.
                ActivationActivity.takeoverRepeatCount = 0;
                ActivationActivity.pendingTakeoverRequest = null;
                activity.takeoverConfirmed = false;
                activity.takeoverCooldownEnd = 0L;
                ActivationPreferences activationPreferences = activity.activationPreferences;
                // Each lateinit field is checked before use. An unset field makes
                // throwUninitializedPropertyAccessException throw, and the following throw null
                // only closes the control flow.
                if (activationPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("activationPreferences");
                    throw null;
                }
                // Erases the persisted activation data; usedStoredActivation is then set to false
                // to match.
                activationPreferences.clear();
                activity.usedStoredActivation = false;
                activity.resetActivationState();
                View storedActivationContainer = activity.storedActivationContainer;
                if (storedActivationContainer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("storedActivationContainer");
                    throw null;
                }
                // The stored-activation panel is hidden and the code field emptied before
                // showCodeEntry, so the entry view opens blank.
                storedActivationContainer.setVisibility(View.GONE);
                TextView codeInput = activity.activationCodeInput;
                if (codeInput == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("activationCodeInput");
                    throw null;
                }
                codeInput.setText("");
                activity.showCodeEntry();
                return;
            }
            // Delegates to the controller; ViewClickHandler kind 1 does the same, so either
            // listener can be attached for this action.
            case 1: {
                ActionController controller = (ActionController) target;
                Intrinsics.checkNotNullParameter(controller, "this$0");
                controller.handleClick();
                return;
            }
            // Secure storage reset. It records the attempt, deletes each store in
            // SecurePrefsFactory.STORE_NAMES, removes the AndroidX master key only if every delete
            // succeeded, then shows a toast and ends the process.
            case 2: {
                SecureStorageFailureActivity activity = (SecureStorageFailureActivity) target;
                int instanceFlags = SecureStorageFailureActivity.instanceFlags;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Attempt bookkeeping uses its own private preferences file, separate from the
                // calls that delete the named stores.
                SharedPreferences sharedPreferences = activity.getSharedPreferences("secure_storage_recovery", Context.MODE_PRIVATE);
                long currentTimeMillis = System.currentTimeMillis();
                long firstAttemptAt = sharedPreferences.getLong("first_attempt_at", 0L);
                // Attempt window restarts after 24 hours
                if (firstAttemptAt == 0L || currentTimeMillis - firstAttemptAt > 86400000L) {
                    firstAttemptAt = currentTimeMillis;
                }
                // A window that was just restarted, so that firstAttemptAt now equals the current
                // time, counts from 0; otherwise the stored count carries on. For example, a first
                // click stores 1, a second click within 24 hours stores 2, and a click 25 hours
                // after the first stores 1 again.
                int attempts = firstAttemptAt == currentTimeMillis ? 0 : sharedPreferences.getInt("reset_attempts", 0);
                // commit writes synchronously, so the counters reach disk before the process is
                // killed below.
                sharedPreferences.edit().putLong("first_attempt_at", firstAttemptAt).putInt("reset_attempts", attempts + 1).commit();
                Iterator<String> iterator = SecurePrefsFactory.STORE_NAMES.iterator();
                // Stays 1 only while every store delete reports true; a single false or throwing
                // delete sets it to 0 for the rest of the loop.
                int allDeleted = 1;
                while (iterator.hasNext()) {
                    String storeName = iterator.next();
                    Object result;
                    // A thrown exception is captured as a Result failure instead of propagating,
                    // so one failing store does not stop the others from being tried.
                    try {
                        result = activity.deleteSharedPreferences(storeName);
                    } catch (Throwable throwable) {
                        result = kotlin.ResultKt.createFailure(throwable);
                    }
                    Throwable error = result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null;
                    if (error != null) {
                        Timber.e(error, ApiAuthenticator.concat("SecureStorageFailureActivity: delete threw for ", storeName));
                    }
                    // A failed delete is replaced by false, so it is both logged as an error and
                    // counted as a partial reset.
                    Boolean fallback = Boolean.FALSE;
                    if (result instanceof kotlin.Result.Failure) {
                        result = fallback;
                    }
                    if (!(Boolean) result) {
                        Log.w("ShowBoxRecovery", "secure_storage_reset store=" + storeName + " delete=false");
                        allDeleted = 0;
                    }
                }
                // True only when the master key entry was deleted or was already absent, and no
                // store delete failed.
                boolean keystoreCleared;
                if (allDeleted == 0) {
                    // The master key is kept when a store could not be deleted
                    Log.w("ShowBoxRecovery", "secure_storage_reset result=partial keystore_kept");
                    keystoreCleared = false;
                } else {
                    Object result;
                    try {
                        // load(null) opens the Android key store. A missing alias still yields
                        // TRUE, so a repeated reset reports the keystore as cleared.
                        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                        keyStore.load(null);
                        if (keyStore.containsAlias("_androidx_security_master_key_")) {
                            keyStore.deleteEntry("_androidx_security_master_key_");
                            Timber.i("SecureStorageFailureActivity: deleted AndroidX master key entry");
                        }
                        result = Boolean.TRUE;
                    } catch (Throwable throwable) {
                        result = kotlin.ResultKt.createFailure(throwable);
                    }
                    Throwable error = result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null;
                    if (error != null) {
                        Timber.e(error, "SecureStorageFailureActivity: keystore clear failed");
                        Log.w("ShowBoxRecovery", "secure_storage_reset keystore_delete=failed");
                    }
                    Boolean fallback = Boolean.FALSE;
                    keystoreCleared = (Boolean) (result instanceof kotlin.Result.Failure ? fallback : result);
                }
                // The heal preferences are cleared only after a full wipe; a partial reset leaves
                // them untouched.
                if (allDeleted != 0 && keystoreCleared) {
                    List<String> storeNames = SecurePrefsFactory.STORE_NAMES;
                    activity.getSharedPreferences("secure_prefs_heal", Context.MODE_PRIVATE).edit().clear().commit();
                }
                Toast.makeText(activity, activity.getString(R.string.secure_storage_reset_done), Toast.LENGTH_LONG).show();
                // finishAffinity closes this task's activities, and killing the process then drops
                // any in-memory state still holding the deleted data.
                activity.finishAffinity();
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }
            case 3: {
                // Forwards the tap to the audio view model's control handler with no haptic
                // feedback.
                MobileAudioNowPlayingFragment fragment = (MobileAudioNowPlayingFragment) target;
                int instanceFlags = MobileAudioNowPlayingFragment.instanceFlags;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.getViewModel().handleControlClick();
                return;
            }
            case 4: {
                // Takes the live TV screen out of fullscreen.
                MobileLiveTvFragment fragment = (MobileLiveTvFragment) target;
                int instanceFlags = MobileLiveTvFragment.instanceFlags;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.setFullscreen(false);
                return;
            }
            case 5: {
                MobileRadioFragment fragment = (MobileRadioFragment) target;
                int instanceFlags = MobileRadioFragment.instanceFlags;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Haptic feedback plays on the tapped view before the control is forwarded; kind 6
                // does the same for the now-playing radio screen.
                view.performHapticFeedback(6);
                fragment.getViewModel().handleControlClick();
                return;
            }
            case 6: {
                MobileRadioNowPlayingFragment fragment = (MobileRadioNowPlayingFragment) target;
                int instanceFlags = MobileRadioNowPlayingFragment.instanceFlags;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                view.performHapticFeedback(6);
                fragment.getViewModel().handleControlClick();
                return;
            }
            // Toggles the movie's favorite state. Nothing happens, not even the flag flip, while
            // vodItem is null.
            case 7: {
                MobileMovieDetailFragment fragment = (MobileMovieDetailFragment) target;
                int instanceFlags = MobileMovieDetailFragment.instanceFlags;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                VodItem item = fragment.vodItem;
                if (item != null) {
                    ImageView btnFavorite;
                    int iconRes;
                    // The ^= flips isFavorite and tests the new value. True adds the item and
                    // shows the filled icon; false removes it by id and shows the outline icon.
                    if (fragment.isFavorite ^= true) {
                        FavoritesManager favoritesManager = fragment.favoritesManager;
                        if (favoritesManager == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("favoritesManager");
                            throw null;
                        }
                        favoritesManager.addFavorite(item);
                        btnFavorite = fragment.btnFavorite;
                        if (btnFavorite == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("btnFavorite");
                            throw null;
                        }
                        iconRes = R.drawable.ic_favorite_filled;
                    } else {
                        FavoritesManager favoritesManager = fragment.favoritesManager;
                        if (favoritesManager == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("favoritesManager");
                            throw null;
                        }
                        favoritesManager.removeFavorite(item.getId());
                        btnFavorite = fragment.btnFavorite;
                        if (btnFavorite == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("btnFavorite");
                            throw null;
                        }
                        iconRes = R.drawable.ic_favorite_border;
                    }
                    btnFavorite.setImageResource(iconRes);
                }
                return;
            }
            case 8: {
                MobileSeriesDetailFragment fragment = (MobileSeriesDetailFragment) target;
                int instanceFlags = MobileSeriesDetailFragment.instanceFlags;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                TextView descriptionText = fragment.descriptionText;
                if (descriptionText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("descriptionText");
                    throw null;
                }
                // Toggles between the collapsed (4 lines) and expanded description
                if (descriptionText.getMaxLines() == 4) {
                    TextView expandedText = fragment.descriptionText;
                    if (expandedText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("descriptionText");
                        throw null;
                    }
                    // Unlimited lines and no ellipsis show the full text. Any maxLines value other
                    // than 4 counts as expanded, so the next tap collapses it.
                    expandedText.setMaxLines(Integer.MAX_VALUE);
                    TextView ellipsizedText = fragment.descriptionText;
                    if (ellipsizedText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("descriptionText");
                        throw null;
                    }
                    ellipsizedText.setEllipsize(null);
                } else {
                    TextView collapsedText = fragment.descriptionText;
                    if (collapsedText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("descriptionText");
                        throw null;
                    }
                    // Collapsing restores the 4-line limit with an end ellipsis, which is what the
                    // == 4 test detects on the next tap.
                    collapsedText.setMaxLines(4);
                    TextView ellipsizedText = fragment.descriptionText;
                    if (ellipsizedText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("descriptionText");
                        throw null;
                    }
                    ellipsizedText.setEllipsize(TextUtils.TruncateAt.END);
                }
                return;
            }
            // Any kind not matched above opens the actor filter choice on the FilterDialog.
            default: {
                FilterDialog dialog = (FilterDialog) target;
                int defaultIndex = FilterDialog.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(dialog, "this$0");
                dialog.selectFilterType(FilterDialog.FilterType.ACTOR);
                return;
            }
        }
    }
}
