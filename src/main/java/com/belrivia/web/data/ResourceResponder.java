/*
 * Responder resource whose employment and verification status codes are derived lazily from stored
 * strings and cached in transient fields. getEmploymentStatus treats Integer.MIN_VALUE as not yet
 * computed and fills the cache from CodeTables.employmentStatusCode(status). getVerificationStatus
 * uses -1 the same way with PackageEnums.getVerificationStatus. The copy constructor can reset
 * verification, so the copy derives it again from an empty state string.
 */
package com.belrivia.web.data;

import com.google.android.gms.internal.mlkit_common.CodeTables;
import com.belrivia.util.EntityType;

public final class ResourceResponder extends WebResource
{

    public ResourceResponder()
    {
        super(EntityType.RESPONDER);
        firstName = "";
        lastName = "";
        status = "";
        orgRank = "";
        rank = "";
        verificationState = "";
        employmentStatus = 0x80000000;
        verificationStatus = -1;
    }

    /**
     * With flag true, the copy drops the verification state string and resets its cache to -1.
     * Otherwise both the string and the already cached code are copied. The employment cache is
     * always copied as it stands.
     */
    public ResourceResponder(ResourceResponder resourceresponder, boolean flag)
    {
        super(resourceresponder);
        employmentStatus = resourceresponder.employmentStatus;
        firstName = resourceresponder.firstName;
        lastName = resourceresponder.lastName;
        status = resourceresponder.status;
        orgRank = resourceresponder.orgRank;
        rank = resourceresponder.rank;
        if(flag)
        {
            verificationState = "";
            verificationStatus = -1;
        } else
        {
            verificationState = resourceresponder.verificationState;
            verificationStatus = resourceresponder.verificationStatus;
        }
    }

    public int getEmploymentStatus()
    {
        if(employmentStatus == 0x80000000)
        {
            employmentStatus = CodeTables.employmentStatusCode(status);
        }
        return employmentStatus;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    /**
     * The organization rank wins whenever it is non-empty. For example, orgRank "Captain" hides
     * rank "Lt", and an empty orgRank falls back to rank.
     */
    public String getRank()
    {
        String s;
        if(!orgRank.isEmpty())
        {
            s = orgRank;
        } else
        {
            s = rank;
        }
        return s;
    }

    public int getVerificationStatus()
    {
        if(verificationStatus == -1)
        {
            verificationStatus = PackageEnums.getVerificationStatus(verificationState);
        }
        return verificationStatus;
    }

    private final String firstName;
    private final String lastName;
    private final String orgRank;
    private final String rank;
    private final String status;
    private transient int employmentStatus;
    private final String verificationState;
    private transient int verificationStatus;
}
