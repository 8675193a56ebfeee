package com.belrivia.collector;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrivia.util.EntityType;

import java.util.EnumMap;

/**
 * Provides functionality for including a view in an incident detail.
 */
public final class DetailSection {
    public final LayoutInflater inflater;
    public final View sectionView;
    public final ViewGroup sectionLayout;

    /**
     * Strings loaded through getCachedString, keyed by resource id. Entries are never cleared, so
     * each id keeps the text loaded on its first lookup.
     */
    public final SparseArray<String> stringCache;

    /**
     * One ItemHolder per EntityType, created by the first showEntityCount call for that type and
     * reused afterwards.
     */
    public final EnumMap entityCounts;

    /**
     * One ItemHolder per triage level, keyed by the level itself (0 to 4).
     */
    public final SparseArray<ItemHolder> triageRows;

    /**
     * Rows for showResourceDetail, keyed by the caller's rowKey.
     */
    public final SparseArray<ItemHolder> resourceRows;

    public final void setVisible(boolean visible) {
        sectionView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The section is inflated with attachToRoot false, so it is not added to incidentPanel here.
     * The panel only supplies layout params, and the caller must add sectionView itself.
     */
    public DetailSection(LayoutInflater inflater, ViewGroup incidentPanel, int titleId) {
        View sectionView = inflater.inflate(R.layout.detail_section, incidentPanel, false);

        this.sectionView = sectionView;
        this.sectionLayout = (ViewGroup) sectionView.findViewById(R.id.section_layout);

        this.inflater = inflater;

        this.stringCache = new SparseArray<>();

        this.entityCounts = new EnumMap(EntityType.class);

        this.triageRows = new SparseArray<>();

        this.resourceRows = new SparseArray<>();

        // Set the section title.
        TextView titleView = (TextView) sectionView.findViewById(R.id.section_title);
        titleView.setText(titleId);
    }

    /**
     * A null from the cache means the id has not been loaded yet. Later calls with that id return
     * the string already stored.
     */
    public final String getCachedString(int id) {
        SparseArray<String> cache = stringCache;
        String result = cache.get(id);

        if (result == null) {
            // Load the string from the context and cache it.
            result = inflater.getContext().getString(id);
            cache.put(id, result);
        }

        return result;
    }

    /**
     * Only levels 0 to 4 are accepted; others throw before any view is touched. Each level's row
     * is created once and appended, so rows appear in the order levels are first shown, not in
     * level order.
     */
    public final void showTriageCount(int triage, int patientCount) {
        int captionId;
        int iconId;

        switch (triage) {
            case 0:
                captionId = R.string.triage_level_0;
                iconId = R.drawable.ic_triage_level_0;
                break;
            case 1:
                captionId = R.string.triage_level_1;
                iconId = R.drawable.ic_triage_level_1;
                break;
            case 2:
                captionId = R.string.triage_level_2;
                iconId = R.drawable.ic_triage_level_2;
                break;
            case 3:
                captionId = R.string.triage_level_3;
                iconId = R.drawable.ic_triage_level_3;
                break;
            case 4:
                captionId = R.string.triage_level_4;
                iconId = R.drawable.ic_triage_level_4;
                break;
            default:
                throw new IllegalArgumentException("Triage level " +
                        triage + " is not supported.");
        }

        String format = getCachedString(R.string.lbl_count_patients);
        String triageString = getCachedString(captionId);
        // The format receives the triage caption first and the count second. For example, level 2
        // with 3 patients passes the level-2 caption, then 3.
        String countText = String.format(format, triageString, patientCount);

        SparseArray<ItemHolder> rowCollection = triageRows;
        ItemHolder itemHolder = rowCollection.get(triage);

        if (itemHolder == null) {
            // There is no view for this triage level, so add it.
            ViewGroup parent = sectionLayout;
            View contentView = inflater.inflate(R.layout.incident_count_item, parent, false);
            parent.addView(contentView);

            // Create the item holder.
            itemHolder = new ItemHolder(contentView);

            // Set the row's content.
            ImageView image = itemHolder.imageView;

            // The count row layout must contain R.id.image.
            if (image == null) {
                throw new IllegalStateException("View does not contain an image.");
            }

            Context context = contentView.getContext();
            image.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, iconId));
            image.setContentDescription(countText);
            itemHolder.valueView.setText(countText);

            rowCollection.put(triage, itemHolder);
        } else {
            // Update the count value.
            itemHolder.valueView.setText(countText);
        }

