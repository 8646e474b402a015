/*
 * Carries a reply as an immutable protobuf message made of an int32 code, a text msg and an
 * optional nested key/value map message. The parsing constructor decodes these from the wire, and
 * getSerializedSize and writeTo encode them. All three consult the same presenceBits (0x1 code,
 * 0x2 msg, 0x4 map) to decide which fields exist. The msg text uses the same lazy
 * String/ByteString caching as ProtoMap's fields. isInitialized reaches into the nested map, so an
 * incomplete pair makes the whole reply incomplete.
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

public final class ProtoMsg$StatsMsg$Response
        extends GeneratedMessage
        implements ProtoMsg$StatsMsg$ResponseOrBuilder
{
    public static final int CODE_FIELD_NUMBER = 1;
    /**
     * Empty shared instance set up in the static block, with all presence bits clear.
     */
    private static final ProtoMsg$StatsMsg$Response DEFAULT_INSTANCE;
    public static final int MAP_FIELD_NUMBER = 3;
    public static final int MSG_FIELD_NUMBER = 2;
    public static Parser PARSER = new ResponseParser();
    /**
     * Holds the last code read and stays 0 when the field is absent, so hasCode is needed to tell
     * an absent code from an explicit 0.
     */
    int code_;
    private byte memoizedIsInitialized;
    private int memoizedSerializedSize;
    /**
     * Holds a String or a ByteString, converted lazily by getMsg and getMsgBytes.
     */
    Object msg_;
    /**
     * initFields sets this to the ProtoMap default instance, so on parsed and default messages
     * getMap returns an empty pair when no map was read.
     */
    ProtoMsg$StatsMsg$ProtoMap map_;
    /**
     * Bit 0x1 marks the code as present, 0x2 the msg and 0x4 the map.
     */
    int presenceBits;
    private final UnknownFieldSet unknownFields;

    /**
     * Loops over tags until the end of input, like ProtoMap's parsing constructor, with one extra
     * case for the nested message.
     */
    private ProtoMsg$StatsMsg$Response(CodedInputStream paramCodedInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
            throws InvalidProtocolBufferException
    {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
        // Sets code 0, an empty msg and the default map before reading, so missing fields have
        // defined values.
        initFields();
        UnknownFieldSet.Builder localBuilder = UnknownFieldSet.newBuilder();
        boolean bool = false;
        while (!bool)
        {
            try
            {
                try
                {
                    int i = paramCodedInputStream.readTag();
                    switch (i)
                    {
                        // tag 0 marks the end of the input
                        case 0:
                            bool = true;
                            break;
                        // Tag 8 is field 1 with the varint wire type, ((1 << 3) | 0); if the code
                        // is repeated, the last value wins.
                        case 8:
                            this.presenceBits |= 0x1;
                            this.code_ = paramCodedInputStream.readInt32();
                            break;
                        // Tag 18 is field 2, length-delimited; the bytes stay raw until getMsg
                        // decodes them.
                        case 18:
                            ByteString localByteString = paramCodedInputStream.readBytes();
                            this.presenceBits |= 0x2;
                            this.msg_ = localByteString;
                            break;
                        // Tag 26 is field 3, length-delimited, ((3 << 3) | 2), and holds an
                        // embedded ProtoMap.
                        case 26:
                            // a repeated map field is merged into the one read before
                            ProtoMsg$StatsMsg$ProtoMap$Builder localBuilder1 = null;
                            if ((this.presenceBits & 0x4) == 4) {
                                localBuilder1 = this.map_.toBuilder();
                            }
                            // readMessage consumes the length prefix and parses exactly that many
                            // bytes with ProtoMap's parser.
                            this.map_ = ((ProtoMsg$StatsMsg$ProtoMap)paramCodedInputStream.readMessage(ProtoMsg$StatsMsg$ProtoMap.PARSER, paramExtensionRegistryLite));
                            if (localBuilder1 != null)
                            {
                                localBuilder1.mergeFrom(this.map_);
                                // buildPartial skips the required-field check, so a map missing
                                // its key or value does not stop parsing here; isInitialized
                                // reports it later.
                                this.map_ = localBuilder1.buildPartial();
                            }
                            this.presenceBits |= 0x4;
                            break;
                        default:
                            // Unrecognised tags go into localBuilder; a false return means an
                            // end-group tag, which ends the loop.
                            if (!parseUnknownField(paramCodedInputStream, localBuilder, paramExtensionRegistryLite, i)) {
                                bool = true;
                            }
                            break;
                    }
                }
                catch (InvalidProtocolBufferException e)
                {
                    throw e.setUnfinishedMessage(this);
                }
                catch (IOException e)
                {
                    throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
                }
            }
            catch (Throwable e)
            {
                // The unknown fields are frozen before rethrowing, so the unfinished message
                // attached to the exception is complete in that respect.
                this.unknownFields = localBuilder.build();
                makeExtensionsImmutable();
                throw e;
            }
        }
        this.unknownFields = localBuilder.build();
        makeExtensionsImmutable();
    }

    /**
     * Builder path: keeps the builder's unknown fields and leaves both caches unset.
     */
    private ProtoMsg$StatsMsg$Response(GeneratedMessage.Builder paramBuilder)
    {
        super(paramBuilder);
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
        this.unknownFields = paramBuilder.getUnknownFields();
    }

    /**
     * Default-instance constructor; the flag is unused, and initFields is called afterwards in the
     * static block.
     */
    private ProtoMsg$StatsMsg$Response(boolean paramBoolean)
    {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
        this.unknownFields = UnknownFieldSet.getDefaultInstance();
    }

    private void initFields()
    {
        this.code_ = 0;
        this.msg_ = "";
        this.map_ = ProtoMsg$StatsMsg$ProtoMap.getDefaultInstance();
    }

    public static ProtoMsg$StatsMsg$Response getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor()
    {
        return ProtoMsg.responseDescriptor;
    }

    public static ProtoMsg$StatsMsg$Response$Builder newBuilder()
    {
        return ProtoMsg$StatsMsg$Response$Builder.create();
    }

    public static ProtoMsg$StatsMsg$Response$Builder newBuilder(ProtoMsg$StatsMsg$Response paramResponse)
    {
        return newBuilder().mergeFrom(paramResponse);
    }

    public static ProtoMsg$StatsMsg$Response parseDelimitedFrom(InputStream paramInputStream)
            throws InvalidProtocolBufferException
    {
        return (ProtoMsg$StatsMsg$Response)PARSER.parseDelimitedFrom(paramInputStream);
    }

    public static ProtoMsg$StatsMsg$Response parseDelimitedFrom(InputStream paramInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
            throws InvalidProtocolBufferException
    {
        return (ProtoMsg$StatsMsg$Response)PARSER.parseDelimitedFrom(paramInputStream, paramExtensionRegistryLite);
    }

    public static ProtoMsg$StatsMsg$Response parseFrom(ByteString paramByteString)
            throws InvalidProtocolBufferException
    {
        return (ProtoMsg$StatsMsg$Response)PARSER.parseFrom(paramByteString);
    }

    public static ProtoMsg$StatsMsg$Response parseFrom(ByteString paramByteString, ExtensionRegistryLite paramExtensionRegistryLite)
            throws InvalidProtocolBufferException
    {
        return (ProtoMsg$StatsMsg$Response)PARSER.parseFrom(paramByteString, paramExtensionRegistryLite);
    }

    public static ProtoMsg$StatsMsg$Response parseFrom(CodedInputStream paramCodedInputStream)
            throws InvalidProtocolBufferException
    {
        return (ProtoMsg$StatsMsg$Response)PARSER.parseFrom(paramCodedInputStream);
    }

    public static ProtoMsg$StatsMsg$Response parseFrom(CodedInputStream paramCodedInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
            throws InvalidProtocolBufferException
    {
        return (ProtoMsg$StatsMsg$Response)PARSER.parseFrom(paramCodedInputStream, paramExtensionRegistryLite);
    }

    public static ProtoMsg$StatsMsg$Response parseFrom(InputStream paramInputStream)
            throws InvalidProtocolBufferException
    {
        return (ProtoMsg$StatsMsg$Response)PARSER.parseFrom(paramInputStream);
    }

    public static ProtoMsg$StatsMsg$Response parseFrom(InputStream paramInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
            throws InvalidProtocolBufferException
    {
        return (ProtoMsg$StatsMsg$Response)PARSER.parseFrom(paramInputStream, paramExtensionRegistryLite);
    }

    public static ProtoMsg$StatsMsg$Response parseFrom(byte[] paramArrayOfByte)
            throws InvalidProtocolBufferException
    {
        return (ProtoMsg$StatsMsg$Response)PARSER.parseFrom(paramArrayOfByte);
    }

    public static ProtoMsg$StatsMsg$Response parseFrom(byte[] paramArrayOfByte, ExtensionRegistryLite paramExtensionRegistryLite)
            throws InvalidProtocolBufferException
    {
        return (ProtoMsg$StatsMsg$Response)PARSER.parseFrom(paramArrayOfByte, paramExtensionRegistryLite);
    }

    @Override
    public int getCode()
    {
        return this.code_;
    }

    @Override
    public ProtoMsg$StatsMsg$Response getDefaultInstanceForType()
    {
        return DEFAULT_INSTANCE;
    }

    @Override
    public ProtoMsg$StatsMsg$ProtoMap getMap()
    {
        return this.map_;
    }

    @Override
    public ProtoMsg$StatsMsg$ProtoMapOrBuilder getMapOrBuilder()
    {
        return this.map_;
    }

    /**
     * Decodes msg_ from UTF-8 and caches the String only for valid UTF-8, leaving invalid bytes
     * intact for re-encoding.
     */
    @Override
    public String getMsg()
    {
        String localObject;
        Object str = this.msg_;
        if ((str instanceof String)) {
            localObject = (String)str;
        } else {
            ByteString localByteString = (ByteString)str;
            localObject = localByteString.toStringUtf8();
            if (localByteString.isValidUtf8()) {
                this.msg_ = localObject;
            }
        }
        return localObject;
    }

    /**
     * Encodes a cached String back to UTF-8 bytes once and keeps them for later writes.
     */
    @Override
    public ByteString getMsgBytes()
    {
        ByteString localObject;
        Object str = this.msg_;
        if ((str instanceof String))
        {
            localObject = ByteString.copyFromUtf8((String)str);
            this.msg_ = localObject;
        }
        else
        {
            localObject = (ByteString)str;
        }
        return localObject;
    }

    @Override
    public Parser getParserForType()
    {
        return PARSER;
    }

    /**
     * Adds a tag and varint for the code, a tag, length and bytes for msg, and a tag, length and
     * nested size for the map, then the unknown fields, and caches the total. For example, code
     * 200 takes 1 + 2 = 3 bytes, while -1 takes 1 + 10 = 11, because negative int32 values are
     * sign-extended to ten varint bytes.
     */
    @Override
    public int getSerializedSize()
    {
        int i = this.memoizedSerializedSize;
        int j = i;
        if (i != -1) {
            return j;
        }
        j = 0;
        if ((this.presenceBits & 0x1) == 1) {
            j = 0 + CodedOutputStream.computeInt32Size(1, this.code_);
        }
        if ((this.presenceBits & 0x2) == 2) {
            j += CodedOutputStream.computeBytesSize(2, getMsgBytes());
        }
        if ((this.presenceBits & 0x4) == 4) {
            // computeMessageSize asks the map for its own getSerializedSize, which that object
            // memoizes.
            j += CodedOutputStream.computeMessageSize(3, this.map_);
        }
        i = j + getUnknownFields().getSerializedSize();
        this.memoizedSerializedSize = i;
        j = i;
        return j;
    }

    @Override
    public final UnknownFieldSet getUnknownFields()
    {
        return this.unknownFields;
    }

    @Override
    public boolean hasCode()
    {
        return (this.presenceBits & 0x1) == 1;
    }

    @Override
    public boolean hasMap()
    {
        return (this.presenceBits & 0x4) == 4;
    }

    @Override
    public boolean hasMsg()
    {
        return (this.presenceBits & 0x2) == 2;
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
    {
        return ProtoMsg.responseFieldAccessorTable.ensureFieldAccessorsInitialized(ProtoMsg$StatsMsg$Response.class, ProtoMsg$StatsMsg$Response$Builder.class);
    }

    /**
     * Code and msg are required. The map is optional, but when present it must itself have both
     * key and value. The verdict is cached as 1 or 0, and once it is 0 it is never checked again.
     */
    @Override
    public final boolean isInitialized()
    {
        byte b = this.memoizedIsInitialized;
        boolean bool = true;
        if (b != 1)
        {
            if (b == 0)
            {
                bool = false;
            }
            else if (!hasCode())
            {
                this.memoizedIsInitialized = 0;
                bool = false;
            }
            else if (!hasMsg())
            {
                this.memoizedIsInitialized = 0;
                bool = false;
            }
            else if ((!hasMap()) || (getMap().isInitialized()))
            {
                this.memoizedIsInitialized = 1;
            }
            else
            {
                this.memoizedIsInitialized = 0;
                bool = false;
            }
        }
        return bool;
    }

    @Override
    public ProtoMsg$StatsMsg$Response$Builder newBuilderForType()
    {
        return newBuilder();
    }

    @Override
    protected ProtoMsg$StatsMsg$Response$Builder newBuilderForType(GeneratedMessage.BuilderParent paramBuilderParent)
    {
        return new ProtoMsg$StatsMsg$Response$Builder(paramBuilderParent);
    }

    @Override
    public ProtoMsg$StatsMsg$Response$Builder toBuilder()
    {
        return newBuilder(this);
    }

    @Override
    protected Object writeReplace()
            throws ObjectStreamException
    {
        return super.writeReplace();
    }

    /**
     * The size is computed first so the cached sizes, including the nested map's, exist before the
     * map's length prefix is written. Fields go out in field-number order, then the unknown
     * fields.
     */
    @Override
    public void writeTo(CodedOutputStream paramCodedOutputStream)
            throws IOException
    {
        getSerializedSize();
        if ((this.presenceBits & 0x1) == 1) {
            paramCodedOutputStream.writeInt32(1, this.code_);
        }
        if ((this.presenceBits & 0x2) == 2) {
            paramCodedOutputStream.writeBytes(2, getMsgBytes());
        }
        if ((this.presenceBits & 0x4) == 4) {
            paramCodedOutputStream.writeMessage(3, this.map_);
        }
        getUnknownFields().writeTo(paramCodedOutputStream);
    }

    /**
     * initFields is needed because the boolean constructor leaves the fields unset; it gives the
     * default instance code 0, an empty msg and the empty default map.
     */
    static
    {
        DEFAULT_INSTANCE = new ProtoMsg$StatsMsg$Response(true);
        DEFAULT_INSTANCE.initFields();
    }
}
