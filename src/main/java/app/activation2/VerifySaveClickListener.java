/*
 * Starts a new check of a portal whose earlier probe failed, when the save button is tapped.
 * onClick hides the failure block, empties ServerProbe.cache, disables the save button and shows
 * the verifying label. It then launches PortalShowCoroutine in the dialog's scope. The coroutine
 * receives the URL, preferences, option, dialog, onSaved, showFailureBlock, the idle label and the
 * button's Lazy, so it reaches the same button.
 */
package app.activation2;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import app.session.ActivationPreferences;
import app.api.ServerProbe;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.Lazy;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class VerifySaveClickListener implements View.OnClickListener {
    public final String $failedUrl;
    public final ActivationPreferences $activationPreferences;
    public final Context $ctx;
    public final CoroutineScope $dialogScope;
    public final AlertDialog $dialog;
    public final FailedOption $failedOption;
    /**
     * Lazy holding the save button: the first getValue resolves it, and every later call returns
     * that same Button.
     */
    public final Lazy $saveBtn$delegate;
    public final String $saveBtnIdleLabel;
    public final String $saveBtnVerifyingLabel;
    public final Function0 $onSaved;
    public final Function1 $setFailureBlockVisible;
    public final Function3 $showFailureBlock;

    public VerifySaveClickListener(Function1 setFailureBlockVisible, CoroutineScope dialogScope, String saveBtnVerifyingLabel, Lazy saveBtnDelegate, String failedUrl, Context ctx, ActivationPreferences activationPreferences, FailedOption failedOption, AlertDialog dialog, Function0 onSaved, Function3 showFailureBlock, String saveBtnIdleLabel) {
        this.$setFailureBlockVisible = setFailureBlockVisible;
        this.$dialogScope = dialogScope;
        this.$saveBtnVerifyingLabel = saveBtnVerifyingLabel;
        this.$saveBtn$delegate = saveBtnDelegate;
        this.$failedUrl = failedUrl;
        this.$ctx = ctx;
        this.$activationPreferences = activationPreferences;
        this.$failedOption = failedOption;
        this.$dialog = dialog;
        this.$onSaved = onSaved;
        this.$showFailureBlock = showFailureBlock;
        this.$saveBtnIdleLabel = saveBtnIdleLabel;
    }

    @Override
    public final void onClick(View view) {
        VerifySaveClickListener verifySaveClickListener = this;
        verifySaveClickListener.$setFailureBlockVisible.invoke(Boolean.FALSE);
        // The static cache is emptied before the coroutine is launched, so entries from earlier
        // checks are gone when it starts.
        ServerProbe.cache.clear();
        Button button = (Button)verifySaveClickListener.$saveBtn$delegate.getValue();
        // A disabled button delivers no clicks, so further taps cannot launch another check until
        // something enables it again.
        button.setEnabled(false);
        ((Button) verifySaveClickListener.$saveBtn$delegate.getValue()).setText(verifySaveClickListener.$saveBtnVerifyingLabel);
        // launch ties the job to dialogScope, so cancelling that scope cancels the check.
        // CoroutineStart.DEFAULT schedules it at once, and EmptyCoroutineContext adds nothing to
        // the scope's context.
        BuildersKt.launch(verifySaveClickListener.$dialogScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PortalShowCoroutine(verifySaveClickListener.$failedUrl, verifySaveClickListener.$ctx, verifySaveClickListener.$activationPreferences, verifySaveClickListener.$failedOption, verifySaveClickListener.$dialog, verifySaveClickListener.$onSaved, verifySaveClickListener.$showFailureBlock, verifySaveClickListener.$saveBtnIdleLabel, verifySaveClickListener.$saveBtn$delegate, null));
    }
}
