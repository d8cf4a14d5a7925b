/*
 * Holds a fixed set of public string constants and nothing else; each constant's value is a text
 * key, so the values must stay stable and distinct from one another.
 */
package com.garralia.txtw.control;

/**
 * There are no methods and no mutable state, only static final compile-time strings, which Java
 * inlines into any code that reads them, so changing a value needs those callers rebuilt too.
 */
public class UMengEventController {

	/**
	 * Most constants use their own field name as the value, so the field name can be read as the
	 * key itself.
	 */
	public static final String baidu_search = "baidu_search";

	public static final String baidu_baike = "baidu_baike";

	public static final String baidu_zhidao = "baidu_zhidao";

	public static final String sina_sports = "sina_sports";

	public static final String nba = "nba";

	public static final String sport163 = "sport163";

	public static final String football = "football";

	public static final String zhiboba = "zhiboba";

	public static final String bing_search = "bing_search";

	public static final String exit = "exit";

	public static final String add_bookmarks = "add_bookmarks";

	public static final String download = "download";

	public static final String bookmarks = "bookmarks";

	public static final String history = "history";

	public static final String settings = "settings";

	/**
	 * The key starts with a digit, which a Java identifier cannot, so the field is named pop911
	 * while the key stays "911pop".
	 */
	public static final String pop911 = "911pop";

	public static final String hupu = "hupu";

	public static final String bing_dictionary = "bing_dictionary";

	public static final String chinese_dictionary = "chinese_dictionary";

	public static final String english_dictionary = "english_dictionary";

	public static final String hudong_baike = "hudong_baike";

	public static final String sogou_baike = "sogou_baike";

	public static final String baidu_dictionary = "baidu_dictionary";

	public static final String youdao_dictionary = "youdao_dictionary";

	public static final String q_a = "q_a";

	public static final String register = "register";

	public static final String kuwo = "kuwo";

	public static final String qianqian = "qianqian";

	public static final String qqmusic = "qqmusic";

	/**
	 * As with pop911, the key "1ting" begins with a digit, so the field is named ting1.
	 */
	public static final String ting1 = "1ting";

	public static final String hon_code = "hon_code";

	public static final String refresh = "refresh";

	public static final String sogou_search = "sogou_search";

	/**
	 * Field and value both use the spelling "sougou", unlike sogou_search and sogou_baike, and
	 * changing the value changes the key.
	 */
	public static final String sougou_wenwen = "sougou_wenwen";

	public static final String share = "share";
	public static final String translation = "translation";

	public static final String login = "login";

	public static final String experience = "experience";
	public static final String writing = "writing";

	public static final String zhihu = "zhihu";

	public static final String primary_chinese = "primary_chinese";
	public static final String junior_chinese = "junior_chinese";
	public static final String senior_chinese = "senior_chinese";
	public static final String literature = "literature";
	public static final String youdao_translation = "youdao_translation";
	public static final String iciba = "iciba";

}
