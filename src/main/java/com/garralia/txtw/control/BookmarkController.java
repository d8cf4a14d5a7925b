/*
 * Turns bookmark and folder operations into BookmarkDao calls through one lazily created instance,
 * which getInstance builds and destory drops. Bookmarks and folders share one table and form a
 * tree through the father field, with DEFAULT_FOLDER (-1) as the top level. Each write first
 * stamps the entity's dirty field with DIRTY_ADD, DIRTY_UPDATE or DIRTY_DELETE, and removals set
 * isDeleted to DELETED before handing the entity to the dao. Queries pass selection text with ?
 * placeholders and string arguments, where booleans become "true" or "false", and most of them
 * keep only rows whose isDeleted is UNDELETED.
 */
package com.garralia.txtw.control;

import android.content.Context;

import com.garralia.txtw.dao.BookmarkDao;
import com.garralia.txtw.entity.BookmarkEntity;
import com.melsarel.base.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BookmarkController extends BaseController {
    /**
     * Values written into an entity's dirty field to record which kind of change this controller
     * last made to it.
     */
    public static final int            DIRTY_DELETE            = 2;
    public static final int            DIRTY_UPDATE            = 1;
    public static final int            DIRTY_ADD               = 0;
    /**
     * Father value given to bookmarks added through the three-argument addBookmark, placing them
     * at the top level.
     */
    public static final Long           DEFAULT_FOLDER          = -1L;
    private static final int           PAGE_LIMIT              = 10;
    public static final int            PAGE_SIZE               = 20;
    public static final int            MAX_FOLDER_LEVEL        = 3;
    /**
     * Values of the isDeleted column; lookups here compare against UNDELETED so that removed rows
     * stay out of results.
     */
    public static final int            UNDELETED               = 0;
    public static final int            DELETED                 = 1;
    /**
     * Returned by move2Folder in place of an update count when the target folder already holds a
     * live bookmark with the same url.
     */
    public static final int            EXIST_BOOKMARK          = 99;
    /**
     * Shared instance, built on the first getInstance call and reset to null by destory.
     */
    private static BookmarkController bmm                     = null;
    int              effectCount    = 0;
    /**
     * Used by move2Folder: url plus father among the rows not deleted.
     */
    String           selection      = " url=? and father=? and isDeleted=0";
    private BookmarkDao dao;

    private BookmarkController(Context context) {
        super(context);
        dao = new BookmarkDao(context);
    }

    /**
     * Only the context from the first call is used; while an instance exists, later contexts are
     * ignored.
     */
    public static BookmarkController getInstance(Context context) {
        if (null == bmm) {
            bmm = new BookmarkController(context);
        }
        return bmm;
    }

    /**
     * Does nothing when no instance has been created.
     */
    public static void onDestroy() {
        if (null != bmm) {
            bmm.destory();
        }
    }

    /**
     * Clearing the static field first means the next getInstance builds a fresh controller with a
     * new dao.
     */
    public void destory() {
        bmm = null;
        super.destory();
    }

    /**
     * Returns -2 if the title, url or icon is empty, 0 if the save throws, and otherwise whatever
     * dao.save reports.
     */
    public long addBookmark(String title, String url, String icon) {
        if (StringUtil.isEmpty(title) || StringUtil.isEmpty(url) || StringUtil.isEmpty(icon)) {
            return -2;
        }

        BookmarkEntity entity = new BookmarkEntity();
        entity.setTitle(title);
        entity.setUrl(url);
        entity.setFavIconUrl(icon);
        entity.setFather(DEFAULT_FOLDER);
        entity.setDirty(DIRTY_ADD);
        try {
            return dao.save(entity);
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Checks no input and stores through saveByUrl rather than save; an exception is printed and 0
     * is returned.
     */
    public long addBookmark(String title, String url, boolean bookmarkList, boolean isHome, boolean isDesktop, long father, String icon) {

        BookmarkEntity entity = new BookmarkEntity();
        entity.setTitle(title);
        entity.setUrl(url);
        entity.setHome(isHome);
        entity.setDesktop(isDesktop);
        entity.setFather(father);
        entity.setFavIconUrl(icon);
        entity.setBookmarkList(bookmarkList);
        entity.setDirty(DIRTY_ADD);
        try {
            return dao.saveByUrl(entity);
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns -1 for an empty name and -2 when a live folder with this title already sits under
     * the same father; an exception from save is not caught here.
     */
    public long addFloder(String folderName, long father) {

        if (StringUtil.isEmpty(folderName)) {
            return -1;
        }

        BookmarkEntity entity = new BookmarkEntity();

        entity.setTitle(folderName);
        entity.setFolder(true);
        entity.setFather(father);
        entity.setBookmarkList(true);
        entity.setDirty(DIRTY_ADD);
        boolean exist = isExistFolder(entity.getTitle(), entity.isFolder(), father);
        if (exist) {
            return -2;
        }

        return dao.save(entity);
    }

    /**
     * isFolder and father are compared as text, so true and 5 become the arguments "true" and "5".
     */
    public boolean isExistFolder(String title, boolean isFolder, long father) {

        String[] args = {title, "" + isFolder, "" + father};
        String selection = "title=? and isFolder=? and father=? and isDeleted=0";

        boolean isExist = dao.isExist(title, selection, args);
        return isExist;
    }

    /**
     * The entity is built from scratch with no id, so updateByUrl has only the url to find the
     * row; the dao's count is returned.
     */
    public int updateBookmarkLocation(String title, String url, String icon, boolean bookmarkList, boolean isHome, boolean isDesktop, long father) {

        BookmarkEntity entity = new BookmarkEntity();
        entity.setTitle(title);
        entity.setHome(isHome);
        entity.setDesktop(isDesktop);
        entity.setBookmarkList(bookmarkList);
        entity.setUrl(url);
        entity.setFather(father);
        entity.setFavIconUrl(icon);
        entity.setDirty(DIRTY_UPDATE);

        return dao.updateByUrl(entity);
    }

    public boolean isExistInHome(String url) {

        String[] args = {url, String.valueOf(true), String.valueOf(UNDELETED)};
        String selection = "url=? and isHome=? and isDeleted=?";
        boolean exist = dao.isExist(url, selection, args);

        return exist;
    }

    /**
     * Loads every live home row just to count it: 199 rows gives false, 200 gives true.
     */
    public boolean isFullInHome() {

        String[] args = {String.valueOf(true), String.valueOf(UNDELETED)};
        String selection = "isHome=? and isDeleted=?";
        List<BookmarkEntity> all = dao.find(selection, args);
        boolean full = all.size() >= 200;

        return full;
    }

    /**
     * Only a live row under the same father that is on the bookmark list counts, so the same url
     * in another folder gives false.
     */
    public boolean isExistInBookmarkList(String url, long father) {

        String[] args = {url, String.valueOf(true), String.valueOf(UNDELETED), String.valueOf(father)};
        String selection = "url=? and isBookmarkList=? and isDeleted=? and father=?";

        boolean exist = dao.isExist(url, selection, args);

        return exist;
    }

    /**
     * Adds no selection of its own and returns what dao.findAll gives.
     */
    public List<BookmarkEntity> getRootBookmarks() {

        List<BookmarkEntity> entities = dao.findAll();

        return entities;
    }

    /**
     * Keeps live, non-folder rows whose isRemote is false; the order by clause is appended to the
     * selection text itself.
     */
    public List<BookmarkEntity> getOnlyBookmarks() {

        String[] args = {String.valueOf(UNDELETED), String.valueOf(false), String.valueOf(false)};
        String selection = "isDeleted=? and isFolder=? and isRemote=? order by position asc";

        List<BookmarkEntity> entities = dao.find(selection, args);
        return entities;
    }

    /**
     * Throws IllegalArgumentException for an empty url, and returns null unless exactly one live
     * row matches, so both zero and two matches give null.
     */
    public BookmarkEntity getBookmarkByUrl(String url) {

        if (StringUtil.isEmpty(url)) {
            throw new IllegalArgumentException("Error tittle");
        }

        String[] args = {String.valueOf(UNDELETED), url};
        String selection = " isDeleted=? and url=? ";

        List<BookmarkEntity> result = dao.find(selection, args);
        if (result.size() == 1) {
            return result.get(0);
        }

        return null;
    }

    /**
     * Same rules as getBookmarkByUrl, matching on title instead.
     */
    public BookmarkEntity getBookmarkByTitle(String title) {

        if (StringUtil.isEmpty(title)) {
            throw new IllegalArgumentException("Error tittle");
        }

        String[] args = {String.valueOf(UNDELETED), title};
        String selection = " isDeleted=? and title=? ";

        List<BookmarkEntity> result = dao.find(selection, args);
        if (result.size() == 1) {
            return result.get(0);
        }

        return null;
    }

    /**
     * Same filter as getOnlyBookmarks with isRemote set to true.
     */
    public List<BookmarkEntity> getRemoteBookmarks() {

        String[] args = {String.valueOf(UNDELETED), String.valueOf(false), String.valueOf(true)};
        String selection = "isDeleted=? and isFolder=? and isRemote=? order by position asc";

        List<BookmarkEntity> entities = dao.find(selection, args);
        return entities;
    }

    public List<BookmarkEntity> getHomeBookmarks() {

        String[] args = {String.valueOf(UNDELETED), String.valueOf(true)};
        String selection = "isDeleted=? and isHome=?";

        List<BookmarkEntity> entities = dao.find(selection, args);
        return entities;
    }

    public List<BookmarkEntity> getSubFolderBookmarks(long father) {

        return dao.find(father);
    }

    /**
     * Works recursively: a folder is marked deleted and its children, fetched by the folder's id,
     * are removed by a nested call, so the whole subtree goes. Bookmarks pinned to home are only
     * taken off the bookmark list, and every other entry is marked deleted. The result adds up the
     * deleteMultiFake counts from every level. For example, a folder holding two plain bookmarks
     * gives 2 from the nested call plus 1 for the folder, so 3. Home updates are not counted.
     */
    public int removeMultiBookmarks(List<BookmarkEntity> bookmarks) {

        int effectCount = 0;
        List<BookmarkEntity> deleteList = new ArrayList<BookmarkEntity>();
        List<BookmarkEntity> bookmarkList = new ArrayList<BookmarkEntity>();

        if (bookmarks.size() == 0) {

            effectCount = 0;
            return effectCount;
        }

        for (int i = 0; i < bookmarks.size(); i++) {

            BookmarkEntity entity = bookmarks.get(i);
            if (entity.isFolder()) {

                entity.setIsDeleted(DELETED);
                entity.setDirty(DIRTY_DELETE);
                deleteList.add(entity);

                List<BookmarkEntity> attachBookmarks = dao.find(entity.getId());

                // The children's batch is written before this level's batch, so nested rows are
                // removed before their folder.
                int effectRow = removeMultiBookmarks(attachBookmarks);

                effectCount += effectRow;
            } else if (entity.isHome()) {

                entity.setBookmarkList(false);
                entity.setDirty(DIRTY_UPDATE);
                bookmarkList.add(entity);
            } else {
                entity.setIsDeleted(DELETED);
                entity.setDirty(DIRTY_DELETE);
                deleteList.add(entity);
            }

        }

        // Runs even when deleteList is empty and adds the count the dao reports.
        int effect = dao.deleteMultiFake(deleteList);
        effectCount += effect;

        // Updates are keyed by id, one where clause per entity in the same order; a failure is
        // printed and does not change the returned count.
        if (bookmarkList.size() > 0) {

            List<String> wheres = new ArrayList<String>();
            for (BookmarkEntity entity : bookmarkList) {

                String where = " id=" + entity.getId();
                wheres.add(where);
            }

            try {
                dao.updateAll(bookmarkList, wheres);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return effectCount;
    }

    /**
     * A home bookmark that also sits on the bookmark list under the same father keeps its row and
     * only loses its home flag; otherwise it is marked deleted. Both kinds go through the same
     * deleteMultiFake call and differ only in their dirty and isDeleted values.
     */
    public int removeHomeBookmark(List<BookmarkEntity> bookmarks) {

        List<BookmarkEntity> deleteList = new ArrayList<BookmarkEntity>();

        for (int i = 0; i < bookmarks.size(); i++) {

            BookmarkEntity entity = bookmarks.get(i);

            boolean exist = isExistInBookmarkList(entity.getUrl(), entity.getFather());
            if (exist) {
                entity.setHome(false);
                entity.setIsDeleted(UNDELETED);
                entity.setDirty(DIRTY_UPDATE);
            } else {
                entity.setDirty(DIRTY_DELETE);
                entity.setIsDeleted(DELETED);
            }

            // An id of 0 means the entity was not read from the table, so its id is looked up by
            // url before the write.
            if (entity.getId() == 0) {
                int bmId = dao.getBookmarkId(entity.getUrl());
                entity.setId(bmId);
            }

            deleteList.add(entity);

        }

        int effectCount = dao.deleteMultiFake(deleteList);

        return effectCount;
    }

    public int removeBookmark(BookmarkEntity entity) {

        entity.setIsDeleted(DELETED);
        entity.setDirty(DIRTY_DELETE);
        int effect = dao.delete(entity);

        return effect;
    }

    /**
     * Lists live, local folders directly under parent.
     */
    public List<BookmarkEntity> getFloder(long parent) {

        String[] args = {String.valueOf(parent), String.valueOf(true), String.valueOf(UNDELETED), String.valueOf(false)};
        String selection = "father=? and isFolder=? and isDeleted=? and isRemote=? ";

        List<BookmarkEntity> entities = dao.query(null, selection, args, null, null, null, null);
        return entities;
    }

    /**
     * Same as getFloder, but leaves out the row whose id is excepId.
     */
    public List<BookmarkEntity> getFloders(long parent, long excepId) {

        String[] args = {String.valueOf(parent), String.valueOf(true), String.valueOf(UNDELETED), String.valueOf(false), String.valueOf(excepId)};
        String selection = "father=? and isFolder=? and isDeleted=? and isRemote=? and id!=?";

        List<BookmarkEntity> entities = dao.query(null, selection, args, null, null, null, null);
        return entities;
    }

    /**
     * Checks the target folder with the selection field, that is, a live row with this url and the
     * father folderId. If one exists, nothing changes and EXIST_BOOKMARK is returned; otherwise
     * father is reassigned and the update count is returned.
     */
    public int move2Folder(BookmarkEntity bookmark, long folderId) {

        String[] args = {bookmark.getUrl(), "" + folderId};

        if (dao.isExist(bookmark.getUrl(), selection, args)) {

            return EXIST_BOOKMARK;
        }

        bookmark.setFather(folderId);
        bookmark.setDirty(DIRTY_UPDATE);

        return updateBookmark(bookmark);
    }

    public int updateBookmark(BookmarkEntity bookmark) {

        bookmark.setDirty(DIRTY_UPDATE);
        return dao.update(bookmark);
    }

    /**
     * Each entity's position becomes its list index, and wheres stays index-aligned with the list.
     * For example, [id 7, id 3] gives id 7 position 0 with "id=7" and id 3 position 1 with "id=3".
     */
    public int reSortbookmark(List<BookmarkEntity> sortedList) {

        List<String> wheres = new ArrayList<String>();
        for (int i = 0; i < sortedList.size(); i++) {
            wheres.add("id=" + sortedList.get(i).getId());
            BookmarkEntity bookmarkEntity = sortedList.get(i);
            bookmarkEntity.setPosition(i);
            bookmarkEntity.setDirty(DIRTY_UPDATE);
        }

        int effectRows = dao.updateMulti(sortedList, wheres);
        return effectRows;
    }

    /**
     * The new title is set before the duplicate check, so the check uses it along with the entry's
     * own isFolder and father. On -2 the passed object still holds the new title even though
     * nothing was written.
     */
    public int reNameBookmark(BookmarkEntity bookmark, String title) {

        bookmark.setTitle(title);
        bookmark.setDirty(DIRTY_UPDATE);
        boolean exist = isExistFolder(bookmark.getTitle(), bookmark.isFolder(), bookmark.getFather());

        if (exist) {
            return -2;
        }

        return dao.update(bookmark);
    }

    /**
     * An exception from the dao is printed and swallowed.
     */
    public void clearUp() {
        try {
            dao.delete("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one where clause per bookmark, in list order, matching a live row with the same url
     * and isRemote; addNotRepeatAll gets both lists. An exception gives -1.
     */
    public int addBookmark(List<BookmarkEntity> bookmarks) {
        try {
            List<String> wheres = new ArrayList<String>();

            for (BookmarkEntity bookmark : bookmarks) {
                bookmark.setDirty(DIRTY_ADD);
                // escapeSql keeps a quote inside the url from ending the literal: a'b becomes
                // a''b.
                wheres.add("url='" + escapeSql(bookmark.getUrl()) + "' and isRemote='" + bookmark.isRemote() + "' and isDeleted='" + UNDELETED + "'");
            }

            return dao.addNotRepeatAll(bookmarks, wheres);
        }catch(Exception e){
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * When addNotRepeat reports -1, the bookmark is treated as already present and updated by url
     * instead. The method returns -1 on every path.
     */
    public int addHomeBookmark(BookmarkEntity bookmark) {

        try {
            bookmark.setDirty(DIRTY_ADD);
            String where = "url='" + escapeSql(bookmark.getUrl()) + "' and isRemote='" + bookmark.isRemote() + "' and isDeleted='" + UNDELETED + "'";
            long result = dao.addNotRepeat(bookmark, where);
            if (result == -1) {

                dao.updateByUrl(bookmark);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return -1;
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }

    /**
     * Folders are matched by title and father, and other entries by url and father. Matches are
     * updated by url, and the rest are inserted with save for folders or saveByUrl for bookmarks.
     * Only the last entity's result is returned, and an empty list gives -1.
     */
    public int syncDataFromRemote(List<BookmarkEntity> bookmarks) {
        int result = -1;
        for (BookmarkEntity entity : bookmarks) {

            boolean exist = entity.isFolder()
                    ? isExistFolder(entity.getTitle(), entity.isFolder(), entity.getFather())
                    : dao.isExist(entity.getUrl(), "url=? and father=? and isDeleted=0", new String[]{entity.getUrl(), "" + entity.getFather()});
            if (exist) {
                result = dao.updateByUrl(entity);
            } else {
                long id = entity.isFolder() ? dao.save(entity) : dao.saveByUrl(entity);
                // The long id is narrowed to int, so an id beyond the int range would wrap.
                result = (int) id;
            }
        }
        return result;
    }
}
