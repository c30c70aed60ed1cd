/*
 * Adapter for a looping carousel of menu cards. It reports a fixed item count and maps each
 * position onto the card list by modulo. Each holder caches its icon, title and subtitle views and
 * installs a kind-0 ClickDispatcher, which maps the clicked position back to a card the same way
 * and passes it to onItemClick. Binding styles available cards normally and greys out unavailable
 * ones with a shared grayscale filter.
 */
package home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.network.TextFormatHelper;

import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.MenuCard;

import androidx.core.content.ContextCompat;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import kotlin.Unit;

public final class CarouselAdapter extends RecyclerView.Adapter {
    /**
     * Built once in the static block with saturation 0, and shared by the icon of every
     * unavailable card.
     */
    public static final ColorMatrixColorFilter GRAYSCALE_FILTER;
    public final List<MenuCard> items;
    /**
     * Invoked with the card behind the tapped position.
     */
    public final Function1<MenuCard, Unit> onItemClick;

    public final class CardViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView subtitle;
        public final TextView title;

        public CardViewHolder(View view) {
            super(view);
            View findViewById = view.findViewById(R.id.card_icon);
            Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
            this.icon = (ImageView) findViewById;
            View findViewById2 = view.findViewById(R.id.card_title);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
            this.title = (TextView) findViewById2;
            View findViewById3 = view.findViewById(R.id.card_subtitle);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
            this.subtitle = (TextView) findViewById3;
            // Kind 0 makes ClickDispatcher cast its target to this holder and its payload to the
            // adapter.
            view.setOnClickListener(new ClickDispatcher(this, 0, CarouselAdapter.this));
        }
    }

    static {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.0f);
        GRAYSCALE_FILTER = new ColorMatrixColorFilter(colorMatrix);
    }

    public CarouselAdapter(List<MenuCard> items, Function1<MenuCard, Unit> onItemClick) {
        this.items = items;
        this.onItemClick = onItemClick;
    }

    // positions wrap around the card list in onBindViewHolder
    @Override
    public final int getItemCount() {
        // The count does not depend on items, so items must not be empty: with an empty list, the
        // modulo in binding and in the click handler throws ArithmeticException.
        return 20000;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CardViewHolder cardViewHolder = (CardViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(cardViewHolder, "holder");
        // Example: with 6 cards, position 10002 binds card 0 and 10003 binds card 1.
        MenuCard menuCard = this.items.get(position % this.items.size());
        cardViewHolder.icon.setImageResource(menuCard.getIconRes());
        cardViewHolder.title.setText(menuCard.getTitle());
        cardViewHolder.itemView.setElevation(4.0f);
        // Both branches set the same properties because holders are recycled; a property set in
        // only one branch would carry over to the next card bound to that holder.
        if (menuCard.isAvailable()) {
            cardViewHolder.icon.setColorFilter((ColorFilter) null);
            cardViewHolder.icon.setAlpha(1.0f);
            cardViewHolder.title.setTextColor(-1);
            cardViewHolder.subtitle.setText(menuCard.getSubtitle());
            cardViewHolder.subtitle.setTextColor(Color.parseColor("#B0B0B0"));
            cardViewHolder.subtitle.setAlpha(0.7f);
            // The item view's tag records availability as a Boolean.
            cardViewHolder.itemView.setTag(Boolean.TRUE);
            View view = cardViewHolder.itemView;
            Context context = view.getContext();
            view.setBackground(ContextCompat.getDrawable(context, R.drawable.menu_card_carousel_background));
        } else {
            cardViewHolder.icon.setColorFilter(GRAYSCALE_FILTER);
            cardViewHolder.icon.setAlpha(0.4f);
            cardViewHolder.title.setTextColor(Color.parseColor("#888888"));
            cardViewHolder.subtitle.setText("Not available");
            cardViewHolder.subtitle.setTextColor(Color.parseColor("#666666"));
            cardViewHolder.subtitle.setAlpha(1.0f);
            cardViewHolder.itemView.setTag(Boolean.FALSE);
            View view2 = cardViewHolder.itemView;
            Context context2 = view2.getContext();
            view2.setBackground(ContextCompat.getDrawable(context2, R.drawable.menu_card_carousel_background_unavailable));
        }
        // Margins are reset to zero only when the params are RecyclerView.LayoutParams.
        ViewGroup.LayoutParams layoutParams = cardViewHolder.itemView.getLayoutParams();
        RecyclerView.LayoutParams recyclerParams = layoutParams instanceof RecyclerView.LayoutParams ? (RecyclerView.LayoutParams) layoutParams : null;
        if (recyclerParams != null) {
            recyclerParams.setMargins(0, 0, 0, 0);
        }
        // Stops any view animation still running from an earlier binding of this recycled view.
        cardViewHolder.itemView.animate().cancel();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = TextFormatHelper.inflateLayout("parent", viewGroup, R.layout.item_menu_card_carousel, viewGroup, false);
        Intrinsics.checkNotNull(view);
        return new CardViewHolder(view);
    }
}
