package com.belrivia.tags.io.v4.proto;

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

import app.immutable.ImmutableSet;

public final class Resources$Medical extends
    GeneratedMessageLite<
        Resources$Medical, Resources$Medical.MedicalBuilder> implements
    MessageLiteOrBuilder {
  private static final Resources$Medical DEFAULT_INSTANCE = new Resources$Medical();
  private static volatile Parser<Resources$Medical> PARSER;

  static {
    GeneratedMessageLite.registerDefaultInstance(Resources$Medical.class, DEFAULT_INSTANCE);
  }

  private Resources$Medical() {
    identityCode_ = "";
    allergies_ = emptyProtobufList();
    medications_ = emptyProtobufList();
    religion_ = "";
    emergencyContacts_ = emptyProtobufList();
  }

  public interface ContactInformationOrBuilder extends MessageLiteOrBuilder {

  }

  public interface PhoneNumberInformationOrBuilder extends MessageLiteOrBuilder {

  }

  public static final class PhoneNumberInformation extends
      GeneratedMessageLite<
          PhoneNumberInformation, PhoneNumberInformation.PhoneNumberInformationBuilder> implements
      PhoneNumberInformationOrBuilder {
    private static final PhoneNumberInformation DEFAULT_INSTANCE = new PhoneNumberInformation();
    private static volatile Parser<PhoneNumberInformation> PARSER;

    static {
      GeneratedMessageLite.registerDefaultInstance(PhoneNumberInformation.class, DEFAULT_INSTANCE);
    }

    private PhoneNumberInformation() {
      number_ = "";
    }

    public static final int NUMBER_FIELD_NUMBER = 1;
    private String number_;

    public String getNumber() {
      return number_;
    }

    public ByteString
        getNumberBytes() {
      return ByteString.copyFromUtf8(number_);
    }

    private void setNumber(
        String value) {
      if (value == null) {
        throw new NullPointerException();
      }

      number_ = value;
    }

    private void setNumberBytes(
        ByteString value) {
      com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
      number_ = value.toStringUtf8();
    }

    public static void setNumberFrom(PhoneNumberInformation dest, String value) {
      dest.setNumber(value);
    }

    private void clearNumber() {
      number_ = getDefaultInstance().getNumber();
    }

    public static final int NUMBER_CLASS_FIELD_NUMBER = 2;
    private int numberClass_;

    public int getNumberClass() {
      return numberClass_;
    }

    private void setNumberClass(int value) {
      numberClass_ = value;
    }

    public static void setNumberClassFrom(int value, PhoneNumberInformation dest) {
      dest.setNumberClass(value);
    }

    private void clearNumberClass() {
      numberClass_ = 0;
    }

    public static PhoneNumberInformation getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static PhoneNumberInformation defaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * @return A new builder
     */
    public static PhoneNumberInformationBuilder newBuilder() {
      return (PhoneNumberInformationBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    /**
     * Creates a new builder and merges the contents of source into it.
     * @param source the message to copy from
     * @return A new builder
     */
    public static PhoneNumberInformationBuilder newBuilder(final PhoneNumberInformation source) {
      return (PhoneNumberInformationBuilder) DEFAULT_INSTANCE.createBuilder(source);
    }

    public static PhoneNumberInformation parseDelimitedFrom(
        InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static PhoneNumberInformation parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static PhoneNumberInformation parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static PhoneNumberInformation parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static PhoneNumberInformation parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static PhoneNumberInformation parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static PhoneNumberInformation parseFrom(
        byte[] data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static PhoneNumberInformation parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static PhoneNumberInformation parseFrom(
        InputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }

    public static PhoneNumberInformation parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static PhoneNumberInformation parseFrom(
        CodedInputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }

    public static PhoneNumberInformation parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Parser<PhoneNumberInformation> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

    public static final class PhoneNumberInformationBuilder extends
        GeneratedMessageLite.Builder<
            PhoneNumberInformation, PhoneNumberInformationBuilder> implements
        PhoneNumberInformationOrBuilder {
      public PhoneNumberInformationBuilder() {
        super(DEFAULT_INSTANCE);
      }

        public void setNumberFrom(String v) {
            copyOnWrite();
            Resources$Medical.PhoneNumberInformation.setNumberFrom(instance, v);
        }

        public void setNumberClassFrom(int v) {
            copyOnWrite();
            Resources$Medical.PhoneNumberInformation.setNumberClassFrom(v, instance);
        }


    }

    @Override
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new PhoneNumberInformation();
        }
        case NEW_BUILDER: {
          return new PhoneNumberInformationBuilder();
        }
        case BUILD_MESSAGE_INFO: {
          // Field names and layout table read by the protobuf runtime.
          Object[] objects = new Object[] {
            "number_",
            "numberClass_",
          };
          String info =
              "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002" +
              "\u0004";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<PhoneNumberInformation> parser = PARSER;
          if (parser == null) {
            synchronized (PhoneNumberInformation.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<PhoneNumberInformation>(DEFAULT_INSTANCE);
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
  }

  public static final class InsuranceCarrier extends
      GeneratedMessageLite<
          InsuranceCarrier, InsuranceCarrier.InsuranceCarrierBuilder> implements
      MessageLiteOrBuilder {
    private static final InsuranceCarrier DEFAULT_INSTANCE = new InsuranceCarrier();
    private static volatile Parser<InsuranceCarrier> PARSER;

    static {
      GeneratedMessageLite.registerDefaultInstance(InsuranceCarrier.class, DEFAULT_INSTANCE);
    }

    private InsuranceCarrier() {
      name_ = "";
      policyNumber_ = "";
    }

    public static final int NAME_FIELD_NUMBER = 1;
    private String name_;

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
      com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
      name_ = value.toStringUtf8();
    }

    public static void setNameFrom(InsuranceCarrier dest, String value) {
      dest.setName(value);
    }

    private void clearName() {
      name_ = getDefaultInstance().getName();
    }

    public static final int POLICY_NUMBER_FIELD_NUMBER = 2;
    private String policyNumber_;

    public String getPolicyNumber() {
      return policyNumber_;
    }

    public ByteString
        getPolicyNumberBytes() {
      return ByteString.copyFromUtf8(policyNumber_);
    }

    private void setPolicyNumber(
        String value) {
      if (value == null) {
        throw new NullPointerException();
      }

      policyNumber_ = value;
    }

    private void setPolicyNumberBytes(
        ByteString value) {
      com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
      policyNumber_ = value.toStringUtf8();
    }

    public static void setPolicyNumberFrom(InsuranceCarrier dest,
        String value) {
      dest.setPolicyNumber(value);
    }

    private void clearPolicyNumber() {
      policyNumber_ = getDefaultInstance().getPolicyNumber();
    }

    public static InsuranceCarrier getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static InsuranceCarrier defaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * @return A new builder
     */
    public static InsuranceCarrierBuilder newBuilder() {
      return (InsuranceCarrierBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    /**
     * Creates a new builder and merges the contents of source into it.
     * @param source the message to copy from
     * @return A new builder
     */
    public static InsuranceCarrierBuilder newBuilder(final InsuranceCarrier source) {
      return (InsuranceCarrierBuilder) DEFAULT_INSTANCE.createBuilder(source);
    }

    public static InsuranceCarrier parseDelimitedFrom(
        InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static InsuranceCarrier parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static InsuranceCarrier parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static InsuranceCarrier parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static InsuranceCarrier parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static InsuranceCarrier parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static InsuranceCarrier parseFrom(
        byte[] data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static InsuranceCarrier parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static InsuranceCarrier parseFrom(
        InputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }

    public static InsuranceCarrier parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static InsuranceCarrier parseFrom(
        CodedInputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }

    public static InsuranceCarrier parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Parser<InsuranceCarrier> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

    public static final class InsuranceCarrierBuilder extends
        GeneratedMessageLite.Builder<
            InsuranceCarrier, InsuranceCarrierBuilder> implements
        MessageLiteOrBuilder {
      public InsuranceCarrierBuilder() {
        super(DEFAULT_INSTANCE);
      }

        public void setNameFrom(String v) {
            copyOnWrite();
            Resources$Medical.InsuranceCarrier.setNameFrom(instance, v);
        }

        public String getNameFrom() {
            return instance.getName();
        }

        public void setPolicyNumberFrom(String v) {
            copyOnWrite();
            Resources$Medical.InsuranceCarrier.setPolicyNumberFrom(instance, v);
        }

        public String getPolicyNumberFrom() {
            return instance.getPolicyNumber();
        }


    }

    @Override
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new InsuranceCarrier();
        }
        case NEW_BUILDER: {
          return new InsuranceCarrierBuilder();
        }
        case BUILD_MESSAGE_INFO: {
          // Field names and layout table read by the protobuf runtime.
          Object[] objects = new Object[] {
            "name_",
            "policyNumber_",
          };
          String info =
              "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002" +
              "\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<InsuranceCarrier> parser = PARSER;
          if (parser == null) {
            synchronized (InsuranceCarrier.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<InsuranceCarrier>(DEFAULT_INSTANCE);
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
  }

  public static final class ContactInformation extends
      GeneratedMessageLite<
          ContactInformation, ContactInformation.ContactInformationBuilder> implements
      ContactInformationOrBuilder {
    private static final ContactInformation DEFAULT_INSTANCE = new ContactInformation();
    private static volatile Parser<ContactInformation> PARSER;

    static {
      GeneratedMessageLite.registerDefaultInstance(ContactInformation.class, DEFAULT_INSTANCE);
    }

    private ContactInformation() {
      name_ = "";
      numbers_ = emptyProtobufList();
    }

    public static final int NAME_FIELD_NUMBER = 1;
    private String name_;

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
      com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
      name_ = value.toStringUtf8();
    }

    public static void setNameFrom(Resources$Medical.ContactInformation dest,
        String value) {
      dest.setName(value);
    }

    private void clearName() {
      name_ = getDefaultInstance().getName();
    }

    public static final int NUMBERS_FIELD_NUMBER = 2;
    private Internal.ProtobufList<PhoneNumberInformation> numbers_;

    public List<PhoneNumberInformation> getNumbersList() {
      return numbers_;
    }

    public List<? extends PhoneNumberInformationOrBuilder>
        getNumbersOrBuilderList() {
      return numbers_;
    }

    public int getNumbersCount() {
      return numbers_.size();
    }

    public PhoneNumberInformation
        getNumbers(int index) {
      return numbers_.get(index);
    }

    public PhoneNumberInformationOrBuilder
        getNumbersOrBuilder(int index) {
      return numbers_.get(index);
    }

    private void ensureNumbersIsMutable() {
      Internal.ProtobufList<PhoneNumberInformation> tmp = numbers_;
      if (!tmp.isModifiable()) {
        numbers_ =
            mutableCopy(tmp);
      }
    }

    private void setNumbers(
        int index, PhoneNumberInformation value) {
      if (value == null) {
        throw new NullPointerException();
      }

      ensureNumbersIsMutable();

      numbers_.set(index, value);
    }

    private void addNumbers(PhoneNumberInformation value) {
      if (value == null) {
        throw new NullPointerException();
      }

      ensureNumbersIsMutable();
      numbers_.add(value);
    }

    private void addNumbers(
        int index, PhoneNumberInformation value) {
      if (value == null) {
        throw new NullPointerException();
      }

      ensureNumbersIsMutable();
      numbers_.add(index, value);
    }

    private void addAllNumbers(
        Iterable<? extends PhoneNumberInformation> values) {
      ensureNumbersIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, numbers_);
    }

    private void clearNumbers() {
      numbers_ = emptyProtobufList();
    }

    @SuppressWarnings({ "unused", "checkstyle:HiddenField", "ModifiedButNotUsed" })
    private void removeNumbers(int index) {
      ensureNumbersIsMutable();
      numbers_.remove(index);
    }

    public static void addNumbersFrom(Resources$Medical.ContactInformation dest,
        Resources$Medical.PhoneNumberInformation value) {
      dest.addNumbers(value);
    }

    public static ContactInformation getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static ContactInformation defaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * @return A new builder
     */
    public static ContactInformationBuilder newBuilder() {
      return (ContactInformationBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    /**
     * Creates a new builder and merges the contents of source into it.
     * @param source the message to copy from
     * @return A new builder
     */
    public static ContactInformationBuilder newBuilder(final ContactInformation source) {
      return (ContactInformationBuilder) DEFAULT_INSTANCE.createBuilder(source);
    }

    public static ContactInformation parseDelimitedFrom(
        InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static ContactInformation parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ContactInformation parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ContactInformation parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ContactInformation parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ContactInformation parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ContactInformation parseFrom(
        byte[] data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ContactInformation parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ContactInformation parseFrom(
        InputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }

    public static ContactInformation parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ContactInformation parseFrom(
        CodedInputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }

    public static ContactInformation parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Parser<ContactInformation> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

    public static final class ContactInformationBuilder extends
        GeneratedMessageLite.Builder<
            ContactInformation, ContactInformationBuilder> implements
        ContactInformationOrBuilder {
      public ContactInformationBuilder() {
        super(DEFAULT_INSTANCE);
      }

        public void setNameFrom(String v) {
            copyOnWrite();
            Resources$Medical.ContactInformation.setNameFrom(instance, v);
        }

        public void addNumbersFrom(Resources$Medical.PhoneNumberInformation v) {
            copyOnWrite();
            Resources$Medical.ContactInformation.addNumbersFrom(instance, v);
        }


    }

    @Override
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new ContactInformation();
        }
        case NEW_BUILDER: {
          return new ContactInformationBuilder();
        }
        case BUILD_MESSAGE_INFO: {
          // Field names and layout table read by the protobuf runtime.
          Object[] objects = new Object[] {
            "name_",
            "numbers_",
            PhoneNumberInformation.class,
          };
          String info =
              "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0001\u0000\u0001\u0208\u0002" +
              "\u001b";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<ContactInformation> parser = PARSER;
          if (parser == null) {
            synchronized (ContactInformation.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<ContactInformation>(DEFAULT_INSTANCE);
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
  }

  public static final class BloodPressure extends
      GeneratedMessageLite<
          BloodPressure, BloodPressure.BloodPressureBuilder> implements
      MessageLiteOrBuilder {
    private static final BloodPressure DEFAULT_INSTANCE = new BloodPressure();
    private static volatile Parser<BloodPressure> PARSER;

    static {
      GeneratedMessageLite.registerDefaultInstance(BloodPressure.class, DEFAULT_INSTANCE);
    }

    private BloodPressure() {
    }

    public static final int SYSTOLIC_FIELD_NUMBER = 1;
    private int systolic_;

    public int getSystolic() {
      return systolic_;
    }

    private void setSystolic(int value) {

      systolic_ = value;
    }

    public static void setSystolicFrom(BloodPressure dest, int value) {
      dest.setSystolic(value);
    }

    private void clearSystolic() {

      systolic_ = 0;
    }

    public static final int DIASTOLIC_FIELD_NUMBER = 2;
    private int diastolic_;

    public int getDiastolic() {
      return diastolic_;
    }

    private void setDiastolic(int value) {

      diastolic_ = value;
    }

    public static void setDiastolicFrom(BloodPressure dest, int value) {
      dest.setDiastolic(value);
    }

    private void clearDiastolic() {

      diastolic_ = 0;
    }

    public static BloodPressure getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static BloodPressure defaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * @return A new builder
     */
    public static BloodPressureBuilder newBuilder() {
      return (BloodPressureBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    /**
     * Creates a new builder and merges the contents of source into it.
     * @param source the message to copy from
     * @return A new builder
     */
    public static BloodPressureBuilder newBuilder(final BloodPressure source) {
      return (BloodPressureBuilder) DEFAULT_INSTANCE.createBuilder(source);
    }

    public static BloodPressure parseDelimitedFrom(
        InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static BloodPressure parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static BloodPressure parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static BloodPressure parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static BloodPressure parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static BloodPressure parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static BloodPressure parseFrom(
        byte[] data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static BloodPressure parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static BloodPressure parseFrom(
        InputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }

    public static BloodPressure parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static BloodPressure parseFrom(
        CodedInputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }

    public static BloodPressure parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Parser<BloodPressure> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

    public static final class BloodPressureBuilder extends
        GeneratedMessageLite.Builder<
            BloodPressure, BloodPressureBuilder> implements
        MessageLiteOrBuilder {
      public BloodPressureBuilder() {
        super(DEFAULT_INSTANCE);
      }

        public void setSystolicFrom(int v) {
            copyOnWrite();
            Resources$Medical.BloodPressure.setSystolicFrom(instance, v);
        }

        public int getSystolicFrom() {
            return instance.getSystolic();
        }

        public void setDiastolicFrom(int v) {
            copyOnWrite();
            Resources$Medical.BloodPressure.setDiastolicFrom(instance, v);
        }

        public int getDiastolicFrom() {
            return instance.getDiastolic();
        }


    }

    @Override
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new BloodPressure();
        }
        case NEW_BUILDER: {
          return new BloodPressureBuilder();
        }
        case BUILD_MESSAGE_INFO: {
          // Field names and layout table read by the protobuf runtime.
          Object[] objects = new Object[] {
            "systolic_",
            "diastolic_",
          };
          String info =
              "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0004\u0002" +
              "\u0004";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<BloodPressure> parser = PARSER;
          if (parser == null) {
            synchronized (BloodPressure.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<BloodPressure>(DEFAULT_INSTANCE);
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
  }

  public static final class BaseMedicalInformation extends
      GeneratedMessageLite<
          BaseMedicalInformation, BaseMedicalInformation.BaseMedicalInformationBuilder> implements
      MessageLiteOrBuilder {
    private static final BaseMedicalInformation DEFAULT_INSTANCE = new BaseMedicalInformation();
    private static volatile Parser<BaseMedicalInformation> PARSER;

    static {
      GeneratedMessageLite.registerDefaultInstance(BaseMedicalInformation.class, DEFAULT_INSTANCE);
    }

    private BaseMedicalInformation() {
    }

    public static final int BLOOD_PRESSURE_FIELD_NUMBER = 1;
    private BloodPressure bloodPressure_;

    public boolean hasBloodPressure() {
      return bloodPressure_ != null;
    }

    public BloodPressure getBloodPressure() {
      return bloodPressure_ == null ? BloodPressure.getDefaultInstance() : bloodPressure_;
    }

    private void setBloodPressure(BloodPressure value) {
      if (value == null) {
        throw new NullPointerException();
      }

      bloodPressure_ = value;
    }

    public static void setBloodPressureFrom(BaseMedicalInformation dest,
        BloodPressure value) {
      dest.setBloodPressure(value);
    }

    @SuppressWarnings("ReferenceEquality")
    private void mergeBloodPressure(BloodPressure value) {
      if (value == null) {
        throw new NullPointerException();
      }

      if (bloodPressure_ != null &&
          bloodPressure_ != BloodPressure.getDefaultInstance()) {
        bloodPressure_ =
            BloodPressure.newBuilder(bloodPressure_).mergeFrom(value).buildPartial();
      } else {
        bloodPressure_ = value;
      }
    }

    private void clearBloodPressure() {
      bloodPressure_ = null;
    }

    public static final int BLOOD_TYPE_FIELD_NUMBER = 2;
    private int bloodType_;

    public int getBloodType() {
      return bloodType_;
    }

    private void setBloodType(int value) {
      bloodType_ = value;
    }

    public static void setBloodTypeFrom(BaseMedicalInformation dest, int value) {
      dest.setBloodType(value);
    }

    private void clearBloodType() {

      bloodType_ = 0;
    }

    public static final int RESPIRATIONS_FIELD_NUMBER = 4;
    private int respirations_;

    public int getRespirations() {
      return respirations_;
    }

    private void setRespirations(int value) {

      respirations_ = value;
    }

    public static void setRespirationsFrom(BaseMedicalInformation dest, int value) {
      dest.setRespirations(value);
    }

    private void clearRespirations() {

      respirations_ = 0;
    }

    public static final int RESTING_PULSE_FIELD_NUMBER = 3;
    private int restingPulse_;

    public int getRestingPulse() {
      return restingPulse_;
    }

    private void setRestingPulse(int value) {

      restingPulse_ = value;
    }

    public static void setRestingPulseFrom(BaseMedicalInformation dest, int value) {
      dest.setRestingPulse(value);
    }

    private void clearRestingPulse() {

      restingPulse_ = 0;
    }

    public static BaseMedicalInformation getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static BaseMedicalInformation defaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * @return A new builder
     */
    public static BaseMedicalInformationBuilder newBuilder() {
      return (BaseMedicalInformationBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    /**
     * Creates a new builder and merges the contents of source into it.
     * @param source the message to copy from
     * @return A new builder
     */
    public static BaseMedicalInformationBuilder newBuilder(final BaseMedicalInformation source) {
      return (BaseMedicalInformationBuilder) DEFAULT_INSTANCE.createBuilder(source);
    }

    public static BaseMedicalInformation parseDelimitedFrom(
        InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static BaseMedicalInformation parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static BaseMedicalInformation parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static BaseMedicalInformation parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static BaseMedicalInformation parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static BaseMedicalInformation parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static BaseMedicalInformation parseFrom(
        byte[] data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static BaseMedicalInformation parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static BaseMedicalInformation parseFrom(
        InputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }

    public static BaseMedicalInformation parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static BaseMedicalInformation parseFrom(
        CodedInputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }

    public static BaseMedicalInformation parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Parser<BaseMedicalInformation> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

    public static final class BaseMedicalInformationBuilder extends
        GeneratedMessageLite.Builder<
            BaseMedicalInformation, BaseMedicalInformationBuilder> implements
        MessageLiteOrBuilder {
      public BaseMedicalInformationBuilder() {
        super(DEFAULT_INSTANCE);
      }

        public void setBloodPressureFrom(BloodPressure v) {
            copyOnWrite();
            Resources$Medical.BaseMedicalInformation.setBloodPressureFrom(instance, v);
        }

        public void setBloodTypeFrom(int v) {
            copyOnWrite();
            Resources$Medical.BaseMedicalInformation.setBloodTypeFrom(instance, v);
        }

        public int getBloodTypeFrom() {
            return instance.getBloodType();
        }

        public void setRespirationsFrom(int v) {
            copyOnWrite();
            Resources$Medical.BaseMedicalInformation.setRespirationsFrom(instance, v);
        }

        public int getRespirationsFrom() {
            return instance.getRespirations();
        }

        public void setRestingPulseFrom(int v) {
            copyOnWrite();
            Resources$Medical.BaseMedicalInformation.setRestingPulseFrom(instance, v);
        }


    }

    @Override
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new BaseMedicalInformation();
        }
        case NEW_BUILDER: {
          return new BaseMedicalInformationBuilder();
        }
        case BUILD_MESSAGE_INFO: {
          // Field names and layout table read by the protobuf runtime.
          Object[] objects = new Object[] {
            "bloodPressure_",
            "bloodType_",
            "restingPulse_",
            "respirations_",
          };
          String info =
              "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\t\u0002" +
              "\u0004\u0003\u0004\u0004\u0004";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          Parser<BaseMedicalInformation> parser = PARSER;
          if (parser == null) {
            synchronized (BaseMedicalInformation.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<BaseMedicalInformation>(DEFAULT_INSTANCE);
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
  }

  public static final int IDENTITY_CODE_FIELD_NUMBER = 1;
  private String identityCode_;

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
    com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
    identityCode_ = value.toStringUtf8();
  }

  public static void setIdentityCodeFrom(Resources$Medical dest,
      String value) {
    dest.setIdentityCode(value);
  }

  private void clearIdentityCode() {
    identityCode_ = getDefaultInstance().getIdentityCode();
  }

  public static final int ORGANIZATION_FIELD_NUMBER = 2;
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

  public static void setOrganizationFrom(Resources$Medical dest,
      Resources$Organization value) {
    dest.setOrganization(value);
  }

  @SuppressWarnings("ReferenceEquality")
  private void mergeOrganization(Resources$Organization value) {
    if (value == null) {
      throw new NullPointerException();
    }

    if (organization_ != null &&
        organization_ != Resources$Organization.getDefaultInstance()) {
      organization_ =
          Resources$Organization.newBuilder(organization_).mergeFrom(value).buildPartial();
    } else {
      organization_ = value;
    }
  }

  private void clearOrganization() {
    organization_ = null;
  }

  public static final int EXPIRATION_DATE_FIELD_NUMBER = 3;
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

  public static void setExpirationDateFrom(Resources$Medical dest,
      Types$DateTime value) {
    dest.setExpirationDate(value);
  }

  @SuppressWarnings("ReferenceEquality")
  private void mergeExpirationDate(Types$DateTime value) {
    if (value == null) {
      throw new NullPointerException();
    }

    if (expirationDate_ != null &&
        expirationDate_ != Types$DateTime.getDefaultInstance()) {
      expirationDate_ =
          Types$DateTime.newBuilder(expirationDate_).mergeFrom(value).buildPartial();
    } else {
      expirationDate_ = value;
    }
  }

  private void clearExpirationDate() {
    expirationDate_ = null;
  }

  public static final int ALLERGIES_FIELD_NUMBER = 4;
  private Internal.ProtobufList<String> allergies_;

  public List<String>
      getAllergiesList() {
    return allergies_;
  }

  public int getAllergiesCount() {
    return allergies_.size();
  }

  public String getAllergies(int index) {
    return allergies_.get(index);
  }

  public ByteString
      getAllergiesBytes(int index) {
    return ByteString.copyFromUtf8(
        allergies_.get(index));
  }

  private void ensureAllergiesIsMutable() {
    Internal.ProtobufList<String> tmp = allergies_;
    if (!tmp.isModifiable()) {
      allergies_ =
          mutableCopy(tmp);
    }
  }

  private void setAllergies(
      int index, String value) {
    if (value == null) {
      throw new NullPointerException();
    }

    ensureAllergiesIsMutable();

    allergies_.set(index, value);
  }

  private void addAllergies(String value) {
    if (value == null) {
      throw new NullPointerException();
    }

    ensureAllergiesIsMutable();
    allergies_.add(value);
  }

  private void addAllergiesBytes(
      ByteString value) {
    com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
    ensureAllergiesIsMutable();
    allergies_.add(value.toStringUtf8());
  }

  private void addAllAllergies(
      Iterable<String> values) {
    ensureAllergiesIsMutable();
    com.google.protobuf.AbstractMessageLite.addAll(
        values, allergies_);
  }

  private void clearAllergies() {
    allergies_ = emptyProtobufList();
  }

  public static void addAllergiesFrom(Resources$Medical dest,
      ImmutableSet values) {
    dest.addAllAllergies(values);
  }

  public static final int MEDICATIONS_FIELD_NUMBER = 5;
  private Internal.ProtobufList<String> medications_;

  public List<String>
      getMedicationsList() {
    return medications_;
  }

  public int getMedicationsCount() {
    return medications_.size();
  }

  public String getMedications(int index) {
    return medications_.get(index);
  }

  public ByteString
      getMedicationsBytes(int index) {
    return ByteString.copyFromUtf8(
        medications_.get(index));
  }

  private void ensureMedicationsIsMutable() {
    Internal.ProtobufList<String> tmp = medications_;
    if (!tmp.isModifiable()) {
      medications_ =
          mutableCopy(tmp);
    }
  }

  private void setMedications(
      int index, String value) {
    if (value == null) {
      throw new NullPointerException();
    }

    ensureMedicationsIsMutable();

    medications_.set(index, value);
  }

  private void addMedications(String value) {
    if (value == null) {
      throw new NullPointerException();
    }

    ensureMedicationsIsMutable();
    medications_.add(value);
  }

  private void addMedicationsBytes(
      ByteString value) {
    com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
    ensureMedicationsIsMutable();
    medications_.add(value.toStringUtf8());
  }

  private void addAllMedications(
      Iterable<String> values) {
    ensureMedicationsIsMutable();
    com.google.protobuf.AbstractMessageLite.addAll(
        values, medications_);
  }

  private void clearMedications() {
    medications_ = emptyProtobufList();
  }

  public static void addAllMedicationsFrom(Resources$Medical dest,
      ImmutableSet values) {
    dest.addAllMedications(values);
  }

  public static final int RELIGION_FIELD_NUMBER = 6;
  private String religion_;

  public String getReligion() {
    return religion_;
  }

  public ByteString
      getReligionBytes() {
    return ByteString.copyFromUtf8(religion_);
  }

  private void setReligion(
      String value) {
    if (value == null) {
      throw new NullPointerException();
    }

    religion_ = value;
  }

  private void setReligionBytes(
      ByteString value) {
    com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
    religion_ = value.toStringUtf8();
  }

  public static void setReligionFrom(Resources$Medical dest,
      String value) {
    dest.setReligion(value);
  }

  private void clearReligion() {
    religion_ = getDefaultInstance().getReligion();
  }

  public static final int EMERGENCY_CONTACTS_FIELD_NUMBER = 7;
  private Internal.ProtobufList<ContactInformation> emergencyContacts_;

  public List<ContactInformation> getEmergencyContactsList() {
    return emergencyContacts_;
  }

  public List<? extends ContactInformationOrBuilder>
      getEmergencyContactsOrBuilderList() {
    return emergencyContacts_;
  }

  public int getEmergencyContactsCount() {
    return emergencyContacts_.size();
  }

  public ContactInformation getEmergencyContacts(int index) {
    return emergencyContacts_.get(index);
  }

  public ContactInformationOrBuilder getEmergencyContactsOrBuilder(
      int index) {
    return emergencyContacts_.get(index);
  }

  private void ensureEmergencyContactsIsMutable() {
    Internal.ProtobufList<ContactInformation> tmp = emergencyContacts_;
    if (!tmp.isModifiable()) {
      emergencyContacts_ =
          mutableCopy(tmp);
    }
  }

  private void setEmergencyContacts(
      int index, ContactInformation value) {
    if (value == null) {
      throw new NullPointerException();
    }

    ensureEmergencyContactsIsMutable();

    emergencyContacts_.set(index, value);
  }

  private void addEmergencyContacts(ContactInformation value) {
    if (value == null) {
      throw new NullPointerException();
    }

    ensureEmergencyContactsIsMutable();
    emergencyContacts_.add(value);
  }

  private void addEmergencyContacts(
      int index, ContactInformation value) {
    if (value == null) {
      throw new NullPointerException();
    }

    ensureEmergencyContactsIsMutable();
    emergencyContacts_.add(index, value);
  }

  private void addAllEmergencyContacts(
      Iterable<? extends ContactInformation> values) {
    ensureEmergencyContactsIsMutable();
    com.google.protobuf.AbstractMessageLite.addAll(
        values, emergencyContacts_);
  }

  private void clearEmergencyContacts() {
    emergencyContacts_ = emptyProtobufList();
  }

  @SuppressWarnings({ "unused", "checkstyle:HiddenField", "ModifiedButNotUsed" })
  private void removeEmergencyContacts(int index) {
    ensureEmergencyContactsIsMutable();
    emergencyContacts_.remove(index);
  }

  public static void addEmergencyContactsFrom(Resources$Medical dest,
      Resources$Medical.ContactInformation value) {
    dest.addEmergencyContacts(value);
  }

  public static final int PHYSICIAN_FIELD_NUMBER = 8;
  private ContactInformation physician_;

  public boolean hasPhysician() {
    return physician_ != null;
  }

  public ContactInformation getPhysician() {
    return physician_ == null ? ContactInformation.getDefaultInstance() : physician_;
  }

  private void setPhysician(ContactInformation value) {
    if (value == null) {
      throw new NullPointerException();
    }

    physician_ = value;
  }

  public static void setPhysicianFrom(Resources$Medical dest,
      Resources$Medical.ContactInformation value) {
    dest.setPhysician(value);
  }

  @SuppressWarnings("ReferenceEquality")
  private void mergePhysician(ContactInformation value) {
    if (value == null) {
      throw new NullPointerException();
    }

    if (physician_ != null &&
        physician_ != ContactInformation.getDefaultInstance()) {
      physician_ =
          ContactInformation.newBuilder(physician_).mergeFrom(value).buildPartial();
    } else {
      physician_ = value;
    }
  }

  private void clearPhysician() {
    physician_ = null;
  }

  public static final int GENDER_FIELD_NUMBER = 9;
  private int gender_;

  public int getGender() {
    return gender_;
  }

  private void setGender(int value) {
    gender_ = value;
  }

  public static void setGenderFrom(Resources$Medical dest, int value) {
    dest.setGender(value);
  }

  private void clearGender() {

    gender_ = 0;
  }

  public static final int IS_ORGAN_DONOR_FIELD_NUMBER = 10;
  private boolean isOrganDonor_;

  public boolean getIsOrganDonor() {
    return isOrganDonor_;
  }

  private void setIsOrganDonor(boolean value) {

    isOrganDonor_ = value;
  }

  public static void setIsOrganDonorTrue(Resources$Medical dest) {
    dest.setIsOrganDonor(true);
  }

  private void clearIsOrganDonor() {

    isOrganDonor_ = false;
  }

  public static final int BASELINE_MEDICAL_INFO_FIELD_NUMBER = 11;
  private BaseMedicalInformation baselineMedicalInfo_;

  public boolean hasBaselineMedicalInfo() {
    return baselineMedicalInfo_ != null;
  }

  public BaseMedicalInformation getBaselineMedicalInfo() {
    return baselineMedicalInfo_ == null ? BaseMedicalInformation.getDefaultInstance() : baselineMedicalInfo_;
  }

  private void setBaselineMedicalInfo(BaseMedicalInformation value) {
    if (value == null) {
      throw new NullPointerException();
    }

    baselineMedicalInfo_ = value;
  }

  public static void setBaselineMedicalInfoFrom(Resources$Medical dest,
      Resources$Medical.BaseMedicalInformation value) {
    dest.setBaselineMedicalInfo(value);
  }

  @SuppressWarnings("ReferenceEquality")
  private void mergeBaselineMedicalInfo(BaseMedicalInformation value) {
    if (value == null) {
      throw new NullPointerException();
    }

    if (baselineMedicalInfo_ != null &&
        baselineMedicalInfo_ != BaseMedicalInformation.getDefaultInstance()) {
      baselineMedicalInfo_ =
          BaseMedicalInformation.newBuilder(baselineMedicalInfo_).mergeFrom(value).buildPartial();
    } else {
      baselineMedicalInfo_ = value;
    }
  }

  private void clearBaselineMedicalInfo() {
    baselineMedicalInfo_ = null;
  }

  public static final int INSURANCE_CARRIER_FIELD_NUMBER = 12;
  private InsuranceCarrier insuranceCarrier_;

  public boolean hasInsuranceCarrier() {
    return insuranceCarrier_ != null;
  }

  public InsuranceCarrier getInsuranceCarrier() {
    return insuranceCarrier_ == null ? InsuranceCarrier.getDefaultInstance() : insuranceCarrier_;
  }

  private void setInsuranceCarrier(InsuranceCarrier value) {
    if (value == null) {
      throw new NullPointerException();
    }

    insuranceCarrier_ = value;
  }

  public static void setInsuranceCarrierFrom(Resources$Medical dest,
      Resources$Medical.InsuranceCarrier value) {
    dest.setInsuranceCarrier(value);
  }

  @SuppressWarnings("ReferenceEquality")
  private void mergeInsuranceCarrier(InsuranceCarrier value) {
    if (value == null) {
      throw new NullPointerException();
    }

    if (insuranceCarrier_ != null &&
        insuranceCarrier_ != InsuranceCarrier.getDefaultInstance()) {
      insuranceCarrier_ =
          InsuranceCarrier.newBuilder(insuranceCarrier_).mergeFrom(value).buildPartial();
    } else {
      insuranceCarrier_ = value;
    }
  }

  private void clearInsuranceCarrier() {
    insuranceCarrier_ = null;
  }

  public static final class MedicalBuilder extends
      GeneratedMessageLite.Builder<
          Resources$Medical, MedicalBuilder> implements
      MessageLiteOrBuilder {
    public MedicalBuilder() {
      super(DEFAULT_INSTANCE);
    }

        public void setIdentityCodeFrom(String v) {
            copyOnWrite();
            Resources$Medical.setIdentityCodeFrom(instance, v);
        }

        public String getIdentityCodeFrom() {
            return instance.getIdentityCode();
        }

        public void setOrganizationFrom(Resources$Organization v) {
            copyOnWrite();
            Resources$Medical.setOrganizationFrom(instance, v);
        }

        public Resources$Organization getOrganizationFrom() {
            return instance.getOrganization();
        }

        public void setExpirationDateFrom(Types$DateTime v) {
            copyOnWrite();
            Resources$Medical.setExpirationDateFrom(instance, v);
        }

        public Types$DateTime getExpirationDateFrom() {
            return instance.getExpirationDate();
        }

        public void setReligionFrom(String v) {
            copyOnWrite();
            Resources$Medical.setReligionFrom(instance, v);
        }

        public String getReligionFrom() {
            return instance.getReligion();
        }

        public void setPhysicianFrom(Resources$Medical.ContactInformation v) {
            copyOnWrite();
            Resources$Medical.setPhysicianFrom(instance, v);
        }

        public Resources$Medical.ContactInformation getPhysicianFrom() {
            return instance.getPhysician();
        }

        public void setGenderFrom(int v) {
            copyOnWrite();
            Resources$Medical.setGenderFrom(instance, v);
        }

        public int getGenderFrom() {
            return instance.getGender();
        }

        public void setInsuranceCarrierFrom(Resources$Medical.InsuranceCarrier v) {
            copyOnWrite();
            Resources$Medical.setInsuranceCarrierFrom(instance, v);
        }

        public Resources$Medical.InsuranceCarrier getInsuranceCarrierFrom() {
            return instance.getInsuranceCarrier();
        }

        public void setBaselineMedicalInfoFrom(Resources$Medical.BaseMedicalInformation v) {
            copyOnWrite();
            Resources$Medical.setBaselineMedicalInfoFrom(instance, v);
        }

        public void addAllergiesFrom(ImmutableSet v) {
            copyOnWrite();
            Resources$Medical.addAllergiesFrom(instance, v);
        }

        public void addAllMedicationsFrom(ImmutableSet v) {
            copyOnWrite();
            Resources$Medical.addAllMedicationsFrom(instance, v);
        }

        public void addEmergencyContactsFrom(Resources$Medical.ContactInformation v) {
            copyOnWrite();
            Resources$Medical.addEmergencyContactsFrom(instance, v);
        }

        public void markIsOrganDonor() {
            copyOnWrite();
            setIsOrganDonorTrue(instance);
        }


  }

  @Override
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Resources$Medical();
      }
      case NEW_BUILDER: {
        return new MedicalBuilder();
      }
      case BUILD_MESSAGE_INFO: {
        // Field names and layout table read by the protobuf runtime.
        Object[] objects = new Object[] {
          "identityCode_",
          "organization_",
          "expirationDate_",
          "allergies_",
          "medications_",
          "religion_",
          "emergencyContacts_",
          ContactInformation.class,
          "physician_",
          "gender_",
          "isOrganDonor_",
          "baselineMedicalInfo_",
          "insuranceCarrier_",
        };
        String info =
            "\u0000\f\u0000\u0000\u0001\f\f\u0000\u0003\u0000\u0001\u0208" +
            "\u0002\t\u0003\t\u0004\u021a\u0005\u021a\u0006\u0208\u0007\u001b\b" +
            "\t\t\u0004\n\u0007\u000b\t\f\t";
        return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<Resources$Medical> parser = PARSER;
        if (parser == null) {
          synchronized (Resources$Medical.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<Resources$Medical>(DEFAULT_INSTANCE);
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

  public static Resources$Medical getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Resources$Medical defaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * @return A new builder
   */
  public static MedicalBuilder newBuilder() {
    return (MedicalBuilder) DEFAULT_INSTANCE.createBuilder();
  }

  /**
   * Creates a new builder and merges the contents of source into it.
   * @param source the message to copy from
   * @return A new builder
   */
  public static MedicalBuilder newBuilder(final Resources$Medical source) {
    return (MedicalBuilder) DEFAULT_INSTANCE.createBuilder(source);
  }

  public static Resources$Medical parseDelimitedFrom(
      InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }

  public static Resources$Medical parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Resources$Medical parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }

  public static Resources$Medical parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static Resources$Medical parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }

  public static Resources$Medical parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static Resources$Medical parseFrom(
      byte[] data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }

  public static Resources$Medical parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static Resources$Medical parseFrom(
      InputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }

  public static Resources$Medical parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Resources$Medical parseFrom(
      CodedInputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }

  public static Resources$Medical parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Parser<Resources$Medical> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
