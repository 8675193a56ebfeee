package com.belrivia.tags.io.v4.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;

import java.nio.ByteBuffer;

public  final class Resources$Organization extends
        GeneratedMessageLite<
            Resources$Organization, Resources$Organization.Builder> implements
        MessageLiteOrBuilder {
  private Resources$Organization() {
    countryCode_ = "";
    territoryCode_ = "";
    identityCode_ = "";
    name_ = "";
  }
  public static final int CATEGORY_FIELD_NUMBER = 1;
  private int category_;
  public int getCategory() {
    return category_;
  }
  private void setCategory(int value) {
    
    category_ = value;
  }
  private void clearCategory() {
    
    category_ = 0;
  }

  // Static setters let other classes fill in a message without a builder.
  public static void updateCategory(Resources$Organization obj, int data){
    obj.setCategory(data);
  }

  public static final int COUNTRY_CODE_FIELD_NUMBER = 2;
  private String countryCode_;
  public String getCountryCode() {
    return countryCode_;
  }
  public com.google.protobuf.ByteString
      getCountryCodeBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(countryCode_);
  }
  private void setCountryCode(
      String value) {
    if (value == null) {
    throw new NullPointerException();
  }

    countryCode_ = value;
  }
  private void clearCountryCode() {

    countryCode_ = getDefaultInstance().getCountryCode();
  }
  private void setCountryCodeBytes(
      com.google.protobuf.ByteString value) {
    AbstractMessageLite.checkByteStringIsUtf8(value);
    countryCode_ = value.toStringUtf8();
  }

  public static void updateCountryCode(Resources$Organization obj, String data){
    obj.setCountryCode(data);
  }

  public static final int TERRITORY_CODE_FIELD_NUMBER = 3;
  private String territoryCode_;
  public String getTerritoryCode() {
    return territoryCode_;
  }
  public com.google.protobuf.ByteString
      getTerritoryCodeBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(territoryCode_);
  }
  private void setTerritoryCode(
      String value) {
    if (value == null) {
    throw new NullPointerException();
  }

    territoryCode_ = value;
  }
  private void clearTerritoryCode() {

    territoryCode_ = getDefaultInstance().getTerritoryCode();
  }
  private void setTerritoryCodeBytes(
      com.google.protobuf.ByteString value) {
    AbstractMessageLite.checkByteStringIsUtf8(value);
    territoryCode_ = value.toStringUtf8();
  }

  public static void updateTerritoryCode(Resources$Organization obj, String data){
    obj.setTerritoryCode(data);
  }

  public static final int IDENTITY_CODE_FIELD_NUMBER = 4;
  private String identityCode_;
  public String getIdentityCode() {
    return identityCode_;
  }
  public com.google.protobuf.ByteString
      getIdentityCodeBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(identityCode_);
  }
  private void setIdentityCode(
      String value) {
    if (value == null) {
    throw new NullPointerException();
  }

    identityCode_ = value;
  }
  private void clearIdentityCode() {

    identityCode_ = getDefaultInstance().getIdentityCode();
  }
  private void setIdentityCodeBytes(
      com.google.protobuf.ByteString value) {
    AbstractMessageLite.checkByteStringIsUtf8(value);
    identityCode_ = value.toStringUtf8();
  }

  public static void updateIdentityCode(Resources$Organization obj, String data){
    obj.setIdentityCode(data);
  }

  public static final int NAME_FIELD_NUMBER = 5;
  private String name_;
  public String getName() {
    return name_;
  }
  public com.google.protobuf.ByteString
      getNameBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(name_);
  }
  private void setName(
      String value) {
    if (value == null) {
    throw new NullPointerException();
  }

    name_ = value;
  }
  private void clearName() {

    name_ = getDefaultInstance().getName();
  }
  private void setNameBytes(
      com.google.protobuf.ByteString value) {
    AbstractMessageLite.checkByteStringIsUtf8(value);
    name_ = value.toStringUtf8();
  }

  public static void updateName(Resources$Organization obj, String data){
    obj.setName(data);
  }

  public static final int ACCOUNT_ID_FIELD_NUMBER = 6;
  private long accountId_;
  public long getAccountId() {
    return accountId_;
  }
  private void setAccountId(long value) {
    
    accountId_ = value;
  }
  private void clearAccountId() {
    
    accountId_ = 0L;
  }

  public static final int VERTICAL_FIELD_NUMBER = 7;
  private long vertical_;
  public long getVertical() {
    return vertical_;
  }
  private void setVertical(long value) {
    
    vertical_ = value;
  }
  private void clearVertical() {
    
    vertical_ = 0L;
  }

  public static void updateVertical(Resources$Organization obj, long data){
    obj.setVertical(data);
  }



  public static Resources$Organization getDefaultOrganization() {
    return DEFAULT_INSTANCE;
  }

  public static Resources$Organization getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  public static Resources$Organization parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Resources$Organization parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Resources$Organization parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Resources$Organization parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Resources$Organization parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Resources$Organization parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Resources$Organization parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static Resources$Organization parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Resources$Organization parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Resources$Organization parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Resources$Organization parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
  }
  public static Resources$Organization parseFrom(
      ByteBuffer byteBuffer,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
  }

  public static com.google.protobuf.Parser<Resources$Organization> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(Resources$Organization prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        Resources$Organization, Builder> implements
      MessageLiteOrBuilder {
    public Builder() {
      super(Resources$Organization.getDefaultOrganization());
    }

        public void setCategory(int v) {
            copyOnWrite();
            updateCategory(instance, v);
        }

        public int getCategory() {
            return instance.getCategory();
        }

        public void setCountryCode(String v) {
            copyOnWrite();
            updateCountryCode(instance, v);
        }

        public String getCountryCode() {
            return instance.getCountryCode();
        }

        public void setTerritoryCode(String v) {
            copyOnWrite();
            updateTerritoryCode(instance, v);
        }

        public String getTerritoryCode() {
            return instance.getTerritoryCode();
        }

        public void setIdentityCode(String v) {
            copyOnWrite();
            updateIdentityCode(instance, v);
        }

        public String getIdentityCode() {
            return instance.getIdentityCode();
        }

        public void setName(String v) {
            copyOnWrite();
            updateName(instance, v);
        }

        public String getName() {
            return instance.getName();
        }

        public void setVertical(long v) {
            copyOnWrite();
            updateVertical(instance, v);
        }

        public long getVertical() {
            return instance.getVertical();
        }

  }
  @SuppressWarnings("unchecked")
  @Override
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Resources$Organization();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "category_",
            "countryCode_",
            "territoryCode_",
            "identityCode_",
            "name_",
            "accountId_",
            "vertical_",
          };
          // Field layout read by the lite runtime, in the order of the names above.
          String info =
              "\u0000\u0007\u0000\u0000\u0001\u0007\u0007\u0000\u0000\u0000\u0001\u0004\u0002\u0208" +
              "\u0003\u0208\u0004\u0208\u0005\u0208\u0006\u0002\u0007\u0002";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<Resources$Organization> parser = PARSER;
        if (parser == null) {
          synchronized (Resources$Organization.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<Resources$Organization>(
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


  private static final Resources$Organization DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new Resources$Organization();
    GeneratedMessageLite.registerDefaultInstance(
      Resources$Organization.class, DEFAULT_INSTANCE);
  }

  private static volatile com.google.protobuf.Parser<Resources$Organization> PARSER;
}
