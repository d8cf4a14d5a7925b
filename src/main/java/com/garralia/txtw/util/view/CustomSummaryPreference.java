/*
 * Shows a settings row in the same custom item layout as the navigation variant, but with the
 * trailing indicator hidden. onCreateView inflates the layout without attaching it, and on each
 * bind onBindView lets the superclass bind first, then copies the preference's title and summary
 * into the item views.
 */
package com.garralia.txtw.util.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralia.txtw.R;

public class CustomSummaryPreference extends Preference {
    public CustomSummaryPreference(Context context) {
        super(context);
    }

    public CustomSummaryPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSummaryPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ((TextView) view.findViewById(R.id.item_title)).setText(getTitle());
        ((TextView) view.findViewById(R.id.item_summary)).setText(getSummary());
        // GONE rather than INVISIBLE, so the hidden indicator takes no space in the row.
        view.findViewById(R.id.item_next).setVisibility(View.GONE);

    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.preference_item_with_nav, parent, false);
    }

}
