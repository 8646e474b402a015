/*
 * Maps the network type numbers 0 to 6 used in StatsMsg to enum constants and to their protobuf
 * descriptors. Each constant keeps its position in the descriptor (index) and its wire number
 * (value). The two are equal here, but getValueDescriptor uses index while getNumber returns
 * value.
 */
package com.xiaomi.mobilestats.data;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

public enum ProtoMsg$StatsMsg$NetworkType
  implements ProtocolMessageEnum
{
  NETWORK_UNKNOWN(0, 0),
  NETWORK_WIFI(1, 1),
  NETWORK_2G(2, 2),
  NETWORK_3G(3, 3),
  NETWORK_4G(4, 4),
  NETWORK_BLUETOOTH(5, 5),
  NETWORK_OTHERS(6, 6);

  public static final int NETWORK_2G_VALUE = 2;
  public static final int NETWORK_3G_VALUE = 3;
  public static final int NETWORK_4G_VALUE = 4;
  public static final int NETWORK_BLUETOOTH_VALUE = 5;
  public static final int NETWORK_OTHERS_VALUE = 6;
  public static final int NETWORK_UNKNOWN_VALUE = 0;
  public static final int NETWORK_WIFI_VALUE = 1;
  private static Internal.EnumLiteMap VALUE_MAP = new NetworkTypeValueMap();
  private static final ProtoMsg$StatsMsg$NetworkType[] VALUES = values();
  private final int index;
  private final int value;

  private ProtoMsg$StatsMsg$NetworkType(int index, int value)
  {
    this.index = index;
    this.value = value;
  }

  public static final Descriptors.EnumDescriptor getDescriptor()
  {
    // Takes the second enum type declared in StatsMsg, so the result depends on that declaration
    // order.
    return ProtoMsg$StatsMsg.getDescriptor().getEnumTypes().get(1);
  }

  public static Internal.EnumLiteMap internalGetValueMap()
  {
    return VALUE_MAP;
  }

  public static ProtoMsg$StatsMsg$NetworkType valueOf(int number)
  {
    // Numbers outside 0 to 6 give null rather than an exception: valueOf(7) returns null, while
    // valueOf(0) falls out of the switch to NETWORK_UNKNOWN.
    switch (number)
    {
    default:
      return null;
    case 4:
      return NETWORK_4G;
    case 5:
      return NETWORK_BLUETOOTH;
    case 6:
      return NETWORK_OTHERS;
    case 3:
      return NETWORK_3G;
    case 2:
      return NETWORK_2G;
    case 1:
      return NETWORK_WIFI;
    case 0:
    }
    return NETWORK_UNKNOWN;
  }

  public static ProtoMsg$StatsMsg$NetworkType valueOf(Descriptors.EnumValueDescriptor descriptor)
  {
    if (descriptor.getType() != getDescriptor())
      throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
    // After rejecting descriptors that belong to another enum type, looks up the constant by
    // descriptor position in VALUES, which holds the constants in declaration order.
    return VALUES[descriptor.getIndex()];
  }

  public final Descriptors.EnumDescriptor getDescriptorForType()
  {
    return getDescriptor();
  }

  public final int getNumber()
  {
    return this.value;
  }

  public final Descriptors.EnumValueDescriptor getValueDescriptor()
  {
    return (Descriptors.EnumValueDescriptor)getDescriptor().getValues().get(this.index);
  }
}
