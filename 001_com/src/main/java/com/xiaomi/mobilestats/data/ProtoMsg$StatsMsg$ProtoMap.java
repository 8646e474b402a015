/*
 * Holds one key/value pair of strings as an immutable protobuf message. The parsing constructor
 * decodes it from the wire, and writeTo encodes it back. Each text field lives in an Object slot
 * holding either a String or a ByteString, and the getters convert lazily between the two and
 * cache the result in place. Bit 0x1 of presenceBits records that the key was read and bit 0x2 the
 * value; size calculation, writing, the has-checks and isInitialized all read these bits.
 * Serialized size and the initialization check are each computed once and cached in the memoized
 * fields, where -1 means not yet computed.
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

public final class ProtoMsg$StatsMsg$ProtoMap
        extends GeneratedMessage
        implements ProtoMsg$StatsMsg$ProtoMapOrBuilder
{
    /**
     * Shared empty instance built in the static block; its presence bits are zero, so hasKey and
     * hasValue both return false on it.
     */
    private static final ProtoMsg$StatsMsg$ProtoMap DEFAULT_INSTANCE;
    public static final int KEY_FIELD_NUMBER = 1;
    public static final int VALUE_FIELD_NUMBER = 2;
    /**
     * Every parseFrom and parseDelimitedFrom overload below delegates to this parser and only
     * casts its result.
     */
    public static Parser PARSER = new ProtoMapParser();
    /**
     * Three-state cache for isInitialized: -1 means not yet checked, 0 means a required field is
     * missing, and 1 means complete.
     */
    private byte memoizedIsInitialized;
    /**
     * Byte count cached by getSerializedSize, or -1 before the first call.
     */
    private int memoizedSerializedSize;
    /**
     * Holds a String or a ByteString; getKey and getKeyBytes switch it to whichever form was last
     * asked for.
     */
    Object key_;
    /**
     * Bit 0x1 is set when the key was present and bit 0x2 when the value was; a field whose bit is
     * clear is left out of the encoding.
     */
    int presenceBits;
    private final UnknownFieldSet unknownFields;
    Object value_;

    /**
     * Reads tag after tag until the end of input, storing each known field and keeping
     * unrecognised ones so they survive re-encoding.
     */
    private ProtoMsg$StatsMsg$ProtoMap(CodedInputStream paramCodedInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
            throws InvalidProtocolBufferException
    {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
        // Defaults both fields to the empty string first, so a field missing from the input reads
        // back as empty rather than null.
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
                        // Tag 10 is field 1 with the length-delimited wire type, ((1 << 3) | 2);
                        // if the key appears twice, the later bytes overwrite the earlier ones.
                        case 10:
                            ByteString localByteString2 = paramCodedInputStream.readBytes();
                            this.presenceBits |= 0x1;
                            this.key_ = localByteString2;
                            break;
                        // Tag 18 is field 2, also length-delimited, ((2 << 3) | 2); the raw bytes
                        // are stored and decoded to text only when getValue is called.
                        case 18:
                            ByteString localByteString1 = paramCodedInputStream.readBytes();
                            this.presenceBits |= 0x2;
                            this.value_ = localByteString1;
                            break;
                        default:
                            // Any other tag is stored in localBuilder; a false return means the
                            // tag ended a group, which also stops the loop.
                            if (!parseUnknownField(paramCodedInputStream, localBuilder, paramExtensionRegistryLite, i)) {
                                bool = true;
                            }
                            break;
                    }
                }
                catch (InvalidProtocolBufferException e)
                {
                    // Attaches the partly filled message to the exception, so the caller can see
                    // what was read before the failure.
                    throw e.setUnfinishedMessage(this);
                }
                catch (IOException e)
                {
                    throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
                }
            }
            catch (Throwable e)
            {
                // Even on failure the unknown fields are frozen and extensions made immutable, so
                // the unfinished message attached above is consistent when the exception is
                // rethrown.
                this.unknownFields = localBuilder.build();
                makeExtensionsImmutable();
                throw e;
            }
        }
        this.unknownFields = localBuilder.build();
        makeExtensionsImmutable();
    }

    /**
     * Builder path: only the unknown fields are taken here, and both memo caches start unset.
     */
    private ProtoMsg$StatsMsg$ProtoMap(GeneratedMessage.Builder paramBuilder)
    {
        super(paramBuilder);
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
        this.unknownFields = paramBuilder.getUnknownFields();
    }

    /**
     * Used only for the default instance; the flag is ignored, and the field values come from the
     * initFields call in the static block.
     */
    private ProtoMsg$StatsMsg$ProtoMap(boolean paramBoolean)
    {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
        this.unknownFields = UnknownFieldSet.getDefaultInstance();
    }

    private void initFields()
    {
        this.key_ = "";
        this.value_ = "";
    }

    public static ProtoMsg$StatsMsg$ProtoMap getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor()
    {
        return ProtoMsg.protoMapDescriptor;
    }

    public static ProtoMsg$StatsMsg$ProtoMap$Builder newBuilder()
    {
        return ProtoMsg$StatsMsg$ProtoMap$Builder.create();
    }

    public static ProtoMsg$StatsMsg$ProtoMap$Builder newBuilder(ProtoMsg$StatsMsg$ProtoMap paramProtoMap)
    {
        return newBuilder().mergeFrom(paramProtoMap);
    }

    public static ProtoMsg$StatsMsg$ProtoMap parseDelimitedFrom(InputStream paramInputStream)
            throws InvalidProtocolBufferException
    {
        return (ProtoMsg$StatsMsg$ProtoMap)PARSER.parseDelimitedFrom(paramInputStream);
    }

    public static ProtoMsg$StatsMsg$ProtoMap parseDelimitedFrom(InputStream paramInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
            throws InvalidProtocolBufferException
    {
        return (ProtoMsg$StatsMsg$ProtoMap)PARSER.parseDelimitedFrom(paramInputStream, paramExtensionRegistryLite);
    }

    public static ProtoMsg$StatsMsg$ProtoMap parseFrom(ByteString paramByteString)
            throws InvalidProtocolBufferException
    {
        return (ProtoMsg$StatsMsg$ProtoMap)PARSER.parseFrom(paramByteString);
    }

    public static ProtoMsg$StatsMsg$ProtoMap parseFrom(ByteString paramByteString, ExtensionRegistryLite paramExtensionRegistryLite)
            throws InvalidProtocolBufferException
    {
        return (ProtoMsg$StatsMsg$ProtoMap)PARSER.parseFrom(paramByteString, paramExtensionRegistryLite);
    }

    public static ProtoMsg$StatsMsg$ProtoMap parseFrom(CodedInputStream paramCodedInputStream)
            throws InvalidProtocolBufferException
    {
        return (ProtoMsg$StatsMsg$ProtoMap)PARSER.parseFrom(paramCodedInputStream);
    }

    public static ProtoMsg$StatsMsg$ProtoMap parseFrom(CodedInputStream paramCodedInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
            throws InvalidProtocolBufferException
    {
        return (ProtoMsg$StatsMsg$ProtoMap)PARSER.parseFrom(paramCodedInputStream, paramExtensionRegistryLite);
    }

    public static ProtoMsg$StatsMsg$ProtoMap parseFrom(InputStream paramInputStream)
            throws InvalidProtocolBufferException
    {
        return (ProtoMsg$StatsMsg$ProtoMap)PARSER.parseFrom(paramInputStream);
    }

    public static ProtoMsg$StatsMsg$ProtoMap parseFrom(InputStream paramInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
            throws InvalidProtocolBufferException
    {
        return (ProtoMsg$StatsMsg$ProtoMap)PARSER.parseFrom(paramInputStream, paramExtensionRegistryLite);
    }

    public static ProtoMsg$StatsMsg$ProtoMap parseFrom(byte[] paramArrayOfByte)
            throws InvalidProtocolBufferException
    {
        return (ProtoMsg$StatsMsg$ProtoMap)PARSER.parseFrom(paramArrayOfByte);
    }

    public static ProtoMsg$StatsMsg$ProtoMap parseFrom(byte[] paramArrayOfByte, ExtensionRegistryLite paramExtensionRegistryLite)
            throws InvalidProtocolBufferException
    {
        return (ProtoMsg$StatsMsg$ProtoMap)PARSER.parseFrom(paramArrayOfByte, paramExtensionRegistryLite);
    }

    @Override
    public ProtoMsg$StatsMsg$ProtoMap getDefaultInstanceForType()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Decodes the stored bytes as UTF-8 and caches the String only when the bytes are valid UTF-8.
     * Invalid input keeps the original bytes, so getKeyBytes and writeTo still emit them
     * unchanged, while this method decodes a fresh copy on every call.
     */
    @Override
    public String getKey()
    {
        String str;
        Object localObject = this.key_;
        if ((localObject instanceof String)) {
            str = (String)localObject;
        } else {
            ByteString localByteString = (ByteString)localObject;
            str = localByteString.toStringUtf8();
            if (localByteString.isValidUtf8()) {
                this.key_ = str;
            }
        }
        return str;
    }

    /**
     * Reverse of getKey: encodes a cached String to UTF-8 once and stores the ByteString, so
     * repeated serialization does not encode it again.
     */
    @Override
    public ByteString getKeyBytes()
    {
        ByteString localByteString;
        Object localObject = this.key_;
        if ((localObject instanceof String))
        {
            localByteString = ByteString.copyFromUtf8((String)localObject);
            this.key_ = localByteString;
        }
        else
        {
            localByteString = (ByteString)localObject;
        }
        return localByteString;
    }

    @Override
    public Parser getParserForType()
    {
        return PARSER;
    }

    /**
     * Sums the tag, length prefix and payload of each present field, adds the unknown fields, and
     * caches the total. For key "ab" and value "xyz" that is (1 + 1 + 2) + (1 + 1 + 3) = 9 bytes
     * before unknown fields.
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
            j = 0 + CodedOutputStream.computeBytesSize(1, getKeyBytes());
        }
        if ((this.presenceBits & 0x2) == 2) {
            j += CodedOutputStream.computeBytesSize(2, getValueBytes());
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

    /**
     * Same lazy decode-and-cache scheme as getKey, applied to value_.
     */
    @Override
    public String getValue()
    {
        String str;
        Object localObject = this.value_;
        if ((localObject instanceof String)) {
            str = (String)localObject;
        } else {
            ByteString localByteString = (ByteString)localObject;
            str = localByteString.toStringUtf8();
            if (localByteString.isValidUtf8()) {
                this.value_ = str;
            }
        }
        return str;
    }

    /**
     * Same encode-and-cache scheme as getKeyBytes, applied to value_.
     */
    @Override
    public ByteString getValueBytes()
    {
        ByteString localByteString;
        Object localObject = this.value_;
        if ((localObject instanceof String))
        {
            localByteString = ByteString.copyFromUtf8((String)localObject);
            this.value_ = localByteString;
        }
        else
        {
            localByteString = (ByteString)localObject;
        }
        return localByteString;
    }

    @Override
    public boolean hasKey()
    {
        return (this.presenceBits & 0x1) == 1;
    }

    @Override
    public boolean hasValue()
    {
        return (this.presenceBits & 0x2) == 2;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable()
    {
        return ProtoMsg.protoMapFieldAccessorTable.ensureFieldAccessorsInitialized(ProtoMsg$StatsMsg$ProtoMap.class, ProtoMsg$StatsMsg$ProtoMap$Builder.class);
    }

    /**
     * Both key and value are required. The result is cached as 1 only when both presence bits are
     * set and as 0 otherwise, and later calls return the cached answer without checking again.
     */
    @Override
    public final boolean isInitialized()
    {
        byte b = this.memoizedIsInitialized;
        boolean bool = true;
        if (b != 1)
        {
            if (b == 0) {
                bool = false;
            } else if (!hasKey()) {
                this.memoizedIsInitialized = 0;
                bool = false;
            } else if (!hasValue()) {
                this.memoizedIsInitialized = 0;
                bool = false;
            } else {
                this.memoizedIsInitialized = 1;
            }
        }
        return bool;
    }

    @Override
    public ProtoMsg$StatsMsg$ProtoMap$Builder newBuilderForType()
    {
        return newBuilder();
    }

    @Override
    protected ProtoMsg$StatsMsg$ProtoMap$Builder newBuilderForType(BuilderParent paramBuilderParent)
    {
        return new ProtoMsg$StatsMsg$ProtoMap$Builder(paramBuilderParent);
    }

    @Override
    public ProtoMsg$StatsMsg$ProtoMap$Builder toBuilder()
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
     * Calls getSerializedSize first so the size cache is filled before writing. Fields are then
     * written in field-number order, followed by any unknown fields kept from parsing.
     */
    @Override
    public void writeTo(CodedOutputStream paramCodedOutputStream)
            throws IOException
    {
        getSerializedSize();
        if ((this.presenceBits & 0x1) == 1) {
            paramCodedOutputStream.writeBytes(1, getKeyBytes());
        }
        if ((this.presenceBits & 0x2) == 2) {
            paramCodedOutputStream.writeBytes(2, getValueBytes());
        }
        getUnknownFields().writeTo(paramCodedOutputStream);
    }

    /**
     * The boolean constructor skips initFields, so it is called here to give the default instance
     * an empty key and an empty value.
     */
    static
    {
        DEFAULT_INSTANCE = new ProtoMsg$StatsMsg$ProtoMap(true);
        DEFAULT_INSTANCE.initFields();
    }
}
