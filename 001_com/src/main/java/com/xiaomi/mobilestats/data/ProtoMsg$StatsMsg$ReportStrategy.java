/*
 * Lists the four report strategies a stats message can carry and maps each one between its Java
 * constant, its protobuf wire number and its descriptor entry. valueOf(int) turns a wire number
 * back into a constant. valueOf(EnumValueDescriptor) and getValueDescriptor translate through the
 * descriptor's position index, and getDescriptor takes the first enum type declared in the
 * StatsMsg descriptor.
 */
package com.xiaomi.mobilestats.data;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

public enum ProtoMsg$StatsMsg$ReportStrategy
        implements ProtocolMessageEnum
{
    REAL_TIME(0, 0),
    APP_START(1, 1),
    ONCE_PER_DAY(2, 2),
    SET_TIME_INTERVAL(3, 3);

    public static final int APP_START_VALUE = 1;
    public static final int ONCE_PER_DAY_VALUE = 2;
    public static final int REAL_TIME_VALUE = 0;
    public static final int SET_TIME_INTERVAL_VALUE = 3;
    private static Internal.EnumLiteMap valueMap = new ReportStrategyValueMap();
    /**
     * Cached once because values() returns a fresh copy of the array on each call;
     * valueOf(EnumValueDescriptor) indexes it by descriptor position.
     */
    private static final ProtoMsg$StatsMsg$ReportStrategy[] ALL_VALUES = values();
    /**
     * Position within the enum descriptor; it equals value for all four constants here, but
     * getValueDescriptor reads this field, not value.
     */
    private final int index;
    private final int value;

    private ProtoMsg$StatsMsg$ReportStrategy(int index, int value)
    {
        this.index = index;
        this.value = value;
    }

    public static final Descriptors.EnumDescriptor getDescriptor()
    {
        return (Descriptors.EnumDescriptor)ProtoMsg$StatsMsg.getDescriptor().getEnumTypes().get(0);
    }

    public static Internal.EnumLiteMap internalGetValueMap()
    {
        return valueMap;
    }

    /**
     * Returns null for any number outside 0 to 3, so callers must check the result before using
     * it.
     */
    public static ProtoMsg$StatsMsg$ReportStrategy valueOf(int paramInt)
    {
        ProtoMsg$StatsMsg$ReportStrategy strategy;
        switch (paramInt)
        {
            case 0:
                strategy = REAL_TIME;
                break;
            case 1:
                strategy = APP_START;
                break;
            case 2:
                strategy = ONCE_PER_DAY;
                break;
            case 3:
                strategy = SET_TIME_INTERVAL;
                break;
            default:
                strategy = null;
                break;
        }
        return strategy;
    }

    /**
     * Rejects descriptors of other enum types, then looks the constant up by position, which
     * depends on the order of the constants above matching the order in the descriptor.
     */
    public static ProtoMsg$StatsMsg$ReportStrategy valueOf(Descriptors.EnumValueDescriptor paramEnumValueDescriptor)
    {
        if (paramEnumValueDescriptor.getType() != getDescriptor()) {
            throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
        }
        return ALL_VALUES[paramEnumValueDescriptor.getIndex()];
    }

    @Override
    public final Descriptors.EnumDescriptor getDescriptorForType()
    {
        return getDescriptor();
    }

    @Override
    public final int getNumber()
    {
        return this.value;
    }

    @Override
    public final Descriptors.EnumValueDescriptor getValueDescriptor()
    {
        return (Descriptors.EnumValueDescriptor)getDescriptor().getValues().get(this.index);
    }
}
