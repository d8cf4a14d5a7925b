/*
 * Keeps one shared instance that turns bookmark and folder actions into BookmarkEntity objects and
 * selection queries handed to a BookmarkDao. Every write first stamps the entity's dirty field
 * with add, update or delete. Removal sets isDeleted and passes entities to deleteMultiFake, so
 * most lookups filter on isDeleted=0. getInstance builds the instance lazily, and onDestroy or
 * destory clears it so the next call builds a new one with a new DAO. The instance field selection
 * holds url/father placeholders and is reused by move2Folder and syncDataFromRemote.
 */
package com.garralia.txtw.control;

import android.content.Context;

import com.garralia.txtw.dao.BookmarkDao;
import com.garralia.txtw.entity.BookmarkEntity;
import com.melsarel.base.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BookmarkControl extends BaseController {
	/**
	 * Values written to an entity's isDeleted field; queries use the literal 0 for the undeleted
	 * state.
	 */
	public static final int UNDELETED = 0;
	public static final int DELETED = 1;
	/**
	 * Returned by move2Folder instead of a DAO update result when the target folder already holds
	 * the same url.
	 */
	public static final int EXIST_BOOKMARK = 99;

	// dirty 结构
	public static final int DIRTY_ADD = 0;
	/**
	 * Stamped on entities before each DAO write: add for inserts, update for edits and moves,
	 * delete for removals.
	 */
	public static final int DIRTY_UPDATE = 1;
	public static final int DIRTY_DELETE = 2;

	public static final int MAX_FOLDER_LEVEL = 3;     // 书签 文件夹的层次结构  最大为 3
	private static final int PAGE_LIMIT = 10;

	public static final int PAGE_SIZE= 20;   //每页20条记录

	/**
	 * Parent id used for bookmarks placed at the top level, for example by the three-argument
	 * addBookmark.
	 */
	public static final Long DEFAULT_FOLDER= (long) -1;   //书签根文件夹 id

	private static BookmarkControl bmm;
	/**
	 * Result of the latest removeMultiBookmarks call; recursive calls also overwrite it, and the
	 * outermost call writes last.
	 */
	int effectCount = 0;
	/**
	 * Callers must pass arguments in placeholder order: url first, then father as a decimal
	 * string.
	 */
	String selection = " url=? and father=? and isDeleted=0";
	private BookmarkDao dao;

	private BookmarkControl(Context context) {
		super(context);
		dao = new BookmarkDao(context);
	}

	/**
	 * The first call creates the instance from its context; later calls ignore their context and
	 * return that same object until destory clears it.
	 */
	public static BookmarkControl getInstance(Context context) {
		if (bmm == null) bmm = new BookmarkControl(context);
		return bmm;
	}

	public static void onDestroy() {
		if (bmm != null) bmm.destory();
	}

	@Override
	public void destory() {
		// The static reference is cleared before the base cleanup runs, so a later getInstance
		// starts fresh.
		bmm = null;
		super.destory();
	}
	/**
	 * 根据传进来的标题，地址等来添加书签！
	 *
	 * @param title
	 * @param url
	 * @param favIconUrl
	 * @return 参数不合法返回 -2，否则返回保存结果
	 */
	public long addBookmark(String title, String url, String favIconUrl) {

		// Stays 0 if save throws; -2 is returned when any of title, url or favIconUrl is empty.
		long rt = 0;
		if (StringUtil.isEmpty(title) || StringUtil.isEmpty(url) || StringUtil.isEmpty(favIconUrl)) {  // 参数不合法
			rt= -2; 
		} else {
			BookmarkEntity entity = new BookmarkEntity();
			entity.setTitle(title);
			entity.setUrl(url);
			entity.setFavIconUrl(favIconUrl);
			entity.setFather(DEFAULT_FOLDER);
			entity.setDirty(DIRTY_ADD);

			try {
				rt = dao.save(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rt;
	}

	/**
	 * 根据提交的各个条件添加书签！ 
	 * 
	 * @param title
	 * @param url
	 * @param isBookmarkList
	 * @param favIconUrl
	 * @return
	 */
	public long addBookmark(String title, String url, boolean isBookmarkList, boolean isHome,
			boolean isDesktop, long fatherId, String favIconUrl) {
		// Stays 0 if saveByUrl throws, since the exception is only printed.
		long rt = 0;
		BookmarkEntity entity = new BookmarkEntity();
		entity.setTitle(title);
		entity.setUrl(url);
		entity.setHome(isHome);
		entity.setDesktop(isDesktop);
		entity.setFather(fatherId);
		entity.setFavIconUrl(favIconUrl);
		entity.setBookmarkList(isBookmarkList);
		entity.setDirty(DIRTY_ADD);
		try {
			rt = dao.saveByUrl(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rt;
	}

	public long addFloder(String folderName, long fatherId) {
		// Result is -1 for an empty name, -2 when a non-deleted folder with that name already sits
		// under fatherId, otherwise the save result.
		long rt = -1;
		if (!StringUtil.isEmpty(folderName)) { // 参数合法
			BookmarkEntity folder = new BookmarkEntity();
			folder.setTitle(folderName);
			folder.setFolder(true);
			folder.setFather(fatherId);
			folder.setBookmarkList(true);
			folder.setDirty(DIRTY_ADD);
			if (isExistFolder(folder.getTitle(), folder.isFolder(), fatherId)) {
				rt = -2;
			} else {
				rt = dao.save(folder);
			}
		}
		return rt;
	}
	/**
	 * 验证是否存在同名文件夹
	 * @param title
	 * @return
	 */
	public boolean isExistFolder(String title, boolean isFolder, long fatherId) {
		String selection = "title=? and isFolder=? and father=? and isDeleted=0";
		// Booleans and ids go in as text, e.g. isFolder true and fatherId -1 give {title, "true",
		// "-1"}.
		String[] selectionArgs = new String[] { title, isFolder + "", fatherId + "" };
		return dao.isExist(title, selection,selectionArgs);
	}

	/**
	 * 更新书签到不同的位置！
	 *
	 * @param url
	 * @param isBookmarkList
	 * @param favIconUrl
	 * @return
	 */
	public int updateBookmarkLocation(String title, String url, String favIconUrl,
			boolean isBookmarkList, boolean isHome, boolean isDesktop, long fatherId) {
		BookmarkEntity entity = new BookmarkEntity();
		entity.setTitle(title);
		entity.setHome(isHome);
		entity.setDesktop(isDesktop);
		entity.setBookmarkList(isBookmarkList);
		entity.setUrl(url);
		entity.setFather(fatherId);
		entity.setFavIconUrl(favIconUrl);
		entity.setDirty(DIRTY_UPDATE);

		// Rows are chosen by url inside the DAO, so every flag set here is applied to the matching
		// url.
		return dao.updateByUrl(entity);
	}

	/**
	 * 根据地址判断是否存在于首页
	 *
	 * @param url
	 * @return
	 */
	public boolean isExistInHome(String url) {
		String selection = "url=? and isHome=? and isDeleted=?";
		// Matches rows whose isHome column equals the text "true" and whose isDeleted is 0.
		String[] selectionArgs = new String[] { url, String.valueOf(true), String.valueOf(0) };
		return dao.isExist(url, selection, selectionArgs);
	}

	/**
	 * 判断首页显示项是否已经达到上限
	 * 
	 * @return
	 */
	public boolean isFullInHome() {
		String selection = "isHome=? and isDeleted=?";
		String[] selectionArgs = new String[] { String.valueOf(true), String.valueOf(0) };
		// Loads every live home row and compares the count with 200; 200 or more counts as full.
		return dao.find(selection, selectionArgs).size() >= 200;
	}

	/**
	 * 判断是否已经存在于书签添加列表中了
	 * 
	 * @param url
	 * @return
	 */
	public boolean isExistInBookmarkList(String url, long father) {
		String selection = "url=? and isBookmarkList=? and isDeleted=? and father=?";
		String[] selectionArgs = new String[] { url, String.valueOf(true), String.valueOf(0), String.valueOf(father) };

		return dao.isExist(url, selection, selectionArgs);
	}

	/**
	 * 获取所有数据！
	 * 
	 * @return
	 */
	public List<BookmarkEntity> getRootBookmarks() {
		List<BookmarkEntity> temp = dao.findAll();
		return temp;
	}

	/**
	 * 获取本地的纯书签！
	 * 
	 * @return
	 */
	public List<BookmarkEntity> getOnlyBookmarks() {
		// The order-by clause rides inside the selection string, so the DAO receives it as part of
		// the where text.
		String selection = "isDeleted=? and isFolder=? and isRemote=? order by position asc";
		String[] selectionArgs = new String[] {String.valueOf(0), String.valueOf(false), String.valueOf(false)};
		List<BookmarkEntity> temp = dao.find(selection, selectionArgs);
		return temp;
	}

	/**
	 * 获取指定的某个书签，一般用判断是否它写入到了某个文件夹！
	 * 
	 * @param url
	 * @return
	 */
	public BookmarkEntity getBookmarkByUrl(String url) {
		// Empty input throws rather than returning null.
		if (StringUtil.isEmpty(url)) {
			throw new IllegalArgumentException("Error tittle");
		}
		String selection = " isDeleted=? and url=? ";
		String[] selectionArgs = new String[] { String.valueOf(0), url };

		List<BookmarkEntity> result = dao.find(selection, selectionArgs);
		// Returns null both for no match and for several matches, e.g. the same url saved in two
		// folders.
		return result.size() == 1 ? result.get(0) : null;
	}

	/**
	 * 获取指定的某个书签，一般用判断是否它写入到了某个文件夹！
	 * 
	 * @param title
	 * @return
	 */
	public BookmarkEntity getBookmarkByTitle(String title) {
		if (StringUtil.isEmpty(title)) {
			throw new IllegalArgumentException("Error tittle");
		}
		String selection = " isDeleted=? and title=? ";
		String[] selectionArgs = new String[] { String.valueOf(0), title };

		List<BookmarkEntity> result = dao.find(selection, selectionArgs);
		// Same rule as the url lookup: only a single live match is returned.
		return result.size() == 1 ? result.get(0) : null;
	}

	/**
	 * 获取远程推送的书签
	 * 
	 * @return
	 */
	public List<BookmarkEntity> getRemoteBookmarks() {
		String selection = "isDeleted=? and isFolder=? and isRemote=? order by position asc";
		String[] selectionArgs = new String[] { String.valueOf(0), String.valueOf(false), String.valueOf(true)};
		List<BookmarkEntity> temp = dao.find(selection, selectionArgs);
		return temp;

	}

	/**
	 * 获取首页的所有数据
	 *
	 * @return
	 */
	public List<BookmarkEntity> getHomeBookmarks() {
		String selection = "isDeleted=? and isHome=?";
		String[] selectionArgs = new String[] { String.valueOf(0), String.valueOf(true) };
		List<BookmarkEntity> temp = dao.find(selection, selectionArgs);
		return temp;
	}

	/**
	 * 获取指定的文件夹下的书签
	 * 
	 * @param fatherId
	 *            该文件夹的ID
	 * @return
	 */
	public List<BookmarkEntity> getSubFolderBookmarks(long fatherId) {
		return dao.find(fatherId);
	}

	/**
	 * 批量删除书签！
	 * 
	 * @param bookmarkList
	 * @return
	 */
	public int removeMultiBookmarks(List<BookmarkEntity> bookmarkList) {
		List<BookmarkEntity> removeTargets = new ArrayList<BookmarkEntity>();
		List<BookmarkEntity> updateTargets = new ArrayList<BookmarkEntity>();
		int count = 0;
		// An empty list sets effectCount to 0 and returns 0; this also ends the recursion at empty
		// folders.
		if (bookmarkList.size() == 0) {
			return effectCount = 0;
		}
		for (int i = 0; i < bookmarkList.size(); i++) {
			BookmarkEntity bk = bookmarkList.get(i);
			// Each entity takes exactly one branch: folder, home bookmark, or plain bookmark.
			if (bk.isFolder()) { //文件夹，表示要递归删除他的子文件夹或者里面的所有书签
				bk.setIsDeleted(DELETED);
				bk.setDirty(DIRTY_DELETE);
				removeTargets.add(bk);
				// Children are fetched by the folder's id and handled by a recursive call before
				// this level's batch is written, so nesting depth sets recursion depth.
				List<BookmarkEntity> subBk = dao.find(bk.getId());
				int rows = removeMultiBookmarks(subBk);
				count += rows;
			} else if (bk.isHome()) {  // 首页书签仅仅做更新操作，标识不在 书签列表中！
				// A home bookmark is kept alive; only its bookmark-list flag is cleared.
				bk.setBookmarkList(false);
				bk.setDirty(DIRTY_UPDATE);
				updateTargets.add(bk);
			} else {
				bk.setIsDeleted(DELETED);
				bk.setDirty(DIRTY_DELETE);
				removeTargets.add(bk);
			}
		}
		// Folder with two plain children: the recursive call counts rows for the children, then
		// this batch adds the folder's own rows to count.
		int rows = dao.deleteMultiFake(removeTargets); //删除书签
		count += rows;

		if (updateTargets.size() > 0) {
			// Each where entry lines up by index with updateTargets, e.g. " id=7" for the entity
			// whose id is 7; rows changed here are not added to count.
			List<String> whereClause = new ArrayList<String>();
			for (BookmarkEntity target : updateTargets) {
				whereClause.add(" id=" + target.getId());
			}
			try {
				dao.updateAll(updateTargets, whereClause);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return effectCount = count;
	}

	/**
	 * 删除首页书签
	 * 
	 * @param bookmarkList
	 * @return
	 */
	public int removeHomeBookmark(List<BookmarkEntity> bookmarkList) {
		List<BookmarkEntity> removeTargets = new ArrayList<BookmarkEntity>();
		for (int i = 0; i < bookmarkList.size(); i++) {
			BookmarkEntity bk = bookmarkList.get(i);
			// 判断要删除的书签在书签中是否存在
			boolean isBookmark = isExistInBookmarkList(bk.getUrl(), bk.getFather());
			if (isBookmark) { // 若书签里存在，则做更新操作
				bk.setHome(false);
				// A bookmark that stays in the list is written back undeleted, with only its home
				// flag cleared.
				bk.setIsDeleted(UNDELETED);
				bk.setDirty(DIRTY_UPDATE);
			} else {  // 书签中不存在,则删除
				bk.setDirty(DIRTY_DELETE);
				bk.setIsDeleted(DELETED);
			}
			// An id of 0 is treated as not yet loaded and is looked up by url before the batch
			// write.
			if (bk.getId() == 0) {
				bk.setId(dao.getBookmarkId(bk.getUrl()));
			}

			removeTargets.add(bk);
		}

		// Both kept and deleted entities go through deleteMultiFake; their dirty and isDeleted
		// fields tell them apart.
		return dao.deleteMultiFake(removeTargets);
	}


	/**
	 * 删除书签
	 *
	 * @param entity
	 * @return
	 */
	public int removeBookmark(BookmarkEntity entity) {
		entity.setIsDeleted(DELETED);
		entity.setDirty(DIRTY_DELETE);
		return dao.delete(entity);
	}


	/**
	 * 根据父文件夹获取各个文件夹列表
	 * 
	 * @param fatherFolder
	 * @return
	 */
	public List<BookmarkEntity> getFloder(long fatherFolder) {
		// Lists only local folders that are not deleted and are direct children of fatherFolder.
		String selection = "father=? and isFolder=? and isDeleted=? and isRemote=? ";
		String[] selectionArgs = new String[] { String.valueOf(fatherFolder), String.valueOf(true),
				String.valueOf(0), String.valueOf(false) };
		return dao.query(null, selection, selectionArgs, null, null, null, null);
	}

	/**
	 * 根据父文件夹获取各个文件夹列表,排除指定ID的
	 * 
	 * @param fatherFolder
	 * @return
	 */
	public List<BookmarkEntity> getFloders(long fatherFolder, long except) {
		// except leaves one folder out of the listing, e.g. fatherFolder -1 and except 5 lists
		// top-level folders other than id 5.
		String selection = "father=? and isFolder=? and isDeleted=? and isRemote=? and id!=?";
		String[] selectionArgs = new String[] { String.valueOf(fatherFolder), String.valueOf(true),
				String.valueOf(0), String.valueOf(false), String.valueOf(except) };
		return dao.query(null, selection, selectionArgs, null, null, null, null);

	}

	/**
	 * 移动书签到指定文件夹
	 * 
	 * @param fatherId
	 * @return 目标文件夹已存在该书签返回 EXIST_BOOKMARK，否则返回更新结果
	 */
	public int move2Folder(BookmarkEntity entity, long fatherId) {
		// The args follow the order of the instance field selection " url=? and father=? and isDeleted=0".
		String[] selectionArgs= new String[] { entity.getUrl(), fatherId + "" };

		// Uses the instance field selection, so the duplicate check is limited to live rows under
		// the target parent.
		boolean isExist = dao.isExist(entity.getUrl(), selection,selectionArgs);
		int i;
		if (isExist) {// 目标文件夹中已存在
			i = EXIST_BOOKMARK;
		} else {
			// 不存在，做更新操作
			entity.setFather(fatherId);
			// updateBookmark sets the update state again before calling dao.update.
			entity.setDirty(DIRTY_UPDATE);
			i = updateBookmark(entity);
		}
		return i;
	}

	/**
	 * 更新书签
	 * 
	 * @param entity
	 * @return
	 */
	public int updateBookmark(BookmarkEntity entity) {
		entity.setDirty(DIRTY_UPDATE);
		return dao.update(entity);
	}

	/**
	 * 根据用户拖动动作来重新排列！
	 * 
	 * @param list
	 * @return
	 */
	public int reSortbookmark(List<BookmarkEntity> list) {
		// Positions follow list order: for [A, B, C], A gets 0, B 1, C 2, each paired with "id="
		// plus that entity's id.
		List<String> whereClause = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			String where = "id=" + list.get(i).getId();
			whereClause.add(where);

			BookmarkEntity entity = list.get(i);
			entity.setDirty(DIRTY_UPDATE);
			entity.setPosition(i);
		}
		return dao.updateMulti(list, whereClause);
	}

	/**
	 * 重命名书签(文件夹为主)
	 * 
	 * @param entity
	 * @param newName
	 * @return 已存在同名文件夹返回 -2，否则返回更新结果
	 */
	public int reNameBookmark(BookmarkEntity entity, String newName) {
		// The new title is set before the duplicate check, so on a -2 result the caller's entity
		// still carries newName in memory.
		entity.setTitle(newName);
		entity.setDirty(DIRTY_UPDATE);
		// For a plain bookmark the check looks at non-folder rows with the same title under the
		// same parent.
		if (isExistFolder(entity.getTitle(), entity.isFolder(), entity.getFather())) {
			return -2;
		}
		else {
			return dao.update(entity);
		}
	}

	public void clearUp() {
		try {
			// Hands the DAO an empty where string; any exception is printed and swallowed.
			String whereClaus = "";
			dao.delete(whereClaus);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加书签到本地数据库 存在则不添加。
	 * 
	 * @param data
	 * @return
	 */
	public int addBookmark(List<BookmarkEntity> data) {		try {
		List<String> whereClause = new ArrayList<String>();
		for (BookmarkEntity entity : data) {
			entity.setDirty(DIRTY_ADD);				
			// 转义单引号，防止拼接 SQL 出错
			String url = entity.getUrl() == null ? null : entity.getUrl().replace("'", "''");
			// A url like a'b becomes url='a''b' and isRemote='true' and isDeleted='0'; a null url
			// yields the text url='null'.
			String where = "url='" + url + "' and isRemote='"
					+ entity.isRemote() + "' and isDeleted='" + UNDELETED+ "'";
			whereClause.add(where);
		}
		// The DAO result is returned directly; -1 is returned only when an exception is thrown.
		int res = dao.addNotRepeatAll(data, whereClause);
		return res;
	} catch (Exception e) {
		e.printStackTrace();
	}
	return -1;
	}

	/**
	 * 添加首页推荐书签
	 * 
	 * @param entity
	 * @return
	 */
	public int addHomeBookmark(BookmarkEntity entity) {
		try {
			entity.setDirty(DIRTY_ADD);
			// 转义单引号，防止拼接 SQL 出错
			String url = entity.getUrl() == null ? null : entity.getUrl().replace("'", "''");
			String whereClause = "url='" + url + "' and isRemote='"
					+ entity.isRemote() + "' and isDeleted='" + UNDELETED+ "'";
			// A -1 from addNotRepeat is taken to mean the url already exists, and the entity is
			// then written by url instead.
			if (dao.addNotRepeat(entity, whereClause) == -1) {
				// 若数据库已经存在推荐书签，则更新
				dao.updateByUrl(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 同步远程数据到本地。
	 * 
	 * @param data
	 * @return
	 */
	public int syncDataFromRemote(List<BookmarkEntity> data) {
		int rt = -1;
		for (BookmarkEntity entity : data) {
			// Folders are matched by title and parent, plain bookmarks by url and parent through
			// the shared selection field.
			boolean isExist = entity.isFolder() ? isExistFolder(entity.getTitle(), entity.isFolder(),
					entity.getFather())
					: dao.isExist(entity.getUrl(), selection, new String[] { entity.getUrl(), entity.getFather() + "" });
			if (isExist) {// 存在则更新
				// rt keeps only the last entity's result; an empty list returns -1.
				rt = dao.updateByUrl(entity);
			}
			else {
				// A save's long result is narrowed to int.
				rt = (int) (entity.isFolder() ? dao.save(entity) : dao.saveByUrl(entity));
			}

		}
		return rt;
	}

}
