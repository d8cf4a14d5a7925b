/*
 * Builds a pinyin string by walking the input one char at a time. Each char in U+4E00–U+9FA5 is
 * converted by PinYinHelper.char2ChinesePinyin, ASCII letters and digits are kept, and every other
 * char is dropped. getChinesePinyin lowercases letters and leaves the helper's resources loaded
 * until release is called. getChinesePinyinSingle also accepts U+3007, keeps letter case and calls
 * release itself.
 */
package com.melsarel.base.utils.pinyin;

import android.content.Context;

import com.melsarel.base.utils.Log;
import com.melsarel.base.utils.StringUtil;

public class Pinyin4j {

	private static final String TAG = "Pinyin4j";
	public static void release(){
		PinYinHelper.releasePinYinRescorce();
	}
	/**
	 * 获取中文字符串的拼音，英文字母转为小写，数字保留，其余字符丢弃
	 * @param src
	 * @return
	 */
	public static String getChinesePinyin(Context cxt,String src) {
		
		// When StringUtil.isEmpty reports the input empty, "" is returned and the helper is never
		// touched.
		if(!StringUtil.isEmpty(src)) {
			
			long st = System.currentTimeMillis();
			StringBuilder pinyin = new StringBuilder();
			char[] chars = src.toCharArray();
			for(char c : chars) {
				String temp = String.valueOf(c);
				// Each char is tested on its own, so the pattern matches a single char; surrogate
				// halves fall through every branch and are dropped.
				if(temp.matches("[\\u4E00-\\u9FA5]+")) {//字符为中文直接进行转换
					pinyin.append(PinYinHelper.char2ChinesePinyin(cxt, c));	
				} else {
					// 65–90 is 'A'–'Z' and 97–122 is 'a'–'z', so only ASCII letters pass; "Ab1"
					// yields "ab1".
					if((c >= 65 && c <= 90) || (c >= 97 && c <= 122)) {
						pinyin.append(temp.toLowerCase());
					} else {
						if(temp.matches("[0-9]")) {//验证是否为数字
							pinyin.append(c);
						}
					}
				}
			}
			String result = pinyin.toString();
			Log.d(TAG, "中文转拼音耗时:" + (System.currentTimeMillis() - st) + "   结果：" + result + "   中文内容：" + src);
			return result;
		} else {
			return "";
		}
		
	}
	/**
	 * 获取中文字符串的拼音（含〇），英文字母和数字保留，其余字符丢弃，完成后释放拼音资源
	 */
	public static String getChinesePinyinSingle(Context context, String chineseChar) {
		if(!StringUtil.isEmpty(chineseChar)) {
			long st = System.currentTimeMillis();
			StringBuilder pinyin = new StringBuilder();
			char[] chars = chineseChar.toCharArray();
			for(char c : chars) {
				String temp = String.valueOf(c);
				// U+3007 lies outside the 4E00–9FA5 range, so it needs its own test.
				if(temp.matches("[\\u4E00-\\u9FA5]+") || temp.matches("\\u3007")) {//字符为中文直接进行转换 
					pinyin.append(PinYinHelper.char2ChinesePinyin(context, c));
				} else {
					if((c >= 65 && c <= 90) || (c >= 97 && c <= 122)) {
						// Letters are appended unchanged, so "Ab" stays "Ab".
						pinyin.append(c);
					} else {
						if(temp.matches("[0-9]")) {//验证是否为数字
							pinyin.append(c);
						}
					}
				}
			}
			// Helper resources are freed after every non-empty call; an empty input skips this.
			release();
			Log.d(TAG, "中文转拼音耗时:" + (System.currentTimeMillis() - st) + "中文内容:" + chineseChar);
			return pinyin.toString();
		} else {
			return "";
		}
	}

	public static void main(String[] args) {
	}
}
