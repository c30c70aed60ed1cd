/*
 * A function object, shared through one instance, that renders a single byte as text with the
 * "%02x" pattern.
 */
package app.session;

import androidx.annotation.NonNull;

import app.network.ApiAuthenticator;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

/**
 * Formats one byte as two lowercase hex digits.
 */
public final class ByteHexFormatter extends Lambda implements Function1 {

    @NonNull
    public static final ByteHexFormatter instance = new ByteHexFormatter(1);

    public ByteHexFormatter(int i) {
        super(i);
    }

    @Override
    @NonNull
    public final Object invoke(@NonNull Object obj) {
        // Number.byteValue keeps only the low eight bits, so an Integer 300 arrives here as 44.
        byte b = ((Number) obj).byteValue();
        Object[] objArr = {Byte.valueOf(b)};

        return ApiAuthenticator.formatWithArgs(objArr, 1, "%02x", "format(...)");
    }
}
