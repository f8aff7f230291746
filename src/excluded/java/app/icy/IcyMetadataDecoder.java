/*
 * Turns a raw ICY metadata block into an IcyInfo. The bytes are decoded as UTF-8, or as ISO-8859-1
 * when UTF-8 decoding throws, and the text is then scanned for key='value'; pairs to pick out the
 * stream title and stream URL. The raw bytes go into the result on both return paths, and when
 * neither charset decodes them the title and URL stay null.
 */
package app.icy;

import charsets.CharsetConstants;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.icy.IcyInfo;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.stats.AsciiText;
import app.stats.ByteBufferMetadataDecoder;
import buffers.MetadataBuffer;

public final class IcyMetadataDecoder extends ByteBufferMetadataDecoder {
    /**
     * Flag 32 is Pattern.DOTALL, so values may span line breaks. The reluctant groups end each
     * pair at the first quote-semicolon, so StreamTitle='A';StreamUrl='b'; gives two matches.
     */
    public static final Pattern ICY_PATTERN = Pattern.compile("(.+?)='(.*?)';", 32);
    /**
     * The decoders belong to the instance and are reused across calls, which is why each one is
     * reset after every decode attempt, whether it succeeds or fails.
     */
    public final CharsetDecoder utf8Decoder = CharsetConstants.UTF_8.newDecoder();
    public final CharsetDecoder latin1Decoder = CharsetConstants.ISO_8859_1.newDecoder();

    @Override
    public Metadata decode(MetadataBuffer inputBuffer, ByteBuffer data) {
        String rawMetadata;
        CharsetDecoder decoder = this.utf8Decoder;
        CharsetDecoder decoder2 = this.latin1Decoder;
        // Try UTF-8 first and fall back to ISO-8859-1; each decoder and the buffer are reset after use.
        try {
            rawMetadata = decoder.decode(data).toString();
            decoder.reset();
            // Decoding moves the buffer position to its limit. The rewind puts it back so the byte
            // copy below starts at 0.
            data.rewind();
        } catch (CharacterCodingException e) {
            decoder.reset();
            data.rewind();
            try {
                rawMetadata = decoder2.decode(data).toString();
                decoder2.reset();
                data.rewind();
            } catch (CharacterCodingException e2) {
                decoder2.reset();
                data.rewind();
                rawMetadata = null;
            } catch (Throwable error) {
                decoder2.reset();
                data.rewind();
                throw error;
            }
        } catch (Throwable error) {
            decoder.reset();
            data.rewind();
            throw error;
        }
        // This relies on the rewinds above. With the position at 0, get copies every byte from the
        // start up to the limit.
        byte[] rawBytes = new byte[data.limit()];
        data.get(rawBytes);
        String streamTitle = null;
        // Reached only when both decoders threw CharacterCodingException.
        if (rawMetadata == null) {
            return new Metadata(new IcyInfo(null, null, rawBytes));
        }
        String streamUrl = null;
        int now = 0;
        Matcher matcher = ICY_PATTERN.matcher(rawMetadata);
        // Each search starts where the previous match ended. Keys are lowercased, so StreamTitle
        // and STREAMTITLE both match, and a later duplicate key overwrites the earlier value.
        for (boolean found = matcher.find(0); found; found = matcher.find(now)) {
            String group = matcher.group(1);
            String value = matcher.group(2);
            if (group != null) {
                group = AsciiText.toLowerCase(group);
                switch (group) {
                    case "streamtitle":
                        streamTitle = value;
                        break;
                    case "streamurl":
                        streamUrl = value;
                        break;
                    default:
                }
            }
            now = matcher.end();
        }
        return new Metadata(new IcyInfo(streamTitle, streamUrl, rawBytes));
    }
}
