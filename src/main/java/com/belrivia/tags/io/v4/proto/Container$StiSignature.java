package com.belrivia.tags.io.v4.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * <pre>
 * Digital signature container
 * </pre>
 */
public final class Container$StiSignature extends
        GeneratedMessageLite<Container$StiSignature, Container$StiSignature.Builder> implements
    MessageLiteOrBuilder {
    private Container$StiSignature() {
      signature_ = com.google.protobuf.ByteString.EMPTY;
    }
    /**
     * Builder for {@link Container$StiSignature}.
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<Container$StiSignature, Builder> implements
        MessageLiteOrBuilder {
      public Builder() {
        super(Container$StiSignature.defaultInstance());
      }
    }
    /**
     * <pre>
     * Enumerated types of digital signature outputs (i.e. encrypted, hashed, etc)
     * </pre>
     */
    public enum SignatureType
        implements Internal.EnumLite {
      /**
       * <pre>
       * No signature available.
       * </pre>
       *
       * <code>NO_SIGNATURE = 0;</code>
       */
      NO_SIGNATURE(0),
      /**
       * <code>MESSAGE_DIGEST = 1;</code>
       */
      MESSAGE_DIGEST(1),
      UNRECOGNIZED(-1),
      ;

      /**
       * <pre>
       * No signature available.
       * </pre>
       *
       * <code>NO_SIGNATURE = 0;</code>
       */
      public static final int NO_SIGNATURE_VALUE = 0;
      /**
       * <code>MESSAGE_DIGEST = 1;</code>
       */
      public static final int MESSAGE_DIGEST_VALUE = 1;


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
      public static SignatureType valueOf(int value) {
        return forNumber(value);
      }

      public static SignatureType forNumber(int value) {
        switch (value) {
          case 0: return NO_SIGNATURE;
          case 1: return MESSAGE_DIGEST;
          default: return null;
        }
      }

      public static Internal.EnumLiteMap<SignatureType>
          internalGetValueMap() {
        return valueMap;
      }
      public static final Internal.EnumLiteMap<
          SignatureType> valueMap =
              new Internal.EnumLiteMap<SignatureType>() {
                @java.lang.Override
                public SignatureType findValueByNumber(int number) {
                  return SignatureType.forNumber(number);
                }
              };

      public static Internal.EnumVerifier
          internalGetVerifier() {
        return SignatureTypeVerifier.INSTANCE;
      }

      private final int value;

      private SignatureType(int value) {
        this.value = value;
      }

      /**
       * Accepts only numbers that map to a known {@link SignatureType}.
       */
      public static final class SignatureTypeVerifier implements Internal.EnumVerifier {
        public static final SignatureTypeVerifier INSTANCE = new SignatureTypeVerifier();

        @java.lang.Override
        public final boolean isInRange(int number) {
          return SignatureType.forNumber(number) != null;
        }
      }
    }

    /**
     * <pre>
     * Enumerated types of hashing methods
     * </pre>
     */
    public enum HashMethod
        implements Internal.EnumLite {
      /**
       * <code>NO_HASH = 0;</code>
       */
      NO_HASH(0),
      /**
       * <code>MD5 = 1;</code>
       */
      MD5(1),
      /**
       * <code>SHA1 = 2;</code>
       */
      SHA1(2),
      /**
       * <code>SHA256 = 3;</code>
       */
      SHA256(3),
      /**
       * <code>SHA384 = 4;</code>
       */
      SHA384(4),
      /**
       * <code>SHA512 = 5;</code>
       */
      SHA512(5),
      /**
       * <code>RIPEMD160 = 6;</code>
       */
      RIPEMD160(6),
      UNRECOGNIZED(-1),
      ;

      /**
       * <code>NO_HASH = 0;</code>
       */
      public static final int NO_HASH_VALUE = 0;
      /**
       * <code>MD5 = 1;</code>
       */
      public static final int MD5_VALUE = 1;
      /**
       * <code>SHA1 = 2;</code>
       */
      public static final int SHA1_VALUE = 2;
      /**
       * <code>SHA256 = 3;</code>
       */
      public static final int SHA256_VALUE = 3;
      /**
       * <code>SHA384 = 4;</code>
       */
      public static final int SHA384_VALUE = 4;
      /**
       * <code>SHA512 = 5;</code>
       */
      public static final int SHA512_VALUE = 5;
      /**
       * <code>RIPEMD160 = 6;</code>
       */
      public static final int RIPEMD160_VALUE = 6;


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
      public static HashMethod valueOf(int value) {
        return forNumber(value);
      }

      public static HashMethod forNumber(int value) {
        switch (value) {
          case 0: return NO_HASH;
          case 1: return MD5;
          case 2: return SHA1;
          case 3: return SHA256;
          case 4: return SHA384;
          case 5: return SHA512;
          case 6: return RIPEMD160;
          default: return null;
        }
      }

      public static Internal.EnumLiteMap<HashMethod>
          internalGetValueMap() {
        return valueMap;
      }
      public static final Internal.EnumLiteMap<
          HashMethod> valueMap =
              new Internal.EnumLiteMap<HashMethod>() {
                @java.lang.Override
                public HashMethod findValueByNumber(int number) {
                  return HashMethod.forNumber(number);
                }
              };

      public static Internal.EnumVerifier
          internalGetVerifier() {
        return HashMethodVerifier.INSTANCE;
      }

      private final int value;

      private HashMethod(int value) {
        this.value = value;
      }

      /**
       * Accepts only numbers that map to a known {@link HashMethod}.
       */
      public static final class HashMethodVerifier implements Internal.EnumVerifier {
        public static final HashMethodVerifier INSTANCE = new HashMethodVerifier();

        @java.lang.Override
        public final boolean isInRange(int number) {
          return HashMethod.forNumber(number) != null;
        }
      }
    }

  public static final int SIGNATURE_TYPE_FIELD_NUMBER = 1;
  private int signatureType_;
  /**
   * <code>SignatureType signature_type = 1;</code>
   */
  public int getSignatureTypeValue() {
    return signatureType_;
  }
  /**
   * <code>SignatureType signature_type = 1;</code>
   */
  public SignatureType getSignatureType() {
    SignatureType result = SignatureType.forNumber(signatureType_);
    return result == null ? SignatureType.UNRECOGNIZED : result;
  }
  /**
   * <code>SignatureType signature_type = 1;</code>
   */
  private void setSignatureTypeValue(int value) {
      signatureType_ = value;
  }
  /**
   * <code>SignatureType signature_type = 1;</code>
   */
  private void setSignatureType(SignatureType value) {
    signatureType_ = value.getNumber();
    
  }
  /**
   * <code>SignatureType signature_type = 1;</code>
   */
  private void clearSignatureType() {
    
    signatureType_ = 0;
  }

  public static final int SIGNATURE_FIELD_NUMBER = 2;
  private com.google.protobuf.ByteString signature_;
  /**
   * <code>bytes signature = 2;</code>
   */
  public com.google.protobuf.ByteString getSignature() {
    return signature_;
  }
  /**
   * <code>bytes signature = 2;</code>
   */
  private void setSignature(com.google.protobuf.ByteString value) {
    value.getClass();
  
    signature_ = value;
  }
  /**
   * <code>bytes signature = 2;</code>
   */
  private void clearSignature() {
    
    signature_ = getDefaultInstance().getSignature();
  }

  public static final int HASH_METHOD_FIELD_NUMBER = 3;
  private int hashMethod_;
  /**
   * <code>HashMethod hash_method = 3;</code>
   */
  public int getHashMethodValue() {
    return hashMethod_;
  }
  /**
   * <code>HashMethod hash_method = 3;</code>
   */
  public HashMethod getHashMethod() {
    HashMethod result = HashMethod.forNumber(hashMethod_);
    return result == null ? HashMethod.UNRECOGNIZED : result;
  }
  /**
   * <code>HashMethod hash_method = 3;</code>
   */
  private void setHashMethodValue(int value) {
      hashMethod_ = value;
  }
  /**
   * <code>HashMethod hash_method = 3;</code>
   */
  private void setHashMethod(HashMethod value) {
    hashMethod_ = value.getNumber();
    
  }
  /**
   * <code>HashMethod hash_method = 3;</code>
   */
  private void clearHashMethod() {
    
    hashMethod_ = 0;
  }

  
  public static Container$StiSignature parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Container$StiSignature parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Container$StiSignature parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Container$StiSignature parseFrom(
      com.google.protobuf.ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Container$StiSignature parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Container$StiSignature parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Container$StiSignature parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Container$StiSignature parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Container$StiSignature parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static Container$StiSignature parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Container$StiSignature parseFrom(
      CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Container$StiSignature parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(Container$StiSignature prototype) {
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
        return new Container$StiSignature();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "signatureType_",
            "signature_",
            "hashMethod_",
          };
          String info =
              "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\f\u0002\n\u0003" +
              "\f";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<Container$StiSignature> parser = PARSER;
        if (parser == null) {
          synchronized (Container$StiSignature.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new GeneratedMessageLite.DefaultInstanceBasedParser<Container$StiSignature>(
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


  private static final Container$StiSignature DEFAULT_INSTANCE;
  static {
    Container$StiSignature defaultInstance = new Container$StiSignature();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      Container$StiSignature.class, defaultInstance);
  }

  public static Container$StiSignature defaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Container$StiSignature getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<Container$StiSignature> PARSER;

  public static Parser<Container$StiSignature> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
