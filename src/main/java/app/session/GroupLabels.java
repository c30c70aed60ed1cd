/*
 * An immutable value holding five display labels, one per date bucket from today to older, whose
 * equality, hash and text form use all five.
 */
package app.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import kotlin.jvm.internal.Intrinsics;

public final class GroupLabels {

    @NonNull
    public final String today;
    @NonNull
    public final String yesterday;
    @NonNull
    public final String lastWeek;
    @NonNull
    public final String thisMonth;
    @NonNull
    public final String older;

    /**
     * The arguments map in order to today, yesterday, lastWeek, thisMonth and older; the
     * constructor does not check them for null.
     */
    public GroupLabels(@NonNull String str, @NonNull String str2, @NonNull String str3, @NonNull String str4, @NonNull String str5) {
        this.today = str;
        this.yesterday = str2;
        this.lastWeek = str3;
        this.thisMonth = str4;
        this.older = str5;
    }

    @Override
    public final boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GroupLabels)) {
            return false;
        }
        GroupLabels groupLabels = (GroupLabels) obj;
        if (!Intrinsics.areEqual(this.today, groupLabels.today)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.yesterday, groupLabels.yesterday)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lastWeek, groupLabels.lastWeek)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.thisMonth, groupLabels.thisMonth)) {
            return false;
        }
        return Intrinsics.areEqual(this.older, groupLabels.older);
    }

    @Override
    public final int hashCode() {
        // Equals today·31⁴ + yesterday·31³ + lastWeek·31² + thisMonth·31 + older over the strings'
        // hash codes, wrapping on int overflow, so two instances that are equal always get the
        // same value.
        return this.older.hashCode() + 31 * (this.thisMonth.hashCode() + 31 * (this.lastWeek.hashCode() + 31 * (this.yesterday.hashCode() + this.today.hashCode() * 31)));
    }

    @NonNull
    @Override
    public final String toString() {
        // Produces text such as GroupLabels(today=Today, yesterday=Yesterday, lastWeek=Last week,
        // thisMonth=This month, older=Older).
        StringBuilder sb = new StringBuilder("GroupLabels(today=");
        sb.append(this.today);
        sb.append(", yesterday=");
        sb.append(this.yesterday);
        sb.append(", lastWeek=");
        sb.append(this.lastWeek);
        sb.append(", thisMonth=");
        sb.append(this.thisMonth);
        sb.append(", older=");
        return sb.append(this.older).append(")").toString();
    }
}
