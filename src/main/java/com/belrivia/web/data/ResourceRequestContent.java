/*
 * Request payload for an entity that may carry an organization. The id constructor leaves the
 * organization null, while the string constructor requires a non-null one. getOrganization throws
 * IllegalStateException when none was given, so callers must know which constructor built the
 * instance.
 */
package com.belrivia.web.data;

public final class ResourceRequestContent extends EntityRequestContent
{

    public ResourceRequestContent(long l)
    {
        super(l);
        organization = null;
    }

    public ResourceRequestContent(String s, OrganizationContent organizationcontent)
    {
        super(s);
        if(organizationcontent == null)
        {
            throw new NullPointerException("The organization reference is null.");
        } else
        {
            organization = organizationcontent;
            return;
        }
    }

    public OrganizationContent getOrganization()
    {
        if(organization == null)
        {
            throw new IllegalStateException("This ResourceRequestContent was not created with an organization.");
        } else
        {
            return organization;
        }
    }

    private final OrganizationContent organization;
}
