/*
 * Holds one view record as an immutable protocol buffer message of twelve optional scalar fields
 * plus a repeated list of ProtoMsg$StatsMsg$ProtoMap entries. Bytes come in through PARSER, whose
 * results the parsing constructor builds. That constructor records which fields were present in
 * the bit mask bitField0 and keeps string payloads as raw ByteStrings. The getters decode or
 * encode those payloads lazily and cache the result back into the same field. getSerializedSize
 * and writeTo walk the present fields in ascending field-number order, writing the size-memoized
 * result to a CodedOutputStream.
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
 * Each string-typed field is declared Object because it holds either a String or a ByteString at
 * any moment. The paired getters swap the stored form on demand, so reading a field can change its
 * representation but never its content.
 */
public final class ProtoMsg$StatsMsg$View extends GeneratedMessage implements ProtoMsg$StatsMsg$ViewOrBuilder {
   /**
    * Built with the no-init constructor, so its fields stay null until the static block below runs
    * initFields on it.
    */
   private static final ProtoMsg$StatsMsg$View defaultInstance = new ProtoMsg$StatsMsg$View(true);
   /**
    * Protobuf field numbers; the wire tag for each field is the number shifted left three bits
    * plus the wire type, e.g. field 11 as length-delimited is 11*8+2 = 90, the case the parsing
    * switch matches.
    */
   public static final int APP_CHANNEL_FIELD_NUMBER = 11;
   public static final int APP_KEY_FIELD_NUMBER = 10;
   public static final int DEVICE_ID_FIELD_NUMBER = 4;
   public static final int LABEL_FIELD_NUMBER = 7;
   public static final int LOG_VERSION_APP_FIELD_NUMBER = 13;
   public static final int PACKAGE_NAME_FIELD_NUMBER = 12;
   /**
    * Public and non-final, so every static parseFrom overload and getParserForType hand back
    * whatever parser is assigned here.
    */
   public static Parser PARSER = new ViewParser();
   public static final int PLATFORM_FIELD_NUMBER = 9;
   public static final int SESSION_ID_FIELD_NUMBER = 2;
   public static final int TIME_FIELD_NUMBER = 5;
   public static final int TYPE_FIELD_NUMBER = 1;
   public static final int USER_ID_FIELD_NUMBER = 3;
   public static final int VIEW_ID_FIELD_NUMBER = 6;
   public static final int VIEW_MAP_FIELD_NUMBER = 8;
   /**
    * Presence bits, one per optional scalar: type 1, sessionId 2, userId 4, deviceId 8, time 16,
    * viewId 32, label 64, platform 128, appKey 256, appChannel 512, packageName 1024,
    * logVersionApp 2048; viewMap has no bit and is present when non-empty.
    */
   int bitField0;
   Object appChannel;
   Object appKey;
   Object deviceId;
   Object label;
   Object logVersionApp;
   /**
    * Cache for isInitialized: -1 means not yet computed, 0 means a required check failed, 1 means
    * the message passed.
    */
   private byte memoizedIsInitialized;
   /**
    * Cache for getSerializedSize; -1 means not yet computed, and the first call stores the total
    * here.
    */
   private int memoizedSerializedSize;
   Object packageName;
   Object platform;
   Object sessionId;
   long time;
   Object type;
   /**
    * Fields read from the wire whose tags this class does not know; they are re-emitted at the end
    * of writeTo and counted in the serialized size.
    */
   private final UnknownFieldSet unknownFields;
   Object userId;
   Object viewId;
   /**
    * Repeated field 8; elements are cast to ProtoMsg$StatsMsg$ProtoMap by the indexed getters.
    */
   List viewMap;

   static {
      // Runs after the static field initializers, giving the shared default instance empty
      // strings, zero time and an empty viewMap.
      defaultInstance.initFields();
   }

