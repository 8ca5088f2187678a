/*
 * Decorates another request body so each chunk written to the network is counted and reported to a
 * listener as bytes sent so far against the total length. writeTo routes the wrapped body's output
 * through a ProgressSink, which forwards every write and then calls the listener.
 */
package com.pelnerex.localrec.lib.net;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ProgressRequestBody extends RequestBody{

    private RequestBody mRequestBody;
    /**
     * -2 marks the length as not yet fetched, since -1 already means unknown in OkHttp; the
     * wrapped body's length is asked for once and cached.
     */
    private long mContentLength = -2L;
    private onProgressListener mOnProgressListener;

    public interface onProgressListener {
        void onProgress(long progress, long total);
    }

    public ProgressRequestBody(RequestBody requestBody, onProgressListener onProgressListener) {
        mRequestBody = requestBody;
        mOnProgressListener = onProgressListener;
    }

    @Override
    public long contentLength() throws IOException {
        if(-2L == mContentLength){
            mContentLength = mRequestBody.contentLength();
        }
        return mContentLength;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink bufferedSink = Okio.buffer(new ProgressSink(sink));
        mRequestBody.writeTo(bufferedSink);
        // Flushing pushes buffered bytes to the real sink so they are sent and counted before
        // writeTo returns.
        bufferedSink.flush();
    }

    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    public final class ProgressSink extends ForwardingSink {
        /**
         * Counts per sink, and each writeTo makes a new sink, so a repeated write starts again at
         * zero.
         */
        private long mByteLength = 0;

        public ProgressSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            mByteLength += byteCount;
            if(null != mOnProgressListener) {
                // With a total of 20000 and writes of 8192, 8192 and 3616 bytes, reports are 8192,
                // 16384 and 20000 of 20000.
                mOnProgressListener.onProgress(mByteLength, contentLength());
            }
        }
    }

}
