/*
 * Holds one statistics event as an immutable protobuf message: twelve single-valued fields, of
 * which isInitialized requires only type, plus a repeated list of ProtoMsg$StatsMsg$ProtoMap
 * entries. The message can be parsed from the wire format, validated, sized and written back out.
 * The CodedInputStream constructor does the parsing, filling fields and presence bits in
 * bitField0, and the static parseFrom helpers hand their input to PARSER. Text fields are stored
 * as Object and switch between String and ByteString as the text and bytes getters are called.
 * getSerializedSize and isInitialized cache their results, and writeTo computes the size before
 * writing anything.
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

public final class ProtoMsg$StatsMsg$Event extends GeneratedMessage implements ProtoMsg$StatsMsg$EventOrBuilder {
    /**
     * Shared empty message returned by both default-instance getters; built once in the static
     * block with every field at its initFields default and no presence bits set.
     */
    private static final ProtoMsg$StatsMsg$Event defaultInstance;
    /**
     * Parser used by every static parseFrom and parseDelimitedFrom below; assigned in the static
     * block before the default instance is created.
     */
    public static Parser PARSER;
    /**
     * Field numbers as they appear on the wire; each tag matched in the parsing constructor is the
     * number times 8 plus the wire type, so APP_KEY_FIELD_NUMBER 10 arrives as tag 82 (10*8 + 2
     * for length-delimited).
     */
    public static final int APP_CHANNEL_FIELD_NUMBER = 11;
    public static final int APP_KEY_FIELD_NUMBER = 10;
    public static final int DEVICE_ID_FIELD_NUMBER = 4;
    public static final int EVENT_ID_FIELD_NUMBER = 6;
    public static final int EVENT_MAP_FIELD_NUMBER = 8;
    public static final int LABEL_FIELD_NUMBER = 7;
    public static final int LOG_VERSION_APP_FIELD_NUMBER = 13;
    public static final int PACKAGE_NAME_FIELD_NUMBER = 12;
    public static final int PLATFORM_FIELD_NUMBER = 9;
    public static final int SESSION_ID_FIELD_NUMBER = 2;
    public static final int TIME_FIELD_NUMBER = 5;
    public static final int TYPE_FIELD_NUMBER = 1;
    public static final int USER_ID_FIELD_NUMBER = 3;
    /**
     * Presence bits for the single-valued fields: 1 type, 2 sessionId, 4 userId, 8 deviceId, 16
     * time, 32 eventId, 64 label, 128 platform, 256 appKey, 512 appChannel, 1024 packageName, 2048
     * logVersionApp. eventMap has no bit; an empty list means nothing was sent.
     */
    int bitField0;
    /**
     * Each text field holds either a String or a ByteString, and the getters swap the stored form
     * on demand, so code reading these fields directly must handle both types; the fields are
     * package-visible, so other classes in this package can assign them.
     */
    Object type;
    Object sessionId;
    Object userId;
    Object deviceId;
    long time;
    Object eventId;
    Object label;
    /**
     * ProtoMap entries in wire order; after parsing it is either the shared empty list or an
     * unmodifiable wrapper, so callers cannot add to it.
     */
    List eventMap;
    Object platform;
    Object appKey;
    Object appChannel;
    Object packageName;
    Object logVersionApp;
    private final UnknownFieldSet unknownFields;
    /**
     * Cached result of isInitialized: -1 not yet checked, 0 invalid, 1 valid.
     */
    private byte memoizedIsInitialized;
    /**
     * Byte count from getSerializedSize, -1 until first computed; nothing in this class changes
     * field contents after construction, only their String/ByteString form, so the number is
     * reused as is.
     */
    private int memoizedSerializedSize;

    /**
     * Builder path: resets both caches to unknown and takes the builder's unknown fields; field
     * values are not assigned in this constructor.
     */
    private ProtoMsg$StatsMsg$Event(GeneratedMessage.Builder<?> builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
        this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Called only from the static block to make the default instance; its Object fields stay null
     * until initFields runs right after.
     */
    private ProtoMsg$StatsMsg$Event(boolean noInit) {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
        this.unknownFields = UnknownFieldSet.getDefaultInstance();
    }

    public static ProtoMsg$StatsMsg$Event getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public ProtoMsg$StatsMsg$Event getDefaultInstanceForType() {
        return defaultInstance;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Sets every field to its proto default (empty string, 0, immutable empty list) so an absent
     * field reads as its default rather than null; the parsing constructor calls it before reading
     * so later tags overwrite these values.
     */
    private void initFields() {
        this.type = "";
        this.sessionId = "";
        this.userId = "";
        this.deviceId = "";
        this.time = 0L;
        this.eventId = "";
        this.label = "";
        this.eventMap = Collections.emptyList();
        this.platform = "";
        this.appKey = "";
        this.appChannel = "";
        this.packageName = "";
        this.logVersionApp = "";
    }

    static {
        // PARSER is assigned before the default instance exists, and initFields runs on that
        // instance after it is stored in defaultInstance.
        PARSER = new EventParser();
        ProtoMsg$StatsMsg$Event default$Event = new ProtoMsg$StatsMsg$Event(true);
        defaultInstance = default$Event;
        default$Event.initFields();
    }

    @Override
    public Parser getParserForType() {
        return PARSER;
    }

    /**
     * Bit 1 is set only when field 1 was read from input; an explicitly sent empty string still
     * counts as present.
     */
    @Override
    public boolean hasType() {
        return (this.bitField0 & 1) == 1;
    }

    /**
     * Decodes a stored ByteString on demand; the decoded String replaces the bytes only when they
     * are valid UTF-8, so invalid bytes are decoded again on every call and keep their exact bytes
     * for re-serialization.
     */
    @Override
    public String getType() {
        Object ref = this.type;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.type = s;
        }
        return s;
    }

    /**
     * Encodes a stored String to UTF-8 once and keeps the ByteString, so later serialization
     * reuses it; a following getType call decodes it back to a String.
     */
    @Override
    public ByteString getTypeBytes() {
        Object ref = this.type;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.type = b;
            return b;
        }
        return (ByteString) ref;
    }

    @Override
    public boolean hasSessionId() {
        return (this.bitField0 & 2) == 2;
    }

    @Override
    public String getSessionId() {
        Object ref = this.sessionId;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.sessionId = s;
        }
        return s;
    }

    @Override
    public ByteString getSessionIdBytes() {
        Object ref = this.sessionId;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.sessionId = b;
            return b;
        }
        return (ByteString) ref;
    }

    @Override
    public boolean hasUserId() {
        return (this.bitField0 & 4) == 4;
    }

    @Override
    public String getUserId() {
        Object ref = this.userId;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.userId = s;
        }
        return s;
    }

    @Override
    public ByteString getUserIdBytes() {
        Object ref = this.userId;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.userId = b;
            return b;
        }
        return (ByteString) ref;
    }

    @Override
    public boolean hasDeviceId() {
        return (this.bitField0 & 8) == 8;
    }

    @Override
    public String getDeviceId() {
        Object ref = this.deviceId;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.deviceId = s;
        }
        return s;
    }

    @Override
    public ByteString getDeviceIdBytes() {
        Object ref = this.deviceId;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.deviceId = b;
            return b;
        }
        return (ByteString) ref;
    }

    /**
     * time needs its own bit 16 because 0 is both the default and a legal value; hasTime tells the
     * two apart.
     */
    @Override
    public boolean hasTime() {
        return (this.bitField0 & 16) == 16;
    }

    @Override
    public long getTime() {
        return this.time;
    }

    @Override
    public boolean hasEventId() {
        return (this.bitField0 & 32) == 32;
    }

    @Override
    public String getEventId() {
        Object ref = this.eventId;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.eventId = s;
        }
        return s;
    }

    @Override
    public ByteString getEventIdBytes() {
        Object ref = this.eventId;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.eventId = b;
            return b;
        }
        return (ByteString) ref;
    }

    @Override
    public boolean hasLabel() {
        return (this.bitField0 & 64) == 64;
    }

    @Override
    public String getLabel() {
        Object ref = this.label;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.label = s;
        }
        return s;
    }

    @Override
    public ByteString getLabelBytes() {
        Object ref = this.label;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.label = b;
            return b;
        }
        return (ByteString) ref;
    }

    /**
     * Returns the stored list itself, not a copy; the OrBuilder variant below hands back the same
     * list since the entries are used both as messages and as OrBuilder views.
     */
    @Override
    public List getEventMapList() {
        return this.eventMap;
    }

    @Override
    public List getEventMapOrBuilderList() {
        return this.eventMap;
    }

    @Override
    public int getEventMapCount() {
        return this.eventMap.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0..getEventMapCount()-1, as List.get
     * does.
     */
    @Override
    public ProtoMsg$StatsMsg$ProtoMap getEventMap(int index) {
        return (ProtoMsg$StatsMsg$ProtoMap) this.eventMap.get(index);
    }

    @Override
    public ProtoMsg$StatsMsg$ProtoMapOrBuilder getEventMapOrBuilder(int index) {
        return (ProtoMsg$StatsMsg$ProtoMapOrBuilder) this.eventMap.get(index);
    }

    /**
     * Platform takes bit 128 although it is field 9, because eventMap (field 8) has no presence
     * bit; bits go in order to the single-valued fields only.
     */
    @Override
    public boolean hasPlatform() {
        return (this.bitField0 & 128) == 128;
    }

    @Override
    public String getPlatform() {
        Object ref = this.platform;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.platform = s;
        }
        return s;
    }

    @Override
    public ByteString getPlatformBytes() {
        Object ref = this.platform;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.platform = b;
            return b;
        }
        return (ByteString) ref;
    }

    @Override
    public boolean hasAppKey() {
        return (this.bitField0 & 256) == 256;
    }

    @Override
    public String getAppKey() {
        Object ref = this.appKey;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.appKey = s;
        }
        return s;
    }

    @Override
    public ByteString getAppKeyBytes() {
        Object ref = this.appKey;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.appKey = b;
            return b;
        }
        return (ByteString) ref;
    }

    @Override
    public boolean hasAppChannel() {
        return (this.bitField0 & 512) == 512;
    }

    @Override
    public String getAppChannel() {
        Object ref = this.appChannel;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.appChannel = s;
        }
        return s;
    }

    @Override
    public ByteString getAppChannelBytes() {
        Object ref = this.appChannel;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.appChannel = b;
            return b;
        }
        return (ByteString) ref;
    }

    @Override
    public boolean hasPackageName() {
        return (this.bitField0 & 1024) == 1024;
    }

    @Override
    public String getPackageName() {
        Object ref = this.packageName;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.packageName = s;
        }
        return s;
    }

    @Override
    public ByteString getPackageNameBytes() {
        Object ref = this.packageName;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.packageName = b;
            return b;
        }
        return (ByteString) ref;
    }

    @Override
    public boolean hasLogVersionApp() {
        return (this.bitField0 & 2048) == 2048;
    }

    @Override
    public String getLogVersionApp() {
        Object ref = this.logVersionApp;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
            this.logVersionApp = s;
        }
        return s;
    }

    @Override
    public ByteString getLogVersionAppBytes() {
        Object ref = this.logVersionApp;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.logVersionApp = b;
            return b;
        }
        return (ByteString) ref;
    }

    /**
     * Reads tags until end of input (tag 0) or until parseUnknownField reports an end-group tag,
     * setting each field and its presence bit. For a single-valued field seen twice the later
     * value wins; each field-8 message is appended. Example: tag byte 0A (10 = 1*8 + 2) then
     * length 02 and two value bytes are stored as type with bit 1 set.
     */
    private ProtoMsg$StatsMsg$Event(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
        // Defaults first, so fields missing from the input read as empty strings, 0 or the empty
        // list.
        initFields();
        // Local flag, separate from bitField0: its 128 bit means eventMap was swapped for a fresh
        // ArrayList, so the shared empty default is never added to and the list is wrapped once at
        // the end.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        boolean done = false;
        while (!done) {
            try {
                try {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            continue;
                        case 10:
                            ByteString bs = input.readBytes();
                            this.bitField0 |= 1;
                            this.type = bs;
                            continue;
                        case 18:
                            ByteString bs2 = input.readBytes();
                            this.bitField0 |= 2;
                            this.sessionId = bs2;
                            continue;
                        case 26:
                            ByteString bs3 = input.readBytes();
                            this.bitField0 |= 4;
                            this.userId = bs3;
                            continue;
                        case 34:
                            ByteString bs4 = input.readBytes();
                            this.bitField0 |= 8;
                            this.deviceId = bs4;
                            continue;
                        // time is a varint, so its tag is 5*8 + 0 = 40 rather than the
                        // length-delimited +2 used by the text fields.
                        case 40:
                            this.bitField0 |= 16;
                            this.time = input.readInt64();
                            continue;
                        case 50:
                            ByteString bs5 = input.readBytes();
                            this.bitField0 |= 32;
                            this.eventId = bs5;
                            continue;
                        case 58:
                            ByteString bs6 = input.readBytes();
                            this.bitField0 |= 64;
                            this.label = bs6;
                            continue;
                        // Field 8 with wire type 2 gives 8*8 + 2 = 66; each occurrence is one
                        // nested ProtoMap parsed with the same extension registry and appended in
                        // arrival order.
                        case 66:
                            if ((mutable_bitField0_ & 128) != 128) {
                                this.eventMap = new ArrayList();
                                mutable_bitField0_ |= 128;
                            }
                            this.eventMap.add(input.readMessage(ProtoMsg$StatsMsg$ProtoMap.PARSER, extensionRegistry));
                            continue;
                        case 74:
                            ByteString bs7 = input.readBytes();
                            this.bitField0 |= 128;
                            this.platform = bs7;
                            continue;
                        case 82:
                            ByteString bs8 = input.readBytes();
                            this.bitField0 |= 256;
                            this.appKey = bs8;
                            continue;
                        case 90:
                            ByteString bs9 = input.readBytes();
                            this.bitField0 |= 512;
                            this.appChannel = bs9;
                            continue;
                        case 98:
                            ByteString bs10 = input.readBytes();
                            this.bitField0 |= 1024;
                            this.packageName = bs10;
                            continue;
                        case 106:
                            ByteString bs11 = input.readBytes();
                            this.bitField0 |= 2048;
                            this.logVersionApp = bs11;
                            continue;
                        // Unrecognized tags are kept in unknownFields so writeTo can emit them
                        // again; a false result from parseUnknownField ends the loop.
                        default:
                            if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            continue;
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Attaches the partly filled message so a caller catching the exception can
                    // see what was read before the error.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e2) {
                    // Other I/O failures are rewrapped as InvalidProtocolBufferException, keeping
                    // the original message text and the partial message.
                    InvalidProtocolBufferException e3 = new InvalidProtocolBufferException(e2.getMessage());
                    throw e3.setUnfinishedMessage(this);
                }
            } catch (Throwable th) {
                // Runs for any exception on the way out, so even a failed parse leaves eventMap
                // unmodifiable and unknownFields built before the exception propagates.
                if ((mutable_bitField0_ & 128) == 128) {
                    this.eventMap = Collections.unmodifiableList(this.eventMap);
                }
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
                throw th;
            }
        }
        // Normal finish repeats the same freezing steps as the error path.
        if ((mutable_bitField0_ & 128) == 128) {
            this.eventMap = Collections.unmodifiableList(this.eventMap);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
    }

    /**
     * Reflection accessors for this message and its builder, taken from the table in ProtoMsg;
     * ensureFieldAccessorsInitialized prepares them for these two classes.
     */
    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return ProtoMsg.eventFieldAccessorTable.ensureFieldAccessorsInitialized(ProtoMsg$StatsMsg$Event.class, ProtoMsg$StatsMsg$Event$Builder.class);
    }

    /**
     * Schema descriptor of this message, held by ProtoMsg.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return ProtoMsg.eventDescriptor;
    }

    /**
     * Java serialization is handed to GeneratedMessage, whose replacement object is written in
     * place of this one.
     */
    @Override
    protected Object writeReplace() throws ObjectStreamException {
        return super.writeReplace();
    }

    /**
     * Valid means type is present and every nested ProtoMap is itself initialized; the verdict is
     * cached either way. Example: an event without field 1 fails at once without looking at its
     * list.
     */
    @Override
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }
        if (!hasType()) {
            this.memoizedIsInitialized = (byte) 0;
            return false;
        }
        for (int i = 0; i < getEventMapCount(); i++) {
            if (!getEventMap(i).isInitialized()) {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            }
        }
        this.memoizedIsInitialized = (byte) 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Computes and caches the size first; that pass also converts every present String field
        // to ByteString, so the Bytes getters below return stored bytes instead of encoding again.
        getSerializedSize();
        // Fields go out in ascending field number, with eventMap (8) between label (7) and
        // platform (9), each only when its presence bit is set.
        if ((this.bitField0 & 1) == 1) {
            output.writeBytes(1, getTypeBytes());
        }
        if ((this.bitField0 & 2) == 2) {
            output.writeBytes(2, getSessionIdBytes());
        }
        if ((this.bitField0 & 4) == 4) {
            output.writeBytes(3, getUserIdBytes());
        }
        if ((this.bitField0 & 8) == 8) {
            output.writeBytes(4, getDeviceIdBytes());
        }
        if ((this.bitField0 & 16) == 16) {
            output.writeInt64(5, this.time);
        }
        if ((this.bitField0 & 32) == 32) {
            output.writeBytes(6, getEventIdBytes());
        }
        if ((this.bitField0 & 64) == 64) {
            output.writeBytes(7, getLabelBytes());
        }
        // Each entry is written length-prefixed under field 8; an empty list writes nothing.
        for (int i = 0; i < this.eventMap.size(); i++) {
            output.writeMessage(8, (MessageLite) this.eventMap.get(i));
        }
        if ((this.bitField0 & 128) == 128) {
            output.writeBytes(9, getPlatformBytes());
        }
        if ((this.bitField0 & 256) == 256) {
            output.writeBytes(10, getAppKeyBytes());
        }
        if ((this.bitField0 & 512) == 512) {
            output.writeBytes(11, getAppChannelBytes());
        }
        if ((this.bitField0 & 1024) == 1024) {
            output.writeBytes(12, getPackageNameBytes());
        }
        if ((this.bitField0 & 2048) == 2048) {
            output.writeBytes(13, getLogVersionAppBytes());
        }
        // Unknown fields kept from parsing go last, so unrecognized data survives a
        // read-then-write round trip.
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 means not yet computed; any other value, including 0 for an empty message, is
        // returned directly.
        int size2 = this.memoizedSerializedSize;
        if (size2 != -1) {
            return size2;
        }
        int size3 = 0;
        // Each present field costs tag plus length plus data. Example: type holding 2 bytes adds 1
        // tag byte + 1 length byte + 2 = 4; time = 1000 adds 1 tag byte + 2 varint bytes = 3.
        if ((this.bitField0 & 1) == 1) {
            size3 = 0 + CodedOutputStream.computeBytesSize(1, getTypeBytes());
        }
        if ((this.bitField0 & 2) == 2) {
            size3 += CodedOutputStream.computeBytesSize(2, getSessionIdBytes());
        }
        if ((this.bitField0 & 4) == 4) {
            size3 += CodedOutputStream.computeBytesSize(3, getUserIdBytes());
        }
        if ((this.bitField0 & 8) == 8) {
            size3 += CodedOutputStream.computeBytesSize(4, getDeviceIdBytes());
        }
        if ((this.bitField0 & 16) == 16) {
            size3 += CodedOutputStream.computeInt64Size(5, this.time);
        }
        if ((this.bitField0 & 32) == 32) {
            size3 += CodedOutputStream.computeBytesSize(6, getEventIdBytes());
        }
        if ((this.bitField0 & 64) == 64) {
            size3 += CodedOutputStream.computeBytesSize(7, getLabelBytes());
        }
        // Nested messages add their own size plus tag and length prefix; an empty list adds 0.
        for (int i = 0; i < this.eventMap.size(); i++) {
            size3 += CodedOutputStream.computeMessageSize(8, (MessageLite) this.eventMap.get(i));
        }
        if ((this.bitField0 & 128) == 128) {
            size3 += CodedOutputStream.computeBytesSize(9, getPlatformBytes());
        }
        if ((this.bitField0 & 256) == 256) {
            size3 += CodedOutputStream.computeBytesSize(10, getAppKeyBytes());
        }
        if ((this.bitField0 & 512) == 512) {
            size3 += CodedOutputStream.computeBytesSize(11, getAppChannelBytes());
        }
        if ((this.bitField0 & 1024) == 1024) {
            size3 += CodedOutputStream.computeBytesSize(12, getPackageNameBytes());
        }
        if ((this.bitField0 & 2048) == 2048) {
            size3 += CodedOutputStream.computeBytesSize(13, getLogVersionAppBytes());
        }
        // Unknown fields are counted too, matching what writeTo emits.
        int size4 = size3 + getUnknownFields().getSerializedSize();
        this.memoizedSerializedSize = size4;
        return size4;
    }

    /**
     * Each parseFrom overload passes its input to PARSER; malformed input raises
     * InvalidProtocolBufferException, and the registry variants let extensions be recognized while
     * reading.
     */
    public static ProtoMsg$StatsMsg$Event parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$Event) PARSER.parseFrom(data);
    }

    public static ProtoMsg$StatsMsg$Event parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$Event) PARSER.parseFrom(data, extensionRegistry);
    }

    public static ProtoMsg$StatsMsg$Event parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$Event) PARSER.parseFrom(data);
    }

    public static ProtoMsg$StatsMsg$Event parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$Event) PARSER.parseFrom(data, extensionRegistry);
    }

    public static ProtoMsg$StatsMsg$Event parseFrom(InputStream input) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$Event) PARSER.parseFrom(input);
    }

    public static ProtoMsg$StatsMsg$Event parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$Event) PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then that many bytes, so several events can be read one
     * after another from a single stream.
     */
    public static ProtoMsg$StatsMsg$Event parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$Event) PARSER.parseDelimitedFrom(input);
    }

    public static ProtoMsg$StatsMsg$Event parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$Event) PARSER.parseDelimitedFrom(input, extensionRegistry);
    }

    public static ProtoMsg$StatsMsg$Event parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$Event) PARSER.parseFrom(input);
    }

    public static ProtoMsg$StatsMsg$Event parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$Event) PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Starts an empty builder; messages are assembled through it, since every constructor here is
     * private.
     */
    public static ProtoMsg$StatsMsg$Event$Builder newBuilder() {
        return ProtoMsg$StatsMsg$Event$Builder.create();
    }

    @Override
    public ProtoMsg$StatsMsg$Event$Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Returns a fresh builder into which prototype's values have been merged.
     */
    public static ProtoMsg$StatsMsg$Event$Builder newBuilder(ProtoMsg$StatsMsg$Event prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    /**
     * Same as newBuilder(this): a builder seeded with this message's values, for producing a
     * modified copy.
     */
    @Override
    public ProtoMsg$StatsMsg$Event$Builder toBuilder() {
        return newBuilder(this);
    }

    /**
     * Builder attached to a parent builder, for when this event is edited as a nested field of
     * another message.
     */
    @Override
    protected ProtoMsg$StatsMsg$Event$Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
        return new ProtoMsg$StatsMsg$Event$Builder(parent);
    }
}
