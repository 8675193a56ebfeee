package com.belrivia.collector;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import app.values.PhoneNumber;

/**
 * A click listener that can call another app to either dial a phone number
 * or send an SMS message.
 */
public final class ContactClickListener implements View.OnClickListener
{

    public final Context context;

    public ContactClickListener(Context context)
    {
        // Rejected here so a missing context fails at construction rather than at the first click.
        if (context == null) {
            throw new NullPointerException("context is null.");
        }

        this.context = context;
    }

    /**
     * Sets the tag for the view.
     * @param view The view.
     * @param action The intent action, either dial or send-to.
     * @param number The phone number.
     */
    public static void bindContactAction(View view, String action, PhoneNumber number)
    {
        String scheme;

        // Each supported action maps to its URI scheme. For example, ACTION_DIAL with number
        // 5551234 gives tel:5551234.
        switch (action) {
            case Intent.ACTION_DIAL:
                scheme = "tel:";
                break;

            case Intent.ACTION_SENDTO:
                scheme = "sms:";
                break;

            default:
                throw new IllegalArgumentException("Unsupported action.");
        }

        Uri data = Uri.parse(scheme + number.number);
        Pair<String, Uri> tag = Pair.create(action, data);
        // onClick expects this pair as the view's tag, so a view must be bound here before it uses
        // this listener.
        view.setTag(tag);
    }

    @Override
    public final void onClick(View view)
    {
        Context context = this.context;
        @SuppressWarnings("unchecked")
        Pair<String, Uri> tag = (Pair<String, Uri>)view.getTag();
        Intent intent = new Intent(tag.first, tag.second);

        try {
            // When no app can handle the intent, the user sees a toast instead of a crash.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // There is not an app on the device that can handle the intent.
            Toast.makeText(context, R.string.msg_phone_number_not_supported, Toast.LENGTH_LONG).show();
        }
    }
}