   // Reads the message field by field until the end tag or an unparseable unknown field.
   private ProtoMsg$StatsMsg$View(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      // Both caches start as unknown because a freshly parsed message may be incomplete.
      this.memoizedIsInitialized = -1;
      this.memoizedSerializedSize = -1;
      // Defaults are set first so any field absent from the input reads as "" or 0 rather than
      // null.
      this.initFields();
      boolean done = false;
      // Local flag set, separate from bitField0; its bit 128 only marks that viewMap was replaced
      // by a growable list, and does not clash with bitField0's 128 for platform.
      int mutableBits = 0;
      UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();

      try {
         while(!done) {
            // readTag returns 0 at end of input, which ends the loop.
            int tag = input.readTag();
            ByteString bytes;
            switch(tag) {
            case 0:
               done = true;
               break;
            // Tag 10 is field 1 with wire type 2 (length-delimited); the raw bytes are stored
            // undecoded, and UTF-8 decoding waits until a getter asks for a String.
            case 10:
               bytes = input.readBytes();
               this.bitField0 |= 1;
               this.type = bytes;
               break;
            case 18:
               bytes = input.readBytes();
               this.bitField0 |= 2;
               this.sessionId = bytes;
               break;
            case 26:
               bytes = input.readBytes();
               this.bitField0 |= 4;
               this.userId = bytes;
               break;
            case 34:
               bytes = input.readBytes();
               this.bitField0 |= 8;
               this.deviceId = bytes;
               break;
            // Tag 40 is field 5 with wire type 0 (varint), read as a signed 64-bit value; a
            // negative time takes ten varint bytes on the wire.
            case 40:
               this.bitField0 |= 16;
               this.time = input.readInt64();
               break;
            case 50:
               bytes = input.readBytes();
               this.bitField0 |= 32;
               this.viewId = bytes;
               break;
            case 58:
               bytes = input.readBytes();
               this.bitField0 |= 64;
               this.label = bytes;
               break;
            case 66:
               // The first field 8 entry swaps the shared immutable empty list for an ArrayList;
               // later entries append to it, so three occurrences of tag 66 yield a list of three.
               if((mutableBits & 128) != 128) {
                  this.viewMap = new ArrayList();
                  mutableBits |= 128;
               }

               // Each entry is length-prefixed and parsed by the nested message's own parser with
               // the same extension registry.
               this.viewMap.add(input.readMessage(ProtoMsg$StatsMsg$ProtoMap.PARSER, extensionRegistry));
               break;
            case 74:
               bytes = input.readBytes();
               this.bitField0 |= 128;
               this.platform = bytes;
               break;
            case 82:
               bytes = input.readBytes();
               this.bitField0 |= 256;
               this.appKey = bytes;
               break;
            case 90:
               bytes = input.readBytes();
               this.bitField0 |= 512;
               this.appChannel = bytes;
               break;
            case 98:
               bytes = input.readBytes();
               this.bitField0 |= 1024;
               this.packageName = bytes;
               break;
            case 106:
               bytes = input.readBytes();
               this.bitField0 |= 2048;
               this.logVersionApp = bytes;
               break;
            default:
               // parseUnknownField stores the field in the builder and returns false only when the
               // tag ends a group, which stops parsing here.
               if(!this.parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                  done = true;
               }
               break;
            }
         }
      } catch (InvalidProtocolBufferException e) {
         // Attaches the partially filled message to the exception so callers can inspect what was
         // read before the failure.
         throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
         // Plain I/O failures are rewrapped so every parse error surfaces as
         // InvalidProtocolBufferException.
         throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
      } finally {
         // Runs even when parsing throws, so the list attached to an unfinished message is also
         // read-only; if no entry arrived, viewMap is still the empty list from initFields.
         if((mutableBits & 128) == 128) {
            this.viewMap = Collections.unmodifiableList(this.viewMap);
         }

         // unknownFields is final, so it must be assigned on every path, including the exceptional
         // ones.
         this.unknownFields = unknownFieldsBuilder.build();
         this.makeExtensionsImmutable();
      }
   }

   /**
    * Takes the unknown fields from the builder; this constructor assigns none of the message's own
    * field values.
    */
   private ProtoMsg$StatsMsg$View(GeneratedMessage.Builder builder) {
      super(builder);
      this.memoizedIsInitialized = -1;
      this.memoizedSerializedSize = -1;
      this.unknownFields = builder.getUnknownFields();
   }

   /**
    * The boolean argument only selects this overload; it skips initFields and uses the empty
    * unknown-field set, which is how the default instance is created.
    */
   private ProtoMsg$StatsMsg$View(boolean noInit) {
      this.memoizedIsInitialized = -1;
      this.memoizedSerializedSize = -1;
      this.unknownFields = UnknownFieldSet.getDefaultInstance();
   }

