package com.belrivia.tags.io.v4.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Resources$Assignment extends GeneratedMessageLite<Resources$Assignment, Resources$Assignment.AssignmentBuilder> implements MessageLiteOrBuilder {
    public static final int EXPIRATION_DATE_FIELD_NUMBER = 16;
    private static final Resources$Assignment DEFAULT_INSTANCE = new Resources$Assignment();
    public static final int IDENTITY_CODE_FIELD_NUMBER = 1;
    public static final int LEVEL_FIELD_NUMBER = 4;
    public static final int NAME_FIELD_NUMBER = 2;
    private static volatile Parser<Resources$Assignment> PARSER;
    private Types$DateTime expirationDate_;
    private int level_;
    private String identityCode_ = "";
    private String name_ = "";

    static {
        GeneratedMessageLite.registerDefaultInstance(Resources$Assignment.class, DEFAULT_INSTANCE);
    }

    public static final class AssignmentBuilder extends Builder<Resources$Assignment, AssignmentBuilder> implements MessageLiteOrBuilder {
        public AssignmentBuilder() {
            super(Resources$Assignment.defaultInstance());
        }

        public void setIdentityCode(String v) {
            copyOnWrite();
            applyIdentityCode(instance, v);
        }

        public String getIdentityCode() {
            return instance.getIdentityCode();
        }

        public void setName(String v) {
            copyOnWrite();
            applyName(instance, v);
        }

        public String getName() {
            return instance.getName();
        }

        public void setExpirationDateFrom(Types$DateTime v) {
            copyOnWrite();
            applyExpirationDate(instance, v);
        }

    }

    private Resources$Assignment() {
    }

    // Static entry points that let other classes reach the private setters.
    public static void applyExpirationDate(Resources$Assignment assignment, Types$DateTime time) {
        assignment.setExpirationDate(time);
    }

    public static void applyIdentityCode(Resources$Assignment assignment, String value) {
        assignment.setIdentityCode(value);
    }

    public static void applyName(Resources$Assignment assignment, String value) {
        assignment.setName(value);
    }

    public static Resources$Assignment defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void setIdentityCode(String value) {
        value.getClass();
        this.identityCode_ = value;
    }

    private void clearIdentityCode() {
        this.identityCode_ = getDefaultInstance().getIdentityCode();
    }

    public String getIdentityCode() {
        return this.identityCode_;
    }

    public ByteString getIdentityCodeBytes() {
        return ByteString.copyFromUtf8(this.identityCode_);
    }

    private void setIdentityCodeBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.identityCode_ = value.toStringUtf8();
    }

    private void setName(String value) {
        value.getClass();
        this.name_ = value;
    }

    private void clearName() {
        this.name_ = getDefaultInstance().getName();
    }

    public String getName() {
        return this.name_;
    }

    public ByteString getNameBytes() {
        return ByteString.copyFromUtf8(this.name_);
    }

    private void setNameBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.name_ = value.toStringUtf8();
    }

    private void setLevel(int value) {
        this.level_ = value;
    }

    private void clearLevel() {
        this.level_ = 0;
    }

    public int getLevel() {
        return this.level_;
    }

    private void setExpirationDate(Types$DateTime value) {
        value.getClass();
        this.expirationDate_ = value;
    }

    private void mergeExpirationDate(Types$DateTime value) {
        value.getClass();
        Types$DateTime expirationDate = this.expirationDate_;
        if (expirationDate == null || expirationDate == Types$DateTime.getDefaultInstance()) {
            this.expirationDate_ = value;
            return;
        }
        this.expirationDate_ = (Types$DateTime) Types$DateTime.newBuilder(this.expirationDate_).mergeFrom(value).buildPartial();
    }

    private void clearExpirationDate() {
        this.expirationDate_ = null;
    }

    public Types$DateTime getExpirationDate() {
        Types$DateTime expirationDate = this.expirationDate_;
        return expirationDate == null ? Types$DateTime.getDefaultInstance() : expirationDate;
    }

    public boolean hasExpirationDate() {
        return this.expirationDate_ != null;
    }

    public static Resources$Assignment parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Resources$Assignment parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Resources$Assignment parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static AssignmentBuilder newBuilder() {
        return (AssignmentBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static AssignmentBuilder newBuilder(Resources$Assignment prototype) {
        return (AssignmentBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Resources$Assignment getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Resources$Assignment parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Resources$Assignment parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Resources$Assignment parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Resources$Assignment parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Resources$Assignment parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Resources$Assignment parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Resources$Assignment parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Resources$Assignment parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Resources$Assignment parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Parser<Resources$Assignment> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Resources$Assignment();
            case NEW_BUILDER:
                return new AssignmentBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0004\0\0\u0001\u0010\u0004\0\0\0\u0001\u0208\u0002\u0208\u0004\u0004\u0010\t", new Object[]{"identityCode_", "name_", "level_", "expirationDate_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Resources$Assignment> parser = PARSER;
                if (parser == null) {
                    synchronized (Resources$Assignment.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return Byte.valueOf((byte) 1);
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
