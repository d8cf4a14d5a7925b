/*
 * Turns a website-check reply into a Boolean result. Empty or unparsable text returns false and
 * sets no result. Otherwise the raw reply is written to a log file and true is returned. The
 * result is true for flag 1, false for any other integer flag, and true when the flag is missing
 * or not an integer.
 */
package com.garralia.txtw.json.parse;

import android.content.Context;
import android.text.TextUtils;

import com.melsarel.base.utils.FileUtil;
import com.melsarel.base.utils.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckWebSiteValidityJsonParse extends ServerResult< Boolean >
{
	private static final String WEB_SITE_TYPE = "typeid";
	private static final String FORBIDDEN_ID = "prevent_id";
	private static final String FORBIDDEN_TYPE = "list";
	private static final String FLAG = "flag";
	private int mRecordCount;

	public CheckWebSiteValidityJsonParse( Context context, Map< String, Object > params, int requestMethod )
	{
		super( context, params, requestMethod );
	}

	@Override
	protected boolean onParseJsonObject( String response )
	{
		try
		{
			// Empty input is rejected before parsing, so nothing is logged for it.
			if( TextUtils.isEmpty( response ) )
			{
				return false;
			}
			final JSONObject jsonObject = new JSONObject( response );
			
			FileUtil.FileLogUtil.writeLogtoSdcard("Browser", response + "\n", true);
			
			boolean ret;
			try
			{
				final int flag = jsonObject.getInt( FLAG );
				try
				{
					// read but not used; a missing value is ignored
					jsonObject.getInt( FORBIDDEN_ID );
				}
				catch ( JSONException e )
				{
				}
				// Example: flag 0 or 2 gives false; only 1 gives true.
				ret = flag == 1;
				setResultData( ret );
				return true;
			}
			catch( JSONException e )
			{
				// without a flag the site is treated as valid
				Log.w( TAG, e.toString( ) );
				setResultData( true );
				return true;
			}
		}
		catch ( JSONException e )
		{
			return false;
		}
	}

	public int getTotalRecordCount(){
		return mRecordCount;
	}
}
