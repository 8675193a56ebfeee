package com.belrivia.tags.io.v4.proto;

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
import java.util.List;

import app.proto.ExtensionLite;
import app.proto.ExtensionMessage;
import app.proto.ExtensionOwner;

public final class Resources$Crew extends GeneratedMessageLite<Resources$Crew, Resources$Crew.CrewBuilder> implements ExtensionLite{
    public static final int CATEGORY_FIELD_NUMBER = 16;
    public static final int DESIGNATION_FIELD_NUMBER = 20;
    public static final int EQUIPMENT_FIELD_NUMBER = 6;
    public static final int EXPIRATION_DATE_FIELD_NUMBER = 17;
    public static final int HAS_LEADER_FIELD_NUMBER = 18;
    public static final int IDENTITY_CODE_FIELD_NUMBER = 1;
    public static final int NAME_FIELD_NUMBER = 7;
    public static final int ORGANIZATION_FIELD_NUMBER = 3;
    public static final int PEOPLE_FIELD_NUMBER = 5;
    public static final int QUALIFICATIONS_FIELD_NUMBER = 8;
    public static final int RESOURCE_TYPE_FIELD_NUMBER = 4;
    public static final int SUB_KIND_FIELD_NUMBER = 19;
    public static final int UID_FIELD_NUMBER = 2;

    private static final Resources$Crew DEFAULT_INSTANCE;
    private static volatile Parser<Resources$Crew> PARSER;

    private int category_;
    private Types$DateTime expirationDate_;
    private boolean hasLeader_;
    private Resources$Organization organization_;
    private int resourceType_;
    private Internal.ProtobufList<Resources$Equipment> equipment_;
    private Internal.ProtobufList<Quals$Qualification> qualifications_;
    private Internal.ProtobufList<Resources$Personnel> people_;

    private String designation_;
    private String identityCode_;
    private String name_;
    private String subKind_;
    private ByteString uid_;

    static {
        Resources$Crew inst = new Resources$Crew();
        DEFAULT_INSTANCE = inst;
        GeneratedMessageLite.registerDefaultInstance(Resources$Crew.class, inst);
    }

    private Resources$Crew() {
        this.identityCode_ = "";
        this.uid_ = ByteString.EMPTY;
        this.equipment_ = GeneratedMessageLite.emptyProtobufList();
        this.name_ = "";
        this.qualifications_ = GeneratedMessageLite.emptyProtobufList();
        this.people_ = GeneratedMessageLite.emptyProtobufList();
        this.subKind_ = "";
        this.designation_ = "";
    }

    public static void addEquipmentTo(Resources$Crew owner, Resources$Equipment value) {owner.addEquipment(value);}

    private void addAllEquipment(Iterable<? extends Resources$Equipment> iterable) {
        this.ensureEquipmentIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(iterable, equipment_);
    }
    private void addAllPeople(Iterable<? extends Resources$Personnel> iterable) {
        this.ensurePeopleIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(iterable, people_);
    }
    private void addAllQualifications(Iterable<? extends Quals$Qualification> iterable) {
        this.ensureQualificationsIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(iterable, qualifications_);
    }
    private void addEquipment(Resources$Equipment value) {
        value.getClass();
        this.ensureEquipmentIsMutable();
        equipment_.add(value);
    }
    private void addPeople(Resources$Personnel value) {
        value.getClass();
        this.ensurePeopleIsMutable();
        people_.add(value);
    }
    private void addQualifications(Quals$Qualification value) {
        value.getClass();
        this.ensureQualificationsIsMutable();
        qualifications_.add(value);
    }

    public static void addPeopleTo(Resources$Crew owner, Resources$Personnel value) {owner.addPeople(value);}

    public static void addQualificationsTo(
            Resources$Crew owner, Quals$Qualification value) {
        owner.addQualifications(value);
    }

    private void clearCategory() {this.category_ = 0;}

    private void clearDesignation() {this.designation_ = getDefaultInstance().getDesignation();}

