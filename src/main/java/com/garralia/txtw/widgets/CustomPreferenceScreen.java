/*
 * A preference row inflated from preference_item_screen that binds the title and, for most keys, a
 * next arrow image.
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

public class CustomPreferenceScreen extends Preference {
    
	public CustomPreferenceScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomPreferenceScreen(Context context) {
		super(context);
	}
	
	public CustomPreferenceScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView titleView = (TextView) view.findViewById(R.id.item_title);
        titleView.setText(getTitle());

        // Rows keyed recover or checkupdate get no arrow from this code; a null key fails both
        // equals checks, so it does get one. The bitmap is decoded from resources on every bind.
        if (!"recover".equals(getKey()) && !"checkupdate".equals(getKey())) {
	        ImageView nextView = (ImageView) view.findViewById(R.id.item_next);
	        final Bitmap next = BitmapFactory.decodeResource(
	    			getContext().getResources(), R.drawable.next);
	        nextView.setImageBitmap(next);
        }
    }
	
	@Override
    protected View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.preference_item_screen, parent, false);
		return view;
	}

}
