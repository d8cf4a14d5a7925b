/*
 * Reads the vendor whitelist records from VendorWhiteDao and turns each into a BookmarkEntity
 * carrying only its URL and title. loadVendorIntent turns the first of those into an Intent whose
 * data is the bookmark's URL, or returns null when there are none. wanXinTenInit saves one fixed
 * record and always returns false.
 */
package com.garralia.txtw.control;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garralia.txtw.dao.VendorWhiteDao;
import com.garralia.txtw.entity.BookmarkEntity;
import com.garralia.txtw.entity.VendorWhiteEntity;

import java.util.ArrayList;
import java.util.List;

public class WhiteModeController {

	private VendorWhiteDao mVendorDao;


	public WhiteModeController(Context context) {
		mVendorDao = new VendorWhiteDao(context);
	}

	public List<BookmarkEntity> loadVendorWhite() {
		List<VendorWhiteEntity> whites = mVendorDao.findAll();
		List<BookmarkEntity> list = new ArrayList<BookmarkEntity>();

		for (VendorWhiteEntity vendor : whites) {
			list.add(vendor2Bookmark(vendor));
		}

		return list;
	}

	private BookmarkEntity vendor2Bookmark(VendorWhiteEntity entity) {
		BookmarkEntity bookmark = null;
		bookmark = new BookmarkEntity();
		bookmark.setUrl(entity.getUrl());
		bookmark.setTitle(entity.getTitle());
		return bookmark;
	}

	public void testVendorData() {
		VendorWhiteEntity entity = new VendorWhiteEntity();
		entity.setTitle("示例站点");
		entity.setUrl("http://vendor.example/");
		mVendorDao.save(entity);
	}

	/**
	 * The extra com.garralia.txtw.search.valid is always false; the Intent has no action or
	 * component, only data.
	 */
	public Intent loadVendorIntent() {
		List<BookmarkEntity> bookmarks = loadVendorWhite();
		if (bookmarks == null || bookmarks.isEmpty()) {
			return null;
		}
		BookmarkEntity bookmark = bookmarks.get(0);
		Intent intent = new Intent();
		String url = bookmark.getUrl();
		Uri data = Uri.parse(url);
		intent.setData(data);
		intent.putExtra("com.garralia.txtw.search.valid", false);
		return intent;
	}

	public boolean wanXinTenInit() {
		testVendorData();
		return false;
	}
}
