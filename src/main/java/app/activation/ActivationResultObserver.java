/*
 * Turns each activation result into changes on the activation screen. A Loading result hides
 * status, dialogs and the stored activation panel. A Success result clears dialogs and retries,
 * shuts down the API clients, and launches the content preload and user data sync coroutines on
 * the activation view model while animating progress. An Error result is routed by type to the
 * active-elsewhere dialog, a generic error dialog, or a "can't connect" dialog built in code for
 * network errors. Every branch reads and writes flags on the held ActivationActivity, so its
 * behaviour depends on what the activity and its dialogs set beforehand.
 */
package app.activation;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import app.api.ApiClient;
import app.api.TokenExpiryNotifier;
import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.ActivationErrorType;
import com.elrenix.mobile.data.models.ActivationResult;
import com.elrenix.mobile.ui.activation.ActivationActivity;
import util.AppExtensions;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import timber.log.Timber;

/**
 * One-argument function callback. The Object overload casts its argument to ActivationResult, so
 * any other value throws ClassCastException before a branch runs.
 */
public final class ActivationResultObserver extends Lambda implements Function1 {
    /**
     * The activity whose views, dialogs and state flags every branch reads and mutates.
     */
    public final ActivationActivity this$0;

    public ActivationResultObserver(ActivationActivity activationActivity) {
        super(1);
        this.this$0 = activationActivity;
    }

    @Override
    public final Object invoke(Object p0) {
        invoke((ActivationResult) p0);
        return Unit.INSTANCE;
    }

