/*
 * A click handler that closes the dialog it was attached to and builds a non-cancelable takeover
 * confirmation dialog in code. The yes button gets a TakeoverClickListener carrying the captured
 * code and the new dialog. The no button and the dialog's key listener both run one
 * ShowConnectErrorAction built from connectErrorHolderInfo. activeDialog is the activity's one
 * tracked dialog, so any earlier one is dismissed and cleared before the new one is stored there
 * and shown.
 */
package app.activation;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import app.runner.ComparisonUtils;
import androidx.core.content.ContextCompat;

import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.HolderInfo;
import com.elrenix.mobile.ui.activation.ActivationActivity;

public final class TakeoverConfirmListener implements View.OnClickListener {
    /**
     * The activation code captured for the earlier dialog, passed on unchanged to the yes button's
     * listener.
     */
    public final String capturedCode;
    public final ActivationActivity activity;
    public final Dialog dialog;
    /**
     * Holder named in the body text and shown as a row; null switches to the generic wording with
     * no row.
     */
    public final HolderInfo holderInfo;
    /**
     * Used only to build the ShowConnectErrorAction that the no button and the key listener run.
     */
    public final HolderInfo connectErrorHolderInfo;

    public TakeoverConfirmListener(ActivationActivity activationActivity, Dialog dialog, String str, HolderInfo holderInfo, HolderInfo holderInfo2) {
        this.activity = activationActivity;
        this.dialog = dialog;
        this.capturedCode = str;
        this.holderInfo = holderInfo;
        this.connectErrorHolderInfo = holderInfo2;
    }

