/*
 * Fits a stroke over a MaterialCardView held in the untyped card field. One method widens the
 * card's content padding by strokeWidth on every side, and the other installs a foreground
 * GradientDrawable with the card's corner radius. That drawable is outlined in strokeColor unless
 * the color is -1. Each method casts card, so anything other than a MaterialCardView throws
 * ClassCastException.
 */
package app.card;

import android.graphics.drawable.GradientDrawable;

import androidx.cardview.widget.CardView;

import com.google.android.material.card.MaterialCardView;

public final class CardForegroundHelper {
    public Object card;
    public int strokeColor;
    public int strokeWidth;

    public final void updateContentPadding() {
        int i = this.strokeWidth;
        // The padding is read back from the card and then grown, so each call adds strokeWidth
        // again. For example, padding 8 with width 2 becomes 10 after one call and 12 after a
        // second.
        int contentPaddingLeft = ((MaterialCardView) this.card).getContentPaddingLeft() + i;
        int contentPaddingTop = ((MaterialCardView) this.card).getContentPaddingTop() + i;
        int contentPaddingRight = ((MaterialCardView) this.card).getContentPaddingRight() + i;
        int contentPaddingBottom = ((MaterialCardView) this.card).getContentPaddingBottom() + i;
        CardView cardView = (MaterialCardView) this.card;
        cardView.setContentPadding(contentPaddingLeft, contentPaddingTop, contentPaddingRight, contentPaddingBottom);
    }

    public final void updateForeground() {
        MaterialCardView materialCardView = (MaterialCardView) this.card;
        float radius = ((MaterialCardView) this.card).getRadius();
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Copying the card's radius makes the outline follow its rounded corners.
        gradientDrawable.setCornerRadius(radius);
        int i = this.strokeColor;
        // -1 means no stroke
        if (i != -1) {
            gradientDrawable.setStroke(this.strokeWidth, i);
        }
        // A foreground is drawn above the card's content, so the stroke overlays the children.
        materialCardView.setForeground(gradientDrawable);
    }
}
