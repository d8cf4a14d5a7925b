/*
 * Parses a bookmark-list reply into BookmarkEntity objects passed to setResultDataList. The list
 * is read only when ret is 0. Each element becomes one entity marked as a bookmark-list item; url
 * is optional and every other field is required. Any missing or mistyped field makes the whole
 * parse return false with no list set, so entities already built are dropped.
 */
package com.garralia.txtw.json.parse;

import android.content.Context;

import com.garralia.txtw.entity.BookmarkEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkJsonParse extends ServerResult< BookmarkEntity >
{
	public static final String ALL_COUNT = "all_count";
	public static final String TITLE = "title";
	public static final String ID = "id";
	public static final String MODE = "mode";
	public static final String FOLDER = "folder";
	public static final String PARENT = "parent";
	public static final String URL = "url";
	public static final String FOLDER_FLAG = "folder_flag";
	public static final String LIST = "list";
	public static final String ORDER = "order";

	public BookmarkJsonParse( Context context, Map< String, Object > params, int requestMethod )
	{
		super( context, params, requestMethod );
	}

	@Override
	protected boolean onParseJsonObject( String response )
	{
		try
		{
			final JSONObject jsonObject = new JSONObject( response );
			final Map< String, Object > mapData = new HashMap< String, Object >( );
			mapData.put( "ret", jsonObject.getInt( "ret" ) );
			mapData.put( "msg", jsonObject.getString( "msg" ) );
			// A non-zero ret still returns true, but the result list is left unset.
			if ( jsonObject.getInt( "ret" ) == 0 )
			{
				mapData.put( ALL_COUNT, jsonObject.getInt( ALL_COUNT ) );
				// The list value is read as text and parsed again, so it can arrive as an embedded
				// array or as a string that holds one.
				final JSONArray json = new JSONArray( jsonObject.getString( LIST ) );
				final List< BookmarkEntity > dataList = new ArrayList< BookmarkEntity >( );
				for ( int i = 0; i < json.length( ); i++ )
				{
					final JSONObject object = json.getJSONObject( i );
					final BookmarkEntity bmf = new BookmarkEntity( );
					bmf.setTitle( object.getString( TITLE ) );
					bmf.setUrl( object.optString( URL, null ) );
					bmf.setBookmarkList( true );
					// Only 1 marks a folder; 0, 2 or any other number gives a plain bookmark.
					bmf.setFolder( object.getInt( FOLDER ) == 1 ? true : false );
					bmf.setFather( object.getInt( PARENT ) );
					bmf.setFolderFlag( object.getInt( FOLDER_FLAG ) );
					bmf.setDirty( object.getInt( MODE ) );
					bmf.setPosition( object.getInt( ORDER ) );
					dataList.add( bmf );
				}
				setResultDataList( dataList );
			}
			return true;
		}
		catch ( JSONException e )
		{
			e.printStackTrace( );
		}
		return false;
	}

}
