package com.melsarel.base.utils.database;

public class PageUtil {
	/**
	 * 获取limit参数列表
	 * 
	 * @param page
	 *            页数
	 * @param number
	 *            每页数据量
	 * @return
	 */
	public static int[] getlimit(int page, int number) {
		// Example: page 2 with number 10 gives {10, 20}.
		int[] p = new int[2];
		if (page == 1) {
			p[0] = 0;
		} else {
			p[0] = (page - 1) * number;
		}
		p[1] = page * number;
		return p;
	}
}
