package com.belrivia.collector;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.belrivia.collector.viewmodel.EntityInfo;
import com.belrivia.web.WebUtilsKt;
import com.squareup.picasso.Picasso;

/**
 * Reacts to an observed value according to kind. With kind 0 the target is an ActivityMain, and a
 * non-null Long history id opens ActivityIncident with that id as an extra. With any other kind
 * the target is an IncidentActivityFragment, and an EntityInfo value decides the fragment's
 * resource image. Responders get an image loaded through Picasso, teams get a placeholder when no
 * image is set, and other entity types throw.
 */
public final class ForwardingObserver implements androidx.lifecycle.Observer<Object>
{
    public final int kind;
    public final Object target;

    public ForwardingObserver(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value)
    {
        switch (kind)
        {
            case 0:
                final ActivityMain act1 = (ActivityMain) target;
                // A null id is ignored, so clearing the observed value does not open a screen.
                final Long historyId = (Long) value;
                if (historyId != null)
                {
                    final Intent intent = new Intent(act1, ActivityIncident.class);
                    intent.putExtra("com.belrivia.collector.join_history_id", historyId);
                    act1.startActivity(intent);
                }
                return;

            default:
                final IncidentActivityFragment detailFragment = (IncidentActivityFragment) target;
                final EntityInfo entity1 = (EntityInfo) value;

                switch (entity1.entity.type)
                {
                    case RESPONDER:
                        final ViewGroup.LayoutParams layoutParams = detailFragment.resourceImageView.getLayoutParams();
                        // With no identity details the image stays as it is.
                        if (entity1.details == null)
                            return;
                        final Picasso picasso = Picasso.get();
                        final Uri uri = WebUtilsKt.createImageUri(entity1.details);
                        // The image is resized to the image view's layout width and height and
                        // center-cropped, and the fragment's resource drawable shows while loading
                        // and on failure.
                        picasso.load(uri)
                                .placeholder(detailFragment.resourceDrawable)
                                .error(detailFragment.resourceDrawable)
                                .resize(layoutParams.width, layoutParams.height)
                                .centerCrop()
                                .into(detailFragment.resourceImageView);
                        return;

                    case TEAM:
                        // Only fills an empty view, so an image that is already set is kept.
                        if (detailFragment.resourceImageView.getDrawable() == null)
                            detailFragment.resourceImageView.setImageResource(R.drawable.placeholder_company_96dp);
                        return;

                    default:
                        throw new UnsupportedOperationException("The entity type is not supported.");
                }
        }
    }
}
