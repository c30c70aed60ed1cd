/*
 * Shared one-argument function that opens a File in "rw" mode and returns its FileChannel,
 * creating the file when it does not exist. Failures propagate unchanged, including checked I/O
 * exceptions.
 */
package app.session;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

public final class OpenFileChannel extends Lambda implements Function1 {
    public static final OpenFileChannel instance = new OpenFileChannel(1);

    public OpenFileChannel(int i) {
        super(i);
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            File file = (File) obj;
            Intrinsics.checkNotNullParameter(file, "it");
            // The caller owns the returned channel and must close it to release the file.
            FileChannel channel = new RandomAccessFile(file, "rw").getChannel();
            Intrinsics.checkNotNullExpressionValue(channel, "getChannel(...)");
            return channel;
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally, so this throw is never reached.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
