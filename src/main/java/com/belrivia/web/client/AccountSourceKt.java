/*
 * Declares no members at all; the class is an empty final holder.
 */
package com.belrivia.web.client;

public final class AccountSourceKt {
}
