/*
 * Base for update payloads that pair a resource, supplied by subclasses through getResource, with
 * a list of image updates and an optional last-update time. getLastUpdate returns a clone, so
 * callers cannot change the stored date. getLastUpdateAsMillis throws unless hasLastUpdate is
 * true.
 */
package com.belrivia.web.data;

import java.util.Date;

import app.immutable.ImmutableList;

public abstract class ResourceUpdateData<T>
{

    public ResourceUpdateData()
    {
        images = (ImmutableList<ImageUpdateData>) ImmutableList.EMPTY;
        lastUpdate = null;
    }

    /**
     * Returns the row version of the first image in milliseconds. It returns 0 when the list is
     * empty or when the first image has no row version. Later images are never consulted.
     */
    public long getImageVersion()
    {
        long l;
label0:
        {
            if(images.isEmpty())
            {
                l = 0L;
            } else
            {
                ImageUpdateData imageupdatedata = (ImageUpdateData)images.get(0);
                l = 0L;
                if(!imageupdatedata.hasRowVersion())
                {
                    break label0;
                }
                l = imageupdatedata.getRowVersionAsMillis();
            }
            return l;
        }
        l = 0L;
        return l;
    }

    public abstract T getResource();

    public Date getLastUpdate()
    {
        Date date;
        if(lastUpdate != null)
        {
            date = (Date)lastUpdate.clone();
        } else
        {
            date = null;
        }
        return date;
    }

    public long getLastUpdateAsMillis()
    {
        if(lastUpdate == null)
        {
            throw new IllegalStateException("The last update field is not set.");
        } else
        {
            return lastUpdate.getTime();
        }
    }

    public boolean hasLastUpdate()
    {
        boolean flag;
        if(lastUpdate != null)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }

    private final ImmutableList<ImageUpdateData> images;
    private final Date lastUpdate;
}
