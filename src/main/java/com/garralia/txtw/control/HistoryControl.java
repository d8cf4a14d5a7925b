/*
 * Keeps browser history rows through HistoryDao: a visit either updates the undeleted row with the
 * same URL or saves a new one, and removal marks rows with the deleted flag before handing them to
 * the DAO. Date-range queries turn day offsets into midnight timestamp strings and compare them
 * against lastVisit. checkMaxHistory purges once the undeleted count reaches the cap. The DAO
 * built in the constructor is the only shared state.
 */
package com.garralia.txtw.control;

import android.content.Context;
import android.text.TextUtils;

import com.garralia.txtw.dao.HistoryDao;
import com.garralia.txtw.entity.HistoryEntity;
import com.melsarel.base.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 历史记录控制类
*/
public class HistoryControl {

    //数据访问
    private HistoryDao dao;

    /**
     * Values written to and matched against the isDeleted column; queries filter on UNDELETED so
     * marked rows drop out of every listing.
     */
    private final int DELETED = 1;
    private final int UNDELETED = 0;

    /**
     * The epoch formatted by DateTimeUtil, used as the lower bound when a range should start from
     * the earliest time.
     */
    public static final String ZERO_TIME = DateTimeUtil.dateConvertDateString(new Date(0));

    /**
     * Appended to a day string so range bounds fall on midnight.
     */
    private final String BEFORE_DAWN = " 00:00:00";

    //最大历史记录条数
    private static final int MAX_STORAGE = 5000;

