/*
 * Receives error messages for the VOD browse fragment and chooses how to present them, reaching
 * straight into the fragment's view fields and adapters. Each Kotlin lateinit field is checked
 * before use, so calling this before the fragment has assigned its views or adapters throws at
 * once. The snackbar path finds its host by walking up the view tree and attaches a retry action
 * that calls back into the fragment.
 */
package com.elrenix.mobile.ui.vod;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.ListAdapter;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.elrenix.mobile.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

/** Invoked with an error message, or null when there is none. While the
 *  list matching useRowLayout is empty the message is shown in the error
 *  state view; otherwise the error state is hidden and, when a filter is
 *  pending, a snackbar with a retry action is shown. */
public final class ErrorSnackbarHandler extends Lambda implements Function1 {
    public final MobileVodBrowseFragment fragment;

    public ErrorSnackbarHandler(MobileVodBrowseFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object p) {
        String str = (String) p;
        if (str != null) {
            MobileVodBrowseFragment fragment = this.fragment;
            ListAdapter adapter;
            // rowLayoutMode picks which of the two adapters is asked for its item count, so only
            // the adapter currently in use decides whether the list counts as empty.
            if (fragment.rowLayoutMode) {
                adapter = fragment.vodRowAdapter;
                if (adapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vodRowAdapter");
                    throw null;
                }
            } else {
                adapter = fragment.vodCardAdapter;
                if (adapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vodCardAdapter");
                    throw null;
                }
            }

            // An empty list has nothing to overlay, so the message fills the full error state and
            // the empty and loading views are hidden so that only one state shows; the method
            // returns here with no snackbar.
            if (adapter.getItemCount() == 0) {
                TextView textView = fragment.errorText;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("errorText");
                    throw null;
                }
                textView.setText(str);
                View view = fragment.errorState;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("errorState");
                    throw null;
                }
                view.setVisibility(View.VISIBLE);
                
                View view2 = fragment.emptyState;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("emptyState");
                    throw null;
                }
                view2.setVisibility(View.GONE);
                
                View view3 = fragment.loadingIndicator;
                if (view3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("loadingIndicator");
                    throw null;
                }
                view3.setVisibility(View.GONE);
                return Unit.INSTANCE;
            }
        }
        
        // Reached for a null message, or for a message while the list has items; in both cases the
        // full error state is hidden so it does not cover the items.
        View view4 = this.fragment.errorState;
        if (view4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("errorState");
            throw null;
        }
        view4.setVisibility(View.GONE);
        
        if (str == null) {
            return Unit.INSTANCE;
        }
        
        MobileVodBrowseFragment fragment2 = this.fragment;
        // A snackbar needs a pending filter to retry and an attached root view to anchor on;
        // without either the message is dropped. view4 is reused here to hold the fragment's root
        // view.
        if (fragment2.pendingFilter == null || (view4 = fragment2.getView()) == null) {
            return Unit.INSTANCE;
        }

        // Walks up to a CoordinatorLayout or the content frame; otherwise the topmost FrameLayout seen.
        ViewGroup group = null;
        View current = view4;
        // Example: a root view inside FrameLayout A, inside a LinearLayout, inside FrameLayout B
        // at the top of the tree, records A, then replaces it with B, and the loop ends with group
        // set to B.
        do {
            if (current instanceof CoordinatorLayout) {
                group = (ViewGroup) current;
                break;
            }
            if (current instanceof FrameLayout) {
                if (current.getId() == android.R.id.content) {
                    group = (ViewGroup) current;
                    break;
                }
                group = (ViewGroup) current;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        } while (current != null);
        if (group == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }

        Context context = group.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The two theme attributes are read only to choose between two content layouts; a missing
        // attribute gives the -1 default. The array is recycled straight after, as TypedArray
        // requires.
        TypedArray array = context.obtainStyledAttributes(new int[]{com.google.android.material.R.attr.snackbarButtonStyle, com.google.android.material.R.attr.snackbarTextViewStyle});
        int resourceId = array.getResourceId(0, -1);
        int resourceId1 = array.getResourceId(1, -1);
        array.recycle();
        SnackbarContentLayout layout = (SnackbarContentLayout) inflater.inflate(resourceId != -1
                && resourceId1 != -1 ? R.layout.mtrl_layout_snackbar_include
                : R.layout.design_layout_snackbar_include, group, false);
        Snackbar snackbarA = Snackbar.make(group, str, Snackbar.LENGTH_INDEFINITE);
        ((SnackbarContentLayout) ((ViewGroup) snackbarA.getView()).getChildAt(0)).getMessageView().setText(str);
        // Duration 0 is the value of Snackbar.LENGTH_LONG, so this replaces the indefinite
        // duration given to make and the snackbar times out on its own.
        snackbarA.setDuration(0);

        CharSequence text = context.getText(R.string.retry);
        Button actionView = ((SnackbarContentLayout) ((ViewGroup) snackbarA.getView()).getChildAt(0)).getActionView();
        
        // With an empty retry string the action button is hidden and its listener cleared, so the
        // snackbar carries only the message.
        if (TextUtils.isEmpty(text)) {
            actionView.setVisibility(View.GONE);
            actionView.setOnClickListener(null);
        } else {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(text);
            // A retry click asks the fragment to apply its pending filter again and then dismisses
            // this same snackbar.
            actionView.setOnClickListener(v -> {
                fragment2.reapplyFilter();
                snackbarA.dismiss();
            });
        }
        
        // Shows the snackbar through the snackbar manager's queue.
        snackbarA.show();
        return Unit.INSTANCE;
    }
}