   /**
    * Every string field starts as the empty String and time as 0; viewMap starts as the immutable
    * shared empty list.
    */
   private void initFields() {
      this.type = "";
      this.sessionId = "";
      this.userId = "";
      this.deviceId = "";
      this.time = 0L;
      this.viewId = "";
      this.label = "";
      this.viewMap = Collections.emptyList();
      this.platform = "";
      this.appKey = "";
      this.appChannel = "";
      this.packageName = "";
      this.logVersionApp = "";
   }

   /**
    * Returns the single shared instance with all defaults and no presence bits set.
    */
   public static ProtoMsg$StatsMsg$View getDefaultInstance() {
      return defaultInstance;
   }

   public static final Descriptors.Descriptor getDescriptor() {
      return ProtoMsg.statsMsgViewDescriptor;
   }

   /**
    * Delegates to the builder class's factory; the resulting builder starts empty.
    */
   public static ProtoMsg$StatsMsg$View$Builder newBuilder() {
      return ProtoMsg$StatsMsg$View$Builder.create();
   }

   /**
    * Starts a builder and copies every field of the prototype into it through mergeFrom.
    */
   public static ProtoMsg$StatsMsg$View$Builder newBuilder(ProtoMsg$StatsMsg$View prototype) {
      return newBuilder().mergeFrom(prototype);
   }