    /**
     * Dispatches with instanceof checks in the order Loading, Success, Error, and each handled
     * branch returns. Any other subtype falls through to the early return below and changes
     * nothing.
     */
    public final void invoke(ActivationResult activationResult) {
        boolean isLoading = activationResult instanceof ActivationResult.Loading;
        String message = null;
        ActivationActivity activationActivity = this.this$0;
        if (isLoading) {
            activationActivity.setValidatingState(true);
            activationActivity.hideStatusAndDialog();
            View container = activationActivity.storedActivationContainer;
            // Gone, so the stored activation panel takes no space while a check runs.
            container.setVisibility(View.GONE);
            return;
        }
        if (activationResult instanceof ActivationResult.Success) {
            // A pending takeover counts as finished once any success arrives. The pre-increment
            // means the log shows the static counter after this cycle has been added.
            if (activationActivity.takeoverRequestPending) {
                activationActivity.takeoverRequestPending = false;
                Log.w("ShowBoxActivation", "takeover_cycle_completed count=" + ++ActivationActivity.takeoverRepeatCount);
            }
            // Closes whatever dialog is open and drops the reference, so later code sees no active
            // dialog.
            Dialog dialog = activationActivity.activeDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            activationActivity.activeDialog = null;
            // Stops any scheduled silent retry and clears its attempted flag, so a later failure
            // starts with no retry recorded.
            activationActivity.cancelSilentRetry();
            activationActivity.silentRetryAttempted = false;
            activationActivity.hideStatusAndDialog();
            View container = activationActivity.storedActivationContainer;
            container.setVisibility(View.GONE);
            ActivationResult.Success success = (ActivationResult.Success) activationResult;
            Timber.i("Activation successful, starting content preload...");
            // PreloadStateObserver starts its own loading animation on a Loading state only while
            // validationDone is false. This flag is raised before the Loading state below is
            // posted, so that observer skips its animation after a successful activation.
            activationActivity.validationDone = true;
            // The client shutdown and latch reset happen before either coroutine is launched, so
            // both coroutines start after them.
            ApiClient.INSTANCE.shutdownClients();
            TokenExpiryNotifier.resetLatch();
            activationActivity.hideInputForValidation();
            final ActivationViewModel preloadViewModel = activationActivity.getActivationViewModel();
            // Posts 0% progress with a status text before the preload work begins.
            preloadViewModel.mutableUiState.setValue(new ActivationUiState.Loading(0.0f, "Setting up content..."));
            // The preload and sync coroutines are launched one after the other in the same
            // view-model scope with the default start mode. Nothing here orders their completion
            // relative to each other.
            BuildersKt.launch(AppExtensions.getViewModelScope(preloadViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PreloadContentCoroutine(preloadViewModel, null));
            final ActivationViewModel syncViewModel = activationActivity.getActivationViewModel();
            BuildersKt.launch(AppExtensions.getViewModelScope(syncViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UserDataSyncCoroutine(syncViewModel, null));
            // Shorter animations when restoring a stored activation
            double speedFactor = activationActivity.wasValidatingStoredActivation ? 0.7d : 1.0d;
            // Animates progress to 30 with the signing-in text, then runs SigningInCompleteAction.
            activationActivity.animatePreload(30, (long) (900 * speedFactor), activationActivity.getString(R.string.activation_status_signing_in), new SigningInCompleteAction(activationActivity, speedFactor));
            return;
        }
        if (!(activationResult instanceof ActivationResult.Error)) {
            return;
        }
        // Any error ends a pending takeover and leaves the validating state before the error type
        // is examined.
        activationActivity.takeoverRequestPending = false;
        activationActivity.setValidatingState(false);
        // BackKeyDismissListener sets errorWasDismissed when the user closes an error dialog with
        // Back. The next error consumes the flag and only restores the stored panel or the code
        // input, without showing another dialog.
        if (activationActivity.errorWasDismissed) {
            activationActivity.errorWasDismissed = false;
            if (activationActivity.wasValidatingStoredActivation) {
                activationActivity.showStoredActivationOnly();
                return;
            }
            View container = activationActivity.storedActivationContainer;
            container.setVisibility(View.GONE);
            activationActivity.showActivationInput();
            return;
        }
        ActivationResult errorResult = activationResult;
        // An active-elsewhere error restores the screen first, then shows the dialog with the
        // server's message, retry delay, holder, takeover support and takeover-ignored flag
        // unchanged.
        if (((ActivationResult.Error) errorResult).getErrorType() == ActivationErrorType.ACTIVE_ELSEWHERE) {
            if (activationActivity.wasValidatingStoredActivation) {
                activationActivity.showStoredActivationOnly();
            } else {
                View container = activationActivity.storedActivationContainer;
                container.setVisibility(View.GONE);
                activationActivity.showActivationInput();
            }
            if (((ActivationResult.Error) errorResult).getTakeoverIgnored()) {
                Log.w("ShowBoxActivation", "takeover_unavailable_plain_423");
            }
            ActivationActivity.showActiveElsewhereDialog$default(activationActivity, ((ActivationResult.Error) errorResult).getMessage(), ((ActivationResult.Error) errorResult).getRetryAfterSec(), ((ActivationResult.Error) errorResult).getHolder(), ((ActivationResult.Error) errorResult).getTakeoverSupported(), null, ((ActivationResult.Error) errorResult).getTakeoverIgnored(), 16);
            return;
        }
        if (((ActivationResult.Error) errorResult).getErrorType() == ActivationErrorType.TAKEOVER_DENIED) {
            if (activationActivity.wasValidatingStoredActivation) {
                activationActivity.showStoredActivationOnly();
            } else {
                View container = activationActivity.storedActivationContainer;
                container.setVisibility(View.GONE);
                activationActivity.showActivationInput();
            }
            String takeoverDeniedReason = ((ActivationResult.Error) errorResult).getTakeoverDeniedReason();
            // Only "cooldown" and "rate_limited" are logged as they are. For example, null or
            // "quota" is logged as "other".
            String reasonLabel = (takeoverDeniedReason == null || !(takeoverDeniedReason.equals("cooldown") || takeoverDeniedReason.equals("rate_limited"))) ? "other" : takeoverDeniedReason;
            Log.w("ShowBoxActivation", "takeover_denied reason=" + reasonLabel + " retry_after=" + ((ActivationResult.Error) errorResult).getRetryAfterSec());
            ActivationActivity owner = this.this$0;
            String rawMessage = ((ActivationResult.Error) errorResult).getMessage();
            // The generic "Activation failed" text is treated as no message. That value and null
            // both become "", while any other message is passed through as it is.
            if (!"Activation failed".equals(rawMessage)) {
                message = rawMessage;
            }
            if (message == null) {
                message = "";
            }
            String deniedReason = ((ActivationResult.Error) errorResult).getTakeoverDeniedReason();
            // Takeover is always shown as supported here. The denied reason falls back to
            // "cooldown" only when it is null, so a raw value such as "quota" reaches the dialog
            // even though the log above shows "other".
            ActivationActivity.showActiveElsewhereDialog$default(owner, message, ((ActivationResult.Error) errorResult).getRetryAfterSec(), ((ActivationResult.Error) errorResult).getHolder(), true, deniedReason == null ? "cooldown" : deniedReason, false, 32);
            return;
        }
        // Remaining error types, other than network errors, are turned into a single message for
        // the generic error dialog.
        if (((ActivationResult.Error) errorResult).getErrorType() != ActivationErrorType.NETWORK_ERROR) {
            ActivationErrorType errorType = ((ActivationResult.Error) errorResult).getErrorType();
            String string;
            switch (errorType) {
                case INVALID_CODE:
                    string = activationActivity.getString(R.string.activation_error_invalid);
                    break;
                case EXPIRED:
                    string = activationActivity.getString(R.string.activation_error_expired);
                    break;
                case BLOCKED:
                    // For this type and the other ternary cases, a non-empty server message wins
                    // over the local string. INVALID_CODE, EXPIRED, SERVER_ERROR and
                    // MAC_NOT_REGISTERED always use local strings.
                    string = ((ActivationResult.Error) errorResult).getMessage().length() != 0 ? ((ActivationResult.Error) errorResult).getMessage() : activationActivity.getString(R.string.activation_error_blocked);
                    break;
                case PORTAL_DISABLED:
                    string = ((ActivationResult.Error) errorResult).getMessage().length() != 0 ? ((ActivationResult.Error) errorResult).getMessage() : activationActivity.getString(R.string.activation_error_portal_disabled);
                    break;
                case NETWORK_ERROR:
                    string = activationActivity.getString(R.string.activation_error_network);
                    break;
                case SERVER_ERROR:
                    string = activationActivity.getString(R.string.activation_error_server);
                    break;
                case MAC_NOT_REGISTERED:
                    string = activationActivity.getString(R.string.activation_error_mac_not_registered);
                    break;
                case PORTAL_ERROR:
                    string = ((ActivationResult.Error) errorResult).getMessage().length() != 0 ? ((ActivationResult.Error) errorResult).getMessage() : activationActivity.getString(R.string.activation_error_portal);
                    break;
                case UNKNOWN:
                    string = ((ActivationResult.Error) errorResult).getMessage().length() != 0 ? ((ActivationResult.Error) errorResult).getMessage() : activationActivity.getString(R.string.activation_error_server);
                    break;
                case ACTIVE_ELSEWHERE:
                    string = ((ActivationResult.Error) errorResult).getMessage().length() != 0 ? ((ActivationResult.Error) errorResult).getMessage() : activationActivity.getString(R.string.activation_error_active_elsewhere_default);
                    break;
                case TAKEOVER_DENIED:
                    string = ((ActivationResult.Error) errorResult).getMessage().length() != 0 ? ((ActivationResult.Error) errorResult).getMessage() : activationActivity.getString(R.string.activation_takeover_denied_cooldown);
                    break;
                case LEASE_LOST:
                    string = ((ActivationResult.Error) errorResult).getMessage().length() != 0 ? ((ActivationResult.Error) errorResult).getMessage() : activationActivity.getString(R.string.activation_error_lease_lost);
                    break;
                case RATE_LIMITED:
                    string = ((ActivationResult.Error) errorResult).getMessage().length() != 0 ? ((ActivationResult.Error) errorResult).getMessage() : activationActivity.getString(R.string.activation_error_rate_limited);
                    break;
                case SERVICE_UNAVAILABLE:
                    string = ((ActivationResult.Error) errorResult).getMessage().length() != 0 ? ((ActivationResult.Error) errorResult).getMessage() : activationActivity.getString(R.string.activation_error_service_unavailable);
                    break;
                case UNAUTHORIZED_CLIENT:
                    string = ((ActivationResult.Error) errorResult).getMessage().length() != 0 ? ((ActivationResult.Error) errorResult).getMessage() : activationActivity.getString(R.string.activation_error_unauthorized_client);
                    break;
                default:
                    // Thrown for an enum value with no case above.
                    throw new kotlin.NoWhenBranchMatchedException();
            }
            // The stored-activation flag is captured now as a boolean, so the action keeps the
            // value it had when the dialog opened.
            boolean restoreStored = activationActivity.wasValidatingStoredActivation;
            activationActivity.showErrorDialog(string, new ActivationContainerAction(activationActivity, restoreStored));
            return;
        }
        // A network error restores the stored panel or the code input, then builds the "can't
        // connect" dialog by hand.
        final boolean storedActivation = activationActivity.wasValidatingStoredActivation;
        if (storedActivation) {
            activationActivity.showStoredActivationOnly();
        } else {
            View container = activationActivity.storedActivationContainer;
            container.setVisibility(View.GONE);
            activationActivity.showActivationInput();
        }
        // Maps the internal reason to a log source. Any of the three preflight reasons gives
        // "preflight", "network_exception" gives "network_error", and null or any other value
        // gives "unknown".
        String internalReason = ((ActivationResult.Error) errorResult).getInternalReason();
        String source;
        if (internalReason != null) {
            switch (internalReason) {
                case "preflight_wrong_server":
                    source = "preflight";
                    break;
                case "preflight_unreachable":
                    source = "preflight";
                    break;
                case "network_exception":
                    source = "network_error";
                    break;
                case "preflight_server_error":
                    source = "preflight";
                    break;
                default:
                    source = "unknown";
                    break;
            }
        } else {
            source = "unknown";
        }
        Log.w("ShowBoxActivation", "cant_connect_dialog_shown source=".concat(source));
        final ActivationActivity retryHost = activationActivity;
        // Try Again uses this action with the captured stored-activation flag. The Back button and
        // the dialog key listener share the ready action built next.
        ActivationToggleAction activationToggleAction = new ActivationToggleAction(retryHost, storedActivation);
        final ActivationActivity backHost = activationActivity;
        final ActivationReadyAction activationReadyAction = new ActivationReadyAction(backHost);
        final ActivationActivity dialogHost = activationActivity;
        // Only one dialog is kept: any earlier one is dismissed and forgotten before the new one
        // is made.
        Dialog previousDialog = dialogHost.activeDialog;
        if (previousDialog != null) {
            previousDialog.dismiss();
        }
        dialogHost.activeDialog = null;
        final Dialog cantConnectDialog = new Dialog(dialogHost);
        // Neither the Back key nor a touch outside cancels the dialog, so it closes through the
        // buttons or the key listener set below.
        cantConnectDialog.setCancelable(false);
        cantConnectDialog.setCanceledOnTouchOutside(false);
        Window window = cantConnectDialog.getWindow();
        if (window != null) {
            // A transparent window background lets the rounded card show its corners, and the area
            // behind the dialog is dimmed to 70%.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setDimAmount(0.7f);
        }
        GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setColor(ContextCompat.getColor(dialogHost, R.color.settings_bg_card));
        cardBackground.setCornerRadius(24.0f);
        LinearLayout contentLayout = new LinearLayout(dialogHost);
        // 1 is LinearLayout.VERTICAL. Padding and margins in this dialog are raw pixels, unlike
        // the width cap further down, which is converted from dp.
        contentLayout.setOrientation(1);
        contentLayout.setBackground(cardBackground);
        contentLayout.setPadding(48, 40, 48, 32);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Gravity 1 below is CENTER_HORIZONTAL, and
        // 17 elsewhere is CENTER.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, -2);
        contentParams.setMargins(48, 0, 48, 0);
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setGravity(1);
        contentLayout.setContentDescription(dialogHost.getString(R.string.activation_cant_connect_a11y));
        TextView titleView = new TextView(dialogHost);
        titleView.setText(dialogHost.getString(R.string.activation_cant_connect_title));
        titleView.setTextSize(22.0f);
        titleView.setTextColor(ContextCompat.getColor(titleView.getContext(), R.color.text_primary));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(17);
        titleView.setPadding(0, 0, 0, 16);
        contentLayout.addView(titleView);
        TextView bodyView = new TextView(dialogHost);
        bodyView.setText(dialogHost.getString(R.string.activation_cant_connect_body));
        bodyView.setTextSize(16.0f);
        bodyView.setTextColor(ContextCompat.getColor(bodyView.getContext(), R.color.text_primary));
        bodyView.setGravity(17);
        bodyView.setPadding(0, 0, 0, 8);
        contentLayout.addView(bodyView);
        TextView subtitleView = new TextView(dialogHost);
        subtitleView.setText(dialogHost.getString(R.string.activation_cant_connect_subtitle));
        subtitleView.setTextSize(14.0f);
        subtitleView.setTextColor(ContextCompat.getColor(subtitleView.getContext(), R.color.text_secondary));
        subtitleView.setGravity(17);
        subtitleView.setPadding(0, 0, 0, 32);
        contentLayout.addView(subtitleView);
        LinearLayout buttonRow = new LinearLayout(dialogHost);
        buttonRow.setOrientation(0);
        buttonRow.setGravity(17);
        buttonRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        GradientDrawable tryAgainBackground = new GradientDrawable();
        tryAgainBackground.setColor(ContextCompat.getColor(dialogHost, R.color.settings_accent_blue));
        tryAgainBackground.setCornerRadius(12.0f);
        TextView tryAgainButton = new TextView(dialogHost);
        tryAgainButton.setText(dialogHost.getString(R.string.activation_try_again));
        tryAgainButton.setTextSize(15.0f);
        tryAgainButton.setTextColor(ContextCompat.getColor(tryAgainButton.getContext(), R.color.text_primary));
        tryAgainButton.setGravity(17);
        tryAgainButton.setBackground(tryAgainBackground);
        tryAgainButton.setPadding(48, 14, 48, 14);
        // The listener receives the button, the dialog and the retry action, so it can close this
        // dialog and start the retry.
        tryAgainButton.setOnClickListener(new TryAgainClickListener(tryAgainButton, cantConnectDialog, activationToggleAction));
        buttonRow.addView(tryAgainButton);
        GradientDrawable outlineBackground = new GradientDrawable();
        outlineBackground.setColor(0);
        outlineBackground.setCornerRadius(12.0f);
        outlineBackground.setStroke(2, ContextCompat.getColor(dialogHost, R.color.text_secondary));
        TextView backButton = new TextView(dialogHost);
        backButton.setText(dialogHost.getString(R.string.activation_back));
        backButton.setTextSize(15.0f);
        backButton.setTextColor(ContextCompat.getColor(backButton.getContext(), R.color.text_primary));
        backButton.setGravity(17);
        backButton.setBackground(outlineBackground);
        backButton.setPadding(48, 14, 48, 14);
        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(-2, -2);
        backParams.setMargins(16, 0, 0, 0);
        backButton.setLayoutParams(backParams);
        backButton.setOnClickListener(new DialogButtonListener(cantConnectDialog, activationReadyAction, 1));
        buttonRow.addView(backButton);
        contentLayout.addView(buttonRow);
        Dialog shownDialog = cantConnectDialog;
        // The key listener uses the same ready action as the Back button, so a key on the dialog
        // and a click on Back share one handler.
        shownDialog.setOnKeyListener(new DialogKeyListener(cantConnectDialog, activationReadyAction, 1));
        shownDialog.setOnDismissListener(new DialogDismissListener2(dialogHost, cantConnectDialog, 1));
        shownDialog.setContentView(contentLayout);
        // At most 85% of the screen width, capped at 500dp
        int dialogWidth = Math.min((int) (dialogHost.getResources().getDisplayMetrics().widthPixels * 0.85d), AppExtensions.dpToPx(dialogHost, 500));
        Window dialogWindow = shownDialog.getWindow();
        if (dialogWindow != null) {
            // The width is fixed and the height wraps the content. This is applied after
            // setContentView and before show.
            dialogWindow.setLayout(dialogWidth, -2);
        }
        // The dialog is recorded as the active one before it is shown, so dismiss listeners that
        // compare against activeDialog can recognise it.
        dialogHost.activeDialog = shownDialog;
        shownDialog.show();
    }
}
