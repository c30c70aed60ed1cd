package app.session;

import com.google.gson.reflect.TypeToken;
import com.elrenix.mobile.data.models.VodCategory;

import java.util.List;

/**
 * Gson type token for a list of {@link VodCategory}.
 */
public final class VodCategoryListType extends TypeToken<List<? extends VodCategory>> {}
