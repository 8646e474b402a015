/*
 * Holds an immutable protobuf message whose only field, number 1, is a repeated list of
 * ProtoMsg$StatsMsg$Client messages. Instances come from three places: the shared PARSER, which
 * runs the private stream constructor; ProtoMsg$StatsMsg$ClientMsg$Builder, through the builder
 * constructor; and the default instance, built by the boolean constructor and then initFields in
 * the static block. Incoming bytes are read tag by tag into the clients list and an unknown-field
 * set. writeTo emits them back in that order. getSerializedSize and isInitialized compute their
 * answers once and keep them in the two memoized fields.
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

public final class ProtoMsg$StatsMsg$ClientMsg extends GeneratedMessage implements ProtoMsg$StatsMsg$ClientMsgOrBuilder {

    /**
     * Every static parseFrom and parseDelimitedFrom overload below delegates to this parser and
     * casts its result to this class.
     */
    public static Parser PARSER = new ClientMsgParser();

    public static final int CLIENT_FIELD_NUMBER = 1;

    /**
     * Created before the static block runs, so its clients field is only filled once initFields is
     * called there.
     */
    private static final ProtoMsg$StatsMsg$ClientMsg defaultInstance = new ProtoMsg$StatsMsg$ClientMsg(true);

    /**
     * After parsing this is one of two lists: the shared empty list from initFields, or an
     * unmodifiable wrapper around the list built from the stream. Getters hand it out directly.
     */
    List clients;

    private final UnknownFieldSet unknownFields;

    /**
     * A value of -1 means the size has not been computed yet; getSerializedSize replaces it with
     * the real byte count on first use.
     */
    private int memoizedSerializedSize;

    /**
     * Three states: -1 not checked yet, 0 known to be missing required data, 1 known to be
     * complete.
     */
    private byte memoizedIsInitialized;

    /**
     * The flag is ignored; it only separates this constructor from the others. It starts with an
     * empty unknown-field set.
     */
    private ProtoMsg$StatsMsg$ClientMsg(boolean z) {
        this.memoizedSerializedSize = -1;
        this.memoizedIsInitialized = (byte) -1;
        this.unknownFields = UnknownFieldSet.getDefaultInstance();
    }

    static {
        // Without this call clients would stay null on the default instance, and getClientCount
        // would throw.
        defaultInstance.initFields();
    }

    public static ProtoMsg$StatsMsg$ClientMsg getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public ProtoMsg$StatsMsg$ClientMsg getDefaultInstanceForType() {
        return defaultInstance;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads tags until readTag returns 0 at end of input, or until parseUnknownField reports an
     * end-group tag. Tag 10 is field 1 with wire type 2, a length-delimited value: (1 << 3) | 2 =
     * 10.
     */
    private ProtoMsg$StatsMsg$ClientMsg(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this.memoizedSerializedSize = -1;
        this.memoizedIsInitialized = (byte) -1;
        initFields();
        // Bit 1 records that clients was swapped for a fresh ArrayList. This matters because the
        // list from initFields is immutable, and adding to it would throw.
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
                            break;
                        case 10:
                            // Only the first field-1 entry creates the list. Later entries append,
                            // so repeated entries keep their wire order.
                            if ((mutable_bitField0_ & 1) != 1) {
                                this.clients = new ArrayList();
                                mutable_bitField0_ |= 1;
                            }
                            this.clients.add(input.readMessage(ProtoMsg$StatsMsg$Client.PARSER, extensionRegistry));
                            break;
                        default:
                            boolean z;
                            // Unrecognised tags are copied into the unknown-field builder so that
                            // writeTo can re-emit them; a false return ends the loop.
                            if (parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                z = done;
                            } else {
                                z = true;
                            }
                            done = z;
                            break;
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Attaching the partly filled message lets the caller see what was read before
                    // the error.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
                }
            } catch (Throwable th) {
                if ((mutable_bitField0_ & 1) == 1) {
                    this.clients = Collections.unmodifiableList(this.clients);
                }
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
                throw th;
            }
        }
        // The list is wrapped only if parsing created it; otherwise clients keeps the empty list.
        if ((mutable_bitField0_ & 1) == 1) {
            this.clients = Collections.unmodifiableList(this.clients);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return ProtoMsg.clientMsgDescriptor;
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        // Binds the shared accessor table to this class and its builder; reflective field access
        // goes through it.
        return ProtoMsg.clientMsgFieldAccessorTable.ensureFieldAccessorsInitialized(ProtoMsg$StatsMsg$ClientMsg.class, ProtoMsg$StatsMsg$ClientMsg$Builder.class);
    }

    @Override
    public Parser getParserForType() {
        return PARSER;
    }

    private void initFields() {
        this.clients = Collections.emptyList();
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
        for (int i = 0; i < getClientCount(); i++) {
            if (!getClient(i).isInitialized()) {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            }
        }
        this.memoizedIsInitialized = (byte) 1;
        return true;
    }

    private ProtoMsg$StatsMsg$ClientMsg(GeneratedMessage.Builder builder) {
        // Both caches restart at -1, and the unknown fields are taken from the builder.
        super(builder);
        this.memoizedSerializedSize = -1;
        this.memoizedIsInitialized = (byte) -1;
        this.unknownFields = builder.getUnknownFields();
    }

    @Override
    protected ProtoMsg$StatsMsg$ClientMsg$Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
        return new ProtoMsg$StatsMsg$ClientMsg$Builder(parent);
    }

    @Override
    public int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        for (int i = 0; i < this.clients.size(); i++) {
            size += CodedOutputStream.computeMessageSize(1, (MessageLite) this.clients.get(i));
        }
        int serializedSize = size + getUnknownFields().getSerializedSize();
        this.memoizedSerializedSize = serializedSize;
        return serializedSize;
    }

    public static ProtoMsg$StatsMsg$ClientMsg parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ClientMsg) PARSER.parseFrom(data);
    }

    public static ProtoMsg$StatsMsg$ClientMsg parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ClientMsg) PARSER.parseFrom(data, extensionRegistry);
    }

    public static ProtoMsg$StatsMsg$ClientMsg parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ClientMsg) PARSER.parseFrom(data);
    }

    public static ProtoMsg$StatsMsg$ClientMsg parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ClientMsg) PARSER.parseFrom(data, extensionRegistry);
    }

    public static ProtoMsg$StatsMsg$ClientMsg parseFrom(InputStream input) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ClientMsg) PARSER.parseFrom(input);
    }

    public static ProtoMsg$StatsMsg$ClientMsg parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ClientMsg) PARSER.parseFrom(input, extensionRegistry);
    }

    public static ProtoMsg$StatsMsg$ClientMsg parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ClientMsg) PARSER.parseDelimitedFrom(input);
    }

    public static ProtoMsg$StatsMsg$ClientMsg parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ClientMsg) PARSER.parseDelimitedFrom(input, extensionRegistry);
    }

    public static ProtoMsg$StatsMsg$ClientMsg parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ClientMsg) PARSER.parseFrom(input);
    }

    public static ProtoMsg$StatsMsg$ClientMsg parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (ProtoMsg$StatsMsg$ClientMsg) PARSER.parseFrom(input, extensionRegistry);
    }

    public static ProtoMsg$StatsMsg$ClientMsg$Builder newBuilder() {
        return ProtoMsg$StatsMsg$ClientMsg$Builder.create();
    }

    @Override
    public ProtoMsg$StatsMsg$ClientMsg$Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Starts from an empty builder and merges the prototype into it, so the builder begins with
     * the prototype's clients.
     */
    public static ProtoMsg$StatsMsg$ClientMsg$Builder newBuilder(ProtoMsg$StatsMsg$ClientMsg prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    @Override
    public ProtoMsg$StatsMsg$ClientMsg$Builder toBuilder() {
        return newBuilder(this);
    }

    @Override
    public List getClientList() {
        return this.clients;
    }

    @Override
    public List getClientOrBuilderList() {
        // Same list as getClientList; the Client messages serve as their own OrBuilder views.
        return this.clients;
    }

    @Override
    public int getClientCount() {
        return this.clients.size();
    }

    @Override
    public ProtoMsg$StatsMsg$Client getClient(int index) {
        // The index must lie between 0 and getClientCount() - 1, or the list throws
        // IndexOutOfBoundsException.
        return (ProtoMsg$StatsMsg$Client) this.clients.get(index);
    }

    @Override
    public ProtoMsg$StatsMsg$ClientOrBuilder getClientOrBuilder(int index) {
        return (ProtoMsg$StatsMsg$ClientOrBuilder) this.clients.get(index);
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Computes and caches the size before writing. The writes follow the same order as the
        // size computation: clients first, then unknown fields.
        getSerializedSize();
        for (int i = 0; i < this.clients.size(); i++) {
            output.writeMessage(1, (MessageLite) this.clients.get(i));
        }
        getUnknownFields().writeTo(output);
    }

    @Override
    protected Object writeReplace() throws ObjectStreamException {
        // Java serialization stores whatever the superclass supplies in place of this object.
        return super.writeReplace();
    }
}
