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
import androidx.recyclerview.widget.t_2;

import com.google.android.material.snackbar.BaseTransientBottomBar$c;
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
    /**
     * Holds the fragment whose adapters, state views and filter this handler reads on every call.
     */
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
            t_2 adapter;
            // Only the adapter of the active layout decides whether the list counts as empty; the
            // other adapter is never checked.
            if (fragment.useRowLayout) {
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

            // With no items to show, the message goes to the full-screen error state, and the
            // empty and loading views are hidden so only one state is visible.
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
                view.setVisibility(0);
                
                View view2 = fragment.emptyState;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("emptyState");
                    throw null;
                }
                view2.setVisibility(8);
                
                View view3 = fragment.loadingIndicator;
                if (view3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("loadingIndicator");
                    throw null;
                }
                view3.setVisibility(8);
                return Unit.INSTANCE;
            }
        }
        
        // Reached when the message is null or the list already has items; in both cases the error
        // state is hidden.
        View view4 = this.fragment.errorState;
        if (view4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("errorState");
            throw null;
        }
        view4.setVisibility(8);
        
        if (str == null) {
            return Unit.INSTANCE;
        }
        
        MobileVodBrowseFragment fragment2 = this.fragment;
        // No snackbar is shown without a pending filter or without a starting view to search
        // upward from, because the retry has nothing to re-run.
        if (fragment2.pendingFilter == null || (view4 = fragment2.I) == null) {
            return Unit.INSTANCE;
        }

        // Walks up to a CoordinatorLayout or the content frame; otherwise the topmost FrameLayout seen.
        ViewGroup group = null;
        View current = view4;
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
        // Throws when neither the starting view nor any ancestor is a CoordinatorLayout or
        // FrameLayout.
        if (group == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }

        Context context = group.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The mtrl layout is used only when both styled attributes resolve; if either is missing,
        // the design layout is inflated instead.
        TypedArray array = context.obtainStyledAttributes(Snackbar.C);
        int resourceId = array.getResourceId(0, -1);
        int resourceId1 = array.getResourceId(1, -1);
        array.recycle();
        SnackbarContentLayout layout = (SnackbarContentLayout) inflater.inflate(resourceId != -1
                && resourceId1 != -1 ? R.layout.mtrl_layout_snackbar_include
                : R.layout.design_layout_snackbar_include, group, false);
        Snackbar snackbarA = new Snackbar(context, group, layout, layout);
        ((SnackbarContentLayout) snackbarA.i.getChildAt(0)).getMessageView().setText(str);
        snackbarA.k = 0;

        CharSequence text = context.getText(R.string.retry);
        Button actionView = ((SnackbarContentLayout) snackbarA.i.getChildAt(0)).getActionView();
        
        // An empty retry string hides the action and clears its listener, so the snackbar shows
        // only the message.
        if (TextUtils.isEmpty(text)) {
            actionView.setVisibility(8);
            actionView.setOnClickListener(null);
            snackbarA.B = false;
        } else {
            snackbarA.B = true;
            actionView.setVisibility(0);
            actionView.setText(text);
            // The retry action calls back into fragment2, the same fragment that owns the pending
            // filter.
            actionView.setOnClickListener(new y3.i_2(snackbarA, 0, new q5.d0_2(fragment2, 1)));
        }
        
        // Shows the snackbar through the snackbar manager's queue.
        com.google.android.material.snackbar.g_2 gVarB = com.google.android.material.snackbar.g_2.b();
        int duration = snackbarA.g();
        BaseTransientBottomBar$c callback = snackbarA.t;
        Object obj = gVarB.a; 
        
        // Every read and write of the current and next records happens under this lock.
        synchronized (obj) {
            // When the check on c succeeds, the current record takes the new duration, its queued
            // messages are dropped, and the record is restarted through f.
            if (gVarB.c(callback)) {
                com.google.android.material.snackbar.g_2.c_2 current_record = gVarB.c;
                current_record.b = duration;
                gVarB.b.removeCallbacksAndMessages(current_record);
                gVarB.f(gVarB.c);
            } else {
                com.google.android.material.snackbar.g_2.c_2 pending_record = gVarB.d;
                // A next record for the same callback is reused with the new duration; a null
                // callback or a different one always gets a fresh record.
                if (pending_record == null || callback == null || pending_record.a.get() != callback) {
                    gVarB.d = new com.google.android.material.snackbar.g_2.c_2(duration, callback);
                } else {
                    gVarB.d.b = duration;
                }
                com.google.android.material.snackbar.g_2.c_2 cVar2 = gVarB.c;
                // The next record is promoted only when there is no current record or a(cVar2, 4)
                // returns false.
                if (cVar2 == null || !gVarB.a(cVar2, 4)) {
                    gVarB.c = null;
                    com.google.android.material.snackbar.g_2.c_2 nextRecord = gVarB.d;
                    if (nextRecord != null) {
                        gVarB.c = nextRecord;
                        gVarB.d = null;
                        com.google.android.material.snackbar.g_2.b_2 callback2 = nextRecord.a.get();
                        if (callback2 != null) {
                            callback2.a();
                        } else {
                            // If the promoted record no longer yields a callback, nothing is left
                            // current.
                            gVarB.c = null;
                        }
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }
}
