package com.belrivia.web.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Possible filter operations for list search requests, as declared in {@link OperationKt}.
 * <p>
 * Used only to signify intention - the {@link Operation} annotation has no active behavior in code.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Operation {}
