/*
 * createDataSource builds a new IcyOkHttpDataSource on each call, sharing the client, user agent
 * and callback, and adds the transfer listener only when one was given. Each source runs open,
 * then reads, then close. open sends the request, checks the status, reads the metadata interval
 * and the length, and skips ahead when the server ignored a range. Every read passes through
 * readAudio, which caps the read at the audio bytes left before the next metadata block and
 * consumes that block through readMetadata. bytesRemaining and bytesUntilMetadata carry the
 * position between these calls.
 */
package com.fenvitor.player.library.managers.media.icyokhttp;

import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Makes ExoPlayer data sources that fetch a stream over the app's OkHttpClient with its user agent.
 * Each request asks the server for ICY (Shoutcast/Icecast) metadata. When the answer names a
 * metadata interval (icy-metaint: n), a metadata block follows every n audio bytes: one length
 * byte L, then L * 16 bytes of text such as "StreamTitle='Artist - Song';" padded with zeros. The
 * data source takes these blocks out of the byte stream, so the player gets the audio bytes whole,
 * and hands each field it finds to the PlayerCallback.
 */
public class OkHttpDataSourceFactory implements DataSource.Factory {

    private static final String TAG = OkHttpDataSourceFactory.class.getSimpleName();

    /**
     * The request header that asks for metadata (sent as "1") and the response header that names
     * the interval.
     */
    static final String HEADER_ICY_METADATA = "Icy-MetaData";
    static final String HEADER_ICY_METAINT = "icy-metaint";

    private final OkHttpClient client;
    private final String userAgent;
    private final TransferListener listener;
    private final PlayerCallback playerCallback;

