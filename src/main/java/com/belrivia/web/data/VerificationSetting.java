/*
 * Defines the verification setting keys as string constants inside a source-retention annotation,
 * so the annotation itself leaves nothing in class files. Companion repeats the same five values
 * and exposes one shared instance, so callers can reach the keys through either holder.
 */
package com.belrivia.web.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface VerificationSetting
{
    String RECORD_EXISTENCE = "RecordNotFound";

    String TAG_AUTHENTICATION = "Authentic";

    String TAG_EXPIRATION = "BadgeExpired";

    String QUALIFICATION_EXPIRATION = "QualExpired";

    String EMPLOYMENT_STATUS = "Status";

    /**
     * Both sets of values must stay identical; VerificationItem compares keys against the
     * top-level constants.
     */
    VerificationSetting.Companion Companion = VerificationSetting.Companion.$$INSTANCE;

    final class Companion
    {
        static final VerificationSetting.Companion $$INSTANCE;
        public static final String EMPLOYMENT_STATUS = "Status";
        public static final String QUALIFICATION_EXPIRATION = "QualExpired";
        public static final String RECORD_EXISTENCE = "RecordNotFound";
        public static final String TAG_AUTHENTICATION = "Authentic";
        public static final String TAG_EXPIRATION = "BadgeExpired";

        static
        {
            $$INSTANCE = new VerificationSetting.Companion();
        }

        private Companion()
        {
        }
    }
}
