/*
 * A preference row inflated from preference_item_summary_screen that shows a title, a summary and
 * a next arrow each time it is bound.
 */
package com.garralia.txtw.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.txtw.R;

public class CustomSummaryPreferenceScreen extends Preference {
    
	public CustomSummaryPreferenceScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSummaryPreferenceScreen(Context context) {
		super(context);
	}
	
	public CustomSummaryPreferenceScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView titleView = (TextView) view.findViewById(R.id.item_title);
        titleView.setText(getTitle());
        
        TextView summaryView = (TextView) view.findViewById(R.id.item_summary);
        // A null summary shows as empty text.
        summaryView.setText(getSummary());
        
        // The arrow is set for every key, and its bitmap is decoded again on each bind.
        ImageView nextView = (ImageView) view.findViewById(R.id.item_next);
        final Bitmap next = BitmapFactory.decodeResource(
    			getContext().getResources(), R.drawable.next);
        nextView.setImageBitmap(next);
    }
	
	@Override
    protected View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.preference_item_summary_screen, parent, false);
		return view;
	}
}
