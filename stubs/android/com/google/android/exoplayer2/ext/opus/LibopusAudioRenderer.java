/*
 * Stand-in for com.google.android.exoplayer2.ext.opus.LibopusAudioRenderer (ExoPlayer's Opus
 * extension, which decodes through the native libopus): the extension is not served and no native
 * libopus runs here. This renderer therefore supports no format; the track selector never gives it
 * a track, so it never decodes.
 */
package com.google.android.exoplayer2.ext.opus;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.audio.DecoderAudioRenderer;
import com.google.android.exoplayer2.decoder.DecoderException;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.decoder.SimpleDecoder;
import com.google.android.exoplayer2.decoder.SimpleOutputBuffer;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;

public class LibopusAudioRenderer
        extends DecoderAudioRenderer<SimpleDecoder<DecoderInputBuffer, SimpleOutputBuffer, DecoderException>> {

    private static final String TAG = "LibopusAudioRenderer";

    public LibopusAudioRenderer() {
        super();
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * No format is supported: there is no libopus to decode with.
     */
    @Override
    protected int supportsFormatInternal(Format format) {
        return C.FORMAT_UNSUPPORTED_TYPE;
    }

    @Override
    protected SimpleDecoder<DecoderInputBuffer, SimpleOutputBuffer, DecoderException> createDecoder(
            Format format, ExoMediaCrypto mediaCrypto) throws DecoderException {
        throw new DecoderException("libopus is not available");
    }

    @Override
    protected Format getOutputFormat(SimpleDecoder<DecoderInputBuffer, SimpleOutputBuffer, DecoderException> decoder) {
        throw new IllegalStateException("libopus is not available");
    }
}
