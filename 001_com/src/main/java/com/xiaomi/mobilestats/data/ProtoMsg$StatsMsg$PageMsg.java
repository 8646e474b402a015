/*
 * Holds a list of Page messages as field 1 of a protobuf message and reads and writes it in the
 * protobuf wire format. Parsing goes through PARSER into the stream constructor, which gathers
 * every tag-10 entry into a private list and makes it unmodifiable at the end. Messages also come
 * from a builder or from the shared default instance. The serialized size and the initialization
 * check are each worked out once and cached in a field, and writeTo fills the size cache before
 * writing.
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

public final class ProtoMsg$StatsMsg$PageMsg extends GeneratedMessage
  implements ProtoMsg$StatsMsg$PageMsgOrBuilder
{
  /**
   * Shared instance whose page list is empty, set up in the static block.
   */
  private static final ProtoMsg$StatsMsg$PageMsg DEFAULT_INSTANCE;

  public static Parser PARSER = new PageMsgParser();
  public static final int PAGE_FIELD_NUMBER = 1;
  /**
   * Either the shared empty list or, after at least one page was parsed, an unmodifiable wrapper,
   * so getPageList hands out a list that rejects changes.
   */
  List pages;
  /**
   * -1 unknown, 0 at least one Page reported not initialized, 1 every Page initialized.
   */
  private byte memoizedIsInitialized;
  /**
   * -1 until getSerializedSize first runs, then the cached total.
   */
  private int memoizedSerializedSize;
  private final UnknownFieldSet unknownFields;

  private ProtoMsg$StatsMsg$PageMsg(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
    throws InvalidProtocolBufferException
  {
    this.memoizedIsInitialized = -1;
    this.memoizedSerializedSize = -1;
    initFields();
    UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
    boolean done = false;
    // Bit 0 is set once this parse owns a fresh ArrayList, so the shared empty list is never
    // written to and later pages reuse the same ArrayList.
    int mutableBits = 0;
    try
    {
      while (!done)
      {
        // A tag of 0 marks the end of the input.
        int tag = input.readTag();
        switch (tag)
        {
        case 0:
          done = true;
          break;
        // 10 comes from (1 << 3) | 2, that is field 1 with the length-delimited wire type.
        case 10:
          // field 1: repeated Page message
          if ((mutableBits & 0x1) != 1)
          {
            this.pages = new ArrayList();
            mutableBits |= 0x1;
          }
          this.pages.add(input.readMessage(ProtoMsg$StatsMsg$Page.PARSER, extensionRegistry));
          break;
        default:
          // Fields not listed are kept for writeTo; parsing stops when parseUnknownField returns
          // false.
          if (!parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag))
            done = true;
          break;
        }
      }
    }
    catch (InvalidProtocolBufferException e)
    {
      // The exception carries the partly built message, so the data read so far is not lost.
      throw e.setUnfinishedMessage(this);
    }
    catch (IOException e)
    {
      // Plain I/O failures become InvalidProtocolBufferException with the partial message
      // attached.
      throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
    }
    finally
    {
      // Executes on both success and failure, so even a partial message ends with a frozen page
      // list and a set unknown-field set.
      if ((mutableBits & 0x1) == 1)
        this.pages = Collections.unmodifiableList(this.pages);
      this.unknownFields = unknownFieldsBuilder.build();
      makeExtensionsImmutable();
    }
  }

  private ProtoMsg$StatsMsg$PageMsg(GeneratedMessage.Builder<?> builder)
  {
    super(builder);
    this.memoizedIsInitialized = -1;
    this.memoizedSerializedSize = -1;
    this.unknownFields = builder.getUnknownFields();
  }

  /**
   * Only the static block calls this; pages is null until initFields runs there.
   */
  private ProtoMsg$StatsMsg$PageMsg(boolean noInit)
  {
    this.memoizedIsInitialized = -1;
    this.memoizedSerializedSize = -1;
    this.unknownFields = UnknownFieldSet.getDefaultInstance();
  }

  public static ProtoMsg$StatsMsg$PageMsg getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  public static final Descriptors.Descriptor getDescriptor()
  {
    return ProtoMsg.pageMsgDescriptor;
  }

  public static ProtoMsg$StatsMsg$PageMsg$Builder newBuilder()
  {
    return ProtoMsg$StatsMsg$PageMsg$Builder.create();
  }

  public static ProtoMsg$StatsMsg$PageMsg$Builder newBuilder(ProtoMsg$StatsMsg$PageMsg prototype)
  {
    // Builds an empty builder and merges the prototype's contents into it.
    return newBuilder().mergeFrom(prototype);
  }

  public static ProtoMsg$StatsMsg$PageMsg parseDelimitedFrom(InputStream input)
    throws InvalidProtocolBufferException
  {
    return (ProtoMsg$StatsMsg$PageMsg)PARSER.parseDelimitedFrom(input);
  }

  public static ProtoMsg$StatsMsg$PageMsg parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
    throws InvalidProtocolBufferException
  {
    return (ProtoMsg$StatsMsg$PageMsg)PARSER.parseDelimitedFrom(input, extensionRegistry);
  }

  public static ProtoMsg$StatsMsg$PageMsg parseFrom(ByteString data)
    throws InvalidProtocolBufferException
  {
    return (ProtoMsg$StatsMsg$PageMsg)PARSER.parseFrom(data);
  }

  public static ProtoMsg$StatsMsg$PageMsg parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
    throws InvalidProtocolBufferException
  {
    return (ProtoMsg$StatsMsg$PageMsg)PARSER.parseFrom(data, extensionRegistry);
  }

  public static ProtoMsg$StatsMsg$PageMsg parseFrom(CodedInputStream input)
    throws InvalidProtocolBufferException
  {
    return (ProtoMsg$StatsMsg$PageMsg)PARSER.parseFrom(input);
  }

  public static ProtoMsg$StatsMsg$PageMsg parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
    throws InvalidProtocolBufferException
  {
    return (ProtoMsg$StatsMsg$PageMsg)PARSER.parseFrom(input, extensionRegistry);
  }

  public static ProtoMsg$StatsMsg$PageMsg parseFrom(InputStream input)
    throws InvalidProtocolBufferException
  {
    return (ProtoMsg$StatsMsg$PageMsg)PARSER.parseFrom(input);
  }

  public static ProtoMsg$StatsMsg$PageMsg parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
    throws InvalidProtocolBufferException
  {
    return (ProtoMsg$StatsMsg$PageMsg)PARSER.parseFrom(input, extensionRegistry);
  }

  public static ProtoMsg$StatsMsg$PageMsg parseFrom(byte[] data)
    throws InvalidProtocolBufferException
  {
    return (ProtoMsg$StatsMsg$PageMsg)PARSER.parseFrom(data);
  }

  public static ProtoMsg$StatsMsg$PageMsg parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
    throws InvalidProtocolBufferException
  {
    return (ProtoMsg$StatsMsg$PageMsg)PARSER.parseFrom(data, extensionRegistry);
  }

  public ProtoMsg$StatsMsg$PageMsg getDefaultInstanceForType()
  {
    return DEFAULT_INSTANCE;
  }

  public ProtoMsg$StatsMsg$Page getPage(int index)
  {
    // An index below 0 or at or above getPageCount() throws IndexOutOfBoundsException.
    return (ProtoMsg$StatsMsg$Page)this.pages.get(index);
  }

  public int getPageCount()
  {
    return this.pages.size();
  }

  public List getPageList()
  {
    return this.pages;
  }

  public ProtoMsg$StatsMsg$PageOrBuilder getPageOrBuilder(int index)
  {
    return (ProtoMsg$StatsMsg$PageOrBuilder)this.pages.get(index);
  }

  /**
   * Same list object as getPageList, as each Page doubles as its PageOrBuilder view.
   */
  public List getPageOrBuilderList()
  {
    return this.pages;
  }

  public Parser getParserForType()
  {
    return PARSER;
  }

  public int getSerializedSize()
  {
    int size = this.memoizedSerializedSize;
    if (size != -1)
      return size;
    size = 0;
    for (int i = 0; i < this.pages.size(); i++)
      size += CodedOutputStream.computeMessageSize(1, (MessageLite)this.pages.get(i));
    size += getUnknownFields().getSerializedSize();
    this.memoizedSerializedSize = size;
    return size;
  }

  public final UnknownFieldSet getUnknownFields()
  {
    return this.unknownFields;
  }

  protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
  {
    return ProtoMsg.pageMsgFieldAccessorTable.ensureFieldAccessorsInitialized(ProtoMsg$StatsMsg$PageMsg.class, ProtoMsg$StatsMsg$PageMsg$Builder.class);
  }

  public final boolean isInitialized()
  {
    byte b = this.memoizedIsInitialized;
    if (b == 1)
      return true;
    if (b == 0)
      return false;
    // With no pages the loop does nothing, so the result is true and 1 is cached.
    for (int i = 0; i < getPageCount(); i++)
    {
      if (!getPage(i).isInitialized())
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
    }
    this.memoizedIsInitialized = 1;
    return true;
  }

  public ProtoMsg$StatsMsg$PageMsg$Builder newBuilderForType()
  {
    return newBuilder();
  }

  protected ProtoMsg$StatsMsg$PageMsg$Builder newBuilderForType(GeneratedMessage.BuilderParent parent)
  {
    return new ProtoMsg$StatsMsg$PageMsg$Builder(parent);
  }

  public ProtoMsg$StatsMsg$PageMsg$Builder toBuilder()
  {
    return newBuilder(this);
  }

  protected Object writeReplace()
    throws ObjectStreamException
  {
    return super.writeReplace();
  }

  public void writeTo(CodedOutputStream output)
    throws IOException
  {
    // Makes every Page compute its size before writing starts; writeMessage uses each size as that
    // Page's length prefix.
    getSerializedSize();
    for (int i = 0; ; i++)
    {
      if (i < this.pages.size())
      {
        output.writeMessage(1, (MessageLite)this.pages.get(i));
      }
      else
      {
        // Unknown fields follow the pages, so round-tripping a message keeps data this class does
        // not parse.
        getUnknownFields().writeTo(output);
        return;
      }
    }
  }

  static
  {
    // The boolean constructor leaves pages unset, so initFields has to run before the default
    // instance is used.
    DEFAULT_INSTANCE = new ProtoMsg$StatsMsg$PageMsg(true);
    DEFAULT_INSTANCE.initFields();
  }

  private void initFields()
  {
    // Immutable shared empty list; the parser swaps in an ArrayList only when a page is read.
    this.pages = Collections.emptyList();
  }
}
