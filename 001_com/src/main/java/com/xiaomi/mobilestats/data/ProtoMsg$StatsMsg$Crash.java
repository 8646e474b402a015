/*
 * Holds one crash report as a protocol-buffers message with fifteen text fields, a 64-bit time,
 * two 32-bit integers and a repeated list of ProtoMap entries. Bytes come in through the private
 * parsing constructor, which PARSER and the static parseFrom methods drive. That constructor sets
 * one bit in bitField0_ for each field it sees and keeps text as raw ByteString. The has methods
 * read those bits, and the text getters convert and cache values lazily. getSerializedSize
 * computes and memoizes the encoded length; writeTo calls it first, then emits each present field
 * in field-number order followed by unknown fields. The message has no public setters, so changes
 * go through the builder from newBuilder or toBuilder.
 */
package com.xiaomi.mobilestats.data;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Field values do not change after construction. Only the stored form of the text fields and the
 * two memo caches change, through the getters and the size and initialization checks.
 */
public final class ProtoMsg$StatsMsg$Crash extends GeneratedMessage implements ProtoMsg$StatsMsg$CrashOrBuilder {
    /**
     * Shared empty message returned by both default-instance getters. The boolean constructor
     * creates it and the static block then fills its defaults through initFields.
     */
    private static final ProtoMsg$StatsMsg$Crash defaultInstance;
    /**
     * Not final, so reassigning it changes what every static parseFrom method and getParserForType
     * use from then on.
     */
    public static Parser<ProtoMsg$StatsMsg$Crash> PARSER;
    public static final int TYPE_FIELD_NUMBER = 1;
    /**
     * Each text field like this one holds either a String or a ByteString. Parsing stores the raw
     * ByteString, initFields stores an empty String, and the getters replace it with whichever
     * form they last produced.
     */
    Object type_;
    public static final int APP_KEY_FIELD_NUMBER = 2;
    Object appKey_;
    public static final int APP_CHANNEL_FIELD_NUMBER = 3;
    Object appChannel_;
    public static final int SESSION_ID_FIELD_NUMBER = 4;
    Object sessionId_;
    public static final int TIME_FIELD_NUMBER = 5;
    /**
     * Read and written as a varint int64 under tag 40 (field 5, wire type 0). A negative time
     * takes ten bytes on the wire.
     */
    long time_;
    public static final int DEVICE_ID_FIELD_NUMBER = 6;
    Object deviceId_;
    public static final int THROWABLE_FIELD_NUMBER = 7;
    Object throwable_;
    public static final int CRASH_MAP_FIELD_NUMBER = 8;
    /**
     * Repeated field with no presence bit, so its size is the only sign of content. After parsing
     * it is either the shared empty list from initFields or an unmodifiable list of the parsed
     * entries.
     */
    List<ProtoMsg$StatsMsg$ProtoMap> crashMap_;
    public static final int VERSION_CODE_FIELD_NUMBER = 9;
    /**
     * Its presence bit in bitField0_ is 128, the same number the parser uses in its local
     * mutableBitField for crashMap_. The two masks live in different ints and do not interact.
     */
    int versionCode_;
    public static final int VERSION_NAME_FIELD_NUMBER = 10;
    Object versionName_;
    public static final int USER_ID_FIELD_NUMBER = 11;
    Object userId_;
    public static final int DEVICE_NAME_FIELD_NUMBER = 12;
    Object deviceName_;
    public static final int PLATFORM_FIELD_NUMBER = 13;
    Object platform_;
    public static final int MEMORY_CLASS_FIELD_NUMBER = 14;
    Object memoryClass_;
    public static final int LARGE_MEMORY_CLASS_FIELD_NUMBER = 15;
    Object largeMemoryClass_;
    public static final int CRASH_NUM_FIELD_NUMBER = 16;
    /**
     * Field 16: its tag value 128 no longer fits in one varint byte, so its tag costs two bytes on
     * the wire.
     */
    int crashNum_;
    public static final int CRASH_MD5_FIELD_NUMBER = 17;
    Object crashMd5_;
    public static final int PACKAGE_NAME_FIELD_NUMBER = 18;
    Object packageName_;
    public static final int LOG_VERSION_APP_FIELD_NUMBER = 19;
    Object logVersionApp_;
    /**
     * Presence mask with one bit per non-repeated field in field-number order, from 1 for type_ up
     * to 131072 for logVersionApp_; crashMap_ has no bit. Example: a message with only type, time
     * and crashNum set holds 1 | 16 | 16384 = 16401.
     */
    int bitField0_;
    /**
     * Tri-state cache for isInitialized: -1 means not yet checked, 0 means known incomplete, 1
     * means known complete.
     */
    private byte memoizedIsInitialized;
    /**
     * The value -1 means not yet computed; any other value is returned as it is, which stays
     * correct only because field values never change after construction.
     */
    private int memoizedSerializedSize;
    /**
     * Holds fields whose tags this class does not handle, so that writeTo can emit them again
     * after the known fields.
     */
    private final UnknownFieldSet unknownFields;