    // Closes the current dialog and replaces any open dialog with the takeover confirmation.
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ShowConnectErrorAction showConnectErrorAction;
        int repeatCount = ActivationActivity.takeoverRepeatCount;
        ActivationActivity activationActivity = this.activity;
        Intrinsics.checkNotNullParameter(activationActivity, "this$0");
        Dialog dialog = this.dialog;
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        String str = this.capturedCode;
        Intrinsics.checkNotNullParameter(str, "$capturedCode");
        // Called before either dialog is dismissed, so the retry is cancelled before any dismiss
        // listener runs.
        activationActivity.cancelSilentRetry();
        dialog.dismiss();
        showConnectErrorAction = new ShowConnectErrorAction(activationActivity, connectErrorHolderInfo);
        Dialog dialog2 = activationActivity.activeDialog;
        if (dialog2 != null) {
            dialog2.dismiss();
        }
        // Cleared at once so activeDialog never points at a dismissed dialog while the new one is
        // being built.
        activationActivity.activeDialog = null;
        Dialog dialog3 = new Dialog(activationActivity);
        // Neither the back key nor an outside tap cancels it, so the user leaves through the two
        // buttons or the key listener set below.
        dialog3.setCancelable(false);
        dialog3.setCanceledOnTouchOutside(false);
        Window window = dialog3.getWindow();
        if (window != null) {
            // A transparent window background lets the rounded card drawn by gradientDrawable show
            // its corners, and the 0.7 dim darkens the screen behind it.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setDimAmount(0.7f);
        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(activationActivity, R.color.settings_bg_card));
        gradientDrawable.setCornerRadius(24.0f);
        LinearLayout linearLayout = new LinearLayout(activationActivity);
        // 1 is LinearLayout.VERTICAL; the later setGravity(1) is Gravity.CENTER_HORIZONTAL.
        linearLayout.setOrientation(1);
        linearLayout.setBackground(gradientDrawable);
        linearLayout.setPadding(48, 40, 48, 32);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.setMargins(48, 0, 48, 0);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(1);
        linearLayout.setContentDescription(activationActivity.getString(R.string.activation_takeover_confirm_a11y));
        TextView textView = new TextView(activationActivity);
        textView.setText(activationActivity.getString(R.string.activation_takeover_confirm_title));
        textView.setTextSize(22.0f);
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.text_primary));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // 17 is Gravity.CENTER.
        textView.setGravity(17);
        textView.setPadding(0, 0, 0, 16);
        linearLayout.addView(textView);
        TextView textView2 = new TextView(activationActivity);
        HolderInfo holderInfo = this.holderInfo;
        // With a holder, the named wording is used and a holder row follows; with null, the
        // generic wording stands alone.
        textView2.setText(activationActivity.getString(holderInfo != null ? R.string.activation_takeover_confirm_body_named : R.string.activation_takeover_confirm_body_generic));
        textView2.setTextSize(16.0f);
        textView2.setTextColor(ContextCompat.getColor(textView2.getContext(), R.color.text_primary));
        textView2.setGravity(17);
        textView2.setPadding(0, 0, 0, 16);
        linearLayout.addView(textView2);
        if (holderInfo != null) {
            linearLayout.addView(activationActivity.buildHolderRow(holderInfo));
        }
        LinearLayout linearLayout2 = new LinearLayout(activationActivity);
        // 0 is HORIZONTAL, which puts the two buttons side by side.
        linearLayout2.setOrientation(0);
        linearLayout2.setGravity(17);
        linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setColor(ContextCompat.getColor(activationActivity, R.color.settings_accent_blue));
        gradientDrawable2.setCornerRadius(12.0f);
        TextView textView3 = new TextView(activationActivity);
        textView3.setText(activationActivity.getString(R.string.activation_takeover_confirm_yes));
        textView3.setTextSize(15.0f);
        textView3.setTextColor(ContextCompat.getColor(textView3.getContext(), R.color.text_primary));
        textView3.setGravity(17);
        textView3.setBackground(gradientDrawable2);
        textView3.setPadding(24, 14, 24, 14);
        // dpToPx turns 48 dp into pixels for the current density, keeping the same minimum height
        // on every screen.
        textView3.setMinHeight(ComparisonUtils.dpToPx(activationActivity, 48));
        // The yes button ignores touches while another window covers it, so a tap cannot reach it
        // through an overlay.
        textView3.setFilterTouchesWhenObscured(true);
        // Width 0 with weight 1 on both buttons splits the row evenly, and the no button's 16 px
        // left margin makes the gap.
        textView3.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        // Receives dialog3, not the dismissed original, together with the captured code.
        textView3.setOnClickListener(new TakeoverClickListener(textView3, str, activationActivity, dialog3));
        linearLayout2.addView(textView3);
        GradientDrawable gradientDrawable3 = new GradientDrawable();
        gradientDrawable3.setColor(0);
        gradientDrawable3.setCornerRadius(12.0f);
        gradientDrawable3.setStroke(2, ContextCompat.getColor(activationActivity, R.color.text_secondary));
        TextView textView4 = new TextView(activationActivity);
        textView4.setText(activationActivity.getString(R.string.activation_takeover_confirm_no));
        textView4.setTextSize(15.0f);
        textView4.setTextColor(ContextCompat.getColor(textView4.getContext(), R.color.text_primary));
        textView4.setGravity(17);
        textView4.setBackground(gradientDrawable3);
        textView4.setPadding(24, 14, 24, 14);
        textView4.setMinHeight(ComparisonUtils.dpToPx(activationActivity, 48));
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, -2, 1.0f);
        layoutParams2.setMargins(16, 0, 0, 0);
        textView4.setLayoutParams(layoutParams2);
        // The no button and the key listener below share the same ShowConnectErrorAction instance.
        textView4.setOnClickListener(new DialogButtonListener(dialog3, showConnectErrorAction, 0));
        linearLayout2.addView(textView4);
        linearLayout.addView(linearLayout2);
        dialog3.setOnKeyListener(new DialogKeyListener(dialog3, showConnectErrorAction, 0));
        dialog3.setOnDismissListener(new DialogDismissListener2(activationActivity, dialog3, 0));
        // The ScrollView lets the card scroll when it is taller than the window.
        ScrollView scrollView = new ScrollView(activationActivity);
        scrollView.addView(linearLayout, new FrameLayout.LayoutParams(-1, -2));
        dialog3.setContentView(scrollView);
        // Width is 85% of the screen, capped at 500 dp. For example, on a 1080 px screen at
        // density 3, 918 px is below 1500 px, so 918 is used.
        int min = Math.min((int) (activationActivity.getResources().getDisplayMetrics().widthPixels * 0.85d), ComparisonUtils.dpToPx(activationActivity, 500));
        Window window2 = dialog3.getWindow();
        if (window2 != null) {
            window2.setLayout(min, -2);
        }
        // Stored before show, so activeDialog already refers to it once it is visible.
        activationActivity.activeDialog = dialog3;
        dialog3.show();
        // The log records only whether a holder was known, not the holder or the code.
        Log.w("ShowBoxActivation", "takeover_confirm_shown holder=" + (holderInfo != null));
    }
}