   /**
    * Reads a varint length prefix first and then that many bytes as one message, so several
    * messages can be read back to back from one stream.
    */
   public static ProtoMsg$StatsMsg$View parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
      return (ProtoMsg$StatsMsg$View)PARSER.parseDelimitedFrom(input);
   }

   public static ProtoMsg$StatsMsg$View parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (ProtoMsg$StatsMsg$View)PARSER.parseDelimitedFrom(input, extensionRegistry);
   }

   /**
    * All parseFrom overloads forward to PARSER and cast the result; malformed input raises
    * InvalidProtocolBufferException.
    */
   public static ProtoMsg$StatsMsg$View parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return (ProtoMsg$StatsMsg$View)PARSER.parseFrom(data);
   }

   public static ProtoMsg$StatsMsg$View parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (ProtoMsg$StatsMsg$View)PARSER.parseFrom(data, extensionRegistry);
   }

   public static ProtoMsg$StatsMsg$View parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
      return (ProtoMsg$StatsMsg$View)PARSER.parseFrom(input);
   }

   public static ProtoMsg$StatsMsg$View parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (ProtoMsg$StatsMsg$View)PARSER.parseFrom(input, extensionRegistry);
   }

   public static ProtoMsg$StatsMsg$View parseFrom(InputStream input) throws InvalidProtocolBufferException {
      return (ProtoMsg$StatsMsg$View)PARSER.parseFrom(input);
   }

   public static ProtoMsg$StatsMsg$View parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (ProtoMsg$StatsMsg$View)PARSER.parseFrom(input, extensionRegistry);
   }

   public static ProtoMsg$StatsMsg$View parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return (ProtoMsg$StatsMsg$View)PARSER.parseFrom(data);
   }

   public static ProtoMsg$StatsMsg$View parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (ProtoMsg$StatsMsg$View)PARSER.parseFrom(data, extensionRegistry);
   }

   // String fields hold either a String or a ByteString; a valid UTF-8 decoding is cached back.
   @Override
   public String getAppChannel() {
      // Decoding always happens, but the String is cached only when the bytes are valid UTF-8; for
      // invalid bytes each call decodes again and returns a string with replacement characters.
      Object value = this.appChannel;
      if(value instanceof String) {
         value = (String)value;
      } else {
         ByteString bytes = (ByteString)value;
         String decoded = bytes.toStringUtf8();
         value = decoded;
         if(bytes.isValidUtf8()) {
            this.appChannel = decoded;
            value = decoded;
         }
      }

      return (String)value;
   }

   @Override
   public ByteString getAppChannelBytes() {
      // Encodes a String to UTF-8 once and caches the ByteString, so serializing the same message
      // again reuses the bytes; after this call the String getter must decode again.
      Object value = this.appChannel;
      if(value instanceof String) {
         ByteString bytes = ByteString.copyFromUtf8((String)value);
         this.appChannel = bytes;
         value = bytes;
      }

      return (ByteString)value;
   }

   @Override
   public String getAppKey() {
      Object value = this.appKey;
      if(value instanceof String) {
         value = (String)value;
      } else {
         ByteString bytes = (ByteString)value;
         String decoded = bytes.toStringUtf8();
         value = decoded;
         if(bytes.isValidUtf8()) {
            this.appKey = decoded;
            value = decoded;
         }
      }

      return (String)value;
   }

   @Override
   public ByteString getAppKeyBytes() {
      Object value = this.appKey;
      if(value instanceof String) {
         ByteString bytes = ByteString.copyFromUtf8((String)value);
         this.appKey = bytes;
         value = bytes;
      }

      return (ByteString)value;
   }

   /**
    * Reflection-based protobuf code uses this to obtain an empty message of the same type.
    */
   @Override
   public ProtoMsg$StatsMsg$View getDefaultInstanceForType() {
      return defaultInstance;
   }

   @Override
   public String getDeviceId() {
      Object value = this.deviceId;
      if(value instanceof String) {
         value = (String)value;
      } else {
         ByteString bytes = (ByteString)value;
         String decoded = bytes.toStringUtf8();
         value = decoded;
         if(bytes.isValidUtf8()) {
            this.deviceId = decoded;
            value = decoded;
         }
      }

      return (String)value;
   }

   @Override
   public ByteString getDeviceIdBytes() {
      Object value = this.deviceId;
      if(value instanceof String) {
         ByteString bytes = ByteString.copyFromUtf8((String)value);
         this.deviceId = bytes;
         value = bytes;
      }

      return (ByteString)value;
   }

   @Override
   public String getLabel() {
      Object value = this.label;
      if(value instanceof String) {
         value = (String)value;
      } else {
         ByteString bytes = (ByteString)value;
         String decoded = bytes.toStringUtf8();
         value = decoded;
         if(bytes.isValidUtf8()) {
            this.label = decoded;
            value = decoded;
         }
      }

      return (String)value;
   }

   @Override
   public ByteString getLabelBytes() {
      Object value = this.label;
      if(value instanceof String) {
         ByteString bytes = ByteString.copyFromUtf8((String)value);
         this.label = bytes;
         value = bytes;
      }

      return (ByteString)value;
   }

   @Override
   public String getLogVersionApp() {
      Object value = this.logVersionApp;
      if(value instanceof String) {
         value = (String)value;
      } else {
         ByteString bytes = (ByteString)value;
         String decoded = bytes.toStringUtf8();
         value = decoded;
         if(bytes.isValidUtf8()) {
            this.logVersionApp = decoded;
            value = decoded;
         }
      }

      return (String)value;
   }

   @Override
   public ByteString getLogVersionAppBytes() {
      Object value = this.logVersionApp;
      if(value instanceof String) {
         ByteString bytes = ByteString.copyFromUtf8((String)value);
         this.logVersionApp = bytes;
         value = bytes;
      }

      return (ByteString)value;
   }

   @Override
   public String getPackageName() {
      Object value = this.packageName;
      if(value instanceof String) {
         value = (String)value;
      } else {
         ByteString bytes = (ByteString)value;
         String decoded = bytes.toStringUtf8();
         value = decoded;
         if(bytes.isValidUtf8()) {
            this.packageName = decoded;
            value = decoded;
         }
      }

      return (String)value;
   }

   @Override
   public ByteString getPackageNameBytes() {
      Object value = this.packageName;
      if(value instanceof String) {
         ByteString bytes = ByteString.copyFromUtf8((String)value);
         this.packageName = bytes;
         value = bytes;
      }

      return (ByteString)value;
   }

   /**
    * Returns the static PARSER, used by generic code that only holds a message reference.
    */
   @Override
   public Parser getParserForType() {
      return PARSER;
   }

   @Override
   public String getPlatform() {
      Object value = this.platform;
      if(value instanceof String) {
         value = (String)value;
      } else {
         ByteString bytes = (ByteString)value;
         String decoded = bytes.toStringUtf8();
         value = decoded;
         if(bytes.isValidUtf8()) {
            this.platform = decoded;
            value = decoded;
         }
      }

      return (String)value;
   }

   @Override
   public ByteString getPlatformBytes() {
      Object value = this.platform;
      if(value instanceof String) {
         ByteString bytes = ByteString.copyFromUtf8((String)value);
         this.platform = bytes;
         value = bytes;
      }

      return (ByteString)value;
   }

   @Override
   public int getSerializedSize() {
      // Once computed the size is reused, which is valid only because the message's field values
      // do not change after construction.
      int size = this.memoizedSerializedSize;
      if(size != -1) {
         return size;
      } else {
         // The running total alternates between the locals sum and size; each present field adds
         // tag, length prefix and payload, e.g. a type of "ab" adds computeBytesSize(1, ...) = 1
         // tag byte + 1 length byte + 2 data bytes = 4.
         int sum = 0;
         if((this.bitField0 & 1) == 1) {
            sum = 0 + CodedOutputStream.computeBytesSize(1, this.getTypeBytes());
         }

         size = sum;
         if((this.bitField0 & 2) == 2) {
            size = sum + CodedOutputStream.computeBytesSize(2, this.getSessionIdBytes());
         }

         sum = size;
         if((this.bitField0 & 4) == 4) {
            sum = size + CodedOutputStream.computeBytesSize(3, this.getUserIdBytes());
         }

         size = sum;
         if((this.bitField0 & 8) == 8) {
            size = sum + CodedOutputStream.computeBytesSize(4, this.getDeviceIdBytes());
         }

         sum = size;
         if((this.bitField0 & 16) == 16) {
            // An int64 varint is one to ten bytes; time 1000 needs two, plus one tag byte for
            // field 5, so 3 in all.
            sum = size + CodedOutputStream.computeInt64Size(5, this.time);
         }

         size = sum;
         if((this.bitField0 & 32) == 32) {
            size = sum + CodedOutputStream.computeBytesSize(6, this.getViewIdBytes());
         }

         sum = size;
         if((this.bitField0 & 64) == 64) {
            sum = size + CodedOutputStream.computeBytesSize(7, this.getLabelBytes());
         }

         size = sum;

         // Field 8 is counted per element, each with its own tag and length prefix, and adds
         // nothing when the list is empty.
         for(int i = 0; i < this.viewMap.size(); ++i) {
            size += CodedOutputStream.computeMessageSize(8, (MessageLite)this.viewMap.get(i));
         }

         if((this.bitField0 & 128) == 128) {
            size += CodedOutputStream.computeBytesSize(9, this.getPlatformBytes());
         }

         sum = size;
         if((this.bitField0 & 256) == 256) {
            sum = size + CodedOutputStream.computeBytesSize(10, this.getAppKeyBytes());
         }

         size = sum;
         if((this.bitField0 & 512) == 512) {
            size = sum + CodedOutputStream.computeBytesSize(11, this.getAppChannelBytes());
         }

         sum = size;
         if((this.bitField0 & 1024) == 1024) {
            sum = size + CodedOutputStream.computeBytesSize(12, this.getPackageNameBytes());
         }

         size = sum;
         if((this.bitField0 & 2048) == 2048) {
            size = sum + CodedOutputStream.computeBytesSize(13, this.getLogVersionAppBytes());
         }

         // Unknown fields are counted last because writeTo emits them after all known fields.
         sum = size + this.getUnknownFields().getSerializedSize();
         this.memoizedSerializedSize = sum;
         return sum;
      }
   }

   @Override
   public String getSessionId() {
      Object value = this.sessionId;
      if(value instanceof String) {
         value = (String)value;
      } else {
         ByteString bytes = (ByteString)value;
         String decoded = bytes.toStringUtf8();
         value = decoded;
         if(bytes.isValidUtf8()) {
            this.sessionId = decoded;
            value = decoded;
         }
      }

      return (String)value;
   }

   @Override
   public ByteString getSessionIdBytes() {
      Object value = this.sessionId;
      if(value instanceof String) {
         ByteString bytes = ByteString.copyFromUtf8((String)value);
         this.sessionId = bytes;
         value = bytes;
      }

      return (ByteString)value;
   }

   @Override
   public long getTime() {
      // Returns 0 when time is absent; check hasTime to tell absence from an explicit zero.
      return this.time;
   }

   @Override
   public String getType() {
      Object value = this.type;
      if(value instanceof String) {
         value = (String)value;
      } else {
         ByteString bytes = (ByteString)value;
         String decoded = bytes.toStringUtf8();
         value = decoded;
         if(bytes.isValidUtf8()) {
            this.type = decoded;
            value = decoded;
         }
      }

      return (String)value;
   }

   @Override
   public ByteString getTypeBytes() {
      Object value = this.type;
      if(value instanceof String) {
         ByteString bytes = ByteString.copyFromUtf8((String)value);
         this.type = bytes;
         value = bytes;
      }

      return (ByteString)value;
   }

   @Override
   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   @Override
   public String getUserId() {
      Object value = this.userId;
      if(value instanceof String) {
         value = (String)value;
      } else {
         ByteString bytes = (ByteString)value;
         String decoded = bytes.toStringUtf8();
         value = decoded;
         if(bytes.isValidUtf8()) {
            this.userId = decoded;
            value = decoded;
         }
      }

      return (String)value;
   }

   @Override
   public ByteString getUserIdBytes() {
      Object value = this.userId;
      if(value instanceof String) {
         ByteString bytes = ByteString.copyFromUtf8((String)value);
         this.userId = bytes;
         value = bytes;
      }

      return (ByteString)value;
   }

   @Override
   public String getViewId() {
      Object value = this.viewId;
      if(value instanceof String) {
         value = (String)value;
      } else {
         ByteString bytes = (ByteString)value;
         String decoded = bytes.toStringUtf8();
         value = decoded;
         if(bytes.isValidUtf8()) {
            this.viewId = decoded;
            value = decoded;
         }
      }

      return (String)value;
   }

   @Override
   public ByteString getViewIdBytes() {
      Object value = this.viewId;
      if(value instanceof String) {
         ByteString bytes = ByteString.copyFromUtf8((String)value);
         this.viewId = bytes;
         value = bytes;
      }

      return (ByteString)value;
   }

   @Override
   public ProtoMsg$StatsMsg$ProtoMap getViewMap(int index) {
      // Throws IndexOutOfBoundsException for an index outside 0 to getViewMapCount() - 1.
      return (ProtoMsg$StatsMsg$ProtoMap)this.viewMap.get(index);
   }

   @Override
   public int getViewMapCount() {
      return this.viewMap.size();
   }

   @Override
   public List getViewMapList() {
      // Returns the stored list itself; when it came from parsing or defaults it is unmodifiable,
      // so callers cannot add entries through it.
      return this.viewMap;
   }

   @Override
   public ProtoMsg$StatsMsg$ProtoMapOrBuilder getViewMapOrBuilder(int index) {
      return (ProtoMsg$StatsMsg$ProtoMapOrBuilder)this.viewMap.get(index);
   }

   @Override
   public List getViewMapOrBuilderList() {
      return this.viewMap;
   }

   @Override
   public boolean hasAppChannel() {
      boolean present;
      // Presence is read from bit 512 alone; the stored value may be the empty string even when
      // the bit is set.
      if((this.bitField0 & 512) == 512) {
         present = true;
      } else {
         present = false;
      }

      return present;
   }

   @Override
   public boolean hasAppKey() {
      boolean present;
      if((this.bitField0 & 256) == 256) {
         present = true;
      } else {
         present = false;
      }

      return present;
   }

   @Override
   public boolean hasDeviceId() {
      boolean present;
      if((this.bitField0 & 8) == 8) {
         present = true;
      } else {
         present = false;
      }

      return present;
   }

   @Override
   public boolean hasLabel() {
      boolean present;
      if((this.bitField0 & 64) == 64) {
         present = true;
      } else {
         present = false;
      }

      return present;
   }

   @Override
   public boolean hasLogVersionApp() {
      boolean present;
      if((this.bitField0 & 2048) == 2048) {
         present = true;
      } else {
         present = false;
      }

      return present;
   }

   @Override
   public boolean hasPackageName() {
      boolean present;
      if((this.bitField0 & 1024) == 1024) {
         present = true;
      } else {
         present = false;
      }

      return present;
   }

   @Override
   public boolean hasPlatform() {
      boolean present;
      if((this.bitField0 & 128) == 128) {
         present = true;
      } else {
         present = false;
      }

      return present;
   }

   @Override
   public boolean hasSessionId() {
      boolean present;
      if((this.bitField0 & 2) == 2) {
         present = true;
      } else {
         present = false;
      }

      return present;
   }

   @Override
   public boolean hasTime() {
      boolean present;
      if((this.bitField0 & 16) == 16) {
         present = true;
      } else {
         present = false;
      }

      return present;
   }

   @Override
   public boolean hasType() {
      boolean present;
      if((this.bitField0 & 1) == 1) {
         present = true;
      } else {
         present = false;
      }

      return present;
   }

   @Override
   public boolean hasUserId() {
      boolean present;
      if((this.bitField0 & 4) == 4) {
         present = true;
      } else {
         present = false;
      }

      return present;
   }

   @Override
   public boolean hasViewId() {
      boolean present;
      if((this.bitField0 & 32) == 32) {
         present = true;
      } else {
         present = false;
      }

      return present;
   }

   @Override
   protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
      // Binds this class and its builder to the descriptor's accessor table for reflection-based
      // field access.
      return ProtoMsg.statsMsgViewFieldAccessorTable.ensureFieldAccessorsInitialized(ProtoMsg$StatsMsg$View.class, ProtoMsg$StatsMsg$View$Builder.class);
   }

   @Override
   public final boolean isInitialized() {
      // Consults the cached result first; only the unknown state -1 triggers the checks below.
      byte state = this.memoizedIsInitialized;
      boolean initialized = true;
      if(state == 1) {
         return initialized;
      } else if(state == 0) {
         return false;
      } else if(!this.hasType()) {
         this.memoizedIsInitialized = 0;
         return false;
      } else {
         // Each nested map entry must itself be initialized; the first failing entry caches 0 and
         // stops the scan.
         for(int i = 0; i < this.getViewMapCount(); ++i) {
            if(!this.getViewMap(i).isInitialized()) {
               this.memoizedIsInitialized = 0;
               return false;
            }
         }

         this.memoizedIsInitialized = 1;
         return initialized;
      }
   }

   @Override
   public ProtoMsg$StatsMsg$View$Builder newBuilderForType() {
      // Gives an empty builder, not one seeded with this message's values.
      return newBuilder();
   }

   @Override
   protected ProtoMsg$StatsMsg$View$Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
      // The builder is attached to a parent builder so edits can be reported upward when this
      // message sits inside another.
      return new ProtoMsg$StatsMsg$View$Builder(parent);
   }

   @Override
   public ProtoMsg$StatsMsg$View$Builder toBuilder() {
      // Seeds a new builder with a copy of this message's fields.
      return newBuilder(this);
   }

   @Override
   protected Object writeReplace() throws ObjectStreamException {
      // Java serialization goes through the replacement object supplied by the superclass rather
      // than these fields directly.
      return super.writeReplace();
   }

   @Override
   public void writeTo(CodedOutputStream output) throws IOException {
      // Computes and caches the sizes before writing; the nested messages written below with
      // length prefixes rely on their sizes being available.
      this.getSerializedSize();
      // Fields are written in ascending field-number order, matching the order getSerializedSize
      // counts them, so the bytes written equal the memoized size.
      if((this.bitField0 & 1) == 1) {
         output.writeBytes(1, this.getTypeBytes());
      }

      if((this.bitField0 & 2) == 2) {
         output.writeBytes(2, this.getSessionIdBytes());
      }

      if((this.bitField0 & 4) == 4) {
         output.writeBytes(3, this.getUserIdBytes());
      }

      if((this.bitField0 & 8) == 8) {
         output.writeBytes(4, this.getDeviceIdBytes());
      }

      if((this.bitField0 & 16) == 16) {
         output.writeInt64(5, this.time);
      }

      if((this.bitField0 & 32) == 32) {
         output.writeBytes(6, this.getViewIdBytes());
      }

      if((this.bitField0 & 64) == 64) {
         output.writeBytes(7, this.getLabelBytes());
      }

      // Field 8 sits between label (7) and platform (9) to keep the ascending order; each entry is
      // written as its own length-prefixed record.
      for(int i = 0; i < this.viewMap.size(); ++i) {
         output.writeMessage(8, (MessageLite)this.viewMap.get(i));
      }

      if((this.bitField0 & 128) == 128) {
         output.writeBytes(9, this.getPlatformBytes());
      }

      if((this.bitField0 & 256) == 256) {
         output.writeBytes(10, this.getAppKeyBytes());
      }

      if((this.bitField0 & 512) == 512) {
         output.writeBytes(11, this.getAppChannelBytes());
      }

      if((this.bitField0 & 1024) == 1024) {
         output.writeBytes(12, this.getPackageNameBytes());
      }

      if((this.bitField0 & 2048) == 2048) {
         output.writeBytes(13, this.getLogVersionAppBytes());
      }

      // Unknown fields captured during parsing are written back unchanged, so a parse-then-write
      // round trip keeps data this class cannot interpret.
      this.getUnknownFields().writeTo(output);
   }
}
