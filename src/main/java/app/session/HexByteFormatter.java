/*
 * A one-argument function that turns a single byte into two lowercase hex digits.
 */
package app.session;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class HexByteFormatter extends Lambda implements Function1 {
    public static final HexByteFormatter INSTANCE = new HexByteFormatter(1);

    /** The same formatter under the name SignatureHash uses. */
    public static final HexByteFormatter instance = INSTANCE;

    public HexByteFormatter(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke(Object obj) {
        // %02x formats a Byte by its unsigned value, so -1 gives "ff" and 10 gives "0a".
        // Arrays.copyOf builds the one-element varargs array.
        return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) obj).byteValue())}, 1));
    }
}
