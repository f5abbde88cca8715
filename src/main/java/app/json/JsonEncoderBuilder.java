/*
 * Collects per-type encoders and serializers and hands out ObjectWriters that encode one value at
 * a time through a fresh JsonEncoderContext. Each context is built from those maps, the fallback
 * encoder and the skip-nulls flag. Registering a type in either map removes it from the other, so
 * a type is handled by at most one of them. String, Boolean and Date serializers are registered up
 * front and can be replaced the same way, and the setters and configure return the builder for
 * chaining.
 */
package app.json;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.encoderconfig.Configurator;
import app.encoderconfig.EncoderRegistry;
import app.encoders.Encoder;
import app.encoders.EncoderState;
import app.encoders.EncodingException;
import app.encoders.JsonWriter;
import app.encoders.ObjectWriter;
import app.encoders.Serializer;

public final class JsonEncoderBuilder implements EncoderRegistry {
    // Fallback used for types that have neither an encoder nor a serializer registered
    private static final Encoder DEFAULT_ENCODER = (value, state) -> throwNoEncoder(value, (EncoderState) state);
    private static final Serializer STRING_SERIALIZER = (value, writer) -> writeString((String) value, (JsonWriter) writer);
    private static final Serializer BOOLEAN_SERIALIZER = (value, writer) -> writeBoolean((Boolean) value, (JsonWriter) writer);
    private static final DateSerializer DATE_SERIALIZER = new DateSerializer();
    /**
     * Raw maps from Class to Encoder and from Class to Serializer; the two register methods keep
     * their key sets disjoint.
     */
    private final Map encoders = new HashMap<>();
    private final Map serializers = new HashMap<>();
    private Encoder encoder = DEFAULT_ENCODER;
    private boolean skipNulls = false;

    private static void throwNoEncoder(Object item, EncoderState state) {
        throw new EncodingException("Couldn't find encoder for type " + item.getClass().getCanonicalName());
    }

    private static void writeString(String item, JsonWriter writer) throws IOException {
        writer.addString(item);
    }

    private static void writeBoolean(Boolean item, JsonWriter writer) throws IOException {
        writer.addBoolean(item);
    }

    public JsonEncoderBuilder() {
        registerSerializer(String.class, STRING_SERIALIZER);
        registerSerializer(Boolean.class, BOOLEAN_SERIALIZER);
        registerSerializer(Date.class, DATE_SERIALIZER);
    }

    public ObjectWriter createWriter() {
        return new ObjectWriter() {
            @Override
            public void encode(Object item, Writer target) throws IOException {
                // The anonymous writer reads the builder's fields on every call, so a skipNulls
                // value, fallback encoder or registration changed after createWriter applies to
                // later encode calls.
                JsonEncoderContext context = new JsonEncoderContext(target, encoders, serializers, encoder, skipNulls);
                context.add(item, false);
                context.close();
            }
        };
    }

    public JsonEncoderBuilder configure(Configurator cfg) {
        cfg.configure(this);
        return this;
    }

    public JsonEncoderBuilder setSkipNulls(boolean skipNulls) {
        this.skipNulls = skipNulls;
        return this;
    }

    @Override
    public JsonEncoderBuilder registerEncoder(Class type, Encoder encoder) {
        encoders.put(type, encoder);
        serializers.remove(type);
        return this;
    }

    public JsonEncoderBuilder registerSerializer(Class type, Serializer serializer) {
        serializers.put(type, serializer);
        encoders.remove(type);
        return this;
    }

    private static final class DateSerializer implements Serializer {
        /**
         * Produces UTC timestamps with milliseconds and a literal Z; for example, a Date at epoch
         * 0 becomes 1970-01-01T00:00:00.000Z.
         */
        private static final DateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

        static {
            // Without UTC the formatter would use the device's default zone while still appending
            // the literal Z.
            FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void serialize(Object item, Object writer) throws IOException {
            write((Date) item, (JsonWriter) writer);
        }

        public void write(Date item, JsonWriter writer) throws IOException {
            writer.addString(FORMAT.format(item));
        }
    }
}
