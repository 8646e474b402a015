/*
 * Holds one page record of a stats message as an immutable protocol buffer message with twenty
 * single-valued text or number fields and one repeated list of ProtoMap entries. The stream
 * constructor reads tagged fields one by one. It sets a presence bit in bitField0 for each
 * single-valued field it sees. It collects field 9 entries into a list that is made read-only once
 * reading stops. Text fields are kept as either String or ByteString, and the getters convert them
 * lazily and cache the converted form. writeTo and getSerializedSize walk the same presence bits
 * in field-number order, and the size is memoized after the first computation.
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
 * Field values never change after construction; the text getters only swap a field between its
 * String and ByteString form, which does not change the value.
 */
public final class ProtoMsg$StatsMsg$Page extends GeneratedMessage
		implements ProtoMsg$StatsMsg$PageOrBuilder {
	// Use Page.newBuilder() to construct.
	private ProtoMsg$StatsMsg$Page(GeneratedMessage.Builder builder) {
		// Builder path: both memo fields start at -1, meaning not yet computed, and the builder's
		// unknown fields carry over so writeTo emits them again.
		super(builder);
		this.memoizedIsInitialized = -1;
		this.memoizedSerializedSize = -1;
		this.unknownFields = builder.getUnknownFields();
	}

	/**
	 * Used only by the static block to make the default instance; the flag is ignored, and the
	 * fields are filled afterwards by initFields.
	 */
	private ProtoMsg$StatsMsg$Page(boolean noInit) {
		this.memoizedIsInitialized = -1;
		this.memoizedSerializedSize = -1;
		this.unknownFields = UnknownFieldSet.getDefaultInstance();
	}

	/**
	 * Shared all-defaults instance returned by getDefaultInstance and getDefaultInstanceForType;
	 * it is created in the static block at the end.
	 */
	private static final ProtoMsg$StatsMsg$Page defaultInstance;
	private final UnknownFieldSet unknownFields;
	/**
	 * Tri-state cache for isInitialized: -1 not yet checked, 0 incomplete, 1 complete.
	 */
	private byte memoizedIsInitialized;
	/**
	 * Cached result of getSerializedSize, -1 until first computed; caching works because the field
	 * values never change after construction.
	 */
	private int memoizedSerializedSize;

	public static ProtoMsg$StatsMsg$Page getDefaultInstance() {
		return defaultInstance;
	}

	/**
	 * Parses one message from the stream. Each tag is the field number shifted left three bits,
	 * ORed with the wire type. So case 10 is field 1 length-delimited (1<<3|2), and case 40 is
	 * field 5 varint (5<<3|0). initFields runs first so that fields absent from the input read as
	 * their defaults.
	 */
	private ProtoMsg$StatsMsg$Page(CodedInputStream input,
			ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		this.memoizedIsInitialized = -1;
		this.memoizedSerializedSize = -1;
		initFields();
		// Collects fields whose tags have no case below, so they survive a parse and rewrite.
		UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
		// tracks whether pageMap was replaced by a mutable list while parsing
		int mutableBitField0 = 0;
		try {
			boolean done = false;
			while (!done) {
				// readTag returns 0 at the end of input, which ends the loop.
				int tag = input.readTag();
				switch (tag) {
				case 0:
					done = true;
					break;
				case 10: {
					// Text fields keep the raw bytes here; decoding to String is deferred to the
					// getter, so bytes that are not valid UTF-8 do not fail parsing.
					ByteString bs = input.readBytes();
					// For fields 1 to 8, field n sets bit n-1, e.g. field 1 sets 1 and field 4
					// sets 8 (1<<3); a repeated tag overwrites the earlier value.
					this.bitField0 |= 1;
					this.type = bs;
					break;
				}
				case 18: {
					ByteString bs = input.readBytes();
					this.bitField0 |= 2;
					this.sessionId = bs;
					break;
				}
				case 26: {
					ByteString bs = input.readBytes();
					this.bitField0 |= 4;
					this.userId = bs;
					break;
				}
				case 34: {
					ByteString bs = input.readBytes();
					this.bitField0 |= 8;
					this.deviceId = bs;
					break;
				}
				// Int64 fields arrive as varints (wire type 0); a negative value takes ten bytes
				// on the wire.
				case 40:
					this.bitField0 |= 0x10;
					this.startMills = input.readInt64();
					break;
				case 48:
					this.bitField0 |= 0x20;
					this.endMills = input.readInt64();
					break;
				case 56:
					this.bitField0 |= 0x40;
					this.duration = input.readInt64();
					break;
				case 66: {
					ByteString bs = input.readBytes();
					this.bitField0 |= 0x80;
					this.pageId = bs;
					break;
				}
				case 74: {
					// Repeated field 9 has no presence bit. The first entry swaps the shared empty
					// default list for a fresh ArrayList, tracked with the local flag 0x100. Later
					// entries append, so duplicates are kept in arrival order.
					if ((mutableBitField0 & 0x100) != 256) {
						this.pageMap = new ArrayList();
						mutableBitField0 |= 0x100;
					}
					// Each entry is a length-prefixed ProtoMap parsed by ProtoMap's own PARSER,
					// with the same extension registry.
					this.pageMap.add(input.readMessage(
							ProtoMsg$StatsMsg$ProtoMap.PARSER, extensionRegistry));
					break;
				}
				case 82: {
					ByteString bs = input.readBytes();
					// Field 10 takes bit 0x100 because field 9 has none; from here on field n uses
					// bit 1<<(n-2), e.g. field 21 uses 0x80000 (1<<19). This bit is unrelated to
					// the local 0x100 flag used for pageMap.
					this.bitField0 |= 0x100;
					this.platform = bs;
					break;
				}
				case 90: {
					ByteString bs = input.readBytes();
					this.bitField0 |= 0x200;
					this.appKey = bs;
					break;
				}
				case 98: {
					ByteString bs = input.readBytes();
					this.bitField0 |= 0x400;
					this.appChannel = bs;
					break;
				}
				case 106: {
					ByteString bs = input.readBytes();
					this.bitField0 |= 0x800;
					this.packageName = bs;
					break;
				}
				case 114: {
					ByteString bs = input.readBytes();
					this.bitField0 |= 0x1000;
					this.logVersionApp = bs;
					break;
				}
				case 120:
					this.bitField0 |= 0x2000;
					// readInt32 reads a varint and keeps its low 32 bits.
					this.versionCode = input.readInt32();
					break;
				// Field numbers 16 and up need a two-byte tag: 16<<3|2 is 130, which is above 127.
				case 130: {
					ByteString bs = input.readBytes();
					this.bitField0 |= 0x4000;
					this.versionName = bs;
					break;
				}
				case 138: {
					ByteString bs = input.readBytes();
					this.bitField0 |= 0x8000;
					this.sdkVersion = bs;
					break;
				}
				case 146: {
					ByteString bs = input.readBytes();
					this.bitField0 |= 0x10000;
					this.osVersion = bs;
					break;
				}
				case 154: {
					ByteString bs = input.readBytes();
					this.bitField0 |= 0x20000;
					this.deviceName = bs;
					break;
				}
				case 162: {
					ByteString bs = input.readBytes();
					this.bitField0 |= 0x40000;
					this.mccMnc = bs;
					break;
				}
				case 170: {
					ByteString bs = input.readBytes();
					this.bitField0 |= 0x80000;
					this.cellId = bs;
					break;
				}
				default:
					// parseUnknownField stores the field in unknownFieldsBuilder, and returns
					// false on an end-group tag, which also stops reading.
					if (!parseUnknownField(input, unknownFieldsBuilder,
							extensionRegistry, tag)) {
						done = true;
					}
					break;
				}
			}
		} catch (InvalidProtocolBufferException e) {
			// The partly read message is attached to the exception, so a caller can inspect what
			// arrived before the failure.
			throw e.setUnfinishedMessage(this);
		} catch (IOException e) {
			// Plain I/O failures are wrapped so callers deal with a single exception type.
			throw new InvalidProtocolBufferException(e.getMessage())
					.setUnfinishedMessage(this);
		} finally {
			// Runs on success and on failure alike, so even the unfinished message attached to an
			// exception gets a read-only list and its unknown fields. The flag check skips
			// wrapping when no entry was read and the list is still the empty default.
			if ((mutableBitField0 & 0x100) == 256) {
				this.pageMap = Collections.unmodifiableList(this.pageMap);
			}
			this.unknownFields = unknownFieldsBuilder.build();
			makeExtensionsImmutable();
		}
	}

	@Override
	public final UnknownFieldSet getUnknownFields() {
		return this.unknownFields;
	}

	@Override
	protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
		// Reflection-based access goes through the shared table in ProtoMsg, keyed by this class
		// and its builder; ensureFieldAccessorsInitialized fills the table lazily on first use.
		return ProtoMsg.pageFieldAccessorTable.ensureFieldAccessorsInitialized(
				ProtoMsg$StatsMsg$Page.class, ProtoMsg$StatsMsg$Page$Builder.class);
	}

	/**
	 * Backs getParserForType and every static parseFrom and parseDelimitedFrom helper below.
	 */
	public static Parser PARSER = new EventParser();

	@Override
	public Parser getParserForType() {
		return PARSER;
	}

	/**
	 * Presence bits for the twenty single-valued fields. writeTo and getSerializedSize emit such a
	 * field only when its bit is set. So a default value that was present in the input is still
	 * written, while one never set is not.
	 */
	int bitField0;
	public static final int TYPE_FIELD_NUMBER = 1;
	/**
	 * Holds a String or a ByteString for the same text; the text getters switch it between the two
	 * forms.
	 */
	Object type;
	public static final int SESSION_ID_FIELD_NUMBER = 2;
	Object sessionId;
	public static final int USER_ID_FIELD_NUMBER = 3;
	Object userId;
	public static final int DEVICE_ID_FIELD_NUMBER = 4;
	Object deviceId;
	public static final int START_MILLS_FIELD_NUMBER = 5;
	long startMills;
	public static final int END_MILLS_FIELD_NUMBER = 6;
	long endMills;
	public static final int DURATION_FIELD_NUMBER = 7;
	long duration;
	public static final int PAGE_ID_FIELD_NUMBER = 8;
	Object pageId;
	public static final int PAGE_MAP_FIELD_NUMBER = 9;
	/**
	 * Either the empty default list from initFields or the read-only list built by the stream
	 * constructor.
	 */
	List pageMap;
	public static final int PLATFORM_FIELD_NUMBER = 10;
	Object platform;
	public static final int APP_KEY_FIELD_NUMBER = 11;
	Object appKey;
	public static final int APP_CHANNEL_FIELD_NUMBER = 12;
	Object appChannel;
	public static final int PACKAGE_NAME_FIELD_NUMBER = 13;
	Object packageName;
	public static final int LOG_VERSION_APP_FIELD_NUMBER = 14;
	Object logVersionApp;
	public static final int VERSION_CODE_FIELD_NUMBER = 15;
	int versionCode;
	public static final int VERSION_NAME_FIELD_NUMBER = 16;
	Object versionName;
	public static final int SDK_VERSON_FIELD_NUMBER = 17;
	Object sdkVersion;
	public static final int OS_VERSION_FIELD_NUMBER = 18;
	Object osVersion;
	public static final int DEVICE_NAME_FIELD_NUMBER = 19;
	Object deviceName;
	public static final int MCC_MNC_FIELD_NUMBER = 20;
	Object mccMnc;
	public static final int CELL_ID_FIELD_NUMBER = 21;
	Object cellId;

	@Override
	public boolean hasType() {
		// Presence comes from bitField0, not from the value, so an empty string that was sent
		// still reports true.
		return ((this.bitField0) & 1) == 1;
	}

	@Override
	public String getType() {
		// Returns a cached String directly. Otherwise it decodes the bytes as UTF-8 and caches the
		// String only when the bytes are valid UTF-8. Invalid bytes are decoded again on each
		// call, and the original bytes stay in place for getTypeBytes and writeTo.
		Object ref = this.type;
		if (ref instanceof String)
			return (String) ref;
		ByteString bs = (ByteString) ref;
		String s = bs.toStringUtf8();
		if (bs.isValidUtf8())
			this.type = s;
		return s;
	}

	@Override
	public ByteString getTypeBytes() {
		// Encodes a String value to UTF-8 once and stores the ByteString in its place, so the
		// repeated calls from getSerializedSize and writeTo reuse it.
		Object ref = this.type;
		if ((ref instanceof String)) {
			ByteString b = ByteString.copyFromUtf8((String) ref);
			this.type = b;
			return b;
		}
		return (ByteString) ref;
	}

	@Override
	public boolean hasSessionId() {
		return ((this.bitField0) & 2) == 2;
	}

	@Override
	public String getSessionId() {
		// Same lazy decode-and-cache scheme as getType; the other text getters below follow it
		// too.
		Object ref = this.sessionId;
		if ((ref instanceof String)) {
			return (String) ref;
		}
		ByteString bs = (ByteString) ref;
		String s = bs.toStringUtf8();
		if (bs.isValidUtf8())
			this.sessionId = s;
		return s;
	}

	@Override
	public ByteString getSessionIdBytes() {
		Object ref = this.sessionId;
		if ((ref instanceof String)) {
			ByteString b = ByteString.copyFromUtf8((String) ref);
			this.sessionId = b;
			return b;
		}
		return (ByteString) ref;
	}

	@Override
	public boolean hasUserId() {
		return ((this.bitField0) & 4) == 4;
	}

	@Override
	public String getUserId() {
		Object ref = this.userId;
		if ((ref instanceof String)) {
			return (String) ref;
		}
		ByteString bs = (ByteString) ref;
		String s = bs.toStringUtf8();
		if (bs.isValidUtf8())
			this.userId = s;
		return s;
	}

	@Override
	public ByteString getUserIdBytes() {
		Object ref = this.userId;
		if ((ref instanceof String)) {
			ByteString b = ByteString.copyFromUtf8((String) ref);
			this.userId = b;
			return b;
		}
		return (ByteString) ref;
	}

	@Override
	public boolean hasDeviceId() {
		return ((this.bitField0) & 8) == 8;
	}

	@Override
	public String getDeviceId() {
		Object ref = this.deviceId;
		if ((ref instanceof String)) {
			return (String) ref;
		}
		ByteString bs = (ByteString) ref;
		String s = bs.toStringUtf8();
		if (bs.isValidUtf8())
			this.deviceId = s;
		return s;
	}

	@Override
	public ByteString getDeviceIdBytes() {
		Object ref = this.deviceId;
		if ((ref instanceof String)) {
			ByteString b = ByteString.copyFromUtf8((String) ref);
			this.deviceId = b;
			return b;
		}
		return (ByteString) ref;
	}

	@Override
	public boolean hasStartMills() {
		// 0x10 is bit 4, the presence bit for field 5.
		return ((this.bitField0) & 0x10) == 16;
	}

	@Override
	public long getStartMills() {
		// Returns 0 when the field was absent; only hasStartMills tells absent from an explicit
		// zero.
		return this.startMills;
	}

	@Override
	public boolean hasEndMills() {
		return ((this.bitField0) & 0x20) == 32;
	}

	@Override
	public long getEndMills() {
		return this.endMills;
	}

	@Override
	public boolean hasDuration() {
		return ((this.bitField0) & 0x40) == 64;
	}

	@Override
	public long getDuration() {
		// Returned as parsed; nothing here derives it from or checks it against startMills and
		// endMills.
		return this.duration;
	}

	@Override
	public boolean hasPageId() {
		return ((this.bitField0) & 0x80) == 128;
	}

	@Override
	public String getPageId() {
		Object ref = this.pageId;
		if ((ref instanceof String)) {
			return (String) ref;
		}
		ByteString bs = (ByteString) ref;
		String s = bs.toStringUtf8();
		if (bs.isValidUtf8())
			this.pageId = s;
		return s;
	}

	@Override
	public ByteString getPageIdBytes() {
		Object ref = this.pageId;
		if ((ref instanceof String)) {
			ByteString b = ByteString.copyFromUtf8((String) ref);
			this.pageId = b;
			return b;
		}
		return (ByteString) ref;
	}

	@Override
	public List getPageMapList() {
		// Returns the internal list itself, which is read-only after parsing, or the shared empty
		// list when no entry was read.
		return this.pageMap;
	}

	@Override
	public List getPageMapOrBuilderList() {
		// Same list as getPageMapList, since each stored entry is a ProtoMap and so also a
		// ProtoMapOrBuilder.
		return this.pageMap;
	}

	@Override
	public int getPageMapCount() {
		// Zero for the empty default list, which is what a message with no field 9 entries holds.
		return this.pageMap.size();
	}

	@Override
	public ProtoMsg$StatsMsg$ProtoMap getPageMap(int index) {
		// List.get throws IndexOutOfBoundsException for an index outside 0 to getPageMapCount()-1.
		return (ProtoMsg$StatsMsg$ProtoMap) this.pageMap.get(index);
	}

	@Override
	public ProtoMsg$StatsMsg$ProtoMapOrBuilder getPageMapOrBuilder(int index) {
		return (ProtoMsg$StatsMsg$ProtoMapOrBuilder) this.pageMap.get(index);
	}

	@Override
	public boolean hasPlatform() {
		// 0x100 belongs to platform, field 10, because the repeated field 9 uses no bit.
		return ((this.bitField0) & 0x100) == 256;
	}

	@Override
	public String getPlatform() {
		Object ref = this.platform;
		if ((ref instanceof String)) {
			return (String) ref;
		}
		ByteString bs = (ByteString) ref;
		String s = bs.toStringUtf8();
		if (bs.isValidUtf8())
			this.platform = s;
		return s;
	}

	@Override
	public ByteString getPlatformBytes() {
		Object ref = this.platform;
		if ((ref instanceof String)) {
			ByteString b = ByteString.copyFromUtf8((String) ref);
			this.platform = b;
			return b;
		}
		return (ByteString) ref;
	}

	@Override
	public boolean hasAppKey() {
		return ((this.bitField0) & 0x200) == 512;
	}

	@Override
	public String getAppKey() {
		Object ref = this.appKey;
		if ((ref instanceof String)) {
			return (String) ref;
		}
		ByteString bs = (ByteString) ref;
		String s = bs.toStringUtf8();
		if (bs.isValidUtf8())
			this.appKey = s;
		return s;
	}

	@Override
	public ByteString getAppKeyBytes() {
		Object ref = this.appKey;
		if ((ref instanceof String)) {
			ByteString b = ByteString.copyFromUtf8((String) ref);
			this.appKey = b;
			return b;
		}
		return (ByteString) ref;
	}

	@Override
	public boolean hasAppChannel() {
		return ((this.bitField0) & 0x400) == 1024;
	}

	@Override
	public String getAppChannel() {
		Object ref = this.appChannel;
		if ((ref instanceof String)) {
			return (String) ref;
		}
		ByteString bs = (ByteString) ref;
		String s = bs.toStringUtf8();
		if (bs.isValidUtf8())
			this.appChannel = s;
		return s;
	}

	@Override
	public ByteString getAppChannelBytes() {
		Object ref = this.appChannel;
		if ((ref instanceof String)) {
			ByteString b = ByteString.copyFromUtf8((String) ref);
			this.appChannel = b;
			return b;
		}
		return (ByteString) ref;
	}

	@Override
	public boolean hasPackageName() {
		return ((this.bitField0) & 0x800) == 2048;
	}

	@Override
	public String getPackageName() {
		Object ref = this.packageName;
		if ((ref instanceof String)) {
			return (String) ref;
		}
		ByteString bs = (ByteString) ref;
		String s = bs.toStringUtf8();
		if (bs.isValidUtf8())
			this.packageName = s;
		return s;
	}

	@Override
	public ByteString getPackageNameBytes() {
		Object ref = this.packageName;
		if ((ref instanceof String)) {
			ByteString b = ByteString.copyFromUtf8((String) ref);
			this.packageName = b;
			return b;
		}
		return (ByteString) ref;
	}

	@Override
	public boolean hasLogVersionApp() {
		return ((this.bitField0) & 0x1000) == 4096;
	}

	@Override
	public String getLogVersionApp() {
		Object ref = this.logVersionApp;
		if ((ref instanceof String)) {
			return (String) ref;
		}
		ByteString bs = (ByteString) ref;
		String s = bs.toStringUtf8();
		if (bs.isValidUtf8())
			this.logVersionApp = s;
		return s;
	}

	@Override
	public ByteString getLogVersionAppBytes() {
		Object ref = this.logVersionApp;
		if ((ref instanceof String)) {
			ByteString b = ByteString.copyFromUtf8((String) ref);
			this.logVersionApp = b;
			return b;
		}
		return (ByteString) ref;
	}

	@Override
	public boolean hasVersionCode() {
		return ((this.bitField0) & 0x2000) == 8192;
	}

	@Override
	public int getVersionCode() {
		// Zero when absent; check hasVersionCode to tell the two apart.
		return this.versionCode;
	}

	@Override
	public boolean hasVersionName() {
		return ((this.bitField0) & 0x4000) == 16384;
	}

	@Override
	public String getVersionName() {
		Object ref = this.versionName;
		if ((ref instanceof String)) {
			return (String) ref;
		}
		ByteString bs = (ByteString) ref;
		String s = bs.toStringUtf8();
		if (bs.isValidUtf8())
			this.versionName = s;
		return s;
	}

	@Override
	public ByteString getVersionNameBytes() {
		Object ref = this.versionName;
		if ((ref instanceof String)) {
			ByteString b = ByteString.copyFromUtf8((String) ref);
			this.versionName = b;
			return b;
		}
		return (ByteString) ref;
	}

	@Override
	public boolean hasSdkVerson() {
		return ((this.bitField0) & 0x8000) == 32768;
	}

	@Override
	public String getSdkVerson() {
		Object ref = this.sdkVersion;
		if ((ref instanceof String)) {
			return (String) ref;
		}
		ByteString bs = (ByteString) ref;
		String s = bs.toStringUtf8();
		if (bs.isValidUtf8())
			this.sdkVersion = s;
		return s;
	}

	@Override
	public ByteString getSdkVersonBytes() {
		Object ref = this.sdkVersion;
		if ((ref instanceof String)) {
			ByteString b = ByteString.copyFromUtf8((String) ref);
			this.sdkVersion = b;
			return b;
		}
		return (ByteString) ref;
	}

	@Override
	public boolean hasOsVersion() {
		return ((this.bitField0) & 0x10000) == 65536;
	}

	@Override
	public String getOsVersion() {
		Object ref = this.osVersion;
		if ((ref instanceof String)) {
			return (String) ref;
		}
		ByteString bs = (ByteString) ref;
		String s = bs.toStringUtf8();
		if (bs.isValidUtf8())
			this.osVersion = s;
		return s;
	}

	@Override
	public ByteString getOsVersionBytes() {
		Object ref = this.osVersion;
		if ((ref instanceof String)) {
			ByteString b = ByteString.copyFromUtf8((String) ref);
			this.osVersion = b;
			return b;
		}
		return (ByteString) ref;
	}

	@Override
	public boolean hasDeviceName() {
		return ((this.bitField0) & 0x20000) == 131072;
	}

	@Override
	public String getDeviceName() {
		Object ref = this.deviceName;
		if ((ref instanceof String)) {
			return (String) ref;
		}

		ByteString bs = (ByteString) ref;
		String s = bs.toStringUtf8();
		if (bs.isValidUtf8())
			this.deviceName = s;
		return s;
	}

	@Override
	public ByteString getDeviceNameBytes() {
		Object ref = this.deviceName;
		if ((ref instanceof String)) {
			ByteString b = ByteString.copyFromUtf8((String) ref);
			this.deviceName = b;
			return b;
		}
		return (ByteString) ref;
	}

	@Override
	public boolean hasMccMnc() {
		return ((this.bitField0) & 0x40000) == 262144;
	}

	@Override
	public String getMccMnc() {
		Object ref = this.mccMnc;
		if ((ref instanceof String)) {
			return (String) ref;
		}
		ByteString bs = (ByteString) ref;
		String s = bs.toStringUtf8();
		if (bs.isValidUtf8())
			this.mccMnc = s;
		return s;
	}

	@Override
	public ByteString getMccMncBytes() {
		Object ref = this.mccMnc;
		if ((ref instanceof String)) {
			ByteString b = ByteString.copyFromUtf8((String) ref);
			this.mccMnc = b;
			return b;
		}
		return (ByteString) ref;
	}

	@Override
	public boolean hasCellId() {
		// 0x80000 is bit 19, the highest presence bit, for field 21.
		return ((this.bitField0) & 0x80000) == 524288;
	}

	@Override
	public String getCellId() {
		Object ref = this.cellId;
		if ((ref instanceof String)) {
			return (String) ref;
		}
		ByteString bs = (ByteString) ref;
		String s = bs.toStringUtf8();
		if (bs.isValidUtf8())
			this.cellId = s;
		return s;
	}

	@Override
	public ByteString getCellIdBytes() {
		Object ref = this.cellId;
		if ((ref instanceof String)) {
			ByteString b = ByteString.copyFromUtf8((String) ref);
			this.cellId = b;
			return b;
		}
		return (ByteString) ref;
	}

	/**
	 * Sets every field to its protocol buffer default: empty strings, zero numbers and an empty
	 * list. It leaves bitField0 alone, so on a new instance every has method still reports false.
	 */
	private void initFields() {
		this.type = "";
		this.sessionId = "";
		this.userId = "";
		this.deviceId = "";
		this.startMills = 0L;
		this.endMills = 0L;
		this.duration = 0L;
		this.pageId = "";
		this.pageMap = Collections.emptyList();
		this.platform = "";
		this.appKey = "";
		this.appChannel = "";
		this.packageName = "";
		this.logVersionApp = "";
		this.versionCode = 0;
		this.versionName = "";
		this.sdkVersion = "";
		this.osVersion = "";
		this.deviceName = "";
		this.mccMnc = "";
		this.cellId = "";
	}

	@Override
	public final boolean isInitialized() {
		// The answer is memoized, so only the first call does the checks below.
		byte isInitialized = this.memoizedIsInitialized;
		if (isInitialized == 1)
			return true;
		if (isInitialized == 0) {
			return false;
		}
		// type is the only field whose absence makes the message incomplete.
		if (!hasType()) {
			this.memoizedIsInitialized = 0;
			return false;
		}

		// A single incomplete entry marks the whole message incomplete; an empty list passes.
		for (int i = 0; i < getPageMapCount(); ++i) {
			if (!(getPageMap(i).isInitialized())) {
				this.memoizedIsInitialized = 0;
				return false;
			}

		}

		this.memoizedIsInitialized = 1;
		return true;
	}

	@Override
	public void writeTo(CodedOutputStream output) throws IOException {
		// Sizes are computed and cached first; writeMessage for field 9 prefixes each entry with
		// its length, taken from that entry's getSerializedSize.
		getSerializedSize();
		// Fields go out in ascending field-number order, each only when its presence bit is set;
		// e.g. a type of "ab" becomes tag byte 10, length byte 2, then the two bytes.
		if (((this.bitField0) & 0x1) == 1) {
			output.writeBytes(1, getTypeBytes());
		}
		if (((this.bitField0) & 0x2) == 2) {
			output.writeBytes(2, getSessionIdBytes());
		}
		if (((this.bitField0) & 0x4) == 4) {
			output.writeBytes(3, getUserIdBytes());
		}
		if (((this.bitField0) & 0x8) == 8) {
			output.writeBytes(4, getDeviceIdBytes());
		}
		if (((this.bitField0) & 0x10) == 16) {
			output.writeInt64(5, this.startMills);
		}
		if (((this.bitField0) & 0x20) == 32) {
			output.writeInt64(6, this.endMills);
		}
		if (((this.bitField0) & 0x40) == 64) {
			output.writeInt64(7, this.duration);
		}
		if (((this.bitField0) & 0x80) == 128) {
			output.writeBytes(8, getPageIdBytes());
		}

		// Repeated entries are written with no presence check, one tag-and-length record per
		// entry; an empty list writes nothing.
		for (int i = 0; i < this.pageMap.size(); ++i) {
			output.writeMessage(9, (MessageLite) this.pageMap.get(i));
		}

		if (((this.bitField0) & 0x100) == 256) {
			output.writeBytes(10, getPlatformBytes());
		}
		if (((this.bitField0) & 0x200) == 512) {
			output.writeBytes(11, getAppKeyBytes());
		}
		if (((this.bitField0) & 0x400) == 1024) {
			output.writeBytes(12, getAppChannelBytes());
		}
		if (((this.bitField0) & 0x800) == 2048) {
			output.writeBytes(13, getPackageNameBytes());
		}
		if (((this.bitField0) & 0x1000) == 4096) {
			output.writeBytes(14, getLogVersionAppBytes());
		}
		if (((this.bitField0) & 0x2000) == 8192) {
			output.writeInt32(15, this.versionCode);
		}
		if (((this.bitField0) & 0x4000) == 16384) {
			output.writeBytes(16, getVersionNameBytes());
		}
		if (((this.bitField0) & 0x8000) == 32768) {
			output.writeBytes(17, getSdkVersonBytes());
		}
		if (((this.bitField0) & 0x10000) == 65536) {
			output.writeBytes(18, getOsVersionBytes());
		}
		if (((this.bitField0) & 0x20000) == 131072) {
			output.writeBytes(19, getDeviceNameBytes());
		}
		if (((this.bitField0) & 0x40000) == 262144) {
			output.writeBytes(20, getMccMncBytes());
		}
		if (((this.bitField0) & 0x80000) == 524288) {
			output.writeBytes(21, getCellIdBytes());
		}
		// Unknown fields kept from parsing are appended last, so they round-trip unchanged.
		getUnknownFields().writeTo(output);
	}

	@Override
	public int getSerializedSize() {
		// The message cannot change, so the first computed size is returned on every later call.
		int size = this.memoizedSerializedSize;
		if (size != -1) {
			return size;
		}
		size = 0;
		if (((this.bitField0) & 0x1) == 1) {
			// A 4-byte type value costs 6 bytes: one tag byte, one length byte and the payload.
			size += CodedOutputStream.computeBytesSize(1, getTypeBytes());
		}
		if (((this.bitField0) & 0x2) == 2) {
			size += CodedOutputStream.computeBytesSize(2, getSessionIdBytes());
		}
		if (((this.bitField0) & 0x4) == 4) {
			size += CodedOutputStream.computeBytesSize(3, getUserIdBytes());
		}
		if (((this.bitField0) & 0x8) == 8) {
			size += CodedOutputStream.computeBytesSize(4, getDeviceIdBytes());
		}
		if (((this.bitField0) & 0x10) == 16) {
			// An int64 of 1500 costs 3 bytes: one tag byte plus two varint bytes, since 1500 is
			// above 127 but below 16384.
			size += CodedOutputStream.computeInt64Size(5, this.startMills);
		}
		if (((this.bitField0) & 0x20) == 32) {
			size += CodedOutputStream.computeInt64Size(6, this.endMills);
		}
		if (((this.bitField0) & 0x40) == 64) {
			size += CodedOutputStream.computeInt64Size(7, this.duration);
		}
		if (((this.bitField0) & 0x80) == 128) {
			size += CodedOutputStream.computeBytesSize(8, getPageIdBytes());
		}

		// Each entry adds its tag, its length prefix and its own serialized size.
		for (int i = 0; i < this.pageMap.size(); ++i) {
			size += CodedOutputStream.computeMessageSize(9,
					(MessageLite) this.pageMap.get(i));
		}

		if (((this.bitField0) & 0x100) == 256) {
			size += CodedOutputStream.computeBytesSize(10, getPlatformBytes());
		}
		if (((this.bitField0) & 0x200) == 512) {
			size += CodedOutputStream.computeBytesSize(11, getAppKeyBytes());
		}
		if (((this.bitField0) & 0x400) == 1024) {
			size += CodedOutputStream.computeBytesSize(12, getAppChannelBytes());
		}
		if (((this.bitField0) & 0x800) == 2048) {
			size += CodedOutputStream.computeBytesSize(13, getPackageNameBytes());
		}
		if (((this.bitField0) & 0x1000) == 4096) {
			size += CodedOutputStream.computeBytesSize(14, getLogVersionAppBytes());
		}
		if (((this.bitField0) & 0x2000) == 8192) {
			// Field 15 still fits a one-byte tag (15<<3 is 120); a negative versionCode costs ten
			// bytes as a sign-extended varint.
			size += CodedOutputStream.computeInt32Size(15, this.versionCode);
		}
		if (((this.bitField0) & 0x4000) == 16384) {
			// Fields 16 to 21 pay two tag bytes, since their tags start at 130.
			size += CodedOutputStream.computeBytesSize(16, getVersionNameBytes());
		}
		if (((this.bitField0) & 0x8000) == 32768) {
			size += CodedOutputStream.computeBytesSize(17, getSdkVersonBytes());
		}
		if (((this.bitField0) & 0x10000) == 65536) {
			size += CodedOutputStream.computeBytesSize(18, getOsVersionBytes());
		}
		if (((this.bitField0) & 0x20000) == 131072) {
			size += CodedOutputStream.computeBytesSize(19, getDeviceNameBytes());
		}
		if (((this.bitField0) & 0x40000) == 262144) {
			size += CodedOutputStream.computeBytesSize(20, getMccMncBytes());
		}
		if (((this.bitField0) & 0x80000) == 524288) {
			size += CodedOutputStream.computeBytesSize(21, getCellIdBytes());
		}

		// Unknown fields are counted too, matching what writeTo appends after the known fields.
		size += getUnknownFields().getSerializedSize();
		this.memoizedSerializedSize = size;
		return size;
	}

	@Override
	protected Object writeReplace() throws ObjectStreamException {
		// Delegates Java serialization to GeneratedMessage's own replacement object.
		return super.writeReplace();
	}

	public static ProtoMsg$StatsMsg$Page parseFrom(ByteString data)
			throws InvalidProtocolBufferException {
		// Every parse helper delegates to PARSER and casts its result; malformed input ends in
		// InvalidProtocolBufferException.
		return (ProtoMsg$StatsMsg$Page) PARSER.parseFrom(data);
	}

	public static ProtoMsg$StatsMsg$Page parseFrom(ByteString data,
			ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		// The registry is passed through to the stream constructor and on to each ProtoMap entry.
		return (ProtoMsg$StatsMsg$Page) PARSER.parseFrom(data, extensionRegistry);
	}

	public static ProtoMsg$StatsMsg$Page parseFrom(byte[] data)
			throws InvalidProtocolBufferException {
		return (ProtoMsg$StatsMsg$Page) PARSER.parseFrom(data);
	}

	public static ProtoMsg$StatsMsg$Page parseFrom(byte[] data,
			ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return (ProtoMsg$StatsMsg$Page) PARSER.parseFrom(data, extensionRegistry);
	}

	public static ProtoMsg$StatsMsg$Page parseFrom(InputStream input)
			throws InvalidProtocolBufferException {
		return (ProtoMsg$StatsMsg$Page) PARSER.parseFrom(input);
	}

	public static ProtoMsg$StatsMsg$Page parseFrom(InputStream input,
			ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return (ProtoMsg$StatsMsg$Page) PARSER.parseFrom(input, extensionRegistry);
	}

	public static ProtoMsg$StatsMsg$Page parseDelimitedFrom(InputStream input)
			throws InvalidProtocolBufferException {
		// Delimited reads expect a varint length before the message, so several messages can
		// follow one another in one stream.
		return (ProtoMsg$StatsMsg$Page) PARSER.parseDelimitedFrom(input);
	}

	public static ProtoMsg$StatsMsg$Page parseDelimitedFrom(
			InputStream input, ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return (ProtoMsg$StatsMsg$Page) PARSER.parseDelimitedFrom(input, extensionRegistry);
	}

	public static ProtoMsg$StatsMsg$Page parseFrom(CodedInputStream input)
			throws InvalidProtocolBufferException {
		return (ProtoMsg$StatsMsg$Page) PARSER.parseFrom(input);
	}

	public static ProtoMsg$StatsMsg$Page parseFrom(CodedInputStream input,
			ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return (ProtoMsg$StatsMsg$Page) PARSER.parseFrom(input, extensionRegistry);
	}

	public static ProtoMsg$StatsMsg$Page$Builder newBuilder() {
		// Starts an empty builder with no fields set.
		return ProtoMsg$StatsMsg$Page$Builder.create();
	}

	@Override
	public ProtoMsg$StatsMsg$Page$Builder newBuilderForType() {
		return newBuilder();
	}

	public static ProtoMsg$StatsMsg$Page$Builder newBuilder(ProtoMsg$StatsMsg$Page prototype) {
		// A builder seeded through mergeFrom with the prototype's field values.
		return newBuilder().mergeFrom(prototype);
	}

	@Override
	public ProtoMsg$StatsMsg$Page$Builder toBuilder() {
		// A builder seeded with this message, the way to make a changed copy of an immutable
		// instance.
		return newBuilder(this);
	}

	@Override
	protected ProtoMsg$StatsMsg$Page$Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
		// Builder for nested use: the parent is kept so the builder can tell it about changes.
		ProtoMsg$StatsMsg$Page$Builder builder = new ProtoMsg$StatsMsg$Page$Builder(parent);
		return builder;
	}

	@Override
	public ProtoMsg$StatsMsg$Page getDefaultInstanceForType() {
		return defaultInstance;
	}

	public static final Descriptors.Descriptor getDescriptor() {
		// The descriptor comes from the shared ProtoMsg schema, the same source the accessor table
		// uses.
		return ProtoMsg.pageDescriptor;
	}

	static {
		// Built apart from the parsing and builder paths; initFields then gives it empty values
		// with no presence bits set.
		defaultInstance = new ProtoMsg$StatsMsg$Page(true);
		defaultInstance.initFields();
	}
}
