/*
 * Shared single-argument function: it passes the low byte of a Number and the %02x pattern to
 * ApiAuthenticator.formatAndLog and returns that call's result.
 */
package app.activation;

import app.network.ApiAuthenticator;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class HexByteFormatter extends Lambda implements Function1 {
    public static final HexByteFormatter INSTANCE = new HexByteFormatter(1);

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        return ApiAuthenticator.formatAndLog(new Object[]{((Number) obj).byteValue()}, 1, "%02x", "format(...)");
    }

    /**
     * An arity of 1 matches the Function1 interface this class implements.
     */
    public HexByteFormatter(int arity) {
        super(arity);
    }
}
