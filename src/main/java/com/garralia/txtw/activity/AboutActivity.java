/*
 * Shows an About list of title and summary pairs read from two string arrays. Taps on the first
 * three rows become actions: open the home page in a browser, compose an email, or open the dialer
 * with the customer-service number. getDataAdapter fills the values field that the click handler
 * indexes. onCreate runs setValue before setListener, so values is ready before any tap can
 * arrive.
 */
package com.garralia.txtw.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.melsarel.base.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AboutActivity extends ToolActionBarActivity{

	private ListView listView;
	private TextView version;
	
	/**
	 * These are row positions mapped to actions. The summary string at the tapped position is
	 * passed on as the phone number, the host for the URL, or the email address.
	 */
	private final int customService = 2;
	private final int homePage = 0;
	private final int email = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_new);
		setView();
		setValue();
		setListener();
	}

	@Override
	protected void setView() {
		super.setView();
		listView = (ListView) findViewById(R.id.about_content);
	}

	/**
	 * Filled by getDataAdapter and read by the click handler at the tapped position.
	 */
	private String[] values;
	@Override
	protected void setValue() {
		this.setTitleString(R.string.pref_about);
		List<Map<String, String>> list = getDataAdapter();
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.about_item_new,
				new String[]{"about_item_title", "about_item_summary"},
				new int[]{R.id.about_item_title, R.id.about_item_summary});
		listView.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows past index 2 fall through every branch and do nothing.
				if(position == customService) {//客服
					callCustomService(values[position]);
				} else if(position == homePage) {//首页
					visitHomePage(values[position]);
				} else if(position == email) {
					sendEmail2Us(values[position]);
				}
			}
		});
	}
	
	private void callCustomService(String phone){  
		 Intent intent = new Intent(Intent.ACTION_DIAL);  
		 // ACTION_DIAL only opens the dialer with the number filled in and does not place the
		 // call.
		 intent.setData(Uri.parse("tel:" + phone));
		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 startActivity(intent);
	}
	
	private boolean isLandline(String phoneNO){
		if(StringUtil.isEmpty(phoneNO)){
			return false;
		}
		// Accepts only 5 to 10 digits: "12345" matches, while "1234" or "123-456" do not. An empty
		// or null number returns false before this point.
		String phoneformatter = "^[0-9]{5,10}$";
		Pattern pattern = Pattern.compile(phoneformatter);// 验证输入的字符串是否为正确固话格式
		Matcher matcher = pattern.matcher(phoneNO);
		return matcher.matches();
	}
	
	private void sendEmail2Us(CharSequence emailAddress) {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:" + emailAddress));
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		intent.putExtra(Intent.EXTRA_TEXT, "");
		// A chooser lets the user pick a mail app. The subject and body are sent empty.
		startActivity(Intent.createChooser(intent, "send email to:"));
	}
	
	private void visitHomePage(CharSequence homePage){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setType("text/html");
        intent.setData(Uri.parse("http://" + homePage));
        startActivity(intent);
	}
	
	private List<Map<String,String>> getDataAdapter(){
		List<Map<String,String>> data = new ArrayList<Map<String,String>>();
		Map<String, String> map = null;
		String[] keys = this.getResources().getStringArray(R.array.about_entries);
		values = this.getResources().getStringArray(R.array.about_values);
		// The loop is bounded by values.length, so about_entries must have at least as many items
		// as about_values.
		for (int i = 0; i < values.length; i++) {
			map = new HashMap<String, String>();
			map.put("about_item_title", keys[i]);
			map.put("about_item_summary", values[i]);
			data.add(map);
		}
		return data;
	}
}
