package app.proto;

import com.google.protobuf.p0_2;

/**
 * Adds no members; it only narrows p0_2 to a separate named type.
 */
public interface ExtensionOwner extends p0_2 {}
