/*
 * Static view helpers. crossFade fades one view in and another out, and getCharSequenceExtra reads
 * a required, non-empty text extra from a Bundle as either a string resource ID or a CharSequence.
 * setElapsedText writes an elapsed time into a TextView and returns it, and setupGridLayout picks
 * a list or grid layout for a RecyclerView from a resource column count. Bad arguments throw an
 * exception with a message that names the problem; no default is returned.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.values.DateUtil;

import com.belrivia.collector.R;

import text.MessageFormatter;

import ui.holder.GridSpanSizeLookup;

public final class ViewUtils {
    public static void crossFade(Resources resources, View fromView, View toView) {
        // Both fades share the platform's medium animation duration.
        int integer = resources.getInteger(android.R.integer.config_mediumAnimTime);
        if (toView != null) {
            // The incoming view starts fully transparent but visible (0 is View.VISIBLE), so it
            // can fade in from nothing.
            toView.setAlpha(0.0f);
            toView.setVisibility(0);
            ViewPropertyAnimator fadeIn = toView.animate();
            // Cancelling first stops an earlier fade on the same view from competing with this
            // one.
            fadeIn.cancel();
            fadeIn.alpha(1.0f).setDuration((long) integer).setListener(null);
        }
        if (fromView != null) {
            // The outgoing view is reset to opaque so the fade always starts from full alpha.
            fromView.setAlpha(1.0f);
            ViewPropertyAnimator fadeOut = fromView.animate();
            fadeOut.cancel();
            fadeOut.alpha(0.0f).setDuration((long) integer).setListener(new VisibilityAnimatorListener(fromView));
        }
    }

    public static CharSequence getCharSequenceExtra(Context context, Bundle bundle, String str) {
        if (context == null) {
            throw new NullPointerException("context is null.");
        } else if (bundle == null) {
            throw new NullPointerException("bundle is null.");
        } else if (!str.isEmpty()) {
            // The value is read untyped because it may be stored either as an Integer resource ID
            // or as a CharSequence.
            Object obj = bundle.get(str);
            if (obj instanceof Integer) {
                int intValue = ((Integer) obj).intValue();
                // 0 is never a valid resource ID, so it is rejected rather than looked up.
                if (intValue != 0) {
                    CharSequence text = context.getText(intValue);
                    if (text.length() > 0) {
                        return text;
                    }
                    throw new IllegalArgumentException("The resulting CharSequence is empty.");
                }
                throw new IllegalArgumentException(MessageFormatter.concat("Value of ", str, " is not a valid resource ID."));
            } else if (obj instanceof CharSequence) {
                CharSequence charSequence = (CharSequence) obj;
                if (charSequence.length() > 0) {
                    return charSequence;
                }
                throw new IllegalArgumentException("The resulting CharSequence is empty.");
            } else if (obj != null) {
                throw new IllegalArgumentException(MessageFormatter.concat("The value of ", str, " is not a supported type."));
            } else {
                throw new IllegalArgumentException(MessageFormatter.concat("The value of ", str, " is null."));
            }
        } else {
            throw new IllegalArgumentException("key is empty.");
        }
    }

    public static long setElapsedText(TextView textView, long startMillis, long nowMillis) {
        // The caller owns the clock values. ElapsedTimeUpdater uses the returned difference to
        // schedule its next whole-minute refresh.
        long elapsed = nowMillis - startMillis;
        textView.setText(DateUtil.formatTimeDelta(textView.getContext().getResources(), elapsed, false));
        return elapsed;
    }

    public static void setupGridLayout(RecyclerView recyclerView) {
        if (recyclerView == null) {
            throw new NullPointerException("recyclerView is null.");
        }
        int integer = recyclerView.getContext().getResources().getInteger(R.integer.recycler_view_column_count);
        // A column count below 2 means a single-column list, and no adapter is needed in that
        // case.
        if (integer < 2) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            return;
        }
        // The grid path needs the adapter already set, because the span lookup is built from it.
        // Call this method after setAdapter.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), integer);
            // The span lookup receives the same column count as the layout manager.
            gridLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup(adapter, integer));
            recyclerView.setLayoutManager(gridLayoutManager);
            return;
        }
        throw new IllegalArgumentException("recyclerView does not have an adapter set.");
    }
}
