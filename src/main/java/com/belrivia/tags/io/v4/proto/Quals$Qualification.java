package com.belrivia.tags.io.v4.proto;

import app.proto.ExtensionMessage;

import com.google.protobuf.AbstractMessageLite;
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

public final class Quals$Qualification extends
        GeneratedMessageLite<Quals$Qualification, Quals$Qualification.Builder> implements
         ExtensionMessage {
    private Quals$Qualification() {
    }
    public static final int CODE_FIELD_NUMBER = 1;
    private String code_ = "";
    /**
     * @return The code.
     */
    public String getCode() {
        return code_;
    }
    /**
     * @return The bytes for code.
     */
    public ByteString
            getCodeBytes() {
        return ByteString.copyFromUtf8(code_);
    }
    /**
     * @param value The code to set.
     */
    private void setCode(
            String value) {
        value.getClass();
        
        code_ = value;
    }
    public static void applyCode(Quals$Qualification thiz, String value) {
        
        
        thiz.setCode(value);
    }
    private void clearCode() {
        
        code_ = getDefaultInstance().getCode();
    }
    /**
     * @param value The bytes for code to set.
     */
    private void setCodeBytes(
            ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        code_ = value.toStringUtf8();
        
    }

    public static final int METRICS_FIELD_NUMBER = 2;
    private Internal.ProtobufList<Quals$QMetric> metrics_ = GeneratedMessageLite.emptyProtobufList();
    public List<Quals$QMetric> getMetricsList() {
        return metrics_;
    }
    public List<? extends
            ResourcesOrganizationOrBuilder>
            getMetricsOrBuilderList() {
        return metrics_;
    }
    public int getMetricsCount() {
        return metrics_.size();
    }
    public Quals$QMetric getMetrics(int index) {
        return metrics_.get(index);
    }
    public ResourcesOrganizationOrBuilder getMetricsOrBuilder(
            int index) {
        return metrics_.get(index);
    }
    private void ensureMetricsIsMutable() {
        Internal.ProtobufList<Quals$QMetric> tmp = metrics_;
        if (!tmp.isModifiable()) {
            metrics_ =
                GeneratedMessageLite.mutableCopy(tmp);
        }
    }

  public static void applyMetric(Quals$Qualification thiz, Quals$QMetric value) {

    thiz.addMetrics(value);
  }

    private void setMetrics(
            int index, Quals$QMetric value) {
        value.getClass();
  ensureMetricsIsMutable();
        metrics_.set(index, value);
    }
    private void addMetrics(Quals$QMetric value) {
        value.getClass();
  ensureMetricsIsMutable();
        metrics_.add(value);
    }
    private void addMetrics(
            int index, Quals$QMetric value) {
        value.getClass();
  ensureMetricsIsMutable();
        metrics_.add(index, value);
    }
    private void addAllMetrics(
            Iterable<? extends Quals$QMetric> values) {
        ensureMetricsIsMutable();
        AbstractMessageLite.addAll(
                values, metrics_);
    }
    private void clearMetrics() {
        metrics_ = emptyProtobufList();
    }
    private void removeMetrics(int index) {
        ensureMetricsIsMutable();
        metrics_.remove(index);
    }

    public static Quals$Qualification parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Quals$Qualification parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Quals$Qualification parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Quals$Qualification parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Quals$Qualification parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static Quals$Qualification parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Quals$Qualification parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Quals$Qualification parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Quals$Qualification parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Quals$Qualification parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Quals$Qualification parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static Quals$Qualification parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(Quals$Qualification prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                Quals$Qualification, Builder> implements
             ExtensionMessage {
        public Builder() {
            super(Quals$Qualification.defaultInstance());
        }

        public void setCode(String v) {
            copyOnWrite();
            applyCode(instance, v);
        }

        public String getCode() {
            return instance.getCode();
        }

        public void addMetric(Quals$QMetric v) {
            copyOnWrite();
            applyMetric(instance, v);
        }


    }
    @Override
    public final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Quals$Qualification();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                    "code_",
                    "metrics_",
                    Quals$QMetric.class,
                };
                String info =
                    "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0001\u0000\u0001Ȉ\u0002\u001b";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<Quals$Qualification> parser = PARSER;
                if (parser == null) {
                    synchronized (Quals$Qualification.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER =
                                parser =
                                    new DefaultInstanceBasedParser<Quals$Qualification>(
                                        DEFAULT_INSTANCE);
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


    private static final Quals$Qualification DEFAULT_INSTANCE;
    static {
        Quals$Qualification defaultInstance = new Quals$Qualification();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                Quals$Qualification.class, defaultInstance);
    }

    public static Quals$Qualification getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Quals$Qualification defaultInstance() { return DEFAULT_INSTANCE; }

    private static volatile Parser<Quals$Qualification> PARSER;

    public static  Parser<Quals$Qualification> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