    /**
     * @param listener       told of the transfers of every data source made, or null
     * @param playerCallback gets the ICY metadata, or null
     */
    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent, TransferListener listener,
                                   PlayerCallback playerCallback) {
        this.client = client;
        this.userAgent = userAgent;
        this.listener = listener;
        this.playerCallback = playerCallback;
    }

    @Override
    public DataSource createDataSource() {
        IcyOkHttpDataSource dataSource = new IcyOkHttpDataSource(client, userAgent, playerCallback);
        if (listener != null) {
            dataSource.addTransferListener(listener);
        }
        return dataSource;
    }

    /**
     * One HTTP request at a time: open() sends it, read() returns the audio bytes, close() ends it.
     */
    static class IcyOkHttpDataSource extends BaseDataSource {

        /**
         * Matches key='value'; pairs. The lazy .*? stops at the first "';", so "StreamTitle='A -
         * B';StreamUrl='x';" yields two fields, and DOTALL lets a value span line breaks.
         */
        private static final Pattern FIELD = Pattern.compile("(\\w+)='(.*?)';", Pattern.DOTALL);

        private final Call.Factory callFactory;
        private final String userAgent;
        private final PlayerCallback playerCallback;

        private DataSpec dataSpec;
        private Response response;
        private InputStream input;
        private boolean opened;
        /**
         * metaInt 0 means no metadata is interleaved. bytesUntilMetadata counts the audio bytes
         * before the next block. bytesRemaining stays C.LENGTH_UNSET while the length is unknown.
         */
        private int metaInt;
        private int bytesUntilMetadata;
        private long bytesRemaining;

        IcyOkHttpDataSource(Call.Factory callFactory, String userAgent, PlayerCallback playerCallback) {
            // true marks the source as a network source for its transfer listeners.
            super(true);
            this.callFactory = callFactory;
            this.userAgent = userAgent;
            this.playerCallback = playerCallback;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            this.dataSpec = dataSpec;
            transferInitializing(dataSpec);

            Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString());
            // The caller's headers go in first; header() replaces by name, so the User-Agent and
            // Icy-MetaData set after them win.
            for (Map.Entry<String, String> header : dataSpec.httpRequestHeaders.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            if (userAgent != null) {
                builder.header("User-Agent", userAgent);
            }
            builder.header(HEADER_ICY_METADATA, "1");
            // Position 1000 with length 500 gives "bytes=1000-1499", and position 1000 with no
            // length gives "bytes=1000-". Position 0 with no length sends no Range at all.
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String range = "bytes=" + dataSpec.position + "-";
                if (dataSpec.length != C.LENGTH_UNSET) {
                    range += (dataSpec.position + dataSpec.length - 1);
                }
                builder.header("Range", range);
            }

            try {
                // A connection failure goes to the callback first, then is rethrown as an
                // open-type exception.
                response = callFactory.newCall(builder.build()).execute();
            } catch (IOException e) {
                reportException(e);
                throw new HttpDataSource.HttpDataSourceException("Unable to connect to " + dataSpec.uri, e,
                        dataSpec, HttpDataSource.HttpDataSourceException.TYPE_OPEN);
            }

            // The code and headers are copied before closeResponse, which sets response to null.
            if (!response.isSuccessful()) {
                int code = response.code();
                Map<String, List<String>> headers = response.headers().toMultimap();
                closeResponse();
                HttpDataSource.InvalidResponseCodeException e =
                        new HttpDataSource.InvalidResponseCodeException(code, headers, dataSpec);
                reportException(e);
                throw e;
            }

            ResponseBody body = response.body();
            input = body.byteStream();
            // The first block comes after the first metaInt audio bytes, so the countdown starts
            // full.
            metaInt = parseMetaInt(response.header(HEADER_ICY_METAINT));
            bytesUntilMetadata = metaInt;
            bytesRemaining = C.LENGTH_UNSET;
            opened = true;
            transferStarted(dataSpec);

            // A server that ignored the range sends the stream from its start: skip to the
            // position asked for.
            if (dataSpec.position != 0 && response.code() == 200) {
                // skipAudio goes through readAudio, so the count covers audio bytes only, and
                // blocks met on the way are consumed and reported. It throws EOFException if the
                // stream ends first.
                skipAudio(dataSpec.position);
            }

            // The caller's length wins. Otherwise only a stream without metadata gets a length,
            // since Content-Length also counts the metadata bytes. A 200 answer with
            // Content-Length 10000 at position 4000 leaves 6000 after the skip, while a 206
            // already starts at the position, so nothing is subtracted.
            if (dataSpec.length != C.LENGTH_UNSET) {
                bytesRemaining = dataSpec.length;
            } else if (metaInt == 0 && body.contentLength() != -1) {
                bytesRemaining = body.contentLength() - (response.code() == 200 ? dataSpec.position : 0);
            }

            if (playerCallback != null) {
                playerCallback.playerStarted();
            }
            // C.LENGTH_UNSET for an endless stream or one with metadata.
            return bytesRemaining;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            // A zero-length request returns 0 before any state is checked.
            if (readLength == 0) {
                return 0;
            }
            if (bytesRemaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            // With 3000 bytes left, a request for 8192 asks for 3000. The int cast holds because
            // the minimum is at most readLength.
            int length = bytesRemaining == C.LENGTH_UNSET ? readLength : (int) Math.min(readLength, bytesRemaining);
            int read;
            try {
                read = readAudio(buffer, offset, length);
            } catch (IOException e) {
                reportException(e);
                throw new HttpDataSource.HttpDataSourceException(e, dataSpec,
                        HttpDataSource.HttpDataSourceException.TYPE_READ);
            }
            // When the length is unknown, -1 is the normal end of the stream.
            if (read == -1) {
                if (bytesRemaining != C.LENGTH_UNSET) {
                    // Fewer bytes came than the server or the caller said there would be.
                    throw new HttpDataSource.HttpDataSourceException(new EOFException(), dataSpec,
                            HttpDataSource.HttpDataSourceException.TYPE_READ);
                }
                return C.RESULT_END_OF_INPUT;
            }
            if (bytesRemaining != C.LENGTH_UNSET) {
                bytesRemaining -= read;
            }
            bytesTransferred(read);
            return read;
        }

        @Override
        public Uri getUri() {
            return response == null ? null : Uri.parse(response.request().url().toString());
        }

        /**
         * The response headers, without icy-metaint: the metadata is already taken out here, so
         * nothing after this source may look for it again.
         */
        @Override
        public Map<String, List<String>> getResponseHeaders() {
            // Names are compared without case, so "ICY-MetaInt" is dropped as well. An unopened
            // source gives an empty map.
            Map<String, List<String>> headers = new HashMap<>();
            if (response != null) {
                for (Map.Entry<String, List<String>> header : response.headers().toMultimap().entrySet()) {
                    if (!HEADER_ICY_METAINT.equalsIgnoreCase(header.getKey())) {
                        headers.put(header.getKey(), header.getValue());
                    }
                }
            }
            return headers;
        }

        @Override
        public void close() {
            closeResponse();
            // opened keeps close from reporting an end without a start, after a failed open or on
            // a second close.
            if (opened) {
                opened = false;
                transferEnded();
            }
        }

        private void closeResponse() {
            if (response != null) {
                response.close();
                response = null;
            }
            input = null;
        }

        /**
         * Reads at most length audio bytes, taking out the metadata block that is due first.
         * Returns -1 at the end of the stream.
         */
        private int readAudio(byte[] buffer, int offset, int length) throws IOException {
            // With metaInt 16000, a countdown of 100 and a request for 4096, at most 100 bytes are
            // read. The next call, at 0, reads the block and restarts the countdown at 16000.
            if (metaInt > 0) {
                if (bytesUntilMetadata == 0) {
                    if (!readMetadata()) {
                        return -1;
                    }
                    bytesUntilMetadata = metaInt;
                }
                length = Math.min(length, bytesUntilMetadata);
            }
            // input.read may return fewer bytes than asked. Only the bytes actually read are taken
            // off the countdown.
            int read = input.read(buffer, offset, length);
            if (read > 0 && metaInt > 0) {
                bytesUntilMetadata -= read;
            }
            return read;
        }

        private void skipAudio(long count) throws IOException {
            byte[] scratch = new byte[4096];
            while (count > 0) {
                // Reads through a 4096-byte scratch buffer, so a skip of 10000 takes at least
                // three reads.
                int read = readAudio(scratch, 0, (int) Math.min(scratch.length, count));
                if (read == -1) {
                    throw new EOFException();
                }
                count -= read;
            }
        }

        /**
         * Reads one metadata block and hands its fields on. Returns false if the stream ended
         * before it.
         */
        private boolean readMetadata() throws IOException {
            // One length byte L from 0 to 255, so a block holds L * 16 bytes, at most 4080. For
            // example, L = 3 means 48 bytes. L = 0 is an empty block that reports nothing.
            int lengthByte = input.read();
            if (lengthByte == -1) {
                return false;
            }
            int length = lengthByte * 16;
            if (length == 0) {
                return true;
            }
            byte[] block = new byte[length];
            int done = 0;
            // read may return part of the block, so the loop runs until all of it is in. An end of
            // stream inside the block throws.
            while (done < length) {
                int read = input.read(block, done, length - done);
                if (read == -1) {
                    throw new EOFException("metadata block cut short");
                }
                done += read;
            }
            // The zero padding at the end is stripped before decoding, so "StreamTitle='A - B';"
            // padded to 32 bytes decodes without the trailing zeros.
            int end = length;
            while (end > 0 && block[end - 1] == 0) {
                end--;
            }
            String text = decode(block, end);
            Log.d(TAG, "icy metadata: " + text);
            if (playerCallback != null) {
                // Text outside key='value'; pairs is ignored, and each pair is reported in the
                // order it appears.
                Matcher matcher = FIELD.matcher(text);
                while (matcher.find()) {
                    playerCallback.playerMetadata(matcher.group(1), matcher.group(2));
                }
            }
            return true;
        }

        private void reportException(IOException e) {
            if (playerCallback != null) {
                playerCallback.playerException(e);
            }
        }

        /**
         * Stations send UTF-8 or, mostly the older ones, ISO-8859-1.
         */
        private static String decode(byte[] bytes, int length) {
            // REPORT makes invalid UTF-8 throw instead of being replaced, so the fallback is used.
            // ISO-8859-1 maps every byte to a character and always decodes.
            try {
                return Charset.forName("UTF-8").newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(bytes, 0, length)).toString();
            } catch (CharacterCodingException e) {
                return new String(bytes, 0, length, Charset.forName("ISO-8859-1"));
            }
        }

        private static int parseMetaInt(String value) {
            if (value == null) {
                return 0;
            }
            try {
                int metaInt = Integer.parseInt(value.trim());
                // Zero, negative or unparsable values give 0, which turns metadata handling off.
                return metaInt > 0 ? metaInt : 0;
            } catch (NumberFormatException e) {
                Log.w(TAG, "bad icy-metaint " + value);
                return 0;
            }
        }
    }
}
