package com.belrivia.tags.io.v4.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;

import java.nio.ByteBuffer;

public  final class Types$DateTime extends
        GeneratedMessageLite<
            Types$DateTime, Types$DateTime.Builder> implements
        MessageLiteOrBuilder {
  private Types$DateTime() {
    scale_ = 0;
  }
  public static final int VALUE_FIELD_NUMBER = 1;
  private long value_;
  public long getValue() {
    return value_;
  }
  private void setValue(long value) {
    
    value_ = value;
  }
  private void clearValue() {
    
    value_ = 0L;
  }

  // Static setters let other classes fill in a message without a builder.
  public static void updateValue(Types$DateTime obj, long data){
    obj.setValue(data);
  }

  public static final int SCALE_FIELD_NUMBER = 2;
  private int scale_;
  public int getScaleValue() {
    return scale_;
  }
  public TimeSpanScale getScale() {
    TimeSpanScale result = TimeSpanScale.forNumber(scale_);
    return result == null ? TimeSpanScale.UNRECOGNIZED : result;
  }
  private void setScaleValue(int value) {
      scale_ = value;
  }
  private void setScale(TimeSpanScale value) {
    scale_ = value.getNumber();
  }
  private void clearScale() {
    
    scale_ = 0;
  }

  public static void updateScale(Types$DateTime obj, TimeSpanScale data){
    obj.setScale(data);
  }



  public static Types$DateTime getDefaultDateTime() {
    return DEFAULT_INSTANCE;
  }

  public static Types$DateTime getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  public static Types$DateTime parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Types$DateTime parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Types$DateTime parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Types$DateTime parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Types$DateTime parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Types$DateTime parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Types$DateTime parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static Types$DateTime parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Types$DateTime parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Types$DateTime parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Types$DateTime parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
  }
  public static Types$DateTime parseFrom(
      ByteBuffer byteBuffer,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
  }

  public static com.google.protobuf.Parser<Types$DateTime> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(Types$DateTime prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        Types$DateTime, Builder> implements
      MessageLiteOrBuilder {
    public Builder() {
      super(Types$DateTime.getDefaultDateTime());
    }

    public Builder setValue(long v) {
      copyOnWrite();
      updateValue(instance, v);
      return this;
    }

    public Builder setScale(TimeSpanScale v) {
      copyOnWrite();
      updateScale(instance, v);
      return this;
    }

  }
  @SuppressWarnings("unchecked")
  @Override
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Types$DateTime();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "value_",
            "scale_",
          };
          // Field layout read by the lite runtime, in the order of the names above.
          String info =
              "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0010\u0002\f";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<Types$DateTime> parser = PARSER;
        if (parser == null) {
          synchronized (Types$DateTime.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<Types$DateTime>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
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

  public enum TimeSpanScale
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>DAYS = 0;</code>
     */
    DAYS(0),
    /**
     * <code>HOURS = 1;</code>
     */
    HOURS(1),
    /**
     * <code>MINUTES = 2;</code>
     */
    MINUTES(2),
    /**
     * <code>SECONDS = 3;</code>
     */
    SECONDS(3),
    /**
     * <code>MILLISECONDS = 4;</code>
     */
    MILLISECONDS(4),
    /**
     * <code>TICKS = 5;</code>
     */
    TICKS(5),
    /**
     * <code>MINMAX = 15;</code>
     */
    MINMAX(15),
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>DAYS = 0;</code>
     */
    public static final int DAYS_VALUE = 0;
    /**
     * <code>HOURS = 1;</code>
     */
    public static final int HOURS_VALUE = 1;
    /**
     * <code>MINUTES = 2;</code>
     */
    public static final int MINUTES_VALUE = 2;
    /**
     * <code>SECONDS = 3;</code>
     */
    public static final int SECONDS_VALUE = 3;
    /**
     * <code>MILLISECONDS = 4;</code>
     */
    public static final int MILLISECONDS_VALUE = 4;
    /**
     * <code>TICKS = 5;</code>
     */
    public static final int TICKS_VALUE = 5;
    /**
     * <code>MINMAX = 15;</code>
     */
    public static final int MINMAX_VALUE = 15;


    @Override
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static TimeSpanScale valueOf(int value) {
      return forNumber(value);
    }

    public static TimeSpanScale forNumber(int value) {
      switch (value) {
        case 0: return DAYS;
        case 1: return HOURS;
        case 2: return MINUTES;
        case 3: return SECONDS;
        case 4: return MILLISECONDS;
        case 5: return TICKS;
        case 15: return MINMAX;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<TimeSpanScale>
        internalGetValueMap() {
      return internalValueMap;
    }
    public static final com.google.protobuf.Internal.EnumLiteMap<
        TimeSpanScale> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<TimeSpanScale>() {
            @Override
            public final TimeSpanScale findValueByNumber(int number) {
              return TimeSpanScale.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier 
        internalGetVerifier() {
      return TimeSpanScaleVerifier.INSTANCE;
    }

    public static final class TimeSpanScaleVerifier implements
         com.google.protobuf.Internal.EnumVerifier { 
            public static final TimeSpanScaleVerifier INSTANCE = new TimeSpanScaleVerifier();
            @Override
            public final boolean isInRange(int number) {
              return TimeSpanScale.forNumber(number) != null;
            }
          };

    private final int value;

    private TimeSpanScale(int value) {
      this.value = value;
    }
  }

  private static final Types$DateTime DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new Types$DateTime();
    GeneratedMessageLite.registerDefaultInstance(
      Types$DateTime.class, DEFAULT_INSTANCE);
  }

  private static volatile com.google.protobuf.Parser<Types$DateTime> PARSER;
}
