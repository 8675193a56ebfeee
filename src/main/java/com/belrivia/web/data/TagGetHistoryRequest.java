/*
 * Tag history request whose private constructor is reached only through two factories. Each
 * factory fixes a different endpoint path and passes the request content on to
 * AbstractGetHistoryRequest.
 */
package com.belrivia.web.data;

public final class TagGetHistoryRequest extends AbstractGetHistoryRequest<EntityRequestContent>
{

    private TagGetHistoryRequest(String s, EntityRequestContent entityrequestcontent)
    {
        super(s, entityrequestcontent);
    }

    public static TagGetHistoryRequest forCollection(EntityRequestContent entityrequestcontent)
    {
        return new TagGetHistoryRequest("ICS/Tag/Company/History", entityrequestcontent);
    }

    public static TagGetHistoryRequest forIdentity(EntityRequestContent entityrequestcontent)
    {
        return new TagGetHistoryRequest("ICS/Tag/Me/History", entityrequestcontent);
    }
}
