/*
 * Callback that opens the activity's active-elsewhere dialog with an empty message, the stored
 * holder info and the fourth argument true, while mask 48 leaves the last two parameters at their
 * defaults.
 */
package app.activation;

import com.elrenix.mobile.data.models.HolderInfo;
import com.elrenix.mobile.ui.activation.ActivationActivity;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ShowConnectErrorAction extends Lambda implements Function0 {
    public final ActivationActivity this$0;
    public final HolderInfo holderInfo;

    public ShowConnectErrorAction(ActivationActivity activationActivity, HolderInfo holderInfo) {
        super(0);
        this.this$0 = activationActivity;
        this.holderInfo = holderInfo;
    }

    @Override
    public final Object invoke() {
        ActivationActivity.showActiveElsewhereDialog$default(this.this$0, "", null, this.holderInfo, true, null, false, 48);
        return Unit.INSTANCE;
    }
}
