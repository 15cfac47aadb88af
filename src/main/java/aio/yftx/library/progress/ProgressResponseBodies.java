/*
 * Wraps an OkHttp response body so that reading it reports progress to a HandlerProgressListener.
 * Each read passes through a ForwardingSource that adds up the bytes and posts progress after
 * every chunk, and posts done when the underlying source returns -1. Content type and length pass
 * straight through from the original body.
 */
package aio.yftx.library.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public class ProgressResponseBodies {

    /**
     * Wraps a body so that reading it reports the bytes read, and the end, to the listener.
     */
    public static ResponseBody wrap(final ResponseBody body, final HandlerProgressListener listener) {
        // Buffered once here and returned by every source() call, so all readers share one running
        // count.
        final BufferedSource source = Okio.buffer(new ForwardingSource(body.source()) {
            // Running total across reads of this one source.
            private long bytesRead;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                // -1 marks the end of the stream; a read that throws reports neither progress nor
                // done.
                if (read == -1) {
                    listener.notifyDone(true);
                } else {
                    bytesRead += read;
                    // The total is passed through as the body gives it, -1 when unknown.
                    listener.notifyProgress(bytesRead, body.contentLength());
                }
                return read;
            }
        });
        return new ResponseBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return body.contentLength();
            }

            @Override
            public BufferedSource source() {
                return source;
            }
        };
    }
}
