/*
 * Declares no members of its own and only inherits the protobuf lite message-or-builder contract.
 */
package com.belrivia.tags.io.v4.proto;

import com.google.protobuf.MessageLiteOrBuilder;

public interface DateTimeOrBuilder extends
    MessageLiteOrBuilder {
}
