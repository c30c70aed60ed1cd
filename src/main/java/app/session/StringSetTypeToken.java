/*
 * Gson type token that lets fromJson build a Set of strings from a JSON array.
 */
package app.session;

import com.google.gson.reflect.TypeToken;

import java.util.Set;

public final class StringSetTypeToken extends TypeToken<Set<? extends String>> {
}
