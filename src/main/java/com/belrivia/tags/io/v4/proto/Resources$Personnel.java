package com.belrivia.tags.io.v4.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import app.proto.ExtensionMessage;

/**
 * Protobuf lite message describing a person: identity, names, organization,
 * qualifications, dates and alternate IDs.
 */
public final class Resources$Personnel extends
    GeneratedMessageLite<Resources$Personnel, Resources$Personnel.PersonnelBuilder> implements
    DateTimeOrBuilder {
  private Resources$Personnel() {
  }

  // Static access to the private mutators.
  public static void addAlternateIdTo(Resources$Personnel personnel, AlternateID id) {
    personnel.addAlternateIds(id);
  }
  public static void addQualificationTo(Resources$Personnel personnel, Quals$Qualification qualification) {
    personnel.addQualifications(qualification);
  }
  public static void setBirthDateOf(Resources$Personnel personnel, Types$DateTime time) {
    personnel.setBirthDate(time);
  }
  public static void setCategoryOf(int category, Resources$Personnel personnel) {
    personnel.setCategory(category);
  }
  public static void setExpirationDateOf(Resources$Personnel personnel, Types$DateTime time) {
    personnel.setExpirationDate(time);
  }
  public static void setFirstNameOf(Resources$Personnel personnel, String value) {
    personnel.setFirstName(value);
  }
  public static void setIdentityCodeOf(Resources$Personnel personnel, String value) {
    personnel.setIdentityCode(value);
  }
  public static void setLastNameOf(Resources$Personnel personnel, String value) {
    personnel.setLastName(value);
  }
  public static void setOrganizationOf(Resources$Personnel personnel, Resources$Organization organization) {
    personnel.setOrganization(organization);
  }
  public static void setRankOf(Resources$Personnel personnel, String value) {
    personnel.setRank(value);
  }
  public static void setResourceTypeOf(int resourceType, Resources$Personnel personnel) {
    personnel.setResourceType(resourceType);
  }
  public static void setRoleOf(Resources$Personnel personnel, String value) {
    personnel.setRole(value);
  }
  public static void setSeatPositionOf(Resources$Personnel personnel, String value) {
    personnel.setSeatPosition(value);
  }
  public static void setTagIdOf(Resources$Personnel personnel, com.google.protobuf.ByteString value) {
    personnel.setTagId(value);
  }

  public static final class AlternateID extends
      GeneratedMessageLite<AlternateID, AlternateID.AlternateIDBuilder> implements
      AlternateIDOrBuilder {
    private AlternateID() {
    }

    // Static access to the private mutators.
    public static void setIdentifierOf(AlternateID id, String value) {
      id.setIdentifier(value);
    }
    public static void setIdentifierTypeOf(int identifierType, AlternateID id) {
      id.setIdentifierType(identifierType);
    }

    public static final int IDENTIFIER_TYPE_FIELD_NUMBER = 1;
    private int identifierType_;
    public int getIdentifierType() {
      return identifierType_;
    }
    private void setIdentifierType(int value) {
      
      identifierType_ = value;
    }
    private void clearIdentifierType() {
      
      identifierType_ = 0;
    }

    public static final int IDENTIFIER_FIELD_NUMBER = 2;
    private String identifier_ = "";
    public String getIdentifier() {
      return identifier_;
    }
    public com.google.protobuf.ByteString
        getIdentifierBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(identifier_);
    }
    private void setIdentifier(
        String value) {
      value.getClass();
  
      identifier_ = value;
    }
    private void clearIdentifier() {
      
      identifier_ = getDefaultInstance().getIdentifier();
    }
    private void setIdentifierBytes(
        com.google.protobuf.ByteString value) {
      com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
      identifier_ = value.toStringUtf8();
    }

    public static AlternateID parseFrom(ByteBuffer data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static AlternateID parseFrom(
        ByteBuffer data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AlternateID parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static AlternateID parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AlternateID parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static AlternateID parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AlternateID parseFrom(InputStream input) throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AlternateID parseFrom(
        InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AlternateID parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static AlternateID parseDelimitedFrom(
        InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AlternateID parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AlternateID parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static AlternateIDBuilder newBuilder() {
      return (AlternateIDBuilder) DEFAULT_INSTANCE.createBuilder();
    }
    public static AlternateIDBuilder newBuilder(AlternateID prototype) {
      return (AlternateIDBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class AlternateIDBuilder extends
        GeneratedMessageLite.Builder<
          AlternateID, AlternateIDBuilder> implements
        AlternateIDOrBuilder {
      public AlternateIDBuilder() {
        super(AlternateID.defaultInstance());
      }

        public void setIdentifier(String v) {
            copyOnWrite();
            setIdentifierOf(instance, v);
        }

        public String getIdentifier() {
            return instance.getIdentifier();
        }

        public void setIdentifierType(int v) {
            copyOnWrite();
            setIdentifierTypeOf(v, instance);
        }

        public int getIdentifierType() {
            return instance.getIdentifierType();
        }

    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new AlternateID();
        }
        case NEW_BUILDER: {
          return new AlternateIDBuilder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] { 
            "identifierType_",
            "identifier_",
          };
          String info =
              "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0004\u0002\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<AlternateID> parser = PARSER;
          if (parser == null) {
            synchronized (AlternateID.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<AlternateID>(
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


    private static final AlternateID DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new AlternateID();
      GeneratedMessageLite.registerDefaultInstance(AlternateID.class, DEFAULT_INSTANCE);
    }

    public static AlternateID getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static AlternateID defaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<AlternateID> PARSER;

    public static com.google.protobuf.Parser<AlternateID> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface AlternateIDOrBuilder extends
      MessageLiteOrBuilder {
  }
  public static final int IDENTITY_CODE_FIELD_NUMBER = 1;
  private java.lang.String identityCode_ = "";
  public java.lang.String getIdentityCode() {
    return identityCode_;
  }
  public com.google.protobuf.ByteString
      getIdentityCodeBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(identityCode_);
  }
  private void setIdentityCode(
      java.lang.String value) {
    value.getClass();
  
    identityCode_ = value;
  }
  private void clearIdentityCode() {
    
    identityCode_ = getDefaultInstance().getIdentityCode();
  }
  private void setIdentityCodeBytes(
      com.google.protobuf.ByteString value) {
    com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
    identityCode_ = value.toStringUtf8();
  }

  public static final int UID_FIELD_NUMBER = 2;
  private com.google.protobuf.ByteString uid_ = com.google.protobuf.ByteString.EMPTY;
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
  private void clearOrganization() {
    organization_ = null;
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

  public static final int LAST_NAME_FIELD_NUMBER = 4;
  private java.lang.String lastName_ = "";
  public java.lang.String getLastName() {
    return lastName_;
  }
  public com.google.protobuf.ByteString
      getLastNameBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(lastName_);
  }
  private void setLastName(
      java.lang.String value) {
    value.getClass();
  
    lastName_ = value;
  }
  private void clearLastName() {
    
    lastName_ = getDefaultInstance().getLastName();
  }
  private void setLastNameBytes(
      com.google.protobuf.ByteString value) {
    com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
    lastName_ = value.toStringUtf8();
  }

  public static final int FIRST_NAME_FIELD_NUMBER = 5;
  private java.lang.String firstName_ = "";
  public java.lang.String getFirstName() {
    return firstName_;
  }
  public com.google.protobuf.ByteString
      getFirstNameBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(firstName_);
  }
  private void setFirstName(
      java.lang.String value) {
    value.getClass();
  
    firstName_ = value;
  }
  private void clearFirstName() {
    
    firstName_ = getDefaultInstance().getFirstName();
  }
  private void setFirstNameBytes(
      com.google.protobuf.ByteString value) {
    com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
    firstName_ = value.toStringUtf8();
  }

  public static final int QUALIFICATIONS_FIELD_NUMBER = 6;
  private com.google.protobuf.Internal.ProtobufList<Quals$Qualification> qualifications_ =
      GeneratedMessageLite.emptyProtobufList();
  public java.util.List<Quals$Qualification> getQualificationsList() {
    return qualifications_;
  }
  public java.util.List<? extends ExtensionMessage>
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
    com.google.protobuf.Internal.ProtobufList<Quals$Qualification> tmp = qualifications_;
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
    com.google.protobuf.AbstractMessageLite.addAll(
        values, qualifications_);
  }
  private void clearQualifications() {
    qualifications_ = GeneratedMessageLite.emptyProtobufList();
  }
  private void removeQualifications(int index) {
    ensureQualificationsIsMutable();
    qualifications_.remove(index);
  }

  public static final int RANK_FIELD_NUMBER = 7;
  private java.lang.String rank_ = "";
  public java.lang.String getRank() {
    return rank_;
  }
  public com.google.protobuf.ByteString
      getRankBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(rank_);
  }
  private void setRank(
      java.lang.String value) {
    value.getClass();
  
    rank_ = value;
  }
  private void clearRank() {
    
    rank_ = getDefaultInstance().getRank();
  }
  private void setRankBytes(
      com.google.protobuf.ByteString value) {
    com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
    rank_ = value.toStringUtf8();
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

  public static final int BIRTH_DATE_FIELD_NUMBER = 9;
  private Types$DateTime birthDate_;
  public boolean hasBirthDate() {
    return birthDate_ != null;
  }
  public Types$DateTime getBirthDate() {
    return birthDate_ == null ? Types$DateTime.getDefaultInstance() : birthDate_;
  }
  private void setBirthDate(Types$DateTime value) {
    value.getClass();
    birthDate_ = value;
  }
  private void clearBirthDate() {
    birthDate_ = null;
  }
  private void mergeBirthDate(Types$DateTime value) {
    value.getClass();
    if (birthDate_ != null &&
        birthDate_ != Types$DateTime.getDefaultInstance()) {
      birthDate_ =
        Types$DateTime.newBuilder(birthDate_).mergeFrom(value).buildPartial();
    } else {
      birthDate_ = value;
    }
  }

  public static final int ALTERNATE_IDS_FIELD_NUMBER = 10;
  private com.google.protobuf.Internal.ProtobufList<AlternateID> alternateIds_ =
      GeneratedMessageLite.emptyProtobufList();
  public java.util.List<AlternateID> getAlternateIdsList() {
    return alternateIds_;
  }
  public java.util.List<? extends AlternateIDOrBuilder>
      getAlternateIdsOrBuilderList() {
    return alternateIds_;
  }
  public int getAlternateIdsCount() {
    return alternateIds_.size();
  }
  public AlternateID getAlternateIds(int index) {
    return alternateIds_.get(index);
  }
  public AlternateIDOrBuilder getAlternateIdsOrBuilder(
      int index) {
    return alternateIds_.get(index);
  }
  private void ensureAlternateIdsIsMutable() {
    com.google.protobuf.Internal.ProtobufList<AlternateID> tmp = alternateIds_;
    if (!tmp.isModifiable()) {
      alternateIds_ =
          GeneratedMessageLite.mutableCopy(tmp);
     }
   }

  private void setAlternateIds(
      int index, AlternateID value) {
    value.getClass();
    ensureAlternateIdsIsMutable();
    alternateIds_.set(index, value);
  }
  private void addAlternateIds(AlternateID value) {
    value.getClass();
    ensureAlternateIdsIsMutable();
    alternateIds_.add(value);
  }
  private void addAlternateIds(
      int index, AlternateID value) {
    value.getClass();
    ensureAlternateIdsIsMutable();
    alternateIds_.add(index, value);
  }
  private void addAllAlternateIds(
      Iterable<? extends AlternateID> values) {
    ensureAlternateIdsIsMutable();
    com.google.protobuf.AbstractMessageLite.addAll(
        values, alternateIds_);
  }
  private void clearAlternateIds() {
    alternateIds_ = GeneratedMessageLite.emptyProtobufList();
  }
  private void removeAlternateIds(int index) {
    ensureAlternateIdsIsMutable();
    alternateIds_.remove(index);
  }

  public static final int ROLE_FIELD_NUMBER = 11;
  private java.lang.String role_ = "";
  public java.lang.String getRole() {
    return role_;
  }
  public com.google.protobuf.ByteString
      getRoleBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(role_);
  }
  private void setRole(
      java.lang.String value) {
    value.getClass();
  
    role_ = value;
  }
  private void clearRole() {
    
    role_ = getDefaultInstance().getRole();
  }
  private void setRoleBytes(
      com.google.protobuf.ByteString value) {
    com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
    role_ = value.toStringUtf8();
  }

  public static final int SEAT_POSITION_FIELD_NUMBER = 12;
  private java.lang.String seatPosition_ = "";
  public java.lang.String getSeatPosition() {
    return seatPosition_;
  }
  public com.google.protobuf.ByteString
      getSeatPositionBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(seatPosition_);
  }
  private void setSeatPosition(
      java.lang.String value) {
    value.getClass();
  
    seatPosition_ = value;
  }
  private void clearSeatPosition() {
    
    seatPosition_ = getDefaultInstance().getSeatPosition();
  }
  private void setSeatPositionBytes(
      com.google.protobuf.ByteString value) {
    com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
    seatPosition_ = value.toStringUtf8();
  }

  public static final int TAG_ID_FIELD_NUMBER = 15;
  private com.google.protobuf.ByteString tagId_ = com.google.protobuf.ByteString.EMPTY;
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
  private void clearExpirationDate() {
    expirationDate_ = null;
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

  public static Resources$Personnel parseFrom(ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Resources$Personnel parseFrom(
      ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Resources$Personnel parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Resources$Personnel parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Resources$Personnel parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Resources$Personnel parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Resources$Personnel parseFrom(InputStream input) throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static Resources$Personnel parseFrom(
      InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Resources$Personnel parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static Resources$Personnel parseDelimitedFrom(
      InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Resources$Personnel parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static Resources$Personnel parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static PersonnelBuilder newBuilder() {
    return (PersonnelBuilder) DEFAULT_INSTANCE.createBuilder();
  }
  public static PersonnelBuilder newBuilder(Resources$Personnel prototype) {
    return (PersonnelBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class PersonnelBuilder extends
      GeneratedMessageLite.Builder<
        Resources$Personnel, PersonnelBuilder> implements
      DateTimeOrBuilder {
    public PersonnelBuilder() {
      super(Resources$Personnel.defaultInstance());
    }

        public void setIdentityCode(java.lang.String v) {
            copyOnWrite();
            setIdentityCodeOf(instance, v);
        }

        public java.lang.String getIdentityCode() {
            return instance.getIdentityCode();
        }

        public void setTagId(com.google.protobuf.ByteString v) {
            copyOnWrite();
            setTagIdOf(instance, v);
        }

        public com.google.protobuf.ByteString getTagId() {
            return instance.getTagId();
        }

        public void setBirthDate(Types$DateTime v) {
            copyOnWrite();
            setBirthDateOf(instance, v);
        }

        public Types$DateTime getBirthDate() {
            return instance.getBirthDate();
        }

        public void setCategory(int v) {
            copyOnWrite();
            setCategoryOf(v, instance);
        }

        public int getCategory() {
            return instance.getCategory();
        }

        public void setExpirationDate(Types$DateTime v) {
            copyOnWrite();
            setExpirationDateOf(instance, v);
        }

        public Types$DateTime getExpirationDate() {
            return instance.getExpirationDate();
        }

        public void setLastName(java.lang.String v) {
            copyOnWrite();
            setLastNameOf(instance, v);
        }

        public java.lang.String getLastName() {
            return instance.getLastName();
        }

        public void setFirstName(java.lang.String v) {
            copyOnWrite();
            setFirstNameOf(instance, v);
        }

        public java.lang.String getFirstName() {
            return instance.getFirstName();
        }

        public void setOrganization(Resources$Organization v) {
            copyOnWrite();
            setOrganizationOf(instance, v);
        }

        public Resources$Organization getOrganization() {
            return instance.getOrganization();
        }

        public void setRank(java.lang.String v) {
            copyOnWrite();
            setRankOf(instance, v);
        }

        public java.lang.String getRank() {
            return instance.getRank();
        }

        public void setResourceType(int v) {
            copyOnWrite();
            setResourceTypeOf(v, instance);
        }

        public int getResourceType() {
            return instance.getResourceType();
        }

        public void setRole(java.lang.String v) {
            copyOnWrite();
            setRoleOf(instance, v);
        }

        public java.lang.String getRole() {
            return instance.getRole();
        }

        public void setSeatPosition(java.lang.String v) {
            copyOnWrite();
            setSeatPositionOf(instance, v);
        }

        public java.lang.String getSeatPosition() {
            return instance.getSeatPosition();
        }

        public void addAlternateIds(AlternateID v) {
            copyOnWrite();
            addAlternateIdTo(instance, v);
        }

        public void addQualifications(Quals$Qualification v) {
            copyOnWrite();
            addQualificationTo(instance, v);
        }

  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  public final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Resources$Personnel();
      }
      case NEW_BUILDER: {
        return new PersonnelBuilder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] { 
          "identityCode_",
          "uid_",
          "organization_",
          "lastName_",
          "firstName_",
          "qualifications_",
          Quals$Qualification.class,
          "rank_",
          "resourceType_",
          "birthDate_",
          "alternateIds_",
          AlternateID.class,
          "role_",
          "seatPosition_",
          "tagId_",
          "category_",
          "expirationDate_",
        };
        String info =
            "\u0000\u000f\u0000\u0000\u0001\u0011\u000f\u0000\u0002\u0000\u0001\u0208\u0002\n" +
            "\u0003\t\u0004\u0208\u0005\u0208\u0006\u001b\u0007\u0208\b\u0004\t\t\n\u001b\u000b\u0208" +
            "\f\u0208\u000f\n\u0010\u0004\u0011\t";
        return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<Resources$Personnel> parser = PARSER;
        if (parser == null) {
          synchronized (Resources$Personnel.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<Resources$Personnel>(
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


  private static final Resources$Personnel DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new Resources$Personnel();
    GeneratedMessageLite.registerDefaultInstance(Resources$Personnel.class, DEFAULT_INSTANCE);
  }

  public static Resources$Personnel getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Resources$Personnel defaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<Resources$Personnel> PARSER;

  public static com.google.protobuf.Parser<Resources$Personnel> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
