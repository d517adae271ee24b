/*
 * Captures a network or MQTT body as JSON events passed to a consumer: zero or more
 * NETWORK_BODY_CHUNK rows, then one NETWORK_BODY_END row, all tagged with the same capture id.
 * Bytes reach accept either directly or through the stream returned by wrap, which feeds every
 * read into it. finish ends the capture, and later accept or finish calls do nothing. Every
 * accepted byte is hashed and counted, but only bodies judged textual, by content type or by
 * sniffing the first buffer, are emitted as chunks. mqtt runs the whole sequence for one in-memory
 * payload.
 */
package com.mirafen.pos.diagnostics;

import com.google.gson.JsonObject;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

public final class NetworkCapture {
    private final String id;
    private final boolean uploadActivity;
    private final Consumer<JsonObject> output;
    private final MessageDigest digest;
    /**
     * Holds bytes not yet emitted, and a chunk is produced whenever it fills, so a text chunk
     * covers at most 12288 bytes.
     */
    private final byte[] pending = new byte[12 * 1024];
    private int buffered;
    /**
     * Tri-state: false for binary content types, true for textual ones, and null until the first
     * flush sniffs the bytes.
     */
    private Boolean text;
    private long received;
    private int sequence;
    private boolean finished;

    public NetworkCapture(String id, String contentType, boolean uploadActivity,
                          Consumer<JsonObject> output) {
        this.id = id;
        this.uploadActivity = uploadActivity;
        this.output = output;
        // Matching ignores case and uses prefixes or substrings, so a type such as
        // application/problem+json counts as text. The binary checks run first, so a type that
        // matches both lists is treated as binary.
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.US);
        if (type.startsWith("image/") || type.startsWith("audio/")
                || type.startsWith("video/") || type.contains("pdf")
                || type.contains("octet-stream") || type.contains("zip")
                || type.startsWith("multipart/")) {
            text = false;
        } else if (type.startsWith("text/") || type.contains("json") || type.contains("xml")
                || type.contains("javascript") || type.contains("x-www-form-urlencoded")
                || type.contains("graphql")) {
            text = true;
        }
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    private JsonObject event(String type) {
        JsonObject row = new JsonObject();
        row.addProperty("type", type);
        row.addProperty("capture_id", id);
        row.addProperty("upload_activity", uploadActivity);
        return row;
    }

    private void emit(JsonObject value) {
        // A failing consumer must not break the read path being captured, so its runtime
        // exceptions are dropped.
        try { output.accept(value); } catch (RuntimeException ignored) {}
    }

    public void accept(byte[] bytes, int offset, int count) {
        if (finished || count <= 0) return;
        // The digest and byte count cover the whole body, including binary bodies whose contents
        // are never emitted.
        digest.update(bytes, offset, count);
        received += count;
        if (Boolean.FALSE.equals(text)) return;
        int cursor = offset;
        int remaining = count;
        while (remaining > 0) {
            int copied = Math.min(remaining, pending.length - buffered);
            System.arraycopy(bytes, cursor, pending, buffered, copied);
            buffered += copied;
            cursor += copied;
            remaining -= copied;
            // The first full buffer triggers sniffing. If it is judged binary, text becomes false
            // and the rest of the input is not copied.
            if (buffered == pending.length) flush(false);
            if (Boolean.FALSE.equals(text)) return;
        }
    }

