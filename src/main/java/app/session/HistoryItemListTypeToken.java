/*
 * An empty Gson TypeToken subclass whose superclass type argument carries List<? extends
 * HistoryItem> at runtime.
 */
package app.session;

import com.google.gson.reflect.TypeToken;
import com.elrenix.mobile.data.models.HistoryItem;

import java.util.List;

public final class HistoryItemListTypeToken extends TypeToken<List<? extends HistoryItem>> {
}
