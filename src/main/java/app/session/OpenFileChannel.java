package app.session;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public final class OpenFileChannel extends f6.l_2 implements e6.l_2 {
    public static final OpenFileChannel instance = new OpenFileChannel(1);

    public OpenFileChannel(int i) {
        super(i);
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            File file = (File) obj;
            f6.k_2.f("it", file);
            // Mode "rw" creates the file when it is absent and keeps the content of an existing
            // file.
            FileChannel channel = new RandomAccessFile(file, "rw").getChannel();
            f6.k_2.e("getChannel(...)", channel);
            return channel;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