    /**
     * Reads tag and value pairs until the input ends or an unknown-field merge reports a stop.
     * Each tag is the field number shifted left three bits plus the wire type. For example, 10 is
     * field 1 with wire type 2 (length-delimited), 40 is field 5 with wire type 0 (varint), and
     * 154 is field 19 with wire type 2.
     */
    private ProtoMsg$StatsMsg$Crash(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        boolean done = false;
        this.memoizedIsInitialized = (byte) -1;
        this.memoizedSerializedSize = -1;
        // Defaults must be in place before the loop, because a field missing from the input is
        // never assigned inside it.
        initFields();
        UnknownFieldSet.Builder newBuilder = UnknownFieldSet.newBuilder();
        // Set once this parse has replaced crashMap_ with its own ArrayList. Its bit 128 has
        // nothing to do with bit 128 of bitField0_.
        int mutableBitField = 0;
        try {
            while (!done) {
                int readTag = codedInputStream.readTag();
                switch (readTag) {
                    // readTag returns 0 at the end of input, so an empty byte array parses to an
                    // all-default message with no presence bits set.
                    case 0:
                        done = true;
                        break;
                    case 10:
                        ByteString readBytes = codedInputStream.readBytes();
                        // Text stays as the raw ByteString and UTF-8 decoding waits until getType.
                        // A second field 1 in the input overwrites the first, so the last
                        // occurrence wins; the same holds for every scalar field below.
                        this.bitField0_ |= 1;
                        this.type_ = readBytes;
                        break;
                    case 18:
                        ByteString readBytes2 = codedInputStream.readBytes();
                        this.bitField0_ |= 2;
                        this.appKey_ = readBytes2;
                        break;
                    case 26:
                        ByteString readBytes3 = codedInputStream.readBytes();
                        this.bitField0_ |= 4;
                        this.appChannel_ = readBytes3;
                        break;
                    case 34:
                        ByteString readBytes4 = codedInputStream.readBytes();
                        this.bitField0_ |= 8;
                        this.sessionId_ = readBytes4;
                        break;
                    // Field 5 as a varint: 5 << 3 | 0 = 40.
                    case 40:
                        this.bitField0_ |= 16;
                        this.time_ = codedInputStream.readInt64();
                        break;
                    case 50:
                        ByteString readBytes5 = codedInputStream.readBytes();
                        this.bitField0_ |= 32;
                        this.deviceId_ = readBytes5;
                        break;
                    case 58:
                        ByteString readBytes6 = codedInputStream.readBytes();
                        this.bitField0_ |= 64;
                        this.throwable_ = readBytes6;
                        break;
                    case 66:
                        // The first field-8 entry swaps the shared immutable empty list for a
                        // private ArrayList. Later entries append to it, so duplicates are all
                        // kept in wire order.
                        if ((mutableBitField & 128) != 128) {
                            this.crashMap_ = new ArrayList();
                            mutableBitField |= 128;
                        }
                        // readMessage reads the length prefix and limits the nested ProtoMap parse
                        // to that many bytes, using ProtoMap's own parser and the same extension
                        // registry.
                        this.crashMap_.add(codedInputStream.readMessage(ProtoMsg$StatsMsg$ProtoMap.PARSER, extensionRegistryLite));
                        break;
                    // Field 9 as a varint: 9 << 3 = 72.
                    case 72:
                        this.bitField0_ |= 128;
                        this.versionCode_ = codedInputStream.readInt32();
                        break;
                    case 82:
                        ByteString readBytes7 = codedInputStream.readBytes();
                        this.bitField0_ |= 256;
                        this.versionName_ = readBytes7;
                        break;
                    case 90:
                        ByteString readBytes8 = codedInputStream.readBytes();
                        this.bitField0_ |= 512;
                        this.userId_ = readBytes8;
                        break;
                    case 98:
                        ByteString readBytes9 = codedInputStream.readBytes();
                        this.bitField0_ |= 1024;
                        this.deviceName_ = readBytes9;
                        break;
                    case 106:
                        ByteString readBytes10 = codedInputStream.readBytes();
                        this.bitField0_ |= 2048;
                        this.platform_ = readBytes10;
                        break;
                    case 114:
                        ByteString readBytes11 = codedInputStream.readBytes();
                        this.bitField0_ |= 4096;
                        this.memoryClass_ = readBytes11;
                        break;
                    case 122:
                        ByteString readBytes12 = codedInputStream.readBytes();
                        this.bitField0_ |= 8192;
                        this.largeMemoryClass_ = readBytes12;
                        break;
                    // Field 16 as a varint: 16 << 3 = 128, the first tag here that needs two
                    // varint bytes.
                    case 128:
                        this.bitField0_ |= 16384;
                        this.crashNum_ = codedInputStream.readInt32();
                        break;
                    case 138:
                        ByteString readBytes13 = codedInputStream.readBytes();
                        this.bitField0_ |= 32768;
                        this.crashMd5_ = readBytes13;
                        break;
                    case 146:
                        ByteString readBytes14 = codedInputStream.readBytes();
                        this.bitField0_ |= 65536;
                        this.packageName_ = readBytes14;
                        break;
                    case 154:
                        ByteString readBytes15 = codedInputStream.readBytes();
                        this.bitField0_ |= 131072;
                        this.logVersionApp_ = readBytes15;
                        break;
                    default:
                        // Unrecognised tags are stored in the unknown-field builder and the loop
                        // continues. A false return ends the loop; the library's unknown-field
                        // merge returns false on an end-group tag.
                        if (parseUnknownField(codedInputStream, newBuilder, extensionRegistryLite, readTag)) {
                            break;
                        }
                        done = true;
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly built message travels with the exception, so a caller can see what was
            // read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e2) {
            // Plain IOExceptions from the stream are rewrapped so callers only ever see
            // InvalidProtocolBufferException, again with the partial message attached.
            throw new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure, so even a partial message attached to an exception
            // has a frozen crashMap_ and a final unknownFields. Only a list that this parse
            // created is wrapped; the empty list from initFields is already immutable.
            if ((mutableBitField & 128) == 128) {
                this.crashMap_ = Collections.unmodifiableList(this.crashMap_);
            }
            this.unknownFields = newBuilder.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * Used when a builder produces a message. This constructor itself copies only the builder's
     * unknown fields and resets both memo caches to unknown.
     */
    private ProtoMsg$StatsMsg$Crash(GeneratedMessage.Builder builder) {
        super(builder);
        this.memoizedIsInitialized = (byte) -1;
        this.memoizedSerializedSize = -1;
        this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Used only for the default instance; the flag is ignored. Text fields and crashMap_ stay null
     * here, which is why the static block calls initFields right after.
     */
    private ProtoMsg$StatsMsg$Crash(boolean z) {
        this.memoizedIsInitialized = (byte) -1;
        this.memoizedSerializedSize = -1;
        this.unknownFields = UnknownFieldSet.getDefaultInstance();
    }

    static {
        // Order matters: defaultInstance must exist before initFields can fill it, and until that
        // call its text fields and crashMap_ are null.
        defaultInstance = new ProtoMsg$StatsMsg$Crash(true);
        PARSER = new CrashParser();
        defaultInstance.initFields();
    }

    /**
     * Each call returns a fresh, empty builder.
     */
    public static ProtoMsg$StatsMsg$Crash$Builder newBuilder() {
        return ProtoMsg$StatsMsg$Crash$Builder.create();
    }

    @Override
    public ProtoMsg$StatsMsg$Crash$Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Builds a builder tied to a parent, so edits made while this message sits inside an enclosing
     * builder are reported up to that parent.
     */
    @Override
    protected ProtoMsg$StatsMsg$Crash$Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
        return new ProtoMsg$StatsMsg$Crash$Builder(parent);
    }

    /**
     * Creates a fresh builder and copies every present field of the given message into it through
     * mergeFrom.
     */
    public static ProtoMsg$StatsMsg$Crash$Builder newBuilder(ProtoMsg$StatsMsg$Crash protoMsg$StatsMsg$Crash) {
        return newBuilder().mergeFrom(protoMsg$StatsMsg$Crash);
    }

    /**
     * Returns a builder preloaded with this message's fields. Editing that builder leaves this
     * message as it is; its build call yields a new message.
     */
    @Override
    public ProtoMsg$StatsMsg$Crash$Builder toBuilder() {
        return newBuilder(this);
    }

    /**
     * Defaults for every field: an empty String for text, zero for numbers and the shared empty
     * list for crashMap_. Presence bits are not touched, so the has methods still report false.
     */
    private void initFields() {
        this.type_ = "";
        this.appKey_ = "";
        this.appChannel_ = "";
        this.sessionId_ = "";
        this.time_ = 0;
        this.deviceId_ = "";
        this.throwable_ = "";
        this.crashMap_ = Collections.emptyList();
        this.versionCode_ = 0;
        this.versionName_ = "";
        this.userId_ = "";
        this.deviceName_ = "";
        this.platform_ = "";
        this.memoryClass_ = "";
        this.largeMemoryClass_ = "";
        this.crashNum_ = 0;
        this.crashMd5_ = "";
        this.packageName_ = "";
        this.logVersionApp_ = "";
    }

    /**
     * Always the same object. All its has methods return false and crashMap_ is empty.
     */
    public static ProtoMsg$StatsMsg$Crash getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public ProtoMsg$StatsMsg$Crash getDefaultInstanceForType() {
        return defaultInstance;
    }

    /**
     * Returns the schema descriptor kept by ProtoMsg, which the field accessor table below relies
     * on for reflective access.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return ProtoMsg.crashDescriptor;
    }

    /**
     * The shared accessor table is bound to this class and its builder on first use; later calls
     * find it already set up.
     */
    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return ProtoMsg.crashFieldAccessorTable.ensureFieldAccessorsInitialized(ProtoMsg$StatsMsg$Crash.class, ProtoMsg$StatsMsg$Crash$Builder.class);
    }

    /**
     * Returns whatever PARSER holds at the moment of the call.
     */
    @Override
    public Parser<ProtoMsg$StatsMsg$Crash> getParserForType() {
        return PARSER;
    }

    /**
     * For the default instance this is the library's empty set; after parsing it holds every
     * unrecognised field.
     */
    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Bit 1 of bitField0_, set by tag 10. An explicit empty value read from the wire still counts
     * as present.
     */
    @Override
    public boolean hasType() {
        return (this.bitField0_ & 1) == 1;
    }

    /**
     * Decodes the stored ByteString on the first call and keeps the String only when the bytes are
     * valid UTF-8. Invalid bytes stay stored as ByteString, so writeTo emits them unchanged, but
     * each call decodes them again.
     */
    @Override
    public String getType() {
        Object obj = this.type_;
        if (obj instanceof String) {
            return (String) obj;
        }
        ByteString byteString = (ByteString) obj;
        String stringUtf8 = byteString.toStringUtf8();
        if (!byteString.isValidUtf8()) {
            return stringUtf8;
        }
        this.type_ = stringUtf8;
        return stringUtf8;
    }

    /**
     * Reverse of the text getter: a stored String is encoded once and the ByteString replaces it.
     * Calling the String and bytes getters in turn flips the stored form back and forth without
     * changing the value.
     */
    @Override
    public ByteString getTypeBytes() {
        Object obj = this.type_;
        if (!(obj instanceof String)) {
            return (ByteString) obj;
        }
        ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
        this.type_ = copyFromUtf8;
        return copyFromUtf8;
    }

    /**
     * Bit 2, set by tag 18 (field 2, wire type 2).
     */
    @Override
    public boolean hasAppKey() {
        return (this.bitField0_ & 2) == 2;
    }

    /**
     * Same decode-and-cache rule as getType, applied to appKey_.
     */
    @Override
    public String getAppKey() {
        Object obj = this.appKey_;
        if (obj instanceof String) {
            return (String) obj;
        }
        ByteString byteString = (ByteString) obj;
        String stringUtf8 = byteString.toStringUtf8();
        if (!byteString.isValidUtf8()) {
            return stringUtf8;
        }
        this.appKey_ = stringUtf8;
        return stringUtf8;
    }

    @Override
    public ByteString getAppKeyBytes() {
        Object obj = this.appKey_;
        if (!(obj instanceof String)) {
            return (ByteString) obj;
        }
        ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
        this.appKey_ = copyFromUtf8;
        return copyFromUtf8;
    }

    /**
     * Bit 4, set by tag 26.
     */
    @Override
    public boolean hasAppChannel() {
        return (this.bitField0_ & 4) == 4;
    }

    /**
     * Same rule as getType: a String is cached only when the bytes are valid UTF-8.
     */
    @Override
    public String getAppChannel() {
        Object obj = this.appChannel_;
        if (obj instanceof String) {
            return (String) obj;
        }
        ByteString byteString = (ByteString) obj;
        String stringUtf8 = byteString.toStringUtf8();
        if (!byteString.isValidUtf8()) {
            return stringUtf8;
        }
        this.appChannel_ = stringUtf8;
        return stringUtf8;
    }

    @Override
    public ByteString getAppChannelBytes() {
        Object obj = this.appChannel_;
        if (!(obj instanceof String)) {
            return (ByteString) obj;
        }
        ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
        this.appChannel_ = copyFromUtf8;
        return copyFromUtf8;
    }

    /**
     * Bit 8, set by tag 34.
     */
    @Override
    public boolean hasSessionId() {
        return (this.bitField0_ & 8) == 8;
    }

    @Override
    public String getSessionId() {
        Object obj = this.sessionId_;
        if (obj instanceof String) {
            return (String) obj;
        }
        ByteString byteString = (ByteString) obj;
        String stringUtf8 = byteString.toStringUtf8();
        if (!byteString.isValidUtf8()) {
            return stringUtf8;
        }
        this.sessionId_ = stringUtf8;
        return stringUtf8;
    }

    @Override
    public ByteString getSessionIdBytes() {
        Object obj = this.sessionId_;
        if (!(obj instanceof String)) {
            return (ByteString) obj;
        }
        ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
        this.sessionId_ = copyFromUtf8;
        return copyFromUtf8;
    }

    /**
     * Bit 16, set by tag 40.
     */
    @Override
    public boolean hasTime() {
        return (this.bitField0_ & 16) == 16;
    }

    /**
     * Returns 0 when absent, so only hasTime tells an explicit 0 apart from a missing time.
     */
    @Override
    public long getTime() {
        return this.time_;
    }

    /**
     * Bit 32, set by tag 50.
     */
    @Override
    public boolean hasDeviceId() {
        return (this.bitField0_ & 32) == 32;
    }

    @Override
    public String getDeviceId() {
        Object obj = this.deviceId_;
        if (obj instanceof String) {
            return (String) obj;
        }
        ByteString byteString = (ByteString) obj;
        String stringUtf8 = byteString.toStringUtf8();
        if (!byteString.isValidUtf8()) {
            return stringUtf8;
        }
        this.deviceId_ = stringUtf8;
        return stringUtf8;
    }

    @Override
    public ByteString getDeviceIdBytes() {
        Object obj = this.deviceId_;
        if (!(obj instanceof String)) {
            return (ByteString) obj;
        }
        ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
        this.deviceId_ = copyFromUtf8;
        return copyFromUtf8;
    }

    /**
     * Bit 64, set by tag 58.
     */
    @Override
    public boolean hasThrowable() {
        return (this.bitField0_ & 64) == 64;
    }

    /**
     * Same rule as getType; long multi-line text is decoded only once when it is valid UTF-8.
     */
    @Override
    public String getThrowable() {
        Object obj = this.throwable_;
        if (obj instanceof String) {
            return (String) obj;
        }
        ByteString byteString = (ByteString) obj;
        String stringUtf8 = byteString.toStringUtf8();
        if (!byteString.isValidUtf8()) {
            return stringUtf8;
        }
        this.throwable_ = stringUtf8;
        return stringUtf8;
    }

    @Override
    public ByteString getThrowableBytes() {
        Object obj = this.throwable_;
        if (!(obj instanceof String)) {
            return (ByteString) obj;
        }
        ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
        this.throwable_ = copyFromUtf8;
        return copyFromUtf8;
    }

    /**
     * Returns the stored list itself, not a copy. After parsing it is unmodifiable, so adding to
     * it throws UnsupportedOperationException.
     */
    @Override
    public List<ProtoMsg$StatsMsg$ProtoMap> getCrashMapList() {
        return this.crashMap_;
    }

    /**
     * The same list viewed through the read-only interface; each element is a complete ProtoMap.
     */
    @Override
    public List<? extends ProtoMsg$StatsMsg$ProtoMapOrBuilder> getCrashMapOrBuilderList() {
        return this.crashMap_;
    }

    /**
     * Returns 0 for the default instance and for any message parsed without field 8.
     */
    @Override
    public int getCrashMapCount() {
        return this.crashMap_.size();
    }

    /**
     * The index must lie between 0 and getCrashMapCount() - 1; otherwise List.get throws
     * IndexOutOfBoundsException.
     */
    @Override
    public ProtoMsg$StatsMsg$ProtoMap getCrashMap(int i) {
        return (ProtoMsg$StatsMsg$ProtoMap) this.crashMap_.get(i);
    }

    @Override
    public ProtoMsg$StatsMsg$ProtoMapOrBuilder getCrashMapOrBuilder(int i) {
        return (ProtoMsg$StatsMsg$ProtoMapOrBuilder) this.crashMap_.get(i);
    }

    /**
     * Bit 128 of bitField0_, set by tag 72.
     */
    @Override
    public boolean hasVersionCode() {
        return (this.bitField0_ & 128) == 128;
    }

    /**
     * Returns 0 when absent; check hasVersionCode to tell the two apart.
     */
    @Override
    public int getVersionCode() {
        return this.versionCode_;
    }

    /**
     * Bit 256, set by tag 82.
     */
    @Override
    public boolean hasVersionName() {
        return (this.bitField0_ & 256) == 256;
    }

    @Override
    public String getVersionName() {
        Object obj = this.versionName_;
        if (obj instanceof String) {
            return (String) obj;
        }
        ByteString byteString = (ByteString) obj;
        String stringUtf8 = byteString.toStringUtf8();
        if (!byteString.isValidUtf8()) {
            return stringUtf8;
        }
        this.versionName_ = stringUtf8;
        return stringUtf8;
    }

    @Override
    public ByteString getVersionNameBytes() {
        Object obj = this.versionName_;
        if (!(obj instanceof String)) {
            return (ByteString) obj;
        }
        ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
        this.versionName_ = copyFromUtf8;
        return copyFromUtf8;
    }

    /**
     * Bit 512, set by tag 90.
     */
    @Override
    public boolean hasUserId() {
        return (this.bitField0_ & 512) == 512;
    }

    @Override
    public String getUserId() {
        Object obj = this.userId_;
        if (obj instanceof String) {
            return (String) obj;
        }
        ByteString byteString = (ByteString) obj;
        String stringUtf8 = byteString.toStringUtf8();
        if (!byteString.isValidUtf8()) {
            return stringUtf8;
        }
        this.userId_ = stringUtf8;
        return stringUtf8;
    }

    @Override
    public ByteString getUserIdBytes() {
        Object obj = this.userId_;
        if (!(obj instanceof String)) {
            return (ByteString) obj;
        }
        ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
        this.userId_ = copyFromUtf8;
        return copyFromUtf8;
    }

    /**
     * Bit 1024, set by tag 98.
     */
    @Override
    public boolean hasDeviceName() {
        return (this.bitField0_ & 1024) == 1024;
    }

    @Override
    public String getDeviceName() {
        Object obj = this.deviceName_;
        if (obj instanceof String) {
            return (String) obj;
        }
        ByteString byteString = (ByteString) obj;
        String stringUtf8 = byteString.toStringUtf8();
        if (!byteString.isValidUtf8()) {
            return stringUtf8;
        }
        this.deviceName_ = stringUtf8;
        return stringUtf8;
    }

    @Override
    public ByteString getDeviceNameBytes() {
        Object obj = this.deviceName_;
        if (!(obj instanceof String)) {
            return (ByteString) obj;
        }
        ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
        this.deviceName_ = copyFromUtf8;
        return copyFromUtf8;
    }

    /**
     * Bit 2048, set by tag 106.
     */
    @Override
    public boolean hasPlatform() {
        return (this.bitField0_ & 2048) == 2048;
    }

    @Override
    public String getPlatform() {
        Object obj = this.platform_;
        if (obj instanceof String) {
            return (String) obj;
        }
        ByteString byteString = (ByteString) obj;
        String stringUtf8 = byteString.toStringUtf8();
        if (!byteString.isValidUtf8()) {
            return stringUtf8;
        }
        this.platform_ = stringUtf8;
        return stringUtf8;
    }

    @Override
    public ByteString getPlatformBytes() {
        Object obj = this.platform_;
        if (!(obj instanceof String)) {
            return (ByteString) obj;
        }
        ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
        this.platform_ = copyFromUtf8;
        return copyFromUtf8;
    }

    /**
     * Bit 4096, set by tag 114.
     */
    @Override
    public boolean hasMemoryClass() {
        return (this.bitField0_ & 4096) == 4096;
    }

    @Override
    public String getMemoryClass() {
        Object obj = this.memoryClass_;
        if (obj instanceof String) {
            return (String) obj;
        }
        ByteString byteString = (ByteString) obj;
        String stringUtf8 = byteString.toStringUtf8();
        if (!byteString.isValidUtf8()) {
            return stringUtf8;
        }
        this.memoryClass_ = stringUtf8;
        return stringUtf8;
    }

    @Override
    public ByteString getMemoryClassBytes() {
        Object obj = this.memoryClass_;
        if (!(obj instanceof String)) {
            return (ByteString) obj;
        }
        ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
        this.memoryClass_ = copyFromUtf8;
        return copyFromUtf8;
    }

    /**
     * Bit 8192, set by tag 122.
     */
    @Override
    public boolean hasLargeMemoryClass() {
        return (this.bitField0_ & 8192) == 8192;
    }

    @Override
    public String getLargeMemoryClass() {
        Object obj = this.largeMemoryClass_;
        if (obj instanceof String) {
            return (String) obj;
        }
        ByteString byteString = (ByteString) obj;
        String stringUtf8 = byteString.toStringUtf8();
        if (!byteString.isValidUtf8()) {
            return stringUtf8;
        }
        this.largeMemoryClass_ = stringUtf8;
        return stringUtf8;
    }

    @Override
    public ByteString getLargeMemoryClassBytes() {
        Object obj = this.largeMemoryClass_;
        if (!(obj instanceof String)) {
            return (ByteString) obj;
        }
        ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
        this.largeMemoryClass_ = copyFromUtf8;
        return copyFromUtf8;
    }

    /**
     * Bit 16384, set by the two-byte tag 128.
     */
    @Override
    public boolean hasCrashNum() {
        return (this.bitField0_ & 16384) == 16384;
    }

    /**
     * Returns 0 when absent; check hasCrashNum to tell absent from an explicit 0.
     */
    @Override
    public int getCrashNum() {
        return this.crashNum_;
    }

    /**
     * Bit 32768, set by tag 138.
     */
    @Override
    public boolean hasCrashMd5() {
        return (this.bitField0_ & 32768) == 32768;
    }

    @Override
    public String getCrashMd5() {
        Object obj = this.crashMd5_;
        if (obj instanceof String) {
            return (String) obj;
        }
        ByteString byteString = (ByteString) obj;
        String stringUtf8 = byteString.toStringUtf8();
        if (!byteString.isValidUtf8()) {
            return stringUtf8;
        }
        this.crashMd5_ = stringUtf8;
        return stringUtf8;
    }

    @Override
    public ByteString getCrashMd5Bytes() {
        Object obj = this.crashMd5_;
        if (!(obj instanceof String)) {
            return (ByteString) obj;
        }
        ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
        this.crashMd5_ = copyFromUtf8;
        return copyFromUtf8;
    }

    /**
     * Bit 65536, set by tag 146.
     */
    @Override
    public boolean hasPackageName() {
        return (this.bitField0_ & 65536) == 65536;
    }

    @Override
    public String getPackageName() {
        Object obj = this.packageName_;
        if (obj instanceof String) {
            return (String) obj;
        }
        ByteString byteString = (ByteString) obj;
        String stringUtf8 = byteString.toStringUtf8();
        if (!byteString.isValidUtf8()) {
            return stringUtf8;
        }
        this.packageName_ = stringUtf8;
        return stringUtf8;
    }

    @Override
    public ByteString getPackageNameBytes() {
        Object obj = this.packageName_;
        if (!(obj instanceof String)) {
            return (ByteString) obj;
        }
        ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
        this.packageName_ = copyFromUtf8;
        return copyFromUtf8;
    }

    /**
     * Bit 131072, set by tag 154, the highest bit in bitField0_.
     */
    @Override
    public boolean hasLogVersionApp() {
        return (this.bitField0_ & 131072) == 131072;
    }

    @Override
    public String getLogVersionApp() {
        Object obj = this.logVersionApp_;
        if (obj instanceof String) {
            return (String) obj;
        }
        ByteString byteString = (ByteString) obj;
        String stringUtf8 = byteString.toStringUtf8();
        if (!byteString.isValidUtf8()) {
            return stringUtf8;
        }
        this.logVersionApp_ = stringUtf8;
        return stringUtf8;
    }

    @Override
    public ByteString getLogVersionAppBytes() {
        Object obj = this.logVersionApp_;
        if (!(obj instanceof String)) {
            return (ByteString) obj;
        }
        ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
        this.logVersionApp_ = copyFromUtf8;
        return copyFromUtf8;
    }

    /**
     * Only type is required here. A message is incomplete without field 1, or when any crashMap
     * entry's own isInitialized is false. Both outcomes are memoized, so later calls skip the
     * loop. Example: with type set and two entries of which the second is incomplete, the loop
     * stops at i = 1, stores 0 and returns false.
     */
    @Override
    public final boolean isInitialized() {
        boolean initialized = true;
        byte b = this.memoizedIsInitialized;
        // The value 1 skips all checks and returns true; 0 returns false; -1 falls through to the
        // full check.
        if (b != (byte) 1) {
            if (b == (byte) 0) {
                initialized = false;
            } else if (!hasType()) {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            } else {
                for (int i = 0; i < getCrashMapCount(); i++) {
                    if (!getCrashMap(i).isInitialized()) {
                        this.memoizedIsInitialized = (byte) 0;
                        return false;
                    }
                }
                // Stored only after every entry has passed; an empty crashMap_ passes at once.
                this.memoizedIsInitialized = (byte) 1;
            }
        }
        return initialized;
    }

    /**
     * getSerializedSize runs first so this message's size and each nested ProtoMap size are
     * memoized, because writeMessage writes every entry's length before its bytes. Only fields
     * whose presence bit is set are written, in field-number order.
     */
    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        getSerializedSize();
        if ((this.bitField0_ & 1) == 1) {
            codedOutputStream.writeBytes(1, getTypeBytes());
        }
        if ((this.bitField0_ & 2) == 2) {
            codedOutputStream.writeBytes(2, getAppKeyBytes());
        }
        if ((this.bitField0_ & 4) == 4) {
            codedOutputStream.writeBytes(3, getAppChannelBytes());
        }
        if ((this.bitField0_ & 8) == 8) {
            codedOutputStream.writeBytes(4, getSessionIdBytes());
        }
        if ((this.bitField0_ & 16) == 16) {
            codedOutputStream.writeInt64(5, this.time_);
        }
        if ((this.bitField0_ & 32) == 32) {
            codedOutputStream.writeBytes(6, getDeviceIdBytes());
        }
        if ((this.bitField0_ & 64) == 64) {
            codedOutputStream.writeBytes(7, getThrowableBytes());
        }
        // crashMap_ has no presence bit. Each element is written under field 8 in list order,
        // between fields 7 and 9, and an empty list writes nothing.
        for (int i = 0; i < this.crashMap_.size(); i++) {
            codedOutputStream.writeMessage(8, (MessageLite) this.crashMap_.get(i));
        }
        if ((this.bitField0_ & 128) == 128) {
            codedOutputStream.writeInt32(9, this.versionCode_);
        }
        if ((this.bitField0_ & 256) == 256) {
            codedOutputStream.writeBytes(10, getVersionNameBytes());
        }
        if ((this.bitField0_ & 512) == 512) {
            codedOutputStream.writeBytes(11, getUserIdBytes());
        }
        if ((this.bitField0_ & 1024) == 1024) {
            codedOutputStream.writeBytes(12, getDeviceNameBytes());
        }
        if ((this.bitField0_ & 2048) == 2048) {
            codedOutputStream.writeBytes(13, getPlatformBytes());
        }
        if ((this.bitField0_ & 4096) == 4096) {
            codedOutputStream.writeBytes(14, getMemoryClassBytes());
        }
        if ((this.bitField0_ & 8192) == 8192) {
            codedOutputStream.writeBytes(15, getLargeMemoryClassBytes());
        }
        if ((this.bitField0_ & 16384) == 16384) {
            codedOutputStream.writeInt32(16, this.crashNum_);
        }
        if ((this.bitField0_ & 32768) == 32768) {
            codedOutputStream.writeBytes(17, getCrashMd5Bytes());
        }
        if ((this.bitField0_ & 65536) == 65536) {
            codedOutputStream.writeBytes(18, getPackageNameBytes());
        }
        if ((this.bitField0_ & 131072) == 131072) {
            codedOutputStream.writeBytes(19, getLogVersionAppBytes());
        }
        // Unknown fields kept from parsing go last, after field 19, whatever their field numbers.
        getUnknownFields().writeTo(codedOutputStream);
    }

    /**
     * Adds up the same fields writeTo emits, each costing its tag plus its payload. Example: with
     * only type set to a 3-byte value the total is 1 tag byte + 1 length byte + 3 = 5. The total
     * is cached in memoizedSerializedSize after the first call.
     */
    @Override
    public int getSerializedSize() {
        int memoized = this.memoizedSerializedSize;
        if (memoized != -1) {
            return memoized;
        }
        int size = 0;
        if ((this.bitField0_ & 1) == 1) {
            // Starting from 0 here gives the same result as size +=, since size is still 0 at this
            // point.
            size = 0 + CodedOutputStream.computeBytesSize(1, getTypeBytes());
        }
        if ((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeBytesSize(2, getAppKeyBytes());
        }
        if ((this.bitField0_ & 4) == 4) {
            size += CodedOutputStream.computeBytesSize(3, getAppChannelBytes());
        }
        if ((this.bitField0_ & 8) == 8) {
            size += CodedOutputStream.computeBytesSize(4, getSessionIdBytes());
        }
        if ((this.bitField0_ & 16) == 16) {
            size += CodedOutputStream.computeInt64Size(5, this.time_);
        }
        if ((this.bitField0_ & 32) == 32) {
            size += CodedOutputStream.computeBytesSize(6, getDeviceIdBytes());
        }
        if ((this.bitField0_ & 64) == 64) {
            size += CodedOutputStream.computeBytesSize(7, getThrowableBytes());
        }
        // Each entry costs a one-byte tag, a varint length and the entry's own serialized size.
        for (int i = 0; i < this.crashMap_.size(); i++) {
            size += CodedOutputStream.computeMessageSize(8, (MessageLite) this.crashMap_.get(i));
        }
        if ((this.bitField0_ & 128) == 128) {
            size += CodedOutputStream.computeInt32Size(9, this.versionCode_);
        }
        if ((this.bitField0_ & 256) == 256) {
            size += CodedOutputStream.computeBytesSize(10, getVersionNameBytes());
        }
        if ((this.bitField0_ & 512) == 512) {
            size += CodedOutputStream.computeBytesSize(11, getUserIdBytes());
        }
        if ((this.bitField0_ & 1024) == 1024) {
            size += CodedOutputStream.computeBytesSize(12, getDeviceNameBytes());
        }
        if ((this.bitField0_ & 2048) == 2048) {
            size += CodedOutputStream.computeBytesSize(13, getPlatformBytes());
        }
        if ((this.bitField0_ & 4096) == 4096) {
            size += CodedOutputStream.computeBytesSize(14, getMemoryClassBytes());
        }
        if ((this.bitField0_ & 8192) == 8192) {
            size += CodedOutputStream.computeBytesSize(15, getLargeMemoryClassBytes());
        }
        if ((this.bitField0_ & 16384) == 16384) {
            // The two-byte tag 128 makes this term at least 3 bytes, even when crashNum_ is 0.
            size += CodedOutputStream.computeInt32Size(16, this.crashNum_);
        }
        if ((this.bitField0_ & 32768) == 32768) {
            size += CodedOutputStream.computeBytesSize(17, getCrashMd5Bytes());
        }
        if ((this.bitField0_ & 65536) == 65536) {
            size += CodedOutputStream.computeBytesSize(18, getPackageNameBytes());
        }
        if ((this.bitField0_ & 131072) == 131072) {
            size += CodedOutputStream.computeBytesSize(19, getLogVersionAppBytes());
        }
        // Unknown fields are counted last, matching the order in writeTo.
        int serializedSize = size + getUnknownFields().getSerializedSize();
        this.memoizedSerializedSize = serializedSize;
        return serializedSize;
    }

    /**
     * Java serialization of this message goes through the replacement object provided by the
     * superclass, not through these fields.
     */
    @Override
    protected Object writeReplace() throws ObjectStreamException {
        return super.writeReplace();
    }

    /**
     * Every static parse method hands its input to PARSER and casts the result. Malformed input
     * throws InvalidProtocolBufferException.
     */
    public static ProtoMsg$StatsMsg$Crash parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$Crash) PARSER.parseFrom(byteString);
    }

    /**
     * The registry reaches nested ProtoMap parsing through readMessage.
     */
    public static ProtoMsg$StatsMsg$Crash parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$Crash) PARSER.parseFrom(byteString, extensionRegistryLite);
    }

    /**
     * Parses the whole array as one message; an empty array gives a message with no fields
     * present.
     */
    public static ProtoMsg$StatsMsg$Crash parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$Crash) PARSER.parseFrom(bArr);
    }

    public static ProtoMsg$StatsMsg$Crash parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$Crash) PARSER.parseFrom(bArr, extensionRegistryLite);
    }

    /**
     * Reads the stream to its end as a single message.
     */
    public static ProtoMsg$StatsMsg$Crash parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$Crash) PARSER.parseFrom(inputStream);
    }

    public static ProtoMsg$StatsMsg$Crash parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$Crash) PARSER.parseFrom(inputStream, extensionRegistryLite);
    }

    /**
     * Expects a varint length before the message bytes, so several messages can follow one another
     * in one stream.
     */
    public static ProtoMsg$StatsMsg$Crash parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$Crash) PARSER.parseDelimitedFrom(inputStream);
    }

    public static ProtoMsg$StatsMsg$Crash parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$Crash) PARSER.parseDelimitedFrom(inputStream, extensionRegistryLite);
    }

    /**
     * Parses from the stream's current position until the input ends or an end marker stops the
     * parse.
     */
    public static ProtoMsg$StatsMsg$Crash parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$Crash) PARSER.parseFrom(codedInputStream);
    }

    public static ProtoMsg$StatsMsg$Crash parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$Crash) PARSER.parseFrom(codedInputStream, extensionRegistryLite);
    }
}
