/*
 * Adapts an OutputStream to the buffered sink interface, draining bytes from a source buffer's
 * segments into the stream under a timeout.
 */
package z6;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

public final class OutputStreamSink implements i0_2 {

    public final OutputStream out;

    public final l0_2 timeout;

    public OutputStreamSink(OutputStream out, l0_2 timeout) {
        this.out = out;
        this.timeout = timeout;
    }

    @Override
    public void close() throws IOException {
        this.out.close();
    }

    @Override
    public void flush() throws IOException {
        this.out.flush();
    }

    @Override
    public l0_2 timeout() {
        return this.timeout;
    }

    @Override
    public String toString() {
        return "sink(" + this.out + ')';
    }

    @Override
    public void write(e_2 source, long byteCount) throws IOException {
        // Throws before anything is written if byteCount exceeds the source's size.
        Util.checkOffsetAndCount(source.e, 0L, byteCount);
        long remaining = byteCount;
        while (remaining > 0) {
            this.timeout.throwIfReached();
            f0_2 segment = source.d;
            Objects.requireNonNull(segment);
            // Copies at most one segment's readable bytes per pass. With byteCount 10 and a head
            // segment holding 6, the first pass writes 6 and frees that segment, and the second
            // writes 4 from the next. The timeout is checked before each pass.
            int toCopy = (int) Math.min(remaining, segment.c - segment.b);
            this.out.write(segment.a, segment.b, toCopy);
            segment.b += toCopy;
            long written = toCopy;
            remaining -= written;
            source.e -= written;
            // A fully drained segment is unlinked and returned to the pool.
            if (segment.b == segment.c) {
                source.d = segment.a();
                g0_2.a(segment);
            }
        }
    }
}
