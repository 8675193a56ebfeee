/*
 * Keeps an image view in step with an observed entity identity: a null identity restores the
 * placeholder at once, and any other identity has Picasso fetch the image at the URI built for it,
 * showing the placeholder while loading and on error.
 */
package com.belrivia.collector;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.Observer;

import com.belrivia.web.WebUtilsKt;
import com.squareup.picasso.Picasso;

import app.values.EntityIdentity2;

/**
 * An observer used to update an image view's source.
 */
public final class ImageObserver implements Observer<EntityIdentity2>
{

    public final ImageView imageView;
    public final Drawable placeholder;

    public ImageObserver(ImageView imageView, Drawable placeholder)
    {
        this.imageView = imageView;
        this.placeholder = placeholder;
    }

    @Override
    public final void onChanged(EntityIdentity2 identity)
    {
        ImageView imageView = this.imageView;
        Drawable placeholder = this.placeholder;

        if (identity == null) {
            imageView.setImageDrawable(placeholder);
        } else {
            // The view's layout width and height set Picasso's resize target, so the view needs
            // layout params by the time a value arrives.
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            Picasso.get().load(WebUtilsKt.createImageUri(identity)).
                    placeholder(placeholder).
                    error(placeholder).
                    resize(params.width, params.height).
                    centerCrop().into(imageView);
        }
    }

}