    private void clearEquipment() {this.equipment_ = GeneratedMessageLite.emptyProtobufList();}
    private void clearExpirationDate() {this.expirationDate_ = null;}
    private void clearHasLeader() {this.hasLeader_ = false;}
    private void clearIdentityCode() {this.identityCode_ = getDefaultInstance().getIdentityCode();}
    private void clearName() {this.name_ = getDefaultInstance().getName();}
    private void clearOrganization() {this.organization_ = null;}
    private void clearPeople() {this.people_ = GeneratedMessageLite.emptyProtobufList();}
    private void clearQualifications() {this.qualifications_ = GeneratedMessageLite.emptyProtobufList();}
    private void clearResourceType() {this.resourceType_ = 0;}
    private void clearSubKind() {this.subKind_ = getDefaultInstance().getSubKind();}
    private void clearUid() {this.uid_ = getDefaultInstance().getUid();}

    public static void setCategoryOf(int category, Resources$Crew crew) {crew.setCategory(category);}

    public static void setDesignationOf(Resources$Crew crew, String designation) {crew.setDesignation(designation);}

    private void ensureEquipmentIsMutable() {
        Internal.ProtobufList<Resources$Equipment> tmp = this.equipment_;
        if (!tmp.isModifiable()) {this.equipment_ = GeneratedMessageLite.mutableCopy(tmp);}
    }
    private void ensurePeopleIsMutable() {
        Internal.ProtobufList<Resources$Personnel> tmp = this.people_;
        if (!tmp.isModifiable()) {this.people_ = GeneratedMessageLite.mutableCopy(tmp);}
    }
    private void ensureQualificationsIsMutable() {
        Internal.ProtobufList<Quals$Qualification> tmp = this.qualifications_;
        if (!tmp.isModifiable()) {this.qualifications_ = GeneratedMessageLite.mutableCopy(tmp);}
    }

    public static void setExpirationDateOf(
            Resources$Crew crew,
            Types$DateTime date) {
        crew.setExpirationDate(date);
    }

    public static void markHasLeader(Resources$Crew crew) {
        crew.setHasLeader(true);
    }

    public static Resources$Crew getDefaultInstance() {return DEFAULT_INSTANCE;}

    public static void setIdentityCodeOf(
            Resources$Crew crew,
            String identityCode) {
        crew.setIdentityCode(identityCode);
    }

    public static void setNameOf(
            Resources$Crew crew,
            String name) {
        crew.setName(name);
    }

    public static void setOrganizationOf(Resources$Crew crew, Resources$Organization organization) {crew.setOrganization(organization);}

    public static void setResourceTypeOf(int type, Resources$Crew crew) {crew.setResourceType(type);}

    public static void setSubKindOf(Resources$Crew crew, String subKind) {crew.setSubKind(subKind);}

    public static Resources$Crew defaultCrew() {return DEFAULT_INSTANCE;}

    private void mergeExpirationDate(Types$DateTime more) {
        more.getClass();
        Types$DateTime older = this.expirationDate_;
        if (older == null
                || older == Types$DateTime.getDefaultInstance()) {
            this.expirationDate_ = more;
        } else {
            GeneratedMessageLite.Builder builder = Types$DateTime.newBuilder(this.expirationDate_);
            builder.mergeFrom(more);
            this.expirationDate_ = (Types$DateTime) builder.buildPartial();
        }
    }
    private void mergeOrganization(Resources$Organization more) {
        more.getClass();
        Resources$Organization older = this.organization_;
        if (older == null
                || older == Resources$Organization.getDefaultInstance()) {
            this.organization_ = more;
        } else {
            GeneratedMessageLite.Builder builder = Resources$Organization.newBuilder(this.organization_);
            builder.mergeFrom(more);
            this.organization_ = (Resources$Organization) builder.buildPartial();
        }
    }

