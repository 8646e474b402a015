/*
 * Holds an immutable protobuf message with five optional fields: type (1, string), strategy (2,
 * ProtoMsg$StatsMsg$ReportStrategy enum), interval (3, uint32), isWifi (4, bool) and key (5,
 * string). bitField0 keeps one presence bit per field, with values 1, 2, 4, 8 and 16. The stream
 * constructor fills the fields and sets the bits. getSerializedSize and writeTo emit only the
 * fields whose bit is set, in field-number order, followed by unknown fields. isInitialized
 * requires type and strategy. The two string fields hold either a String or a ByteString and
 * switch between them lazily when read.
 */
package com.xiaomi.mobilestats.data;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

public final class ProtoMsg$StatsMsg$ClientResponse extends GeneratedMessage implements ProtoMsg$StatsMsg$ClientResponseOrBuilder {

    /**
     * All parseFrom and parseDelimitedFrom overloads delegate to this parser and cast its result.
     */
    public static Parser PARSER = new ClientResponseParser();

    private static final ProtoMsg$StatsMsg$ClientResponse defaultInstance = new ProtoMsg$StatsMsg$ClientResponse(true);

    public static final int TYPE_FIELD_NUMBER = 1;

    public static final int STRATEGY_FIELD_NUMBER = 2;

    public static final int INTERVAL_FIELD_NUMBER = 3;

    public static final int IS_WIFI_FIELD_NUMBER = 4;

    public static final int KEY_FIELD_NUMBER = 5;

    private final UnknownFieldSet unknownFields;

    private int memoizedSerializedSize;

    private byte memoizedIsInitialized;

    /**
     * Presence bits. A field whose tag appears in the input counts as present even when it carries
     * the default value, so hasInterval can tell an explicit 0 from an absent interval.
     */
    int bitField0;

    /**
     * Holds a ByteString straight after parsing, or a String after getType decodes it;
     * getTypeBytes converts the other way.
     */
    Object type;

    /**
     * Set to REAL_TIME by initFields when absent, but hasStrategy still returns false in that
     * case.
     */
    ProtoMsg$StatsMsg$ReportStrategy strategy;

    int interval;

    boolean isWifi;

    /**
     * Uses the same String-or-ByteString scheme as type.
     */
    Object key;

    /**
     * The flag is ignored; this constructor only builds the default instance, with empty unknown
     * fields.
     */
    private ProtoMsg$StatsMsg$ClientResponse(boolean z) {
        this.memoizedIsInitialized = (byte) -1;
        this.memoizedSerializedSize = -1;
        this.unknownFields = UnknownFieldSet.getDefaultInstance();
    }

    static {
        defaultInstance.initFields();
    }