    private void flush(boolean last) {
        // The type is sniffed only once: on a full buffer, or at finish on whatever remains for
        // bodies shorter than the buffer.
        if (text == null) text = looksLikeText(pending, buffered, last);
        // Binary or empty buffers are discarded without emitting a chunk or using a sequence
        // number.
        if (!Boolean.TRUE.equals(text) || buffered <= 0) {
            buffered = 0;
            return;
        }
        JsonObject row = event("NETWORK_BODY_CHUNK");
        row.addProperty("sequence", sequence++);
        int canDecode = buffered;
        String value = null;
        // Hold back up to three trailing bytes that may start a split UTF-8 sequence.
        for (int reserve = 0; reserve <= (last ? 0 : 3); reserve++) {
            try {
                value = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(pending, 0, buffered - reserve)).toString();
                canDecode = buffered - reserve;
                break;
            } catch (CharacterCodingException ignored) {}
        }
        // If no reserve decodes, the whole buffer is sent as Base64. canDecode stays equal to
        // buffered, so the buffer empties.
        if (value != null) row.addProperty("text_utf8", value);
        else row.addProperty("text_bytes_base64",
                Base64.getEncoder().encodeToString(Arrays.copyOf(pending, canDecode)));
        emit(row);
        System.arraycopy(pending, canDecode, pending, 0, buffered - canDecode);
        buffered -= canDecode;
    }

    private static boolean looksLikeText(byte[] bytes, int count, boolean ended) {
        for (int i = 0; i < count; i++) {
            byte value = bytes[i];
            // Bytes are compared unsigned, so only ASCII control characters other than tab,
            // newline and carriage return disqualify a buffer. Bytes of 0x80 and above are left to
            // the UTF-8 check.
            if (((value & 0xFF) < 0x20) && value != '\t' && value != '\n' && value != '\r')
                return false;
        }
        // With ended false, a character cut at the buffer end is reported as underflow rather than
        // an error, so a split final sequence does not mark the body binary. UTF-8 yields at most
        // one char per byte, so count + 1 chars is enough room.
        return !StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes, 0, count), CharBuffer.allocate(count + 1),
                        ended)
                .isError();
    }

    public void finish(boolean complete, String reason) {
        if (finished) return;
        finished = true;
        // The final flush decides the type of any body never sniffed. An empty body with an
        // unknown type decodes as valid text, so it reports body_omitted none with zero chunks.
        flush(true);
        JsonObject row = event("NETWORK_BODY_END");
        row.addProperty("received_bytes", received);
        row.addProperty("complete", complete);
        row.addProperty("reason", reason);
        // sequence grows by one for each emitted chunk, so it equals the chunk count.
        row.addProperty("chunks", sequence);
        row.addProperty("body_omitted", Boolean.TRUE.equals(text) ? "none" : "binary");
        StringBuilder hex = new StringBuilder();
        // The hash covers every accepted byte and is written as 64 lowercase hex digits.
        for (byte value : digest.digest())
            hex.append(String.format(Locale.US, "%02x", value & 0xFF));
        row.addProperty("sha256", hex.toString());
        emit(row);
    }

    public InputStream wrap(InputStream source, long declaredLength) {
        return new FilterInputStream(source) {
            @Override public int read() throws IOException {
                byte[] one = new byte[1];
                // Single-byte reads go through the array read, so each byte is captured exactly
                // once.
                return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
            }
            @Override public int read(byte[] target, int offset, int length) throws IOException {
                try {
                    int count = in.read(target, offset, length);
                    // At end of stream the body counts as complete when no length was declared (a
                    // negative value) or when the byte count matches it. If the declared length
                    // was already reached, this call does nothing.
                    if (count < 0)
                        finish(declaredLength < 0 || received == declaredLength, "EOF");
                    else {
                        accept(target, offset, count);
                        // Finishing as soon as the declared length is reached records completion
                        // even if the caller never reads to EOF or closes the stream.
                        if (declaredLength >= 0 && received == declaredLength)
                            finish(true, "CONTENT_LENGTH");
                    }
                    return count;
                } catch (IOException exception) {
                    // A read failure ends the capture as incomplete, with the exception class as
                    // the reason, and the exception is then rethrown.
                    finish(false, exception.getClass().getSimpleName());
                    throw exception;
                }
            }
            @Override public long skip(long value) throws IOException {
                byte[] scratch = new byte[8192];
                long skipped = 0;
                while (skipped < value) {
                    // Skipped bytes are read through this stream rather than skipped in the
                    // source, so they are still hashed and counted.
                    int count = read(scratch, 0, (int) Math.min(scratch.length, value - skipped));
                    if (count < 0) break;
                    skipped += count;
                }
                return skipped;
            }
            @Override public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    // finally ends the capture even if closing the source throws. Closing early
                    // marks the body incomplete unless the declared length was reached.
                    finish(declaredLength >= 0 && received == declaredLength, "CLOSED");
                }
            }
            // Mark and reset are refused because replayed bytes would be accepted and hashed a
            // second time.
            @Override public boolean markSupported() { return false; }
        };
    }

    public static void mqtt(String area, String direction, String topic, byte[] payload,
                            int qos, boolean retained, boolean duplicate, String peer) {
        String id = UUID.randomUUID().toString();
        JsonObject metadata = new JsonObject();
        metadata.addProperty("type", "MQTT_MESSAGE");
        metadata.addProperty("capture_id", id);
        metadata.addProperty("area", area);
        metadata.addProperty("direction", direction);
        metadata.addProperty("topic", topic);
        metadata.addProperty("qos", qos);
        metadata.addProperty("retained", retained);
        metadata.addProperty("duplicate", duplicate);
        metadata.addProperty("peer", peer);
        DiagnosticLog.record(metadata);
        // The body capture reuses the metadata row's id so the rows can be joined. The null
        // content type leaves the text decision to sniffing.
        NetworkCapture body = new NetworkCapture(id, null, false, DiagnosticLog::record);
        body.accept(payload, 0, payload.length);
        body.finish(true, "MESSAGE");
    }
}
