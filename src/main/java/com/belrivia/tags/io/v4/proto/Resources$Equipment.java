package com.belrivia.tags.io.v4.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.proto.ExtensionMessage;
import app.proto.ExtensionOwner;

public  final class Resources$Equipment extends
    GeneratedMessageLite<Resources$Equipment, Resources$Equipment.Builder> implements
    ExtensionOwner {
  private Resources$Equipment() {
    identityCode_ = "";
    uid_ = com.google.protobuf.ByteString.EMPTY;
    description_ = "";
    make_ = "";
    model_ = "";
    qualifications_ = emptyProtobufList();
    tagId_ = com.google.protobuf.ByteString.EMPTY;
  }
  public static final int IDENTITY_CODE_FIELD_NUMBER = 1;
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
    value.getClass();
  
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

  public static final int UID_FIELD_NUMBER = 2;
  private com.google.protobuf.ByteString uid_;
  public com.google.protobuf.ByteString getUid() {
    return uid_;
  }
  private void setUid(com.google.protobuf.ByteString value) {
    value.getClass();
  
    uid_ = value;
  }
  private void clearUid() {
    
    uid_ = getDefaultInstance().getUid();
  }

  public static final int ORGANIZATION_FIELD_NUMBER = 3;
  private Resources$Organization organization_;
  public boolean hasOrganization() {
    return organization_ != null;
  }
  public Resources$Organization getOrganization() {
    return organization_ == null ? Resources$Organization.getDefaultInstance() : organization_;
  }
  private void setOrganization(Resources$Organization value) {
    value.getClass();
  organization_ = value;
    
    }
  private void mergeOrganization(Resources$Organization value) {
    value.getClass();
  if (organization_ != null &&
        organization_ != Resources$Organization.getDefaultInstance()) {
      organization_ =
        Resources$Organization.newBuilder(organization_).mergeFrom(value).buildPartial();
    } else {
      organization_ = value;
    }
      
  }
  private void clearOrganization() {  organization_ = null;
    
  }

  public static final int DESCRIPTION_FIELD_NUMBER = 4;
  private String description_;
  public String getDescription() {
    return description_;
  }
  public com.google.protobuf.ByteString
      getDescriptionBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(description_);
  }
  private void setDescription(
      String value) {
    value.getClass();
  
    description_ = value;
  }
  private void clearDescription() {
    
    description_ = getDefaultInstance().getDescription();
  }
  private void setDescriptionBytes(
      com.google.protobuf.ByteString value) {
    AbstractMessageLite.checkByteStringIsUtf8(value);
    description_ = value.toStringUtf8();
    
  }

  public static final int MAKE_FIELD_NUMBER = 5;
  private String make_;
  public String getMake() {
    return make_;
  }
  public com.google.protobuf.ByteString
      getMakeBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(make_);
  }
  private void setMake(
      String value) {
    value.getClass();
  
    make_ = value;
  }
  private void clearMake() {
    
    make_ = getDefaultInstance().getMake();
  }
  private void setMakeBytes(
      com.google.protobuf.ByteString value) {
    AbstractMessageLite.checkByteStringIsUtf8(value);
    make_ = value.toStringUtf8();
    
  }

  public static final int MODEL_FIELD_NUMBER = 6;
  private String model_;
  public String getModel() {
    return model_;
  }
  public com.google.protobuf.ByteString
      getModelBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(model_);
  }
  private void setModel(
      String value) {
    value.getClass();
  
    model_ = value;
  }
  private void clearModel() {
    
    model_ = getDefaultInstance().getModel();
  }
  private void setModelBytes(
      com.google.protobuf.ByteString value) {
    AbstractMessageLite.checkByteStringIsUtf8(value);
    model_ = value.toStringUtf8();
    
  }

  public static final int KIND_FIELD_NUMBER = 7;
  private int kind_;
  public int getKind() {
    return kind_;
  }
  private void setKind(int value) {
    
    kind_ = value;
  }
  private void clearKind() {
    
    kind_ = 0;
  }

  public static final int RESOURCE_TYPE_FIELD_NUMBER = 8;
  private int resourceType_;
  public int getResourceType() {
    return resourceType_;
  }
  private void setResourceType(int value) {
    
    resourceType_ = value;
  }
  private void clearResourceType() {
    
    resourceType_ = 0;
  }

  public static final int QUALIFICATIONS_FIELD_NUMBER = 9;
  private Internal.ProtobufList<Quals$Qualification> qualifications_;
  public List<Quals$Qualification> getQualificationsList() {
    return qualifications_;
  }
  public List<? extends ExtensionMessage>
      getQualificationsOrBuilderList() {
    return qualifications_;
  }
  public int getQualificationsCount() {
    return qualifications_.size();
  }
  public Quals$Qualification getQualifications(int index) {
    return qualifications_.get(index);
  }
  public ExtensionMessage getQualificationsOrBuilder(
      int index) {
    return qualifications_.get(index);
  }
  private void ensureQualificationsIsMutable() {
    Internal.ProtobufList<Quals$Qualification> tmp = qualifications_;
    if (!tmp.isModifiable()) {
      qualifications_ =
          GeneratedMessageLite.mutableCopy(tmp);
    }
  }

  private void setQualifications(
      int index, Quals$Qualification value) {
    value.getClass();
  ensureQualificationsIsMutable();
    qualifications_.set(index, value);
    
  }
  private void addQualifications(Quals$Qualification value) {
    value.getClass();
  ensureQualificationsIsMutable();
    qualifications_.add(value);
    
  }
  private void addQualifications(
      int index, Quals$Qualification value) {
    value.getClass();
  ensureQualificationsIsMutable();
    qualifications_.add(index, value);
    
  }
  private void addAllQualifications(
          Iterable<? extends Quals$Qualification> values) {
  ensureQualificationsIsMutable();
    AbstractMessageLite.addAll(values, qualifications_);
  }
  private void clearQualifications() {  qualifications_ = emptyProtobufList();
    
  }
  private void removeQualifications(int index) {
    ensureQualificationsIsMutable();
    qualifications_.remove(index);
  }

  public static final int DATE_IN_SERVICE_FIELD_NUMBER = 10;
  private Types$DateTime dateInService_;
  public boolean hasDateInService() {
    return dateInService_ != null;
  }
  public Types$DateTime getDateInService() {
    return dateInService_ == null ? Types$DateTime.getDefaultInstance() : dateInService_;
  }
  private void setDateInService(Types$DateTime value) {
    value.getClass();
  dateInService_ = value;
    
    }
  private void mergeDateInService(Types$DateTime value) {
    value.getClass();
  if (dateInService_ != null &&
        dateInService_ != Types$DateTime.getDefaultInstance()) {
      dateInService_ =
        Types$DateTime.newBuilder(dateInService_).mergeFrom(value).buildPartial();
    } else {
      dateInService_ = value;
    }
      
  }
  private void clearDateInService() {  dateInService_ = null;
    
  }

  public static final int DATE_OF_MANUFACTURE_FIELD_NUMBER = 11;
  private Types$DateTime dateOfManufacture_;
  public boolean hasDateOfManufacture() {
    return dateOfManufacture_ != null;
  }
  public Types$DateTime getDateOfManufacture() {
    return dateOfManufacture_ == null ? Types$DateTime.getDefaultInstance() : dateOfManufacture_;
  }
  private void setDateOfManufacture(Types$DateTime value) {
    value.getClass();
  dateOfManufacture_ = value;
    
    }
  private void mergeDateOfManufacture(Types$DateTime value) {
    value.getClass();
  if (dateOfManufacture_ != null &&
        dateOfManufacture_ != Types$DateTime.getDefaultInstance()) {
      dateOfManufacture_ =
        Types$DateTime.newBuilder(dateOfManufacture_).mergeFrom(value).buildPartial();
    } else {
      dateOfManufacture_ = value;
    }
      
  }
  private void clearDateOfManufacture() {  dateOfManufacture_ = null;
    
  }

  public static final int TAG_ID_FIELD_NUMBER = 15;
  private com.google.protobuf.ByteString tagId_;
  public com.google.protobuf.ByteString getTagId() {
    return tagId_;
  }
  private void setTagId(com.google.protobuf.ByteString value) {
    value.getClass();
  
    tagId_ = value;
  }
  private void clearTagId() {
    
    tagId_ = getDefaultInstance().getTagId();
  }

  public static final int CATEGORY_FIELD_NUMBER = 16;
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

  public static final int EXPIRATION_DATE_FIELD_NUMBER = 17;
  private Types$DateTime expirationDate_;
  public boolean hasExpirationDate() {
    return expirationDate_ != null;
  }
  public Types$DateTime getExpirationDate() {
    return expirationDate_ == null ? Types$DateTime.getDefaultInstance() : expirationDate_;
  }
  private void setExpirationDate(Types$DateTime value) {
    value.getClass();
  expirationDate_ = value;
    
    }
  private void mergeExpirationDate(Types$DateTime value) {
    value.getClass();
  if (expirationDate_ != null &&
        expirationDate_ != Types$DateTime.getDefaultInstance()) {
      expirationDate_ =
        Types$DateTime.newBuilder(expirationDate_).mergeFrom(value).buildPartial();
    } else {
      expirationDate_ = value;
    }
      
  }
  private void clearExpirationDate() {  expirationDate_ = null;
    
  }

  public static Resources$Equipment parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Resources$Equipment parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Resources$Equipment parseFrom(ByteString data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Resources$Equipment parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Resources$Equipment parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Resources$Equipment parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Resources$Equipment parseFrom(InputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Resources$Equipment parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Resources$Equipment parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static Resources$Equipment parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Resources$Equipment parseFrom(
      CodedInputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Resources$Equipment parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(Resources$Equipment prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  @SuppressWarnings("ProtoFieldNameCheck")
  public static final class Builder extends
      GeneratedMessageLite.Builder<
        Resources$Equipment, Builder> implements
      ExtensionOwner {
    // Construct using Resources$Equipment.newBuilder()
    public Builder() {
      super(Resources$Equipment.defaultInstance());
    }

        public void setIdentityCode(String v) {
            copyOnWrite();
            Resources$Equipment.setIdentityCode(instance, v);
        }

        public String getIdentityCode() {
            return instance.getIdentityCode();
        }

        public void setTagId(com.google.protobuf.ByteString v) {
            copyOnWrite();
            Resources$Equipment.setTagId(instance, v);
        }

        public com.google.protobuf.ByteString getTagId() {
            return instance.getTagId();
        }

        public void setCategory(int v) {
            copyOnWrite();
            Resources$Equipment.setCategory(v, instance);
        }

        public int getCategory() {
            return instance.getCategory();
        }

        public void setDateInService(Types$DateTime v) {
            copyOnWrite();
            Resources$Equipment.setDateInService(instance, v);
        }

        public Types$DateTime getDateInService() {
            return instance.getDateInService();
        }

        public void setDateOfManufacture(Types$DateTime v) {
            copyOnWrite();
            Resources$Equipment.setDateOfManufacture(instance, v);
        }

        public Types$DateTime getDateOfManufacture() {
            return instance.getDateOfManufacture();
        }

        public void setDescription(String v) {
            copyOnWrite();
            Resources$Equipment.setDescription(instance, v);
        }

        public String getDescription() {
            return instance.getDescription();
        }

        public void setExpirationDate(Types$DateTime v) {
            copyOnWrite();
            Resources$Equipment.setExpirationDate(instance, v);
        }

        public Types$DateTime getExpirationDate() {
            return instance.getExpirationDate();
        }

        public void setKind(int v) {
            copyOnWrite();
            Resources$Equipment.setKind(v, instance);
        }

        public int getKind() {
            return instance.getKind();
        }

        public void setMake(String v) {
            copyOnWrite();
            Resources$Equipment.setMake(instance, v);
        }

        public String getMake() {
            return instance.getMake();
        }

        public void setModel(String v) {
            copyOnWrite();
            Resources$Equipment.setModel(instance, v);
        }

        public String getModel() {
            return instance.getModel();
        }

        public void setOrganization(Resources$Organization v) {
            copyOnWrite();
            Resources$Equipment.setOrganization(instance, v);
        }

        public Resources$Organization getOrganization() {
            return instance.getOrganization();
        }

        public void setResourceType(int v) {
            copyOnWrite();
            Resources$Equipment.setResourceType(v, instance);
        }

        public int getResourceType() {
            return instance.getResourceType();
        }

        public void addQualifications(Quals$Qualification v) {
            copyOnWrite();
            Resources$Equipment.addQualification(instance, v);
        }


  }

  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Resources$Equipment();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "identityCode_",
            "uid_",
            "organization_",
            "description_",
            "make_",
            "model_",
            "kind_",
            "resourceType_",
            "qualifications_",
            Quals$Qualification.class,
            "dateInService_",
            "dateOfManufacture_",
            "tagId_",
            "category_",
            "expirationDate_",
          };
          // Field layout consumed by the lite runtime.
          String info =
              "\u0000\u000e\u0000\u0000\u0001\u0011\u000e\u0000\u0001\u0000\u0001\u0208\u0002" +
              "\n\u0003\t\u0004\u0208\u0005\u0208\u0006\u0208\u0007\u0004\b\u0004\t\u001b\n\t" +
              "\u000b\t\u000f\n\u0010\u0004\u0011\t";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<Resources$Equipment> parser = PARSER;
        if (parser == null) {
          synchronized (Resources$Equipment.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<Resources$Equipment>(DEFAULT_INSTANCE);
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


  private static final Resources$Equipment DEFAULT_INSTANCE;
  public static Resources$Equipment defaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Resources$Equipment getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  static {
    DEFAULT_INSTANCE = new Resources$Equipment();
    GeneratedMessageLite.registerDefaultInstance(
      Resources$Equipment.class, DEFAULT_INSTANCE);
  }

  private static volatile com.google.protobuf.Parser<Resources$Equipment> PARSER;

  public static com.google.protobuf.Parser<Resources$Equipment> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  public static void addQualification(Resources$Equipment equipment, Quals$Qualification qualification) {
    equipment.addQualifications(qualification);
  }

  public static void setCategory(int category, Resources$Equipment equipment) {
    equipment.setCategory(category);
  }
  public static void setDateInService(Resources$Equipment equipment, Types$DateTime dateTime) {
    equipment.setDateInService(dateTime);
  }

  public static void setDateOfManufacture(Resources$Equipment equipment, Types$DateTime dateTime) {
    equipment.setDateOfManufacture(dateTime);
  }

  public static void setDescription(Resources$Equipment equipment, String v) {
    equipment.setDescription(v);
  }

  public static void setExpirationDate(Resources$Equipment equipment, Types$DateTime dateTime) {
    equipment.setExpirationDate(dateTime);
  }

  public static void setIdentityCode(Resources$Equipment equipment, String v) {
    equipment.setIdentityCode(v);
  }

  public static void setKind(int kind, Resources$Equipment equipment) {
    equipment.setKind(kind);
  }

  public static void setMake(Resources$Equipment equipment, String v) {
    equipment.setMake(v);
  }

  public static void setModel(Resources$Equipment equipment, String v) {
    equipment.setModel(v);
  }

  public static void setOrganization(Resources$Equipment equipment, Resources$Organization organization) {
    equipment.setOrganization(organization);
  }

  public static void setResourceType(int resourceType, Resources$Equipment equipment) {
    equipment.setResourceType(resourceType);
  }

  public static void setTagId(Resources$Equipment equipment, ByteString tagId) {
    equipment.setTagId(tagId);
  }
}