    public static ProtoMsg$StatsMsg$ClientResponse getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public ProtoMsg$StatsMsg$ClientResponse getDefaultInstanceForType() {
        return defaultInstance;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Tag values combine the field number and the wire type as (number << 3) | type. 10 and 42 are
     * fields 1 and 5 as length-delimited bytes; 16, 24 and 32 are fields 2, 3 and 4 as varints.
     * When a field appears twice, the later value overwrites the earlier one.
     */
    private ProtoMsg$StatsMsg$ClientResponse(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this.memoizedIsInitialized = (byte) -1;
        this.memoizedSerializedSize = -1;
        initFields();
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        boolean done = false;
        while (!done) {
            ProtoMsg$StatsMsg$ReportStrategy value;
            try {
                try {
                    boolean done2;
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done2 = true;
                            break;
                        case 10:
                            ByteString type = input.readBytes();
                            this.bitField0 |= 1;
                            this.type = type;
                            done2 = done;
                            break;
                        case 16:
                            int rawValue = input.readEnum();
                            // valueOf returns null for a number with no matching constant. In that
                            // case the raw number is kept as unknown field 2, bit 2 stays clear,
                            // and strategy keeps its default.
                            value = ProtoMsg$StatsMsg$ReportStrategy.valueOf(rawValue);
                            if (value != null) {
                                this.bitField0 |= 2;
                                this.strategy = value;
                                done2 = done;
                                break;
                            }
                            unknownFields.mergeVarintField(2, rawValue);
                            done2 = done;
                            break;
                        case 24:
                            this.bitField0 |= 4;
                            // readUInt32 returns a Java int, so wire values above 2147483647 come
                            // out negative.
                            this.interval = input.readUInt32();
                            done2 = done;
                            break;
                        case 32:
                            this.bitField0 |= 8;
                            this.isWifi = input.readBool();
                            done2 = done;
                            break;
                        case 42:
                            ByteString key = input.readBytes();
                            this.bitField0 |= 16;
                            this.key = key;
                            done2 = done;
                            break;
                        default:
                            boolean z;
                            // Unknown tags are preserved for re-serialisation; a false return,
                            // from an end-group tag, ends the loop.
                            if (parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                z = done;
                            } else {
                                z = true;
                            }
                            done2 = z;
                            break;
                    }
                    done = done2;
                } catch (InvalidProtocolBufferException e) {
                    // The partly filled message is attached so the caller can inspect the fields
                    // read before the error.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
                }
            } catch (Throwable th) {
                // The unknown fields are built even on failure, so the unfinished message attached
                // to the exception has them.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
                throw th;
            }
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return ProtoMsg.clientResponseDescriptor;
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return ProtoMsg.clientResponseFieldAccessorTable.ensureFieldAccessorsInitialized(ProtoMsg$StatsMsg$ClientResponse.class, ProtoMsg$StatsMsg$ClientResponse$Builder.class);
    }

    @Override
    public Parser getParserForType() {
        return PARSER;
    }

    /**
     * These are the values getters return for absent fields. The empty strings start as String
     * objects, not ByteStrings.
     */
    private void initFields() {
        this.type = "";
        this.strategy = ProtoMsg$StatsMsg$ReportStrategy.REAL_TIME;
        this.interval = 0;
        this.isWifi = false;
        this.key = "";
    }

    @Override
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == (byte) 1) {
            return true;
        }
        if (isInitialized == (byte) 0) {
            return false;
        }
        if (!hasType()) {
            this.memoizedIsInitialized = (byte) 0;
            return false;
        } else if (hasStrategy()) {
            this.memoizedIsInitialized = (byte) 1;
            return true;
        } else {
            this.memoizedIsInitialized = (byte) 0;
            return false;
        }
    }

    private ProtoMsg$StatsMsg$ClientResponse(GeneratedMessage.Builder builder) {
        super(builder);
        this.memoizedIsInitialized = (byte) -1;
        this.memoizedSerializedSize = -1;
        this.unknownFields = builder.getUnknownFields();
    }

    @Override
    protected ProtoMsg$StatsMsg$ClientResponse$Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
        return new ProtoMsg$StatsMsg$ClientResponse$Builder(parent);
    }

    @Override
    public int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((this.bitField0 & 1) == 1) {
            // getTypeBytes may replace a stored String with its UTF-8 ByteString as a side effect.
            size = 0 + CodedOutputStream.computeBytesSize(1, getTypeBytes());
        }
        if ((this.bitField0 & 2) == 2) {
            // The enum is sized by its wire number, not by its Java ordinal.
            size += CodedOutputStream.computeEnumSize(2, this.strategy.getNumber());
        }
        if ((this.bitField0 & 4) == 4) {
            size += CodedOutputStream.computeUInt32Size(3, this.interval);
        }
        if ((this.bitField0 & 8) == 8) {
            size += CodedOutputStream.computeBoolSize(4, this.isWifi);
        }
        if ((this.bitField0 & 16) == 16) {
            size += CodedOutputStream.computeBytesSize(5, getKeyBytes());
        }
        size += getUnknownFields().getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    public static ProtoMsg$StatsMsg$ClientResponse parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ClientResponse) PARSER.parseFrom(data);
    }

    public static ProtoMsg$StatsMsg$ClientResponse parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ClientResponse) PARSER.parseFrom(data, extensionRegistry);
    }

    public static ProtoMsg$StatsMsg$ClientResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ClientResponse) PARSER.parseFrom(data);
    }

    public static ProtoMsg$StatsMsg$ClientResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ClientResponse) PARSER.parseFrom(data, extensionRegistry);
    }

    public static ProtoMsg$StatsMsg$ClientResponse parseFrom(InputStream input) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ClientResponse) PARSER.parseFrom(input);
    }

    public static ProtoMsg$StatsMsg$ClientResponse parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ClientResponse) PARSER.parseFrom(input, extensionRegistry);
    }

    public static ProtoMsg$StatsMsg$ClientResponse parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ClientResponse) PARSER.parseDelimitedFrom(input);
    }

    public static ProtoMsg$StatsMsg$ClientResponse parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ClientResponse) PARSER.parseDelimitedFrom(input, extensionRegistry);
    }

    public static ProtoMsg$StatsMsg$ClientResponse parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ClientResponse) PARSER.parseFrom(input);
    }

    public static ProtoMsg$StatsMsg$ClientResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ClientResponse) PARSER.parseFrom(input, extensionRegistry);
    }

    public static ProtoMsg$StatsMsg$ClientResponse$Builder newBuilder() {
        return ProtoMsg$StatsMsg$ClientResponse$Builder.create();
    }

    @Override
    public ProtoMsg$StatsMsg$ClientResponse$Builder newBuilderForType() {
        return newBuilder();
    }

    public static ProtoMsg$StatsMsg$ClientResponse$Builder newBuilder(ProtoMsg$StatsMsg$ClientResponse prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    @Override
    public ProtoMsg$StatsMsg$ClientResponse$Builder toBuilder() {
        return newBuilder(this);
    }

    @Override
    public boolean hasType() {
        return (this.bitField0 & 1) == 1;
    }

    @Override
    public String getType() {
        Object ref = this.type;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (!bs.isValidUtf8()) {
            return s;
        }
        this.type = s;
        return s;
    }

    @Override
    public ByteString getTypeBytes() {
        Object ref = this.type;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        this.type = b;
        return b;
    }

    @Override
    public boolean hasStrategy() {
        return (this.bitField0 & 2) == 2;
    }

    @Override
    public ProtoMsg$StatsMsg$ReportStrategy getStrategy() {
        return this.strategy;
    }

    @Override
    public boolean hasInterval() {
        return (this.bitField0 & 4) == 4;
    }

    @Override
    public int getInterval() {
        return this.interval;
    }

    @Override
    public boolean hasIsWifi() {
        return (this.bitField0 & 8) == 8;
    }

    @Override
    public boolean getIsWifi() {
        return this.isWifi;
    }

    @Override
    public boolean hasKey() {
        return (this.bitField0 & 16) == 16;
    }

    @Override
    public String getKey() {
        Object ref = this.key;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (!bs.isValidUtf8()) {
            return s;
        }
        this.key = s;
        return s;
    }

    @Override
    public ByteString getKeyBytes() {
        Object ref = this.key;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        this.key = b;
        return b;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Primes the size cache. The bit checks below must match those in getSerializedSize, or
        // the cached size would disagree with the bytes written.
        getSerializedSize();
        if ((this.bitField0 & 1) == 1) {
            output.writeBytes(1, getTypeBytes());
        }
        if ((this.bitField0 & 2) == 2) {
            output.writeEnum(2, this.strategy.getNumber());
        }
        if ((this.bitField0 & 4) == 4) {
            output.writeUInt32(3, this.interval);
        }
        if ((this.bitField0 & 8) == 8) {
            output.writeBool(4, this.isWifi);
        }
        if ((this.bitField0 & 16) == 16) {
            output.writeBytes(5, getKeyBytes());
        }
        getUnknownFields().writeTo(output);
    }

    @Override
    protected Object writeReplace() throws ObjectStreamException {
        // Java serialization writes whatever the superclass returns in place of this object.
        return super.writeReplace();
    }
}
