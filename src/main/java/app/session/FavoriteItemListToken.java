/*
 * Gson type token for a list of FavoriteItem, so fromJson produces typed elements instead of maps.
 */
package app.session;

import com.google.gson.reflect.TypeToken;
import com.elrenix.mobile.data.models.FavoriteItem;

import java.util.List;

public final class FavoriteItemListToken extends TypeToken<List<? extends FavoriteItem>> {
}