    public static CrewBuilder newBuilder() {
        return (CrewBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Resources$Crew parseDelimitedFrom(InputStream input) throws IOException {return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);}

    public static Resources$Crew parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);}

    public static Parser<Resources$Crew> parser() {return DEFAULT_INSTANCE.getParserForType();}

    private void removeEquipment(int index) {
        this.ensureEquipmentIsMutable();
        this.equipment_.remove(index);
    }
    private void removePeople(int index) {
        this.ensurePeopleIsMutable();
        this.people_.remove(index);
    }
    private void removeQualifications(int index) {
        this.ensureQualificationsIsMutable();
        this.qualifications_.remove(index);
    }

    private void setCategory(int value) {this.category_ = value;}

    private void setDesignation(String value) {
        value.getClass();
        this.designation_ = value;
    }
    private void setDesignationBytes(ByteString value) {
        com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
        this.designation_ = value.toStringUtf8();
    }

    private void setEquipment(int index, Resources$Equipment value) {
        value.getClass();
        this.ensureEquipmentIsMutable();
        this.equipment_.set(index, value);
    }
    private void setExpirationDate(Types$DateTime value) {
        value.getClass();
        this.expirationDate_ = value;
    }
    private void setHasLeader(boolean value) {this.hasLeader_ = value;}
    private void setIdentityCode(String value) {
        value.getClass();
        this.identityCode_ = value;
    }
    private void setIdentityCodeBytes(ByteString value) {
        com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
        this.identityCode_ = value.toStringUtf8();
    }
    private void setName(String value) {
        value.getClass();
        this.name_ = value;
    }
    private void setNameBytes(ByteString value) {
        com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
        this.name_ = value.toStringUtf8();
    }
    private void setOrganization(Resources$Organization value) {
        value.getClass();
        this.organization_ = value;
    }
    private void setPeople(int index, Resources$Personnel value) {
        value.getClass();
        this.ensurePeopleIsMutable();
        this.people_.set(index, value);
    }
    private void setQualifications(int index, Quals$Qualification value) {
        value.getClass();
        this.ensureQualificationsIsMutable();
        this.qualifications_.set(index, value);
    }
    private void setResourceType(int value) {this.resourceType_ = value;}

    private void setSubKind(String value) {
        value.getClass();
        this.subKind_ = value;
    }
    private void setSubKindBytes(ByteString value) {
        com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
        this.subKind_ = value.toStringUtf8();
    }
    private void setUid(ByteString value) {
        value.getClass();
        this.uid_ = value;
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Resources$Crew();
            case NEW_BUILDER:
                return new CrewBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {
                        "identityCode_",
                        "uid_",
                        "organization_",
                        "resourceType_",
                        "people_",
                        Resources$Personnel.class,
                        "equipment_",
                        Resources$Equipment.class,
                        "name_",
                        "qualifications_",
                        Quals$Qualification.class,
                        "category_",
                        "expirationDate_",
                        "hasLeader_",
                        "subKind_",
                        "designation_"
                };
                String info =
                        "\u0000\r\u0000\u0000\u0001\u0014\r\u0000\u0003\u0000\u0001\u0208\u0002\n" +
                                "\u0003\t\u0004\u0004\u0005\u001b\u0006\u001b\u0007\u0208\b\u001b\u0010" +
                                "\u0004\u0011\t\u0012\u0007\u0013\u0208\u0014\u0208";
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Resources$Crew> tmp = PARSER;
                if (tmp == null) {
                    synchronized (Resources$Crew.class) {
                        tmp = PARSER;
                        if (tmp == null) {
                            tmp = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = tmp;
                        }
                    }
                }
                return tmp;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
        }
        throw new UnsupportedOperationException();
    }

    public int getCategory() {return this.category_;}
    public String getDesignation() {return this.designation_;}
    public ByteString getDesignationBytes() {return ByteString.copyFromUtf8(this.designation_);}

    public Resources$Equipment getEquipment(int index) {return this.equipment_.get(index);}
    public int getEquipmentCount() {return this.equipment_.size();}
    public List<Resources$Equipment> getEquipmentList() {return this.equipment_;}
    public ExtensionOwner getEquipmentOrBuilder(int index) {return this.equipment_.get(index);}
    public List<? extends ExtensionOwner> getEquipmentOrBuilderList() {return this.equipment_;}

    public Types$DateTime getExpirationDate() {
        Types$DateTime value = this.expirationDate_;
        return value == null ? Types$DateTime.getDefaultInstance() : value;
    }

    public boolean getHasLeader() {return this.hasLeader_;}
    public String getIdentityCode() {return this.identityCode_;}
    public ByteString getIdentityCodeBytes() {return ByteString.copyFromUtf8(this.identityCode_);}
    public String getName() {return this.name_;}
    public ByteString getNameBytes() {return ByteString.copyFromUtf8(this.name_);}

    public Resources$Organization getOrganization() {
        Resources$Organization value = this.organization_;
        return value == null ? Resources$Organization.getDefaultInstance() : value;
    }

    public Resources$Personnel getPeople(int index) {return this.people_.get(index);}
    public int getPeopleCount() {return this.people_.size();}
    public List<Resources$Personnel> getPeopleList() {return this.people_;}
    public DateTimeOrBuilder getPeopleOrBuilder(int index) {return this.people_.get(index);}
    public List<? extends DateTimeOrBuilder> getPeopleOrBuilderList() {return this.people_;}

    public Quals$Qualification getQualifications(int index) {return this.qualifications_.get(index);}
    public int getQualificationsCount() {return this.qualifications_.size();}
    public List<Quals$Qualification> getQualificationsList() {return this.qualifications_;}
    public ExtensionMessage getQualificationsOrBuilder(int index) {return this.qualifications_.get(index);}
    public List<? extends ExtensionMessage> getQualificationsOrBuilderList() {return this.qualifications_;}

    public int getResourceType() {return this.resourceType_;}
    public String getSubKind() {return this.subKind_;}
    public ByteString getSubKindBytes() {return ByteString.copyFromUtf8(this.subKind_);}
    public ByteString getUid() {return this.uid_;}

    public boolean hasExpirationDate() {return this.expirationDate_ != null;}

    public boolean hasOrganization() {return this.organization_ != null;}

    public static CrewBuilder newBuilder(Resources$Crew prototype) {
        return (CrewBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Resources$Crew parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);}

    public static Resources$Crew parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Resources$Crew parseFrom(ByteString data) throws InvalidProtocolBufferException {return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);}

    public static final class CrewBuilder extends GeneratedMessageLite.Builder<Resources$Crew, CrewBuilder>
            implements ExtensionLite {
        public CrewBuilder() {super(defaultCrew());}

        public void setIdentityCode(String v) {
            copyOnWrite();
            setIdentityCodeOf(instance, v);
        }

        public String getIdentityCode() {
            return instance.getIdentityCode();
        }

        public void setCategory(int v) {
            copyOnWrite();
            setCategoryOf(v, instance);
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
            setResourceTypeOf(v, instance);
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
            Resources$Crew.markHasLeader(instance);
        }

        public void addPeople(Resources$Personnel v) {
            copyOnWrite();
            addPeopleTo(instance, v);
        }

        public void addEquipment(Resources$Equipment v) {
            copyOnWrite();
            addEquipmentTo(instance, v);
        }

        public void addQualifications(Quals$Qualification v) {
            copyOnWrite();
            addQualificationsTo(instance, v);
        }

    }

    private void addEquipment(int index, Resources$Equipment value) {
        value.getClass();
        this.ensureEquipmentIsMutable();
        this.equipment_.add(index, value);
    }
    private void addPeople(int index, Resources$Personnel value) {
        value.getClass();
        this.ensurePeopleIsMutable();
        this.people_.add(index, value);
    }
    private void addQualifications(int index, Quals$Qualification value) {
        value.getClass();
        this.ensureQualificationsIsMutable();
        this.qualifications_.add(index, value);
    }

    public static Resources$Crew parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }


    public static Resources$Crew parseFrom(byte[] data) throws InvalidProtocolBufferException {return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);}

    public static Resources$Crew parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Resources$Crew parseFrom(InputStream input) throws IOException {return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);}

    public static Resources$Crew parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Resources$Crew parseFrom(CodedInputStream input) throws IOException {return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);}

    public static Resources$Crew parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
}
