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

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Set;

/**
 * A patient with identifying details.
 */
public final class Resources$Patient extends
        GeneratedMessageLite<Resources$Patient, Resources$Patient.PatientBuilder> implements
        MessageLiteOrBuilder {
    public static final int IDENTITY_CODE_FIELD_NUMBER = 1;
    private String identityCode_;

    public static final int TRIAGE_TIME_FIELD_NUMBER = 2;
    private Types$DateTime triageTime_;
    /**
     * @return Whether the triageTime field is set.
     */
    public boolean hasTriageTime() {
        return triageTime_ != null;
    }
    /**
     * @return The triageTime.
     */
    public Types$DateTime getTriageTime() {
        return triageTime_ == null ? Types$DateTime.getDefaultInstance() : triageTime_;
    }

    public static final int TRIAGE_FIELD_NUMBER = 3;
    private TriageValue triage_;
    /**
     * @return Whether the triage field is set.
     */
    public boolean hasTriage() {
        return triage_ != null;
    }
    /**
     * @return The triage.
     */
    public TriageValue getTriage() {
        return triage_ == null ? TriageValue.getDefaultInstance() : triage_;
    }

    public static final int GENDER_FIELD_NUMBER = 4;
    private GenderValue gender_;
    /**
     * @return Whether the gender field is set.
     */
    public boolean hasGender() {
        return gender_ != null;
    }
    /**
     * @return The gender.
     */
    public GenderValue getGender() {
        return gender_ == null ? GenderValue.getDefaultInstance() : gender_;
    }

    public static final int LAST_NAME_FIELD_NUMBER = 5;
    private String lastName_;
    public static final int FIRST_NAME_FIELD_NUMBER = 6;
    private String firstName_;
    public static final int PATIENT_CLASS_FIELD_NUMBER = 7;
    private String patientClass_;
    public static final int BIRTH_DATE_FIELD_NUMBER = 8;
    private Types$DateTime birthDate_;
    /**
     * @return Whether the birthDate field is set.
     */
    public boolean hasBirthDate() {
        return birthDate_ != null;
    }
    /**
     * The patient's date of birth.
     *
     * @return The birthDate.
     */
    public Types$DateTime getBirthDate() {
        return birthDate_ == null ? Types$DateTime.getDefaultInstance() : birthDate_;
    }

    public static final int EXPIRATION_DATE_FIELD_NUMBER = 9;
    private Types$DateTime expirationDate_;
    /**
     * @return Whether the expirationDate field is set.
     */
    public boolean hasExpirationDate() {
        return expirationDate_ != null;
    }
    /**
     * @return The expirationDate.
     */
    public Types$DateTime getExpirationDate() {
        return expirationDate_ == null ? Types$DateTime.getDefaultInstance() : expirationDate_;
    }

    public static final int SPECIAL_NEEDS_FIELD_NUMBER = 10;
    private Internal.ProtobufList<String> specialNeeds_;
    /**
     * @return A list containing the specialNeeds.
     */
    public List<String>
    getSpecialNeedsList() {
        return specialNeeds_;
    }
    /**
     * @return The count of specialNeeds.
     */
    public int getSpecialNeedsCount() {
        return specialNeeds_.size();
    }
    /**
     * @param index The index of the element to return.
     * @return The specialNeeds at the given index.
     */
    public String getSpecialNeeds(int index) {
        return specialNeeds_.get(index);
    }
    /**
     * @param index The index of the value to return.
     * @return A ByteString of the value.
     */
    public ByteString
    getSpecialNeedsBytes(int index) {
        return ByteString.copyFromUtf8(specialNeeds_.get(index));
    }

    public static final int ADDRESS_FIELD_NUMBER = 11;
    private PostalAddress address_;
    /**
     * @return Whether the address field is set.
     */
    public boolean hasAddress() {
        return address_ != null;
    }
    /**
     * @return The address.
     */
    public PostalAddress getAddress() {
        return address_ == null ? PostalAddress.getDefaultInstance() : address_;
    }

    public static final int PARENT_IDENTITY_CODE_FIELD_NUMBER = 12;
    private String parentIdentityCode_;

    public static final class PostalAddress extends
            GeneratedMessageLite<PostalAddress, PostalAddress.PostalAddressBuilder> implements
            MessageLiteOrBuilder {

        public static final int COUNTRY_CODE_FIELD_NUMBER = 1;
        private String countryCode_;
        public static final int TERRITORY_CODE_FIELD_NUMBER = 2;
        private String territoryCode_;
        public static final int POSTAL_CODE_FIELD_NUMBER = 3;
        private String postalCode_;
        public static final int CITY_FIELD_NUMBER = 4;
        private String city_;
        public static final int LINES_FIELD_NUMBER = 5;
        private Internal.ProtobufList<String> lines_;

        private PostalAddress() {
            countryCode_ = "";
            territoryCode_ = "";
            postalCode_ = "";
            city_ = "";
            lines_ = emptyProtobufList();
        }

        /**
         * @return The countryCode.
         */
        public String getCountryCode() {
            return countryCode_;
        }
        /**
         * @return The bytes for countryCode.
         */
        public ByteString getCountryCodeBytes() {
            return ByteString.copyFromUtf8(countryCode_);
        }

        /**
         * @return The territoryCode.
         */
        public String getTerritoryCode() {
            return territoryCode_;
        }
        /**
         * @return The bytes for territoryCode.
         */
        public ByteString getTerritoryCodeBytes() {
            return ByteString.copyFromUtf8(territoryCode_);
        }

        /**
         * @return The postalCode.
         */
        public String getPostalCode() {
            return postalCode_;
        }
        /**
         * @return The bytes for postalCode.
         */
        public ByteString getPostalCodeBytes() {
            return ByteString.copyFromUtf8(postalCode_);
        }

        /**
         * @return The city.
         */
        public String getCity() {
            return city_;
        }
        /**
         * @return The bytes for city.
         */
        public ByteString getCityBytes() {
            return ByteString.copyFromUtf8(city_);
        }

        /**
         * @return A list containing the lines.
         */
        public List<String>
        getLinesList() {
            return lines_;
        }
        /**
         * @return The count of lines.
         */
        public int getLinesCount() {
            return lines_.size();
        }
        /**
         * @param index The index of the element to return.
         * @return The lines at the given index.
         */
        public String getLines(int index) {
            return lines_.get(index);
        }
        /**
         * @param index The index of the value to return.
         * @return A ByteString of the value.
         */
        public ByteString
        getLinesBytes(int index) {
            return ByteString.copyFromUtf8(lines_.get(index));
        }

        private void ensureLinesIsMutable() {
            Internal.ProtobufList<String> tmp = lines_;
            if (!tmp.isModifiable()) {
                lines_ =
                        GeneratedMessageLite.mutableCopy(tmp);
            }
        }

        private static final PostalAddress DEFAULT_INSTANCE;
        static {
            DEFAULT_INSTANCE = new PostalAddress();
            GeneratedMessageLite.registerDefaultInstance(
                    PostalAddress.class, DEFAULT_INSTANCE);
        }

        /**
         * @return PostalAddress.
         */
        static public PostalAddress getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * @return PostalAddress.
         */
        static public PostalAddress defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * @return New builder for PostalAddress.
         */
        static public PostalAddressBuilder newBuilder() {
            return (PostalAddressBuilder) DEFAULT_INSTANCE.createBuilder();
        }

        /**
         * @param from PostalAddress to start the builder from.
         * @return New builder for PostalAddress.
         */
        static public PostalAddressBuilder newBuilder(PostalAddress from) {
            return (PostalAddressBuilder) DEFAULT_INSTANCE.createBuilder(from);
        }

        /**
         * @param data ByteBuffer to convert to PostalAddress.
         * @return PostalAddress for ByteBuffer.
         */
        static public PostalAddress parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        /**
         * @param data ByteBuffer to convert to PostalAddress.
         * @param extensionRegistry Extension registry.
         * @return PostalAddress for ByteBuffer.
         */
        static public PostalAddress parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * @param data ByteString to convert to PostalAddress.
         * @return PostalAddress for ByteString.
         */
        static public PostalAddress parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        /**
         * @param data ByteString to convert to PostalAddress.
         * @param extensionRegistry Extension registry.
         * @return PostalAddress for ByteString.
         */
        static public PostalAddress parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * @param data Bytes to convert to PostalAddress.
         * @return PostalAddress for bytes.
         */
        static public PostalAddress parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        /**
         * @param data Bytes to convert to PostalAddress.
         * @param extensionRegistry Extension registry.
         * @return PostalAddress for bytes.
         */
        static public PostalAddress parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * @param input InputStream to convert to PostalAddress.
         * @return PostalAddress for InputStream.
         */
        static public PostalAddress parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }

        /**
         * @param input InputStream to convert to PostalAddress.
         * @param extensionRegistry Extension registry.
         * @return PostalAddress for InputStream.
         */
        static public PostalAddress parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * @param input CodedInputStream to convert to PostalAddress.
         * @return PostalAddress for CodedInputStream.
         */
        static public PostalAddress parseFrom(CodedInputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }

        /**
         * @param input CodedInputStream to convert to PostalAddress.
         * @param extensionRegistry Extension registry.
         * @return PostalAddress for CodedInputStream.
         */
        static public PostalAddress parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * @param input InputStream to convert to PostalAddress.
         * @return PostalAddress for InputStream.
         */
        static public PostalAddress
        parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseDelimitedFrom(
                    DEFAULT_INSTANCE, input);
        }

        /**
         * @param input InputStream to convert to PostalAddress.
         * @param extensionRegistry Extension registry.
         * @return PostalAddress for InputStream.
         */
        static public PostalAddress
        parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * @param postalAddress PostalAddress to apply country code to.
         * @param countryCode Country code to apply.
         */
        public static void applyCountryCode(
                PostalAddress postalAddress,
                String countryCode) {
            postalAddress.setCountryCode(countryCode);
        }

        /**
         * @param countryCode Country code to apply.
         */
        private void setCountryCode(
                String countryCode) {
            countryCode.getClass();
            this.countryCode_ = countryCode;
        }

        /**
         * @param value Bytes for country code to apply.
         */
        private void setCountryCodeBytes(
                ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            countryCode_ = value.toStringUtf8();
        }

        /**
         * @param postalAddress PostalAddress to apply territory code to.
         * @param territoryCode Territory code to apply.
         */
        public static void applyTerritoryCode(
                PostalAddress postalAddress,
                String territoryCode) {
            postalAddress.setTerritoryCode(territoryCode);
        }

        /**
         * @param postalAddress PostalAddress to apply postal code to.
         * @param postalCode PostalCode to apply.
         */
        public static void applyPostalCode(
                PostalAddress postalAddress,
                String postalCode) {
            postalAddress.setPostalCode(postalCode);
        }

        /**
         * @param territoryCode Territory code to apply.
         */
        private void setTerritoryCode(
                String territoryCode) {
            territoryCode.getClass();
            this.territoryCode_ = territoryCode;
        }

        /**
         * @param value Bytes for territory code to apply.
         */
        private void setTerritoryCodeBytes(
                ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            territoryCode_ = value.toStringUtf8();
        }

        /**
         * @param postalAddress PostalAddress to apply city to.
         * @param city City to apply.
         */
        public static void applyCity(
                PostalAddress postalAddress,
                String city) {
            postalAddress.setCity(city);
        }

        /**
         * @param postalCode PostalCode to apply.
         */
        private void setPostalCode(
                String postalCode) {
            postalCode.getClass();
            this.postalCode_ = postalCode;
        }

        /**
         * @param value Bytes for Postal Code to apply.
         */
        private void setPostalCodeBytes(
                ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            postalCode_ = value.toStringUtf8();
        }

        /**
         * @param city City to apply.
         */
        private void setCity(
                String city) {
            city.getClass();
            this.city_ = city;
        }

        /**
         * @param value Bytes for city to apply.
         */
        private void setCityBytes(
                ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            city_ = value.toStringUtf8();
        }

        /**
         * @param postalAddress PostalAddress to apply line to.
         * @param line Line to apply.
         */
        public static void applyLine(
                PostalAddress postalAddress,
                String line) {
            postalAddress.addLines(line);
        }

        /**
         * @param line Line to apply.
         */
        private void addLines(
                String line) {
            line.getClass();
            ensureLinesIsMutable();
            lines_.add(line);
        }

        /**
         * @param value Bytes for line to apply.
         */
        private void addLinesBytes(
                ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            ensureLinesIsMutable();
            lines_.add(value.toStringUtf8());
        }

        /**
         * @param values Lines to add.
         */
        private void addAllLines(
                Iterable<String> values) {
            ensureLinesIsMutable();
            AbstractMessageLite.addAll(
                    values, lines_);
        }

        /**
         * @param index Index of line to apply.
         * @param line Line to apply.
         */
        private void setLines(
                int index, String line) {
            line.getClass();
            ensureLinesIsMutable();
            lines_.set(index, line);
        }

        private void clearCountryCode() {
            countryCode_ = DEFAULT_INSTANCE.getCountryCode();
        }

        private void clearTerritoryCode() {
            territoryCode_ = DEFAULT_INSTANCE.getTerritoryCode();
        }

        private void clearPostalCode() {
            postalCode_ = DEFAULT_INSTANCE.getPostalCode();
        }

        private void clearCity() {
            city_ = DEFAULT_INSTANCE.getCity();
        }

        private void clearLines() {
            lines_ =
                    emptyProtobufList();
        }

        @Override
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new PostalAddress();
                }
                case NEW_BUILDER: {
                    return new PostalAddressBuilder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "countryCode_",
                            "territoryCode_",
                            "postalCode_",
                            "city_",
                            "lines_",
                    };
                    String info =
                            "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0001\u0000" +
                                    "\u0001\u0208\u0002\u0208\u0003\u0208\u0004\u0208\u0005\u021a" +
                                    "";
                    return GeneratedMessageLite.newMessageInfo(
                            DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<PostalAddress> parser = PARSER;
                    if (parser == null) {
                        synchronized (PostalAddress.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<PostalAddress>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return Byte.valueOf((byte) 1);
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        private static volatile Parser<PostalAddress>
                PARSER;

        /**
         * @return Parser for PostalAddress.
         */
        public static Parser<PostalAddress> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static final class PostalAddressBuilder extends
                GeneratedMessageLite.Builder<PostalAddress, PostalAddress.PostalAddressBuilder> implements
                MessageLiteOrBuilder {

            public PostalAddressBuilder() {
                super(PostalAddress.defaultInstance());
            }

        public void setCityFrom(String v) {
            copyOnWrite();
            applyCity(instance, v);
        }

        public String getCityFrom() {
            return instance.getCity();
        }

        public void setCountryCodeFrom(String v) {
            copyOnWrite();
            applyCountryCode(instance, v);
        }

        public String getCountryCodeFrom() {
            return instance.getCountryCode();
        }

        public void setPostalCodeFrom(String v) {
            copyOnWrite();
            applyPostalCode(instance, v);
        }

        public String getPostalCodeFrom() {
            return instance.getPostalCode();
        }

        public void setTerritoryCodeFrom(String v) {
            copyOnWrite();
            applyTerritoryCode(instance, v);
        }

        public String getTerritoryCodeFrom() {
            return instance.getTerritoryCode();
        }

        public void addLineFrom(String v) {
            copyOnWrite();
            applyLine(instance, v);
        }

        }
    }

    public static final class TriageValue extends
            GeneratedMessageLite<TriageValue, TriageValue.TriageValueBuilder> implements
            MessageLiteOrBuilder {

        public static final int CODE_FIELD_NUMBER = 1;
        private String code_;
        public static final int VALUE_FIELD_NUMBER = 2;
        private String value_;

        private TriageValue() {
            code_ = "";
            value_ = "";
        }

        /**
         * @return The code.
         */
        public String getCode() {
            return code_;
        }
        /**
         * @return The bytes for code.
         */
        public ByteString getCodeBytes() {
            return ByteString.copyFromUtf8(code_);
        }

        /**
         * @return The value.
         */
        public String getValue() {
            return value_;
        }
        /**
         * @return The bytes for value.
         */
        public ByteString getValueBytes() {
            return ByteString.copyFromUtf8(value_);
        }

        public static final class TriageValueBuilder extends
                GeneratedMessageLite.Builder<TriageValue, TriageValueBuilder> implements
                MessageLiteOrBuilder {
            public TriageValueBuilder() {
                super(TriageValue.defaultInstance());
            }

        public void setCodeFrom(String v) {
            copyOnWrite();
            applyCode(instance, v);
        }

        public String getCodeFrom() {
            return instance.getCode();
        }

        public void setValueFrom(String v) {
            copyOnWrite();
            applyValue(instance, v);
        }

        public String getValueFrom() {
            return instance.getValue();
        }

        }

        private static final TriageValue DEFAULT_INSTANCE;
        static {
            DEFAULT_INSTANCE = new TriageValue();
            GeneratedMessageLite.registerDefaultInstance(
                    TriageValue.class, DEFAULT_INSTANCE);
        }

        /**
         * @return TriageValue.
         */
        public static TriageValue getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * @return TriageValue.
         */
        public static TriageValue defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * @param triage TriageValue to apply code to.
         * @param code Code to apply.
         */
        public static void applyCode(
                TriageValue triage,
                String code) {
            triage.setCode(code);
        }

        /**
         * @param triage TriageValue to apply value to.
         * @param value Value to apply.
         */
        public static void applyValue(
                TriageValue triage,
                String value) {
            triage.setValue(value);
        }

        /**
         * @param code Code to set.
         */
        private void setCode(
                String code) {
            code.getClass();
            this.code_ = code;
        }

        /**
         * @param value Bytes for code to apply.
         */
        private void setCodeBytes(
                ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            code_ = value.toStringUtf8();
        }

        /**
         * @param value Value to set.
         */
        private void setValue(
                String value) {
            value.getClass();
            this.value_ = value;
        }

        /**
         * @param value Bytes for value to apply.
         */
        private void setValueBytes(
                ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            value_ = value.toStringUtf8();
        }

        private void clearCode() {
            code_ = DEFAULT_INSTANCE.getCode();
        }

        private void clearValue() {
            value_ = DEFAULT_INSTANCE.getValue();
        }

        @Override
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new TriageValue();
                }
                case NEW_BUILDER: {
                    return new TriageValueBuilder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "code_",
                            "value_",
                    };
                    String info =
                            "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208" +
                                    "\u0002\u0208";
                    return GeneratedMessageLite.newMessageInfo(
                            DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<TriageValue> parser = PARSER;
                    if (parser == null) {
                        synchronized (TriageValue.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<TriageValue>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return Byte.valueOf((byte) 1);
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        /**
         * @return New builder for TriageValue.
         */
        public static TriageValueBuilder newBuilder() {
            return (TriageValueBuilder) DEFAULT_INSTANCE.createBuilder();
        }

        /**
         * @param from TriageValue to start the builder from.
         * @return New builder for TriageValue.
         */
        public static TriageValueBuilder newBuilder(TriageValue from) {
            return (TriageValueBuilder) DEFAULT_INSTANCE.createBuilder(from);
        }

        private static volatile Parser<TriageValue>
                PARSER;

        /**
         * @param data ByteBuffer to convert to TriageValue.
         * @return TriageValue for ByteBuffer.
         */
        public static TriageValue parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        /**
         * @param data ByteBuffer to convert to TriageValue.
         * @param extensionRegistry Extension registry.
         * @return TriageValue for ByteBuffer.
         */
        public static TriageValue parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        /**
         * @param data ByteString to convert to TriageValue.
         * @return TriageValue for ByteString.
         */
        public static TriageValue parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        /**
         * @param data ByteString to convert to TriageValue.
         * @param extensionRegistry Extension registry.
         * @return TriageValue for ByteString.
         */
        public static TriageValue parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        /**
         * @param data Bytes to convert to TriageValue.
         * @return TriageValue for bytes.
         */
        public static TriageValue parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        /**
         * @param data Bytes to convert to TriageValue.
         * @param extensionRegistry Extension registry.
         * @return TriageValue for bytes.
         */
        public static TriageValue parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        /**
         * @param input InputStream to convert to TriageValue.
         * @return TriageValue for InputStream.
         */
        public static TriageValue parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        /**
         * @param input InputStream to convert to TriageValue.
         * @param extensionRegistry Extension registry.
         * @return TriageValue for InputStream.
         */
        public static TriageValue parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        /**
         * @param input InputStream to convert to TriageValue.
         * @return TriageValue for InputStream.
         */
        public static TriageValue
        parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseDelimitedFrom(
                    DEFAULT_INSTANCE, input);
        }
        /**
         * @param input InputStream to convert to TriageValue.
         * @param extensionRegistry Extension registry.
         * @return TriageValue for InputStream.
         */
        public static TriageValue
        parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        /**
         * @param input CodedInputStream to convert to TriageValue.
         * @return TriageValue for CodedInputStream.
         */
        public static TriageValue parseFrom(CodedInputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        /**
         * @param input CodedInputStream to convert to TriageValue.
         * @param extensionRegistry Extension registry.
         * @return TriageValue for CodedInputStream.
         */
        public static TriageValue parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * @return Parser for TriageValue.
         */
        public static Parser<TriageValue> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    private Resources$Patient() {
        identityCode_ = "";
        lastName_ = "";
        firstName_ = "";
        patientClass_ = "";
        specialNeeds_ = emptyProtobufList();
        parentIdentityCode_ = "";
    }

    /**
     * @return Identity code of the patient.
     */
    public String getIdentityCode() {
        return identityCode_;
    }
    /**
     * @return The bytes for identityCode.
     */
    public ByteString getIdentityCodeBytes() {
        return ByteString.copyFromUtf8(identityCode_);
    }

    /**
     * @return The lastName.
     */
    public String getLastName() {
        return lastName_;
    }
    /**
     * @return The bytes for lastName.
     */
    public ByteString getLastNameBytes() {
        return ByteString.copyFromUtf8(lastName_);
    }

    /**
     * First name of the patient.
     *
     * @return The firstName.
     */
    public String getFirstName() {
        return firstName_;
    }
    /**
     * First name of the patient.
     *
     * @return The bytes for firstName.
     */
    public ByteString getFirstNameBytes() {
        return ByteString.copyFromUtf8(firstName_);
    }

    /**
     * @return The patientClass.
     */
    public String getPatientClass() {
        return patientClass_;
    }
    /**
     * @return The bytes for patientClass.
     */
    public ByteString getPatientClassBytes() {
        return ByteString.copyFromUtf8(patientClass_);
    }

    /**
     * @return The parentIdentityCode.
     */
    public String getParentIdentityCode() {
        return parentIdentityCode_;
    }
    /**
     * @return The bytes for parentIdentityCode.
     */
    public ByteString getParentIdentityCodeBytes() {
        return ByteString.copyFromUtf8(parentIdentityCode_);
    }

    /**
     * @param instance Patient that gets the identity code.
     * @param identityCode Patient identity code.
     */
    public static void applyIdentityCode(
            Resources$Patient instance, String identityCode) {
        instance.setIdentityCode(identityCode);
    }

    /**
     * @param value Patient identity code.
     */
    private void setIdentityCode(
            String value) {
        value.getClass();
        identityCode_ = value;
    }

    /**
     * @param value Patient identity code.
     */
    private void setIdentityCodeBytes(
            ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        identityCode_ = value.toStringUtf8();
    }

    private void clearIdentityCode() {
        identityCode_ = getDefaultInstance().getIdentityCode();
    }


    /**
     * @param instance Patient that gets the first name.
     * @param firstName Patient first name.
     */
    public static void applyFirstName(
            Resources$Patient instance, String firstName) {
        instance.setFirstName(firstName);
    }

    /**
     * @param value Patient first name.
     */
    private void setFirstName(
            String value) {
        value.getClass();
        firstName_ = value;
    }

    /**
     * @param value Patient first name.
     */
    private void setFirstNameBytes(
            ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        firstName_ = value.toStringUtf8();
    }

    private void clearFirstName() {
        firstName_ = getDefaultInstance().getFirstName();
    }


    /**
     * @param instance Patient that gets the triage time.
     * @param triageTime Patient triage time.
     */
    public static void applyTriageTime(
            Resources$Patient instance, Types$DateTime triageTime) {
        instance.setTriageTime(triageTime);
    }


    /**
     * @param triageTime Patient triage time.
     */
    private void setTriageTime(Types$DateTime triageTime) {
        triageTime.getClass();
        triageTime_ = triageTime;
    }

    /**
     * @param triageTime Patient triage time.
     */
    private void mergeTriageTime(
            Types$DateTime triageTime) {
        triageTime.getClass();
        if (triageTime_ != null &&
                triageTime_ != Types$DateTime.getDefaultInstance()) {
            triageTime_ =
                    Types$DateTime.newBuilder(triageTime_).mergeFrom(triageTime)
                            .buildPartial();
        } else {
            triageTime_ = triageTime;
        }
    }

    private void clearTriageTime() {
        triageTime_ = null;
    }


    /**
     * @param instance Patient that gets triage value.
     * @param triage Patient triage value.
     */
    public static void applyTriage(
            Resources$Patient instance, TriageValue triage) {
        instance.setTriage(triage);
    }

    /**
     * @param triage Patient triage value.
     */
    private void setTriage(TriageValue triage) {
        triage.getClass();
        triage_ = triage;
    }

    private void mergeTriage(TriageValue triage) {
        triage.getClass();
        if (triage_ != null &&
                triage_ != TriageValue.getDefaultInstance()) {
            triage_ =
                    TriageValue.newBuilder(triage_).mergeFrom(triage)
                            .buildPartial();
        } else {
            triage_ = triage;
        }
    }

    private void clearTriage() {
        triage_ = null;
    }

    /**
     * @param instance Patient that gets the gender value.
     * @param gender Patient gender value.
     */
    public static void applyGender(
            Resources$Patient instance, GenderValue gender) {
        instance.setGender(gender);
    }

    private void setGender(GenderValue value) {
        value.getClass();
        gender_ = value;
    }

    private void mergeGender(GenderValue value) {
        value.getClass();
        if (gender_ != null &&
                gender_ != GenderValue.getDefaultInstance()) {
            gender_ =
                    GenderValue.newBuilder(gender_).mergeFrom(value)
                            .buildPartial();
        } else {
            gender_ = value;
        }
    }

    private void clearGender() {
        gender_ = null;
    }


    public static void applyLastName(
            Resources$Patient instance, String value) {
        instance.setLastName(value);
    }

    private void setLastName(
            String value) {
        value.getClass();
        lastName_ = value;
    }

    private void setLastNameBytes(
            ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        lastName_ = value.toStringUtf8();
    }

    private void clearLastName() {
        lastName_ = getDefaultInstance().getLastName();
    }


    public static void applyPatientClass(
            Resources$Patient newInstance, String value) {
        newInstance.setPatientClass(value);
    }

    private void setPatientClass(
            String value) {
        value.getClass();
        patientClass_ = value;
    }

    private void setPatientClassBytes(
            ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        patientClass_ = value.toStringUtf8();
    }

    private void clearPatientClass() {
        patientClass_ = getDefaultInstance().getPatientClass();
    }


    public static void applyBirthDate(
            Resources$Patient instance, Types$DateTime birthDate) {
        instance.setBirthDate(birthDate);
    }

    private void setBirthDate(
            Types$DateTime birthDate) {
        birthDate.getClass();
        birthDate_ = birthDate;
    }

    private void mergeBirthDate(
            Types$DateTime birthDate) {
        birthDate.getClass();
        if (birthDate_ != null &&
                birthDate_ != Types$DateTime.getDefaultInstance()) {
            birthDate_ =
                    Types$DateTime.newBuilder(birthDate_).mergeFrom(birthDate)
                            .buildPartial();
        } else {
            birthDate_ = birthDate;
        }
    }

    private void clearBirthDate() {
        birthDate_ = null;
    }


    public static void applyExpirationDate(
            Resources$Patient instance, Types$DateTime expirationDate) {
        instance.setExpirationDate(expirationDate);
    }

    private void setExpirationDate(
            Types$DateTime expirationDate) {
        expirationDate.getClass();
        expirationDate_ = expirationDate;
    }

    private void mergeExpirationDate(
            Types$DateTime expirationDate) {
        expirationDate.getClass();
        if (expirationDate_ != null &&
                expirationDate_ != Types$DateTime.getDefaultInstance()) {
            expirationDate_ =
                    Types$DateTime.newBuilder(expirationDate_).mergeFrom(expirationDate)
                            .buildPartial();
        } else {
            expirationDate_ = expirationDate;
        }
    }

    private void clearExpirationDate() {
        expirationDate_ = null;
    }


    private void ensureSpecialNeedsIsMutable() {
        Internal.ProtobufList<String> tmp = specialNeeds_;
        if (!tmp.isModifiable()) {
            specialNeeds_ =
                    GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    public static void applyAddAllSpecialNeeds(Resources$Patient
            instance, Set<String> specialNeeds) {
        instance.addAllSpecialNeeds(specialNeeds);
    }

    private void addSpecialNeeds(String value) {
        value.getClass();
        ensureSpecialNeedsIsMutable();
        specialNeeds_.add(value);
    }

    private void addSpecialNeedsBytes(
            ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        ensureSpecialNeedsIsMutable();
        specialNeeds_.add(value.toStringUtf8());
    }

    private void addAllSpecialNeeds(
            Iterable<String> values) {
        ensureSpecialNeedsIsMutable();
        AbstractMessageLite.addAll(
                values, specialNeeds_);
    }

    private void setSpecialNeeds(
            int index, String value) {
        value.getClass();
        ensureSpecialNeedsIsMutable();
        specialNeeds_.set(index, value);
    }

    private void clearSpecialNeeds() {
        specialNeeds_ = emptyProtobufList();
    }


    public static void applyAddress(
            Resources$Patient instance, PostalAddress address) {
        instance.setAddress(address);
    }

    private void setAddress(PostalAddress address) {
        address.getClass();
        address_ = address;
    }

    private void mergeAddress(PostalAddress address) {
        address.getClass();
        if (address_ != null &&
                address_ != PostalAddress.getDefaultInstance()) {
            address_ =
                    PostalAddress.newBuilder(address_).mergeFrom(address)
                            .buildPartial();
        } else {
            address_ = address;
        }
    }

    private void clearAddress() {
        address_ = null;
    }


    /**
     * @param entity Patient to set.
     * @param parentIdentityCode Patient parent identity code to set.
     */
    public static void applyParentIdentityCode(
            Resources$Patient entity,
            String parentIdentityCode) {
        entity.setParentIdentityCode(parentIdentityCode);
    }

    /**
     * @param value Patient parent identity code to set.
     */
    private void setParentIdentityCode(
            String value) {
        value.getClass();
        parentIdentityCode_ = value;
    }

    /**
     * @param value Patient parent identity code to set bytes.
     */
    private void setParentIdentityCodeBytes(
            ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        parentIdentityCode_ = value.toStringUtf8();
    }

    private void clearParentIdentityCode() {
        parentIdentityCode_ = getDefaultInstance().getParentIdentityCode();
    }

    public static final class PatientBuilder extends
            GeneratedMessageLite.Builder<Resources$Patient, PatientBuilder>
            implements MessageLiteOrBuilder {
        public PatientBuilder() {
            super(Resources$Patient.defaultInstance());
        }

        public void setAddressFrom(PostalAddress v) {
            copyOnWrite();
            applyAddress(instance, v);
        }

        public PostalAddress getAddressFrom() {
            return instance.getAddress();
        }

        public void setBirthDateFrom(Types$DateTime v) {
            copyOnWrite();
            applyBirthDate(instance, v);
        }

        public Types$DateTime getBirthDateFrom() {
            return instance.getBirthDate();
        }

        public void setExpirationDateFrom(Types$DateTime v) {
            copyOnWrite();
            applyExpirationDate(instance, v);
        }

        public Types$DateTime getExpirationDateFrom() {
            return instance.getExpirationDate();
        }

        public void setFirstNameFrom(String v) {
            copyOnWrite();
            applyFirstName(instance, v);
        }

        public String getFirstNameFrom() {
            return instance.getFirstName();
        }

        public void setGenderFrom(GenderValue v) {
            copyOnWrite();
            applyGender(instance, v);
        }

        public GenderValue getGenderFrom() {
            return instance.getGender();
        }

        public void setIdentityCodeFrom(String v) {
            copyOnWrite();
            applyIdentityCode(instance, v);
        }

        public String getIdentityCodeFrom() {
            return instance.getIdentityCode();
        }

        public void setLastNameFrom(String v) {
            copyOnWrite();
            applyLastName(instance, v);
        }

        public String getLastNameFrom() {
            return instance.getLastName();
        }

        public void setParentIdentityCodeFrom(String v) {
            copyOnWrite();
            applyParentIdentityCode(instance, v);
        }

        public String getParentIdentityCodeFrom() {
            return instance.getParentIdentityCode();
        }

        public void setPatientClassFrom(String v) {
            copyOnWrite();
            applyPatientClass(instance, v);
        }

        public String getPatientClassFrom() {
            return instance.getPatientClass();
        }

        public void setTriageFrom(TriageValue v) {
            copyOnWrite();
            applyTriage(instance, v);
        }

        public TriageValue getTriageFrom() {
            return instance.getTriage();
        }

        public void setTriageTimeFrom(Types$DateTime v) {
            copyOnWrite();
            applyTriageTime(instance, v);
        }

        public Types$DateTime getTriageTimeFrom() {
            return instance.getTriageTime();
        }

        public void addAllSpecialNeeds(java.util.Set<String> v) {
            copyOnWrite();
            applyAddAllSpecialNeeds(instance, v);
        }

    }
    @Override
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Resources$Patient();
            }
            case NEW_BUILDER: {
                return new PatientBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "identityCode_",
                        "triageTime_",
                        "triage_",
                        "gender_",
                        "lastName_",
                        "firstName_",
                        "patientClass_",
                        "birthDate_",
                        "expirationDate_",
                        "specialNeeds_",
                        "address_",
                        "parentIdentityCode_",
                };
                String info =
                        "\u0000\f\u0000\u0000\u0001\f\f\u0000\u0001\u0000\u0001\u0208\u0002\t" +
                                "\u0003\t\u0004\t\u0005\u0208\u0006\u0208\u0007\u0208\b\t\t\t\n\u021a\u000b\t\f\u0208" +
                                "";
                return GeneratedMessageLite.newMessageInfo(
                        DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<Resources$Patient> parser = PARSER;
                if (parser == null) {
                    synchronized (Resources$Patient.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<Resources$Patient>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return Byte.valueOf((byte) 1);
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }

    /**
     * @return New builder for Patient.
     */
    public static PatientBuilder newBuilder() {
        return (PatientBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    /**
     * @param from Patient to start the builder from.
     * @return New builder for Patient.
     */
    public static PatientBuilder newBuilder(Resources$Patient from) {
        return (PatientBuilder) DEFAULT_INSTANCE.createBuilder(from);
    }

    private static final Resources$Patient DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new Resources$Patient();
        GeneratedMessageLite.registerDefaultInstance(
                Resources$Patient.class, DEFAULT_INSTANCE);
    }

    /**
     * @return Patient.
     */
    public static Resources$Patient getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * @return Patient.
     */
    public static Resources$Patient defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<Resources$Patient>
            PARSER;

    /**
     * @param data ByteBuffer to convert to Patient.
     * @return Patient for ByteBuffer.
     */
    public static Resources$Patient parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    /**
     * @param data ByteBuffer to convert to Patient.
     * @param extensionRegistry Extension registry.
     * @return Patient for ByteBuffer.
     */
    public static Resources$Patient parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    /**
     * @param data ByteString to convert to Patient.
     * @return Patient for ByteString.
     */
    public static Resources$Patient parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    /**
     * @param data ByteString to convert to Patient.
     * @param extensionRegistry Extension registry.
     * @return Patient for ByteString.
     */
    public static Resources$Patient parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    /**
     * @param data Bytes to convert to Patient.
     * @return Patient for bytes.
     */
    public static Resources$Patient parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    /**
     * @param data Bytes to convert to Patient.
     * @param extensionRegistry Extension registry.
     * @return Patient for bytes.
     */
    public static Resources$Patient parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    /**
     * @param input InputStream to convert to Patient.
     * @return Patient for InputStream.
     */
    public static Resources$Patient parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    /**
     * @param input InputStream to convert to Patient.
     * @param extensionRegistry Extension registry.
     * @return Patient for InputStream.
     */
    public static Resources$Patient parseFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * @param input InputStream to convert to Patient.
     * @return Patient for InputStream.
     */
    public static Resources$Patient
    parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return GeneratedMessageLite.parseDelimitedFrom(
                DEFAULT_INSTANCE, input);
    }
    /**
     * @param input InputStream to convert to Patient.
     * @param extensionRegistry Extension registry.
     * @return Patient for InputStream.
     */
    public static Resources$Patient
    parseDelimitedFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageLite.parseDelimitedFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * @param input CodedInputStream to convert to Patient.
     * @return Patient for CodedInputStream.
     */
    public static Resources$Patient parseFrom(CodedInputStream input)
            throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    /**
     * @param input CodedInputStream to convert to Patient.
     * @param extensionRegistry Extension registry.
     * @return Patient for CodedInputStream.
     */
    public static Resources$Patient parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * @return Parser for Patient.
     */
    public static Parser<Resources$Patient> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }


    public static final class GenderValue extends
            GeneratedMessageLite<GenderValue, GenderValue.GenderValueBuilder> implements
            MessageLiteOrBuilder {

        public static final int CODE_FIELD_NUMBER = 1;
        private int code_;
        public static final int VALUE_FIELD_NUMBER = 2;
        private String value_;


        private GenderValue() {
            value_ = "";
        }

        /**
         * @return The code.
         */
        public int getCode() {
            return code_;
        }

        /**
         * @return The value.
         */
        public String getValue() {
            return value_;
        }
        /**
         * @return The bytes for value.
         */
        public ByteString getValueBytes() {
            return ByteString.copyFromUtf8(value_);
        }

        public static final class GenderValueBuilder extends
                GeneratedMessageLite.Builder<GenderValue, GenderValueBuilder> implements
                MessageLiteOrBuilder {
            public GenderValueBuilder() {
                super(GenderValue.defaultInstance());
            }

        public void setCodeFrom(int v) {
            copyOnWrite();
            applyCode(instance, v);
        }

        public int getCodeFrom() {
            return instance.getCode();
        }

        public void setValueFrom(String v) {
            copyOnWrite();
            applyValue(instance, v);
        }

        public String getValueFrom() {
            return instance.getValue();
        }

        }

        private static final GenderValue DEFAULT_INSTANCE;
        static {
            DEFAULT_INSTANCE = new GenderValue();
            GeneratedMessageLite.registerDefaultInstance(
                    GenderValue.class, DEFAULT_INSTANCE);
        }

        /**
         * @return GenderValue.
         */
        public static GenderValue getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * @return GenderValue.
         */
        public static GenderValue defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * @param gender GenderValue to apply code to.
         * @param code Code to apply.
         */
        public static void applyCode(GenderValue gender, int code) {
            gender.setCode(code);
        }

        /**
         * @param gender GenderValue to apply value to.
         * @param value Value to apply.
         */
        public static void applyValue(
                GenderValue gender,
                String value) {
            gender.setValue(value);
        }

        /**
         * @param code Code to apply.
         */
        private void setCode(int code) {
            code_ = code;
        }

        /**
         * @param value Value to set.
         */
        private void setValue(
                String value) {
            value.getClass();
            this.value_ = value;
        }

        /**
         * @param value Bytes for value to apply.
         */
        private void setValueBytes(
                ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            value_ = value.toStringUtf8();
        }

        private void clearCode() {
            code_ = 0;
        }

        private void clearValue() {
            value_ = DEFAULT_INSTANCE.getValue();
        }

        @Override
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new GenderValue();
                }
                case NEW_BUILDER: {
                    return new GenderValueBuilder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "code_",
                            "value_",
                    };
                    String info =
                            "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0004" +
                                    "\u0002\u0208";
                    return GeneratedMessageLite.newMessageInfo(
                            DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<GenderValue> parser = PARSER;
                    if (parser == null) {
                        synchronized (GenderValue.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<GenderValue>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return Byte.valueOf((byte) 1);
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        /**
         * @return New builder for GenderValue.
         */
        public static GenderValueBuilder newBuilder() {
            return (GenderValueBuilder) DEFAULT_INSTANCE.createBuilder();
        }

        /**
         * @param from GenderValue to start the builder from.
         * @return New builder for GenderValue.
         */
        public static GenderValueBuilder newBuilder(GenderValue from) {
            return (GenderValueBuilder) DEFAULT_INSTANCE.createBuilder(from);
        }

        /**
         * @param data ByteBuffer to convert to GenderValue.
         * @return GenderValue for ByteBuffer.
         */
        public static GenderValue parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        private static volatile Parser<GenderValue>
                PARSER;

        /**
         * @param data ByteBuffer to convert to GenderValue.
         * @param extensionRegistry Extension registry.
         * @return GenderValue for ByteBuffer.
         */
        public static GenderValue parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        /**
         * @param data ByteString to convert to GenderValue.
         * @return GenderValue for ByteString.
         */
        public static GenderValue parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        /**
         * @param data ByteString to convert to GenderValue.
         * @param extensionRegistry Extension registry.
         * @return GenderValue for ByteString.
         */
        public static GenderValue parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        /**
         * @param data Bytes to convert to GenderValue.
         * @return GenderValue for bytes.
         */
        public static GenderValue parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        /**
         * @param data Bytes to convert to GenderValue.
         * @param extensionRegistry Extension registry.
         * @return GenderValue for bytes.
         */
        public static GenderValue parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        /**
         * @param input InputStream to convert to GenderValue.
         * @return GenderValue for InputStream.
         */
        public static GenderValue parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        /**
         * @param input InputStream to convert to GenderValue.
         * @param extensionRegistry Extension registry.
         * @return GenderValue for InputStream.
         */
        public static GenderValue parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        /**
         * @param input InputStream to convert to GenderValue.
         * @return GenderValue for InputStream.
         */
        public static GenderValue
        parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseDelimitedFrom(
                    DEFAULT_INSTANCE, input);
        }
        /**
         * @param input InputStream to convert to GenderValue.
         * @param extensionRegistry Extension registry.
         * @return GenderValue for InputStream.
         */
        public static GenderValue
        parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        /**
         * @param input CodedInputStream to convert to GenderValue.
         * @return GenderValue for CodedInputStream.
         */
        public static GenderValue parseFrom(CodedInputStream input)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        /**
         * @param input CodedInputStream to convert to GenderValue.
         * @param extensionRegistry Extension registry.
         * @return GenderValue for CodedInputStream.
         */
        public static GenderValue parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * @return Parser for GenderValue.
         */
        public static Parser<GenderValue> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }
}
