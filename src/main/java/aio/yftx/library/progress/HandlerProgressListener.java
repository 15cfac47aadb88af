package aio.yftx.library.progress;

import android.os.Handler;
import android.os.Looper;

/**
 * Listens to a download; the calls are handed to the main thread.
 */
public abstract class HandlerProgressListener {

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Bytes read so far of contentLength (-1 when unknown). */
    protected abstract void onProgress(long bytesRead, long contentLength);

    /** The download ended: success is false when it failed. */
    protected abstract void onDone(boolean success);

    public void notifyProgress(final long bytesRead, final long contentLength) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onProgress(bytesRead, contentLength);
            }
        });
    }

    public void notifyDone(final boolean success) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onDone(success);
            }
        });
    }
}
