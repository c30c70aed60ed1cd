package app.session;

import androidx.annotation.NonNull;

import app.network.ApiHandler;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

/**
 * Formats one byte as two lowercase hex digits.
 */
public final class HexByteFormatter extends Lambda implements Function1 {

    @NonNull
    public static final HexByteFormatter instance = new HexByteFormatter(1);

    public HexByteFormatter(int i) {
        super(i);
    }

    @Override
    @NonNull
    public final Object invoke(@NonNull Object obj) {

        // Negative bytes format as their unsigned value, so -1 gives "ff". Every byte yields
        // exactly two digits.
        byte b = ((Number) obj).byteValue();
        Object[] objArr = {Byte.valueOf(b)};

        return ApiHandler.formatAndLog(objArr, 1, "%02x", "format(...)");
    }
}
