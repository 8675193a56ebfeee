package com.belrivia.tags.io.v4.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Quals$QMetric extends
        GeneratedMessageLite<Quals$QMetric, Quals$QMetric.Builder> implements
        ResourcesOrganizationOrBuilder {
    private Quals$QMetric() {
    }

    public enum ValueType implements Internal.EnumLite {
        /**
         * <code>BINARY = 0;</code>
         */
        BINARY(0),
        /**
         * <code>BOOLEAN = 1;</code>
         */
        BOOLEAN(1),
        /**
         * <code>DATETIME = 2;</code>
         */
        DATETIME(2),
        /**
         * <code>INTEGER = 3;</code>
         */
        INTEGER(3),
        /**
         * <code>STRING = 4;</code>
         */
        STRING(4),
        /**
         * <code>UNSIGNED_INTEGER = 5;</code>
         */
        UNSIGNED_INTEGER(5),
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>BINARY = 0;</code>
         */
        public static final int BINARY_VALUE = 0;
        /**
         * <code>BOOLEAN = 1;</code>
         */
        public static final int BOOLEAN_VALUE = 1;
        /**
         * <code>DATETIME = 2;</code>
         */
        public static final int DATETIME_VALUE = 2;
        /**
         * <code>INTEGER = 3;</code>
         */
        public static final int INTEGER_VALUE = 3;
        /**
         * <code>STRING = 4;</code>
         */
        public static final int STRING_VALUE = 4;
        /**
         * <code>UNSIGNED_INTEGER = 5;</code>
         */
        public static final int UNSIGNED_INTEGER_VALUE = 5;


        @Override
        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @param value The number of the enum to look for.
         * @return The enum associated with the given number.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static ValueType valueOf(int value) {
            return forNumber(value);
        }

        public static ValueType forNumber(int value) {
            switch (value) {
                case 0:
                    return BINARY;
                case 1:
                    return BOOLEAN;
                case 2:
                    return DATETIME;
                case 3:
                    return INTEGER;
                case 4:
                    return STRING;
                case 5:
                    return UNSIGNED_INTEGER;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<ValueType>
                internalGetValueMap() {
            return valueMap;
        }
        public static final Internal.EnumLiteMap<
                ValueType> valueMap = new Internal.EnumLiteMap<ValueType>() {
                    @Override
                    public final ValueType findValueByNumber(int number) {
                        return ValueType.forNumber(number);
                    }
                };

        public static Internal.EnumVerifier internalGetVerifier() {
            return ValueTypeVerifier.INSTANCE;
        }

        public static final class ValueTypeVerifier implements 
                Internal.EnumVerifier {
            public static final ValueTypeVerifier INSTANCE = new ValueTypeVerifier();

            @Override
            public final boolean isInRange(int number) {
                return ValueType.forNumber(number) != null;
            }
        };

        private final int value;

        private ValueType(int value) {
            this.value = value;
        }
    }

    public static final int KEY_FIELD_NUMBER = 1;
    private int key_;
    /**
     * @return The key.
     */
    public int getKey() {
        return key_;
    }
    /**
     * @param value The key to set.
     */
    private void setKey(int value) {
        
        key_ = value;
    }
    public static void applyKey(int value, Quals$QMetric thiz) {
        
        
        thiz.setKey(value);
    }
    private void clearKey() {
        
        key_ = 0;
    }

    public static final int VALUE_TYPE_FIELD_NUMBER = 2;
    private int valueType_;
    /**
     * @return The enum numeric value on the wire for valueType.
     */
    public int getValueTypeValue() {
        return valueType_;
    }
    /**
     * @param value The enum numeric value on the wire for valueType to set.
     */
    private void setValueTypeValue(int value) {
        valueType_ = value;
    }
    /**
     * @return The valueType.
     */
    public ValueType getValueType() {
        ValueType result = ValueType.forNumber(valueType_);
        return result == null ? ValueType.UNRECOGNIZED : result;
    }
    /**
     * @param value The valueType to set.
     */
    private void setValueType(ValueType value) {
        valueType_ = value.getNumber();
        
    }
    public static void applyValueType(Quals$QMetric thiz, ValueType value) {
        
        
        thiz.setValueType(value);
    }
    private void clearValueType() {
        
        valueType_ = 0;
    }

    public static final int BOOL_VALUE_FIELD_NUMBER = 3;
    private boolean boolValue_;
    /**
     * @return The boolValue.
     */
    public boolean getBoolValue() {
        return boolValue_;
    }
    /**
     * @param value The boolValue to set.
     */
    private void setBoolValue(boolean value) {
        
        boolValue_ = value;
    }
    public static void applyBoolValue(Quals$QMetric thiz, boolean value) {
        
        
        thiz.setBoolValue(value);
    }
    private void clearBoolValue() {
        
        boolValue_ = false;
    }

    public static final int INT_VALUE_FIELD_NUMBER = 4;
    private int intValue_;
    /**
     * @return The intValue.
     */
    public int getIntValue() {
        return intValue_;
    }
    /**
     * @param value The intValue to set.
     */
    private void setIntValue(int value) {
        
        intValue_ = value;
    }
    public static void applyIntValue(int value, Quals$QMetric thiz) {
        
        
        thiz.setIntValue(value);
    }
    private void clearIntValue() {
        
        intValue_ = 0;
    }

    public static final int UINT_VALUE_FIELD_NUMBER = 5;
    private int uintValue_;
    /**
     * @return The uintValue.
     */
    public int getUintValue() {
        return uintValue_;
    }
    /**
     * @param value The uintValue to set.
     */
    private void setUintValue(int value) {
        
        uintValue_ = value;
    }
    private void clearUintValue() {
        
        uintValue_ = 0;
    }

    public static final int STRING_VALUE_FIELD_NUMBER = 6;
    private String stringValue_ = "";
    /**
     * @return The stringValue.
     */
    public String getStringValue() {
        return stringValue_;
    }
    /**
     * @return The bytes for stringValue.
     */
    public ByteString
            getStringValueBytes() {
        return ByteString.copyFromUtf8(stringValue_);
    }
    /**
     * @param value The stringValue to set.
     */
    private void setStringValue(
            String value) {
        value.getClass();
        
        stringValue_ = value;
    }
    public static void applyStringValue(Quals$QMetric thiz, String value) {
        
        
        thiz.setStringValue(value);
    }
    private void clearStringValue() {
        
        stringValue_ = getDefaultInstance().getStringValue();
    }
    /**
     * @param value The bytes for stringValue to set.
     */
    private void setStringValueBytes(
            ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        stringValue_ = value.toStringUtf8();
        
    }

    public static final int BINARY_VALUE_FIELD_NUMBER = 7;
    private ByteString binaryValue_ = ByteString.EMPTY;
    /**
     * @return The binaryValue.
     */
    public ByteString getBinaryValue() {
        return binaryValue_;
    }
    /**
     * @param value The binaryValue to set.
     */
    private void setBinaryValue(ByteString value) {
        value.getClass();
  
        binaryValue_ = value;
    }
    public static void applyBinaryValue(Quals$QMetric thiz, ByteString value) {
        
        
        thiz.setBinaryValue(value);
    }
    private void clearBinaryValue() {
        
        binaryValue_ = getDefaultInstance().getBinaryValue();
    }

    public static final int DATETIME_VALUE_FIELD_NUMBER = 8;
    private Types$DateTime datetimeValue_;
    public boolean hasDatetimeValue() {
        return datetimeValue_ != null;
    }
    /**
     * @return The datetimeValue.
     */
    public Types$DateTime getDatetimeValue() {
        return datetimeValue_ == null ? Types$DateTime.getDefaultInstance() : datetimeValue_;
    }
    private void setDatetimeValue(Types$DateTime value) {
        value.getClass();
  
        datetimeValue_ = value;
    }
    public static void applyDatetimeValue(Quals$QMetric thiz, Types$DateTime value) {
        
        
        thiz.setDatetimeValue(value);
    }
    private void clearDatetimeValue() { datetimeValue_ = null;
    }
    private void mergeDatetimeValue(Types$DateTime value) {
        value.getClass();
  
        if (datetimeValue_ != null &&
                datetimeValue_ != Types$DateTime.getDefaultInstance()) {
            GeneratedMessageLite.Builder builder = Types$DateTime.newBuilder(datetimeValue_);
            builder.mergeFrom(value);
            datetimeValue_ = (Types$DateTime) builder.buildPartial();
        } else {
            datetimeValue_ = value;
        }
    }

    public static Quals$QMetric parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Quals$QMetric parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Quals$QMetric parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Quals$QMetric parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Quals$QMetric parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Quals$QMetric parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Quals$QMetric parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Quals$QMetric parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Quals$QMetric parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Quals$QMetric parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Quals$QMetric parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Quals$QMetric parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(Quals$QMetric prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                Quals$QMetric, Builder> implements
            ResourcesOrganizationOrBuilder {
        public Builder() {
            super(Quals$QMetric.defaultInstance());
        }

        public void setKey(int v) {
            copyOnWrite();
            applyKey(v, instance);
        }

        public int getKey() {
            return instance.getKey();
        }

        public void setBoolValue(boolean v) {
            copyOnWrite();
            applyBoolValue(instance, v);
        }

        public boolean getBoolValue() {
            return instance.getBoolValue();
        }

        public void setIntValue(int v) {
            copyOnWrite();
            applyIntValue(v, instance);
        }

        public int getIntValue() {
            return instance.getIntValue();
        }

        public void setStringValue(String v) {
            copyOnWrite();
            applyStringValue(instance, v);
        }

        public String getStringValue() {
            return instance.getStringValue();
        }

        public void setBinaryValue(ByteString v) {
            copyOnWrite();
            applyBinaryValue(instance, v);
        }

        public ByteString getBinaryValue() {
            return instance.getBinaryValue();
        }

        public void setDatetimeValue(Types$DateTime v) {
            copyOnWrite();
            applyDatetimeValue(instance, v);
        }

        public Types$DateTime getDatetimeValue() {
            return instance.getDatetimeValue();
        }

        public ValueType getValueType() {
            return instance.getValueType();
        }



      public final void setValueType(ValueType value) {
    copyOnWrite();
    applyValueType(instance, value);
  }
    }
    @Override
    public final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Quals$QMetric();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                    "key_",
                    "valueType_",
                    "boolValue_",
                    "intValue_",
                    "uintValue_",
                    "stringValue_",
                    "binaryValue_",
                    "datetimeValue_",
                };
                String info =
                    "\u0000\b\u0000\u0000\u0001\b\b\u0000\u0000\u0000\u0001\u0004\u0002\f\u0003\u0007" +
                    "\u0004\u0004\u0005\u000b\u0006Ȉ\u0007\n\b\t";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<Quals$QMetric> parser = PARSER;
                if (parser == null) {
                    synchronized (Quals$QMetric.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER =
                                parser =
                                    new DefaultInstanceBasedParser<Quals$QMetric>(
                                        DEFAULT_INSTANCE);
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }


    private static final Quals$QMetric DEFAULT_INSTANCE;
    static {
        Quals$QMetric defaultInstance = new Quals$QMetric();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                Quals$QMetric.class, defaultInstance);
    }

    public static Quals$QMetric getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Quals$QMetric defaultInstance() { return DEFAULT_INSTANCE; }

    private static volatile Parser<Quals$QMetric> PARSER;

    public static  Parser<Quals$QMetric> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
