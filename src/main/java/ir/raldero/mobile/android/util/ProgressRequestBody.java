/*
 * Wraps an OkHttp request body so it reports upload progress. writeTo puts a CountingSink in front
 * of the real sink. Every write through that sink adds to a running byte count and calls the
 * listener with a percent of the delegate's content length. The content length and type come
 * straight from the delegate.
 */
package ir.raldero.mobile.android.util;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
    protected RequestBody delegate;
    protected ProgressListener listener;
    protected CountingSink progressSink;

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // -1 is OkHttp's value for an unknown length.
        return -1;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new counting sink is made on each writeTo, so every write attempt counts from zero.
        progressSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(progressSink);
        delegate.writeTo(bufferedSink);
        // Flushing pushes any bytes still held in the buffer through the counting sink before
        // writeTo returns.
        bufferedSink.flush();
    }

    public interface ProgressListener {
        void onProgress(int percent, long bytesWritten, long contentLength);
    }

    protected final class CountingSink extends ForwardingSink {
        private long bytesWritten = 0L;

        public CountingSink(Sink sink) {
            super(sink);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            this.bytesWritten += byteCount;
            // This calls the outer class's contentLength, reached from the inner class.
            long contentLength = contentLength();
            // Percent is bytes written over the total, times 100, truncated. For example, 512 of
            // 2048 bytes gives 25.
            listener.onProgress((int) (100.0F * bytesWritten / contentLength), bytesWritten, contentLength);
        }
    }
}
