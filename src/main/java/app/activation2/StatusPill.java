/*
 * Groups the three views of a status indicator (a container, a dot and a text label) and gives the
 * group value semantics: equals, hashCode and toString each use all three views.
 */
package app.activation2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class StatusPill {
    public final LinearLayout container;
    public final View dot;
    public final TextView label;

    public StatusPill(LinearLayout linearLayout, View view, TextView textView) {
        this.container = linearLayout;
        this.dot = view;
        this.label = textView;
    }

    /**
     * Views compare by identity, so two pills are equal only when they hold the same three view
     * instances.
     */
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof StatusPill)) {
            return false;
        }
        StatusPill statusPill = (StatusPill)object;
        if (!Intrinsics.areEqual(this.container, statusPill.container)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.dot, statusPill.dot)) {
            return false;
        }
        return Intrinsics.areEqual(this.label, statusPill.label);
    }

    public final int hashCode() {
        // All three views must be non-null here; for example, hashes 1, 2 and 3 give (1*31+2)*31+3
        // = 1026.
        return (this.container.hashCode() * 31 + this.dot.hashCode()) * 31 + this.label.hashCode();
    }

    public final String toString() {
        return "StatusPill(container=" + this.container + ", dot=" + this.dot + ", label=" + this.label + ")";
    }
}
