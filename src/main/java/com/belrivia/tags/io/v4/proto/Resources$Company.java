package com.belrivia.tags.io.v4.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import app.proto.ExtensionLite;
import app.proto.ExtensionMessage;
import app.proto.ExtensionOwner;

public final class Resources$Company extends
        GeneratedMessageLite<Resources$Company, Resources$Company.Builder> implements
        MessageLiteOrBuilder {
  private Resources$Company() {
    uid_ = ByteString.EMPTY;
    people_ = emptyProtobufList();
    equipment_ = emptyProtobufList();
    crews_ = emptyProtobufList();
    name_ = "";
    qualifications_ = emptyProtobufList();
    tagId_ = ByteString.EMPTY;
    subKind_ = "";
    designation_ = "";
  }

  // Static entry points used by other classes to modify a message.
  public static void addCrewsTo(Resources$Company company, Resources$Crew crew) {
    company.addCrews(crew);
  }

  public static void addEquipmentTo(Resources$Company company, Resources$Equipment equipment) {
    company.addEquipment(equipment);
  }

  public static void addPeopleTo(Resources$Company company, Resources$Personnel personnel) {
    company.addPeople(personnel);
  }

  public static void addQualificationsTo(Resources$Company company, Quals$Qualification qualification) {
    company.addQualifications(qualification);
  }

  public static void setCategoryOf(Resources$Company company, int category) {
    company.setCategory(category);
  }

  public static void setDesignationOf(Resources$Company company, String designation) {
    company.setDesignation(designation);
  }

  public static void setExpirationDateOf(Resources$Company company, Types$DateTime time) {
    company.setExpirationDate(time);
  }

  public static void markHasLeader(Resources$Company company) {
    company.setHasLeader(true);
  }

  public static void setIdentityCodeOf(Resources$Company company, String identityCode) {
    company.setIdentityCode(identityCode);
  }

  public static void setNameOf(Resources$Company company, String name) {
    company.setName(name);
  }

  public static void setOrganizationOf(Resources$Company company, Resources$Organization organization) {
    company.setOrganization(organization);
  }

  public static void setResourceTypeOf(Resources$Company company, int resourceType) {
    company.setResourceType(resourceType);
  }

  public static void setSubKindOf(Resources$Company company, String subKind) {
    company.setSubKind(subKind);
  }

  public static void setTagIdOf(Resources$Company company, ByteString tagId) {
    company.setTagId(tagId);
  }

  public static Resources$Company defaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static final int IDENTITY_CODE_FIELD_NUMBER = 1;
  private String identityCode_ = "";
  public String getIdentityCode() {
    return identityCode_;
  }
  public ByteString
      getIdentityCodeBytes() {
    return ByteString.copyFromUtf8(identityCode_);
  }
  private void setIdentityCode(
      String value) {
    if (value == null) {
      throw new NullPointerException();
    }

    identityCode_ = value;
  }
  private void setIdentityCodeBytes(
      ByteString value) {
    AbstractMessageLite.checkByteStringIsUtf8(value);
    identityCode_ = value.toStringUtf8();
  }
  private void clearIdentityCode() {

    identityCode_ = getDefaultInstance().getIdentityCode();
  }

  public static final int UID_FIELD_NUMBER = 2;
  private ByteString uid_;
  public ByteString getUid() {
    return uid_;
  }
  private void setUid(ByteString value) {
    if (value == null) {
      throw new NullPointerException();
    }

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
    if (value == null) {
      throw new NullPointerException();
    }
    organization_ = value;

  }
  private void mergeOrganization(Resources$Organization value) {
    if (value == null) {
      throw new NullPointerException();
    }
    if (organization_ != null &&
        organization_ != Resources$Organization.getDefaultInstance()) {
      organization_ =
          (Resources$Organization) Resources$Organization.newBuilder(organization_).mergeFrom(value).buildPartial();
    } else {
      organization_ = value;
    }

  }
  private void clearOrganization() {
    organization_ = null;

  }

  public static final int RESOURCE_TYPE_FIELD_NUMBER = 4;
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

  public static final int PEOPLE_FIELD_NUMBER = 5;
  private Internal.ProtobufList<Resources$Personnel> people_;
  public List<Resources$Personnel> getPeopleList() {
    return people_;
  }
  public List<? extends DateTimeOrBuilder>
      getPeopleOrBuilderList() {
    return people_;
  }
  public int getPeopleCount() {
    return people_.size();
  }
  public Resources$Personnel getPeople(int index) {
    return people_.get(index);
  }
  public DateTimeOrBuilder getPeopleOrBuilder(
      int index) {
    return people_.get(index);
  }
  private void ensurePeopleIsMutable() {
    Internal.ProtobufList<Resources$Personnel> tmp = people_;
    if (!tmp.isModifiable()) {
      people_ = GeneratedMessageLite.mutableCopy(tmp);
     }
  }

  private void setPeople(
      int index, Resources$Personnel value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensurePeopleIsMutable();
    people_.set(index, value);
  }
  private void addPeople(Resources$Personnel value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensurePeopleIsMutable();
    people_.add(value);
  }
  private void addPeople(
      int index, Resources$Personnel value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensurePeopleIsMutable();
    people_.add(index, value);
  }
  private void addAllPeople(
      Iterable<? extends Resources$Personnel> values) {
    ensurePeopleIsMutable();
    AbstractMessageLite.addAll(
        values, people_);
  }
  private void clearPeople() {
    people_ = emptyProtobufList();
  }
  private void removePeople(int index) {
    ensurePeopleIsMutable();
    people_.remove(index);
  }

  public static final int EQUIPMENT_FIELD_NUMBER = 6;
  private Internal.ProtobufList<Resources$Equipment> equipment_;
  public List<Resources$Equipment> getEquipmentList() {
    return equipment_;
  }
  public List<? extends ExtensionOwner>
      getExtensionOwnerList() {
    return equipment_;
  }
  public int getEquipmentCount() {
    return equipment_.size();
  }
  public Resources$Equipment getEquipment(int index) {
    return equipment_.get(index);
  }
  public ExtensionOwner getExtensionOwner(
      int index) {
    return equipment_.get(index);
  }
  private void ensureEquipmentIsMutable() {
    Internal.ProtobufList<Resources$Equipment> tmp = equipment_;
    if (!tmp.isModifiable()) {
      equipment_ = GeneratedMessageLite.mutableCopy(tmp);
     }
  }

  private void setEquipment(
      int index, Resources$Equipment value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensureEquipmentIsMutable();
    equipment_.set(index, value);
  }
  private void addEquipment(Resources$Equipment value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensureEquipmentIsMutable();
    equipment_.add(value);
  }
  private void addEquipment(
      int index, Resources$Equipment value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensureEquipmentIsMutable();
    equipment_.add(index, value);
  }
  private void addAllEquipment(
      Iterable<? extends Resources$Equipment> values) {
    ensureEquipmentIsMutable();
    AbstractMessageLite.addAll(
        values, equipment_);
  }
  private void clearEquipment() {
    equipment_ = emptyProtobufList();
  }
  private void removeEquipment(int index) {
    ensureEquipmentIsMutable();
    equipment_.remove(index);
  }

  public static final int CREWS_FIELD_NUMBER = 7;
  private Internal.ProtobufList<Resources$Crew> crews_;
  public List<Resources$Crew> getCrewsList() {
    return crews_;
  }
  public List<? extends ExtensionLite>
      getCrewsOrBuilderList() {
    return crews_;
  }
  public int getCrewsCount() {
    return crews_.size();
  }
  public Resources$Crew getCrews(int index) {
    return crews_.get(index);
  }
  public ExtensionLite getCrewsOrBuilder(
      int index) {
    return crews_.get(index);
  }
  private void ensureCrewsIsMutable() {
    Internal.ProtobufList<Resources$Crew> tmp = crews_;
    if (!tmp.isModifiable()) {
      crews_ = GeneratedMessageLite.mutableCopy(tmp);
     }
  }

  private void setCrews(
      int index, Resources$Crew value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensureCrewsIsMutable();
    crews_.set(index, value);
  }
  private void addCrews(Resources$Crew value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensureCrewsIsMutable();
    crews_.add(value);
  }
  private void addCrews(
      int index, Resources$Crew value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensureCrewsIsMutable();
    crews_.add(index, value);
  }
  private void addAllCrews(
      Iterable<? extends Resources$Crew> values) {
    ensureCrewsIsMutable();
    AbstractMessageLite.addAll(
        values, crews_);
  }
  private void clearCrews() {
    crews_ = emptyProtobufList();
  }
  private void removeCrews(int index) {
    ensureCrewsIsMutable();
    crews_.remove(index);
  }

  public static final int NAME_FIELD_NUMBER = 8;
  private String name_ = "";
  public String getName() {
    return name_;
  }
  public ByteString
      getNameBytes() {
    return ByteString.copyFromUtf8(name_);
  }
  private void setName(
      String value) {
    if (value == null) {
      throw new NullPointerException();
    }

    name_ = value;
  }
  private void setNameBytes(
      ByteString value) {
    AbstractMessageLite.checkByteStringIsUtf8(value);
    name_ = value.toStringUtf8();
  }
  private void clearName() {

    name_ = getDefaultInstance().getName();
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
      qualifications_ = GeneratedMessageLite.mutableCopy(tmp);
     }
  }

  private void setQualifications(
      int index, Quals$Qualification value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensureQualificationsIsMutable();
    qualifications_.set(index, value);
  }
  private void addQualifications(Quals$Qualification value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensureQualificationsIsMutable();
    qualifications_.add(value);
  }
  private void addQualifications(
      int index, Quals$Qualification value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensureQualificationsIsMutable();
    qualifications_.add(index, value);
  }
  private void addAllQualifications(
      Iterable<? extends Quals$Qualification> values) {
    ensureQualificationsIsMutable();
    AbstractMessageLite.addAll(
        values, qualifications_);
  }
  private void clearQualifications() {
    qualifications_ = emptyProtobufList();
  }
  private void removeQualifications(int index) {
    ensureQualificationsIsMutable();
    qualifications_.remove(index);
  }

  public static final int TAG_ID_FIELD_NUMBER = 15;
  private ByteString tagId_;
  public ByteString getTagId() {
    return tagId_;
  }
  private void setTagId(ByteString value) {
    if (value == null) {
      throw new NullPointerException();
    }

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
    if (value == null) {
      throw new NullPointerException();
    }
    expirationDate_ = value;

  }
  private void mergeExpirationDate(Types$DateTime value) {
    if (value == null) {
      throw new NullPointerException();
    }
    if (expirationDate_ != null &&
        expirationDate_ != Types$DateTime.getDefaultInstance()) {
      expirationDate_ =
          (Types$DateTime) Types$DateTime.newBuilder(expirationDate_).mergeFrom(value).buildPartial();
    } else {
      expirationDate_ = value;
    }

  }
  private void clearExpirationDate() {
    expirationDate_ = null;

  }

  public static final int HAS_LEADER_FIELD_NUMBER = 18;
  private boolean hasLeader_;
  public boolean getHasLeader() {
    return hasLeader_;
  }
  private void setHasLeader(boolean value) {

    hasLeader_ = value;
  }
  private void clearHasLeader() {

    hasLeader_ = false;
  }

  public static final int SUB_KIND_FIELD_NUMBER = 19;
  private String subKind_ = "";
  public String getSubKind() {
    return subKind_;
  }
  public ByteString
      getSubKindBytes() {
    return ByteString.copyFromUtf8(subKind_);
  }
  private void setSubKind(
      String value) {
    if (value == null) {
      throw new NullPointerException();
    }

    subKind_ = value;
  }
  private void setSubKindBytes(
      ByteString value) {
    AbstractMessageLite.checkByteStringIsUtf8(value);
    subKind_ = value.toStringUtf8();
  }
  private void clearSubKind() {

    subKind_ = getDefaultInstance().getSubKind();
  }

  public static final int DESIGNATION_FIELD_NUMBER = 20;
  private String designation_ = "";
  public String getDesignation() {
    return designation_;
  }
  public ByteString
      getDesignationBytes() {
    return ByteString.copyFromUtf8(designation_);
  }
  private void setDesignation(
      String value) {
    if (value == null) {
      throw new NullPointerException();
    }

    designation_ = value;
  }
  private void setDesignationBytes(
      ByteString value) {
    AbstractMessageLite.checkByteStringIsUtf8(value);
    designation_ = value.toStringUtf8();
  }
  private void clearDesignation() {

    designation_ = getDefaultInstance().getDesignation();
  }

  public static Resources$Company parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Resources$Company parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Resources$Company parseFrom(ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Resources$Company parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Resources$Company parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Resources$Company parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Resources$Company parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Resources$Company parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Resources$Company parseFrom(CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Resources$Company parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Resources$Company parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static Resources$Company parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(Resources$Company prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        Resources$Company, Builder> implements
      MessageLiteOrBuilder {
    public Builder() {
      super(Resources$Company.defaultInstance());
    }

        public void setIdentityCode(String v) {
            copyOnWrite();
            setIdentityCodeOf(instance, v);
        }

        public String getIdentityCode() {
            return instance.getIdentityCode();
        }

        public void setTagId(ByteString v) {
            copyOnWrite();
            setTagIdOf(instance, v);
        }

        public ByteString getTagId() {
            return instance.getTagId();
        }

        public void setCategory(int v) {
            copyOnWrite();
            setCategoryOf(instance, v);
        }

        public int getCategory() {
            return instance.getCategory();
        }

        public void setDesignation(String v) {
            copyOnWrite();
            setDesignationOf(instance, v);
        }

        public String getDesignation() {
            return instance.getDesignation();
        }

        public void setExpirationDate(Types$DateTime v) {
            copyOnWrite();
            setExpirationDateOf(instance, v);
        }

        public Types$DateTime getExpirationDate() {
            return instance.getExpirationDate();
        }

        public void setName(String v) {
            copyOnWrite();
            setNameOf(instance, v);
        }

        public String getName() {
            return instance.getName();
        }

        public void setResourceType(int v) {
            copyOnWrite();
            setResourceTypeOf(instance, v);
        }

        public int getResourceType() {
            return instance.getResourceType();
        }

        public void setSubKind(String v) {
            copyOnWrite();
            setSubKindOf(instance, v);
        }

        public String getSubKind() {
            return instance.getSubKind();
        }

        public void setOrganization(Resources$Organization v) {
            copyOnWrite();
            setOrganizationOf(instance, v);
        }

        public Resources$Organization getOrganization() {
            return instance.getOrganization();
        }

        public void markHasLeader() {
            copyOnWrite();
            Resources$Company.markHasLeader(instance);
        }

        public void addPeople(Resources$Personnel v) {
            copyOnWrite();
            addPeopleTo(instance, v);
        }

        public void addEquipment(Resources$Equipment v) {
            copyOnWrite();
            addEquipmentTo(instance, v);
        }

        public void addCrew(Resources$Crew v) {
            copyOnWrite();
            addCrewsTo(instance, v);
        }

        public void addQualification(Quals$Qualification v) {
            copyOnWrite();
            addQualificationsTo(instance, v);
        }


  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Resources$Company();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          // field names and message classes in the order the info string describes them
          Object[] objects = new Object[] {
            "identityCode_",
            "uid_",
            "organization_",
            "resourceType_",
            "people_",
            Resources$Personnel.class,
            "equipment_",
            Resources$Equipment.class,
            "crews_",
            Resources$Crew.class,
            "name_",
            "qualifications_",
            Quals$Qualification.class,
            "tagId_",
            "category_",
            "expirationDate_",
            "hasLeader_",
            "subKind_",
            "designation_",
          };
          String info =
              "\u0000\u000f\u0000\u0000\u0001\u0014\u000f\u0000\u0004\u0000\u0001\u0208\u0002\n" +
              "\u0003\t\u0004\u0004\u0005\u001b\u0006\u001b\u0007\u001b\b\u0208\t\u001b\u000f" +
              "\n\u0010\u0004\u0011\t\u0012\u0007\u0013\u0208\u0014\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<Resources$Company> parser = PARSER;
        if (parser == null) {
          synchronized (Resources$Company.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<Resources$Company>(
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


  private static final Resources$Company DEFAULT_INSTANCE;
  static {
    Resources$Company defaultInstance = new Resources$Company();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      Resources$Company.class, defaultInstance);
  }

  public static Resources$Company getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<Resources$Company> PARSER;

  public static Parser<Resources$Company> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
