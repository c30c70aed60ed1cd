package app.compat;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elrenix.mobile.ui.vod.MobileMovieDetailFragment;

/**
 * Click listener of the movie details screen; kind 8 (the only one) toggles the description
 * between collapsed (4 lines, ellipsized) and expanded.
 */
public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        MobileMovieDetailFragment fragment = (MobileMovieDetailFragment) this.target;
        TextView description = fragment.descriptionText;
        // Any maxLines other than 4 counts as expanded and collapses back to 4.
        if (description.getMaxLines() == 4) {
            description.setMaxLines(Integer.MAX_VALUE);
            description.setEllipsize(null);
        } else {
            description.setMaxLines(4);
            description.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
