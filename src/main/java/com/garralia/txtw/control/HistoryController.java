/*
 * Keeps browsing history through a HistoryDao. Each row carries an isDeleted flag (0 live, 1
 * deleted), and every query filters on it. Clearing loads rows, sets their flag to DELETED and
 * hands them to dao.removeAll along with one "_id=" clause per row. Date-range queries build a
 * "between" window on the lastVisit text from day offsets, using strings that end in 00:00:00.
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

public class HistoryController {

	private HistoryDao dao;
	
	private final int DELETED = 1;
	private final int UNDELETED = 0;
	/**
	 * Appended to a date string so that a range bound falls at the start of that day.
	 */
	private final String BEFORE_DAWN = " 00:00:00";
	/**
	 * Formatted epoch date, used as the lower bound when getHistoryInDuration receives startDay
	 * -1.
	 */
	public static final String ZERO_TIME = DateTimeUtil.dateConvertDateString(new Date( 0 ));
	private static final int MAX_STORAGE = 5000;
	
	public HistoryController(Context context){
		dao = new HistoryDao(context);
	}
	
	/**
	 * Flags every row from findAll and builds where clauses in the same order, so entity i pairs
	 * with clause i. Returns dao.removeAll's result, or -1 if any step throws. With an empty table
	 * both lists are empty and are still passed.
	 */
	public int clearHistory(){
		List<String> whereClauses = new ArrayList<String>();
		try {
			List<HistoryEntity> entities = dao.findAll();
			for(int i=0; i<entities.size(); i++){
				HistoryEntity entity = entities.get(i);
				entity.setIsDeleted(DELETED);
				whereClauses.add(" _id=" + entity.get_id());
			}
			return dao.removeAll(entities, whereClauses);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Does nothing if either bound is null or empty. The bounds are compared as text against
	 * lastVisit, which addHistory writes as yyyy-MM-dd HH:mm:ss, and "between" includes both ends.
	 */
	public void clearBrowserRecord(String startTime, String endTime){
		if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)){
			List<HistoryEntity> entities = dao.find(" isDeleted=? and lastVisit between ? and ? ", String.valueOf(UNDELETED),  startTime, endTime);
			List<String> whereClauses = new ArrayList<String>();
			try {
				for(int i=0; i<entities.size(); i++){
					HistoryEntity entity = entities.get(i);
					String whereClause = " _id=" + entity.get_id();
					entity.setIsDeleted(DELETED);
					whereClauses.add(whereClause);
				}
				dao.removeAll(entities, whereClauses);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Synchronized so that the exists check and the update-or-save that follows are not
	 * interleaved by two callers on this controller. An existing live row with the same url is
	 * updated; otherwise a new row is saved. Returns the dao result, or -1 if anything throws.
	 */
	public synchronized long addHistory(String title, String url, String favIconUrl){
		long ret = -1;
		try {
			HistoryEntity entity = new HistoryEntity();
			entity.setTitle(title);
			entity.setUrl(url);
			entity.setFavIconUrl(favIconUrl);
			entity.setLastVisit(DateTimeUtil.convertDateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
			entity.getLastVisit().substring(0, 10);
			if(dao.isExist("url=? and isDeleted=?", entity.getUrl(), UNDELETED+"")){
				return dao.update(entity);
			}else{
				return dao.save(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Covers one day: for someday 3 the window runs from getTheday(3) to getTheday(2), both at
	 * 00:00:00.
	 */
	public List<HistoryEntity> getHistyoryAtSomeDay(int someday){
		return getHistoryInDuration(someday, someday-1);
	}
	
	public List<HistoryEntity> getHistoryInDuration(int startDay, int endDay){
		StringBuilder where = new StringBuilder();
		String[] date = new String[2];
		where.append(" lastVisit between ")
		.append(" ? ")
		.append(" and ")
		.append(" ? ")
		.append(" and isDeleted=" + UNDELETED)
		.append(" order by lastVisit desc");
		
		// startDay -1 leaves the window open at the bottom by starting it at the epoch.
		if(startDay == -1){
			date[0] = ZERO_TIME;
		}else {
			date[0] = getTheday(startDay);
		}
		date[1] = getTheday(endDay);
		return dao.find(where.toString(), date);
	}
	
	private String getTheday(int beforeDay){
		return DateTimeUtil.findBeforeToday(beforeDay)+ BEFORE_DAWN;
	}
	
	/**
	 * Splits thatDay as year-month-day. Example: thatDay "2020-03-28", today 2, distance 5 gives
	 * 2-5 <= 0, so month becomes 2 and the string becomes "2020-2-28" (no zero padding). deltaDay
	 * is 2-28 = -26, outside 5..6. Second example: day 4, today 10, distance 6 gives deltaDay 6,
	 * so "-03-" becomes "-4-".
	 */
	public String correctRightMonth(String thatDay, int distance){
		String[] temp = thatDay.split("-");
		int today = DateTimeUtil.getThisDay();
		int month = Integer.valueOf(temp[1]);
		if(today - distance <= 0){
			if((month-1) >= 0){
				month --;
				thatDay = thatDay.replace("-" + temp[1] + "-", "-" + month + "-");
			}else {
				int year = Integer.valueOf(temp[0]);
				year --;
				month = 12;
				thatDay = thatDay.replace(temp[0], String.valueOf(year));
				thatDay = thatDay.replace( "-" + temp[1] + "-", "-" + month + "-");
			}
		}
		int deltaDay = today - Integer.parseInt(temp[2]);
		if(4 < deltaDay && deltaDay < 7){
			month ++;
			thatDay = thatDay.replace( "-" + temp[1] + "-", "-" + month + "-");
		}
		return thatDay;
	}
	
	public List<HistoryEntity> getAllHistory(){
		return dao.findAll(UNDELETED); //只找到非删除状态的记录
	}
	
	/**
	 * Counts live rows. Once there are 5000 or more, it calls dao.delete with a blank where
	 * string; failures are only logged.
	 */
	public void checkMaxHistory(){
		int count = dao.getCount(" isDeleted=" + UNDELETED);
		if(count >= MAX_STORAGE){
			try {
				dao.delete(" ");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
