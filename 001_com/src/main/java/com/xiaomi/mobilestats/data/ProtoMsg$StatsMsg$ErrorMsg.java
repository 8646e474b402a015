/*
 * Decodes, stores and re-encodes an immutable protocol buffer message carrying a single repeated
 * field, number 1, of nested ProtoError messages. Objects are built by the stream-reading
 * constructor behind PARSER, by a builder, or as the default instance created in the static block.
 * While reading, each field-1 submessage is appended to a list that is sealed as unmodifiable at
 * the end, and other fields are kept in an unknown-field set. getSerializedSize works out the
 * encoded length once and remembers it. writeTo first calls getSerializedSize, then writes every
 * list entry as field 1 followed by the unknown fields; isInitialized remembers whether every
 * nested ProtoError is initialized.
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

public final class ProtoMsg$StatsMsg$ErrorMsg extends GeneratedMessage implements ProtoMsg$StatsMsg$ErrorMsgOrBuilder {
    private static final ProtoMsg$StatsMsg$ErrorMsg defaultInstance;
    public static final int ERROR_FIELD_NUMBER = 1;
    /**
     * Each static parseFrom and parseDelimitedFrom helper forwards to this parser and casts what
     * it returns.
     */
    public static Parser PARSER = new ErrorMsgParser();
    /**
     * Once parsing finishes, this is either the shared empty list from initFields or a read-only
     * list in input order, so getErrorList returns a list callers cannot modify.
     */
    List error_;
    /**
     * Set by isInitialized: -1 means unknown, 0 means a nested entry failed, 1 means all passed.
     */
    private byte memoizedIsInitialized;
    /**
     * Stays -1 until getSerializedSize runs; the message cannot change afterwards, so the stored
     * value stays correct.
     */
    private int memoizedSerializedSize;
    private final UnknownFieldSet unknownFields;

    static {
        // This constructor parses nothing and uses the empty unknown-field set; initFields then
        // gives the default instance an empty list instead of null.
        ProtoMsg$StatsMsg$ErrorMsg errorMsg = new ProtoMsg$StatsMsg$ErrorMsg(true);
        defaultInstance = errorMsg;
        errorMsg.initFields();
    }

    private ProtoMsg$StatsMsg$ErrorMsg(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
        initFields();
        UnknownFieldSet.Builder newBuilder = UnknownFieldSet.newBuilder();
        // i's low bit marks that error_ was swapped for a new ArrayList, which keeps the shared
        // empty list untouched and limits wrapping to a list made here; z ends the loop.
        int i = 0;
        boolean z = false;
        while (!z) {
            try {
                try {
                    int readTag = codedInputStream.readTag();
                    switch (readTag) {
                        // A zero tag signals end of input and finishes parsing normally.
                        case 0:
                            z = true;
                            break;
                        // field 1 (error), length-delimited
                        case 10:
                            // Tag 10 is (1 << 3) | 2 for a length-delimited field 1. The first one
                            // creates the list and later ones append, so two entries give a
                            // two-element list in input order.
                            if ((i & 1) != 1) {
                                error_ = new ArrayList();
                                i |= 1;
                            }
                            error_.add(codedInputStream.readMessage(ProtoMsg$StatsMsg$ProtoError.PARSER, extensionRegistryLite));
                            break;
                        default:
                            // Unrecognised tags go into newBuilder; if parseUnknownField returns
                            // false, reading stops quietly.
                            if (parseUnknownField(codedInputStream, newBuilder, extensionRegistryLite, readTag)) {
                                break;
                            }
                            z = true;
                            break;
                    }
                } catch (InvalidProtocolBufferException e) {
                    // The partly decoded message rides along on the exception; an IOException is
                    // converted to InvalidProtocolBufferException with the same message text.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e2) {
                    throw new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this);
                }
            } catch (Throwable th) {
                // On failure the list is still sealed and the unknown fields built before
                // rethrowing, so the attached unfinished message is read-only.
                if ((i & 1) == 1) {
                    error_ = Collections.unmodifiableList(error_);
                }
                this.unknownFields = newBuilder.build();
                makeExtensionsImmutable();
                throw th;
            }
        }
        // When no field-1 entry was seen, error_ remains the shared empty list and needs no
        // wrapping.
        if ((i & 1) == 1) {
            error_ = Collections.unmodifiableList(error_);
        }
        this.unknownFields = newBuilder.build();
        makeExtensionsImmutable();
    }

    /**
     * Both caches start unset, and the unknown-field set is taken from the builder as is.
     */
    private ProtoMsg$StatsMsg$ErrorMsg(GeneratedMessage.Builder builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
        this.unknownFields = builder.getUnknownFields();
    }

    private ProtoMsg$StatsMsg$ErrorMsg(boolean z) {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
        this.unknownFields = UnknownFieldSet.getDefaultInstance();
    }

    public static ProtoMsg$StatsMsg$ErrorMsg getDefaultInstance() {
        return defaultInstance;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return ProtoMsg.ai;
    }

    private void initFields() {
        error_ = Collections.emptyList();
    }

    public static ProtoMsg$StatsMsg$ErrorMsg$Builder newBuilder() {
        return ProtoMsg$StatsMsg$ErrorMsg$Builder.create();
    }

    /**
     * Produces a builder seeded by merging the given message; toBuilder calls this.
     */
    public static ProtoMsg$StatsMsg$ErrorMsg$Builder newBuilder(ProtoMsg$StatsMsg$ErrorMsg protoMsg$StatsMsg$ErrorMsg) {
        return newBuilder().mergeFrom(protoMsg$StatsMsg$ErrorMsg);
    }

    public static ProtoMsg$StatsMsg$ErrorMsg parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ErrorMsg) PARSER.parseDelimitedFrom(inputStream);
    }

    public static ProtoMsg$StatsMsg$ErrorMsg parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ErrorMsg) PARSER.parseDelimitedFrom(inputStream, extensionRegistryLite);
    }

    public static ProtoMsg$StatsMsg$ErrorMsg parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ErrorMsg) PARSER.parseFrom(byteString);
    }

    public static ProtoMsg$StatsMsg$ErrorMsg parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ErrorMsg) PARSER.parseFrom(byteString, extensionRegistryLite);
    }

    public static ProtoMsg$StatsMsg$ErrorMsg parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ErrorMsg) PARSER.parseFrom(codedInputStream);
    }

    public static ProtoMsg$StatsMsg$ErrorMsg parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ErrorMsg) PARSER.parseFrom(codedInputStream, extensionRegistryLite);
    }

    public static ProtoMsg$StatsMsg$ErrorMsg parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ErrorMsg) PARSER.parseFrom(inputStream);
    }

    public static ProtoMsg$StatsMsg$ErrorMsg parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ErrorMsg) PARSER.parseFrom(inputStream, extensionRegistryLite);
    }

    public static ProtoMsg$StatsMsg$ErrorMsg parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ErrorMsg) PARSER.parseFrom(bArr);
    }

    public static ProtoMsg$StatsMsg$ErrorMsg parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ErrorMsg) PARSER.parseFrom(bArr, extensionRegistryLite);
    }

    @Override
    public final boolean isInitialized() {
        byte b = this.memoizedIsInitialized;
        if (b == 1) {
            return true;
        }
        if (b == 0) {
            return false;
        }
        // The first ProtoError that is not initialized makes the result false and caches 0; with
        // no entries the answer is true.
        for (int i = 0; i < getErrorCount(); i++) {
            if (!getError(i).isInitialized()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public ProtoMsg$StatsMsg$ErrorMsg getDefaultInstanceForType() {
        return defaultInstance;
    }

    @Override
    public ProtoMsg$StatsMsg$ProtoError getError(int i) {
        return (ProtoMsg$StatsMsg$ProtoError) this.error_.get(i);
    }

    @Override
    public int getErrorCount() {
        return this.error_.size();
    }

    @Override
    public List getErrorList() {
        return this.error_;
    }

    /**
     * Returns the same object as getError, because a built ProtoError also satisfies the OrBuilder
     * interface.
     */
    @Override
    public ProtoMsg$StatsMsg$ProtoErrorOrBuilder getErrorOrBuilder(int i) {
        return (ProtoMsg$StatsMsg$ProtoErrorOrBuilder) this.error_.get(i);
    }

    @Override
    public List getErrorOrBuilderList() {
        return this.error_;
    }

    @Override
    public Parser getParserForType() {
        return PARSER;
    }

    @Override
    public int getSerializedSize() {
        int i = this.memoizedSerializedSize;
        if (i != -1) {
            return i;
        }
        // Each entry costs its tag byte, its length varint and its body; a 30-byte ProtoError
        // contributes 1 + 1 + 30 = 32 bytes.
        i = 0;
        for (int i2 = 0; i2 < this.error_.size(); i2++) {
            i += CodedOutputStream.computeMessageSize(1, (MessageLite) this.error_.get(i2));
        }
        i += getUnknownFields().getSerializedSize();
        this.memoizedSerializedSize = i;
        return i;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        // Connects the accessor table stored in ProtoMsg to this class and its builder,
        // initialising it on first call.
        return ProtoMsg.aj.ensureFieldAccessorsInitialized(ProtoMsg$StatsMsg$ErrorMsg.class, ProtoMsg$StatsMsg$ErrorMsg$Builder.class);
    }

    @Override
    public ProtoMsg$StatsMsg$ErrorMsg$Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    protected ProtoMsg$StatsMsg$ErrorMsg$Builder newBuilderForType(BuilderParent builderParent) {
        // Returns a builder linked to a parent builder, for editing this message inside an
        // enclosing one.
        return new ProtoMsg$StatsMsg$ErrorMsg$Builder(builderParent);
    }

    @Override
    public ProtoMsg$StatsMsg$ErrorMsg$Builder toBuilder() {
        return newBuilder(this);
    }

    @Override
    protected Object writeReplace() throws ObjectStreamException {
        return super.writeReplace();
    }

    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // Calling this first caches the size of this message and of each nested ProtoError, which
        // writeMessage reuses for the length prefixes.
        getSerializedSize();
        for (int i = 0; i < this.error_.size(); i++) {
            // Entries are written in list order under field 1, and unknown fields come after them.
            codedOutputStream.writeMessage(1, (MessageLite) this.error_.get(i));
        }
        getUnknownFields().writeTo(codedOutputStream);
    }
}
