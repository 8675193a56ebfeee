package com.belrivia.tags.io.v4.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * The primary container wrapper that encapsulates a specific type of STI Container (Crew, Assignment,
 * Medical, etc) with a digital signature and an indication of which type of object it is intended to contain.
 * Stores an attached digital signature with the identifier of the hashing method used to generate the signature
 * hash.  The actual payload data is packaged as a ByteString.
 */
public final class Container$StiContainer extends
        GeneratedMessageLite<Container$StiContainer, Container$StiContainer.Builder> implements
    MessageLiteOrBuilder {
    private Container$StiContainer() {
      payload_ = com.google.protobuf.ByteString.EMPTY;
    }

    /**
     * Sets the payload bytes of the given container.
     */
    public static void withPayload(Container$StiContainer container, com.google.protobuf.ByteString value) {
      container.setPayload(value);
    }

    /**
     * Sets the payload type of the given container.
     */
    public static void withPayloadType(Container$StiContainer container, PayloadType value) {
      container.setPayloadType(value);
    }

    /**
     * Builder for {@link Container$StiContainer}.
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<Container$StiContainer, Builder> implements
        MessageLiteOrBuilder {
      public Builder() {
        super(Container$StiContainer.defaultInstance());
      }

        public void setPayloadType(PayloadType v) {
            copyOnWrite();
            withPayloadType(instance, v);
        }

        public PayloadType getPayloadType() {
            return instance.getPayloadType();
        }

        public void setPayload(com.google.protobuf.ByteString v) {
            copyOnWrite();
            withPayload(instance, v);
        }

        public com.google.protobuf.ByteString getPayload() {
            return instance.getPayload();
        }

    }
    public enum PayloadType
        implements Internal.EnumLite {
      /**
       * <code>ASSIGNMENT = 0;</code>
       */
      ASSIGNMENT(0),
      /**
       * <code>CREW = 1;</code>
       */
      CREW(1),
      /**
       * <code>COMPANY = 2;</code>
       */
      COMPANY(2),
      /**
       * <code>EQUIPMENT = 3;</code>
       */
      EQUIPMENT(3),
      /**
       * <code>MEDICAL = 4;</code>
       */
      MEDICAL(4),
      /**
       * <code>ORGANIZATION = 5;</code>
       */
      ORGANIZATION(5),
      /**
       * <code>PATIENT = 6;</code>
       */
      PATIENT(6),
      /**
       * <code>PERSONNEL = 7;</code>
       */
      PERSONNEL(7),
      UNRECOGNIZED(-1),
      ;

      /**
       * <code>ASSIGNMENT = 0;</code>
       */
      public static final int ASSIGNMENT_VALUE = 0;
      /**
       * <code>CREW = 1;</code>
       */
      public static final int CREW_VALUE = 1;
      /**
       * <code>COMPANY = 2;</code>
       */
      public static final int COMPANY_VALUE = 2;
      /**
       * <code>EQUIPMENT = 3;</code>
       */
      public static final int EQUIPMENT_VALUE = 3;
      /**
       * <code>MEDICAL = 4;</code>
       */
      public static final int MEDICAL_VALUE = 4;
      /**
       * <code>ORGANIZATION = 5;</code>
       */
      public static final int ORGANIZATION_VALUE = 5;
      /**
       * <code>PATIENT = 6;</code>
       */
      public static final int PATIENT_VALUE = 6;
      /**
       * <code>PERSONNEL = 7;</code>
       */
      public static final int PERSONNEL_VALUE = 7;


      @java.lang.Override
      public final int getNumber() {
        if (this == UNRECOGNIZED) {
          throw new java.lang.IllegalArgumentException(
              "Can't get the number of an unknown enum value.");
        }
        return value;
      }

      /**
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @java.lang.Deprecated
      public static PayloadType valueOf(int value) {
        return forNumber(value);
      }

      public static PayloadType forNumber(int value) {
        switch (value) {
          case 0: return ASSIGNMENT;
          case 1: return CREW;
          case 2: return COMPANY;
          case 3: return EQUIPMENT;
          case 4: return MEDICAL;
          case 5: return ORGANIZATION;
          case 6: return PATIENT;
          case 7: return PERSONNEL;
          default: return null;
        }
      }

      public static Internal.EnumLiteMap<PayloadType>
          internalGetValueMap() {
        return valueMap;
      }
      public static final Internal.EnumLiteMap<
          PayloadType> valueMap =
              new Internal.EnumLiteMap<PayloadType>() {
                @java.lang.Override
                public PayloadType findValueByNumber(int number) {
                  return PayloadType.forNumber(number);
                }
              };

      public static Internal.EnumVerifier
          internalGetVerifier() {
        return PayloadTypeVerifier.INSTANCE;
      }

      private final int value;

      private PayloadType(int value) {
        this.value = value;
      }

      /**
       * Accepts only numbers that map to a known {@link PayloadType}.
       */
      public static final class PayloadTypeVerifier implements Internal.EnumVerifier {
        public static final PayloadTypeVerifier INSTANCE = new PayloadTypeVerifier();

        @java.lang.Override
        public final boolean isInRange(int number) {
          return PayloadType.forNumber(number) != null;
        }
      }
    }

  public static final int PAYLOAD_TYPE_FIELD_NUMBER = 1;
  private int payloadType_;
  /**
   * <pre>
   * Payload type indication for the contained payload.
   * </pre>
   *
   * <code>PayloadType payload_type = 1;</code>
   */
  public int getPayloadTypeValue() {
    return payloadType_;
  }
  /**
   * <pre>
   * Payload type indication for the contained payload.
   * </pre>
   *
   * <code>PayloadType payload_type = 1;</code>
   */
  public PayloadType getPayloadType() {
    PayloadType result = PayloadType.forNumber(payloadType_);
    return result == null ? PayloadType.UNRECOGNIZED : result;
  }
  /**
   * <pre>
   * Payload type indication for the contained payload.
   * </pre>
   *
   * <code>PayloadType payload_type = 1;</code>
   */
  private void setPayloadTypeValue(int value) {
      payloadType_ = value;
  }
  /**
   * <pre>
   * Payload type indication for the contained payload.
   * </pre>
   *
   * <code>PayloadType payload_type = 1;</code>
   */
  private void setPayloadType(PayloadType value) {
    payloadType_ = value.getNumber();
    
  }
  /**
   * <pre>
   * Payload type indication for the contained payload.
   * </pre>
   *
   * <code>PayloadType payload_type = 1;</code>
   */
  private void clearPayloadType() {
    
    payloadType_ = 0;
  }

  public static final int PAYLOAD_FIELD_NUMBER = 2;
  private com.google.protobuf.ByteString payload_;
  /**
   * <pre>
   * The payload bytes contained within the container.
   * </pre>
   *
   * <code>bytes payload = 2;</code>
   */
  public com.google.protobuf.ByteString getPayload() {
    return payload_;
  }
  /**
   * <pre>
   * The payload bytes contained within the container.
   * </pre>
   *
   * <code>bytes payload = 2;</code>
   */
  private void setPayload(com.google.protobuf.ByteString value) {
    value.getClass();
  
    payload_ = value;
  }
  /**
   * <pre>
   * The payload bytes contained within the container.
   * </pre>
   *
   * <code>bytes payload = 2;</code>
   */
  private void clearPayload() {
    
    payload_ = getDefaultInstance().getPayload();
  }

  public static final int SIGNATURE_FIELD_NUMBER = 3;
  private Container$StiSignature signature_;
  /**
   * <pre>
   * The signature data for the given payload.
   * </pre>
   *
   * <code>StiSignature signature = 3;</code>
   */
  public Container$StiSignature getSignature() {
    return signature_ == null ? Container$StiSignature.getDefaultInstance() : signature_;
  }
  /**
   * <pre>
   * Whether a signature has been set.
   * </pre>
   *
   * <code>StiSignature signature = 3;</code>
   */
  public boolean hasSignature() {
    return signature_ != null;
  }
  /**
   * <pre>
   * The signature data for the given payload.
   * </pre>
   *
   * <code>StiSignature signature = 3;</code>
   */
  private void setSignature(Container$StiSignature value) {
    value.getClass();
  signature_ = value;
    
    }
  /**
   * <pre>
   * The signature data for the given payload.
   * </pre>
   *
   * <code>StiSignature signature = 3;</code>
   */
  private void clearSignature() {  signature_ = null;
    
  }
  /**
   * <pre>
   * The signature data for the given payload.
   * </pre>
   *
   * <code>StiSignature signature = 3;</code>
   */
  private void mergeSignature(Container$StiSignature value) {
    value.getClass();
    if (signature_ != null &&
        signature_ != Container$StiSignature.getDefaultInstance()) {
      signature_ =
        Container$StiSignature.newBuilder(signature_).mergeFrom(value)
            .buildPartial();
    } else {
      signature_ = value;
    }
    
  }

  
  public static Container$StiContainer parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Container$StiContainer parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Container$StiContainer parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Container$StiContainer parseFrom(
      com.google.protobuf.ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Container$StiContainer parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Container$StiContainer parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Container$StiContainer parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Container$StiContainer parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Container$StiContainer parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static Container$StiContainer parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Container$StiContainer parseFrom(
      CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Container$StiContainer parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(Container$StiContainer prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Handles the lite runtime's operations for this message: instance and builder creation,
   * message layout info, default instance and parser.
   */
  @java.lang.Override
  public final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Container$StiContainer();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "payloadType_",
            "payload_",
            "signature_",
          };
          String info =
              "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\f\u0002\n\u0003" +
              "\t";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<Container$StiContainer> parser = PARSER;
        if (parser == null) {
          synchronized (Container$StiContainer.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new GeneratedMessageLite.DefaultInstanceBasedParser<Container$StiContainer>(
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


  private static final Container$StiContainer DEFAULT_INSTANCE;
  static {
    Container$StiContainer defaultInstance = new Container$StiContainer();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      Container$StiContainer.class, defaultInstance);
  }

  public static Container$StiContainer defaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Container$StiContainer getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<Container$StiContainer> PARSER;

  public static Parser<Container$StiContainer> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
