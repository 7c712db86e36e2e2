/*
 * Stand-in for ExoPlayer's OkHttp extension (com.google.android.exoplayer2:extension-okhttp), which no registry
 * serves for 2.14.2. Written from the app's one call, new OkHttpDataSourceFactory(Call.Factory, String userAgent):
 * a DataSource that GETs the DataSpec's URI (with a Range header for a position or length) through the given
 * OkHttp client, so the players' own DNS path is used.
 */
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpDataSourceFactory implements DataSource.Factory {

    private final Call.Factory callFactory;
    private final String userAgent;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new OkHttpDataSource();
    }

    private final class OkHttpDataSource extends BaseDataSource {
        private Uri uri;
        private Response response;
        private InputStream stream;
        private long remaining;

        OkHttpDataSource() {
            super(true);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            transferInitializing(dataSpec);
            Request.Builder request = new Request.Builder().url(uri.toString()).header("User-Agent", userAgent);
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String end = dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
                request.header("Range", "bytes=" + dataSpec.position + "-" + end);
            }
            response = callFactory.newCall(request.build()).execute();
            if (!response.isSuccessful()) {
                int code = response.code();
                close();
                // A failed status throws a plain IOException here. ExoPlayer's OkHttpDataSource
                // throws HttpDataSource.InvalidResponseCodeException, which carries the response
                // code.
                throw new IOException("HTTP " + code + " for " + uri);
            }
            stream = response.body().byteStream();
            long bodyLength = response.body().contentLength();
            if (dataSpec.length != C.LENGTH_UNSET) {
                remaining = dataSpec.length;
            } else if (bodyLength >= 0) {
                remaining = response.code() == 206 ? bodyLength : bodyLength - dataSpec.position;
                // The position is skipped only when no length was asked for. ExoPlayer's
                // OkHttpDataSource skips the position's bytes on any 200 reply to a nonzero
                // position.
                if (response.code() != 206) {
                    stream.skip(dataSpec.position);
                }
            } else {
                remaining = C.LENGTH_UNSET;
            }
            transferStarted(dataSpec);
            return remaining;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (length == 0) {
                return 0;
            }
            if (remaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            int toRead = remaining == C.LENGTH_UNSET ? length : (int) Math.min(length, remaining);
            int read = stream.read(buffer, offset, toRead);
            if (read == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            if (remaining != C.LENGTH_UNSET) {
                remaining -= read;
            }
            bytesTransferred(read);
            return read;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() {
            if (response != null) {
                response.close();
                response = null;
                stream = null;
                transferEnded();
            }
        }
    }
}
