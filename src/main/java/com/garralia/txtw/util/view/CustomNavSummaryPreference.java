/*
 * Shows a settings row in a custom item layout with a title, a summary and a visible trailing
 * navigation indicator. onCreateView inflates the layout without attaching it, and on each bind
 * onBindView lets the superclass bind first, then writes the preference's current title and
 * summary into the item views and shows the indicator.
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

public class CustomNavSummaryPreference extends Preference {
    public CustomNavSummaryPreference(Context context) {
        super(context);
    }

    public CustomNavSummaryPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNavSummaryPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ((TextView) view.findViewById(R.id.item_title)).setText(getTitle());
        ((TextView) view.findViewById(R.id.item_summary)).setText(getSummary());
        // The same item layout is used by CustomSummaryPreference, which hides this indicator
        // instead.
        view.findViewById(R.id.item_next).setVisibility(View.VISIBLE);

    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.preference_item_with_nav, parent, false);
    }

}
