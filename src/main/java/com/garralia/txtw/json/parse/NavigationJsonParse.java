/*
 * Parses a navigation reply into NavigationEntity items for setResultDataList, one for each object
 * in the list array. Empty or unparsable text returns false. Once the top level parses, the call
 * returns true: a missing list gives an empty result, and a bad element discards every item and
 * sets an empty list instead.
 */
package com.garralia.txtw.json.parse;

import android.content.Context;

import com.garralia.txtw.entity.NavigationEntity;
import com.melsarel.base.utils.Log;
import com.melsarel.base.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationJsonParse extends ServerResult< NavigationEntity >
{
	private static final String LIST_NAV = "list_navigation";
	private static final String TITLE = "name"; // WEB_SITE_TITLE
	private static final String RECOM_SORT = "recom_sort";
	private static final String TOP_SORT = "top_sort";
	private static final String URL = "url"; // WEB_SITE_URL
	private static final String TYPE = "type";
	private static final String WEB_SITE_ICON_URL = "remotepic_url";
	private static final String LIST = "list";

	public NavigationJsonParse( Context context, Map< String, Object > params, int requestMethod )
	{
		super( context, params, requestMethod );
	}

	@Override
	protected boolean onParseJsonObject( String response )
	{
		// Empty input is rejected before any parsing.
		if( StringUtil.isEmpty( response ) ){
			return false;
		}
		try
		{
			JSONObject jsonObject = new JSONObject( response );
			try
			{
				final List< NavigationEntity > dataList = new ArrayList< NavigationEntity >( );
				if( jsonObject.has( LIST ) )
				{
					final JSONArray jsonArray = jsonObject.getJSONArray( LIST );
					for( int i = 0; i < jsonArray.length( ); i++ )
					{
						final JSONObject json = jsonArray.getJSONObject( i );
						dataList.add( parseWebsite( json ) );
					}
				}
				setResultDataList( dataList );
			}
			catch ( JSONException e )
			{
				// Example: if the second element's type is not an integer, the result is an empty
				// list rather than a list holding the first item.
				Log.w( TAG, e.toString( ) );
				setResultDataList( new ArrayList< NavigationEntity >( ) );
			}
			return true;
		}
		catch ( JSONException e )
		{
			e.printStackTrace( );
		}
		return false;
	}

	/**
	 * Copies only the keys that are present, so absent ones leave the entity's defaults. type is
	 * stored as opt and top_sort as the position. A type or top_sort that is present but not an
	 * integer throws to the caller.
	 */
	private NavigationEntity parseWebsite( JSONObject object ) throws JSONException
	{
		final NavigationEntity navigationEntity = new NavigationEntity( );
		if( object.has( TITLE ) )
		{
			navigationEntity.setTitle( object.getString( TITLE ) ); // 标题
		}
		if( object.has( WEB_SITE_ICON_URL ) )
		{
			navigationEntity.setRemoteIconUrl( object.getString( WEB_SITE_ICON_URL ) ); // 略缩图
		}
		if( object.has( URL ) )
		{
			navigationEntity.setUrl( object.getString( URL ) );
		}
		if( object.has( TYPE ) )
		{
			navigationEntity.setOpt( object.getInt( TYPE ) );
		}
		if( object.has( TOP_SORT ) )
		{
			navigationEntity.setPosition( object.getInt( TOP_SORT ) ); // 首页显示顺序 从小到大
		}
		if( object.has( RECOM_SORT ) )
		{
		}
		return navigationEntity;
	}
}