        // Show the view if the count is greater than zero.
        itemHolder.setItemVisible(patientCount > 0);
    }

    /**
     * Only RESPONDER, TEAM and EQUIPMENT are supported; any other type throws before a row is
     * created.
     */
    public final void showEntityCount(EntityType type, int count) {
        int captionId;
        int iconId;

        switch (type) {
            case RESPONDER:
                captionId = R.string.lbl_count_responders;
                iconId = R.drawable.ic_responder;
                break;

            case TEAM:
                captionId = R.string.lbl_count_teams;
                iconId = R.drawable.ic_team;
                break;

            case EQUIPMENT:
                captionId = R.string.lbl_count_equipment;
                iconId = R.drawable.ic_equipment;
                break;

            default:
                throw new IllegalArgumentException("Entity type " + type + " is not supported.");
        }

        String format = getCachedString(captionId);
        // Unlike the triage label, this format receives only the count.
        String countText = String.format(format, count);

        EnumMap entityCounts = this.entityCounts;
        ItemHolder holder = (ItemHolder) entityCounts.get(type);

        if (holder == null) {
            // This entity count hasn't been initialized yet, so create the view.
            ViewGroup parent = sectionLayout;
            View contentView = inflater.inflate(R.layout.incident_count_item, parent, false);
            parent.addView(contentView);

            // Create the item holder.
            holder = new ItemHolder(contentView);

            // Set the icon and caption.
            ImageView image = holder.imageView;

            if (image == null) {
                throw new IllegalStateException("View does not contain an image.");
            }

            Context context = contentView.getContext();
            image.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, iconId));
            image.setContentDescription(countText);
            holder.valueView.setText(countText);

            // Add the holder to the collection, so it isn't recreated the next time this count
            // value changes.
            entityCounts.put(type, holder);
        } else {
            // Set the value view's text.
            holder.valueView.setText(countText);
        }

        // Show the view if the count is greater than zero.
        holder.setItemVisible(count > 0);
    }

    /**
     * Reuses the row for rowKey, or appends a new one. A captionId of 0 means no caption, and the
     * caption view is hidden.
     */
    public final void showResourceDetail(int rowKey, int captionId) {
        SparseArray<ItemHolder> rowCollection = resourceRows;

        // Try to get an existing row from the collection.
        ItemHolder rowHolder = rowCollection.get(rowKey);

        if (rowHolder == null) {
            // There is no row for this key, so add it.
            ViewGroup parent = sectionLayout;
            View contentView = inflater.inflate(R.layout.resource_detail_item, parent, false);
            parent.addView(contentView);

            // Create the item holder
            rowHolder = new ItemHolder(contentView);

            // Add the row to the collection for future use.
            rowCollection.put(rowKey, rowHolder);
        }

        // Set the row's value.
        String textValue = "";
        rowHolder.valueView.setText(textValue);
        rowHolder.setItemVisible(textValue.length() > 0);

        TextView captionView = rowHolder.captionView;

        // The resource detail layout must contain R.id.caption.
        if (captionView == null) {
            throw new IllegalStateException("View does not contain a caption.");
        }

        if (captionId != 0) {
            // There is a caption, so set its content and ensure that it is visible.
            captionView.setText(captionId);
            captionView.setVisibility(View.VISIBLE);
        } else {
            // There is no caption, so ensure that it is hidden.
            captionView.setVisibility(View.GONE);
        }
    }

    /**
     * The view lookups run once. Any of these may be null if the layout lacks that id, and
     * valueView is used without a check, so layouts must include R.id.value.
     */
    public static final class ItemHolder {
        public final ImageView imageView;
        public final TextView captionView;
        public final TextView valueView;

        public final void setItemVisible(boolean visible) {
            itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public final View itemView;

        public ItemHolder(View view) {
            this.captionView = (TextView) view.findViewById(R.id.caption);
            this.imageView = (ImageView) view.findViewById(R.id.image);
            this.itemView = view;
            this.valueView = (TextView) view.findViewById(R.id.value);

            // Remove the button from the item if it is found.
            View buttonView = view.findViewById(R.id.button);

            // removeView only takes effect when the button is a direct child of the item's root
            // view.
            if (buttonView != null) {
                ((ViewGroup) view).removeView(buttonView);
            }
        }
    }
}