    /**
     * 构造方法
     * @param context 数据库的上下文环境
     */
    public HistoryControl(Context context){
        dao = new HistoryDao(context);
    }

    
    /**
     * 清空历史记录
     */
    public int clearHistory(){
        // Holds one "_id=" clause per loaded row, in the same order as the row list, so removeAll
        // receives parallel lists.
        List<String> whereArgs = new ArrayList<String>();
        try {
            List<HistoryEntity> removeable = dao.findAll();
            for(int i = 0; i < removeable.size(); i++){
                HistoryEntity history = removeable.get(i);
                history.setIsDeleted(DELETED);
                String where  = " _id=" + history.get_id();
                whereArgs.add(where);
            }
            return dao.removeAll(removeable,whereArgs);         
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when loading or removing throws.
        return -1;
    }
    
    public void clearBrowserRecord(String begin,String ends){

    	// A missing bound means no range, so nothing is touched.
    	if(TextUtils.isEmpty(begin)||TextUtils.isEmpty(ends)){
    		return ;
    	}
    	// Bound in order to isDeleted, then the inclusive BETWEEN lower and upper lastVisit
    	// values.
    	String[] temp = {String.valueOf(UNDELETED),begin,ends};
    	String where = " isDeleted=? and lastVisit between ? and ? ";
    	List<HistoryEntity> collections = dao.find(where, temp);
    	List<String> whereArgs = new ArrayList<String>();
    	try {
    		for(int i = 0; i < collections.size(); i++){
				HistoryEntity target = collections.get(i);
				String whereArg = " _id=" + target.get_id();
				target.setIsDeleted(1);
				whereArgs.add(whereArg);
			}
			dao.removeAll(collections, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * 添加历史记录，防重复添加
     * @param title 标题
     * @param url URL
     * @param favIconUrl 代表的ICON文件的url
     * @return -1：添加失败 其他：保存或更新的结果
     */
    public synchronized long addHistory(String  title,String url, String favIconUrl){
        HistoryEntity entity;
        boolean isExist = false;
        try {       
            entity = new HistoryEntity();
            entity.setTitle(title);
            entity.setUrl(url);
            entity.setFavIconUrl(favIconUrl);

            entity.setLastVisit(DateTimeUtil.convertDateToString(new Date()
                    ,"yyyy-MM-dd HH:mm:ss"));
            String date = entity.getLastVisit().substring(0,10);
            String where = "url=? and isDeleted=?";

            String[] whereArgs = {entity.getUrl(),String.valueOf(UNDELETED)};
            // Only undeleted rows count, so a URL whose row was marked deleted gets a fresh row.
            isExist = dao.isExist(where,whereArgs);

            if(isExist){
                return dao.update(entity);
            }else{
                return dao.save(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取某一天的历史记录
     * @param theDayBeforeToday 距今天的天数
     * @return List历史记录列表
     */
    public List<HistoryEntity> getHistyoryAtSomeDay(int theDayBeforeToday){
        // The range runs from midnight of the given offset to midnight of the next offset toward
        // today; for 1 that is getTheday(1) to getTheday(0).
        return getHistoryInDuration(theDayBeforeToday,theDayBeforeToday - 1);
    }

    /**
     * 获取某段时间内的历史记录
     * @param dayPending 起点距今天的天数，为-1时从最早时间开始
     * @param daysEndPoint 终点距今天的天数
     * @return List历史记录列表
     */
    public List<HistoryEntity> getHistoryInDuration(int dayPending,int daysEndPoint){
        // The condition ends with "order by lastVisit desc", so dao.find must place this text last
        // in its query; newest visits come first.
        String where = new StringBuilder().append(" ")
                .append("lastVisit").append(" between ")
                .append(" ? ").append(" and ").append(" ? ")
                .append(" and ").append("isDeleted")
                .append("=").append(UNDELETED)
                .append(" order by ").append("lastVisit")
                .append(" desc").toString();

        String[] whereArgs = new String[2];

        whereArgs[0] = (dayPending == -1) ? ZERO_TIME : getTheday(dayPending);
        whereArgs[1] = getTheday(daysEndPoint);

        return dao.find(where,whereArgs);
    }

    /**
     * The offset is passed to DateTimeUtil.findBeforeToday and " 00:00:00" is appended.
     */
    private String getTheday(int dayPending){
        String someDay = DateTimeUtil.findBeforeToday(dayPending);

        return new StringBuilder().append(someDay).append(BEFORE_DAWN).toString();
    }

    public String correctRightMonth(String date,int dayPending){
        // Reads the parts as year, month and day; the month written back is unpadded, so a month
        // of "03" becomes "-2-" after decrementing.
        String[] sub = date.split("-");
        int today = DateTimeUtil.getThisDay();
        int month = Integer.valueOf(sub[1]);

        if(today - dayPending <= 0){
            if(month - 1 >= 0){
                month = month - 1;
            }else{
                int yeas = Integer.valueOf(sub[0]) - 1;
                month = 12;
                date = date.replace(sub[0], String.valueOf(yeas)); 

            }
            date = date.replace(new StringBuilder().append("-").append(sub[1]).append("-").toString(), new StringBuilder().append("-").append(month).append("-").toString());
        }
        // Uses the original month text in its replace, so it only changes the string when the
        // first block left the month untouched.
        int yesterday = Integer.parseInt(sub[2]);
        if(today - yesterday > 4 && today - yesterday < 7){
            month = month + 1;
            date = date.replace(new StringBuilder().append("-").append(sub[1]).append("-").toString(), new StringBuilder().append("-").append(month).append("-").toString());
        }
        return date;
    }

    /**
     * 获取所有记录
     * @return
     */
    public List<HistoryEntity> getAllHistory(){
        return dao.findAll(UNDELETED);
    }



    /**
     * 未删除的历史记录达到上限时清空
     */
    public void checkMaxHistory(){
        // The cap counts only rows still marked undeleted.
        String where = " isDeleted=" + UNDELETED;
        if(dao.getCount(where)>=MAX_STORAGE){
            try {
                String whereClause = " ";
                           
                // Passes a blank clause to the DAO's delete; failures are printed and the method
                // returns normally.
                dao.delete(whereClause);
            } catch (Exception e) {
                    
                    e.printStackTrace();
             }         
        }
    }
}
