package com.belrivia.collector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;

public class DetailSectionView
{
    public final View view;
    public final ViewGroup sectionLayout;

    public DetailSectionView(LayoutInflater inflater, ViewGroup parent, @StringRes int sectionTitleId)
    {
        // The view is not attached to parent here. The caller must add it.
        view = inflater.inflate(R.layout.detail_section, parent, false);
        sectionLayout = view.findViewById(R.id.section_layout);
        sectionLayout.getChildCount();

        final TextView sectionTitle = view.findViewById(R.id.section_title);
        sectionTitle.setText(sectionTitleId);

    }

    /**
     * Adds an item whose value is the specified text.
     *
     * @param inflater Inflater to create the item view.
     * @param contentText The text that will identify the value.
     * @param labelRes The text that will describe the value. If 0, no label will be set.
     * @return The resource detail item that was added.
     */
    public final ViewGroup addItem(LayoutInflater inflater, String contentText, @StringRes int labelRes)
    {
        final ViewGroup item = (ViewGroup) inflater.inflate(R.layout.resource_detail_item, sectionLayout, false);

        // The item is attached before it is filled. Its button is always removed.
        sectionLayout.addView(item);

        TextView textView = item.findViewById(R.id.value);
        textView.setText(contentText);
        item.removeView(item.findViewById(R.id.button));

        textView = item.findViewById(R.id.caption);
        // A label resource of 0 removes the caption view entirely instead of leaving it blank.
        if (labelRes == 0)
            item.removeView(textView);
        else
            textView.setText(labelRes);

        return item;
    }
}
