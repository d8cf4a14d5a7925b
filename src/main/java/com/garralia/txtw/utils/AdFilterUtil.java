/*
 * Loads ad-blocking rules from a raw text resource and uses them to strip matching script and
 * image tags from a jsoup document. loadFilterList turns each line into a RuleEntity through
 * setRule and returns three maps in fixed positions: whitelist at index 0, ordinary rules at 1,
 * and a third map that no line is put into. htmlFilter reads index 1 and tests each src with
 * matchCommonString, which checks a rule's domains, its type options and then its pattern segments
 * from string2Array.
 */
package com.garralia.txtw.utils;

import android.content.Context;

import com.garralia.txtw.R;
import com.garralia.txtw.entity.RuleEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 加载ad过滤文件和内容
 * 
 */
public class AdFilterUtil {
	

	private static String CHARSET = "UTF-8";
	/** 注释 */
	private static String TYPE_COMMENT = "!";
	
	/** 白名单 */
	private static String TYPE_WHITE = "@@";
	
	/** 普通规则 */
	private static String TYPE_COMMON = "|";
	
	/** 都匹配 */ 
	private static String HEAD_ALL = "||";
	

	
	
	
	/**
	 * 加载文件，并提取出规则
	 * */
	public static ArrayList<Map<String, RuleEntity>> loadFilterList(final Context context){
		
		//构建三个容器 来装 过滤列表， 加到一个父容器中 返回给调用者
		ArrayList<Map<String, RuleEntity>> filterList = new ArrayList<Map<String, RuleEntity>>();
		
		//白名单
		Map<String, RuleEntity> whiteList = new HashMap<String, RuleEntity>();
		//把白名单列表加到父列表中
		filterList.add(whiteList);
		
		//常用
		Map<String, RuleEntity> commonList = new HashMap<String, RuleEntity>();
		filterList.add(commonList);
		
		//url
		Map<String, RuleEntity> urlList = new HashMap<String, RuleEntity>();
		// Callers read these maps by position, so this add order fixes their meaning.
		filterList.add(urlList);
		
		
		//往资源文件读取要过滤的内容
		InputStream is = context.getResources().openRawResource(R.raw.adfilter);

		
		
		
		try {
		    if (is != null) {
		        BufferedReader reader = new BufferedReader(new InputStreamReader(is, CHARSET));
		        String str = null;
		        while ((str = reader.readLine()) != null) {

		            // Empty lines are skipped; a line starting with anything other than !, @@ or |
		            // matches no branch and is dropped.
		            if(str.length() > 0){
		            	
		            	RuleEntity ruleEntity = new RuleEntity();
		            	
		            	Map<String, String> keyMap = new HashMap<String, String>();

		            	//过滤以!开头的字符串, 从后面继续执行While循环
		            	
		            	if(str.startsWith(TYPE_COMMENT))
		            	{
		            		continue;
		            	}
	            		//以@@开头的字符串
		            	else if(str.startsWith(TYPE_WHITE))
	            		{
	            			// The @@ is removed so the whitelist key is the bare pattern; in
	            			// either map a repeated pattern keeps only the later RuleEntity.
	            			str = str.substring(2);
	            			ruleEntity.setType(1);
	            			String value = setRule(str, ruleEntity, keyMap);

	                		whiteList.put(value, ruleEntity);
	                		
	            		}
	            		//|开头的字符串
	            		else if(str.startsWith(TYPE_COMMON))
	            		{
	            			ruleEntity.setType(2);
	            			String value = setRule(str, ruleEntity, keyMap);
	            			
	                		commonList.put(value, ruleEntity);
	            		}
		            	
		            }

		        }
		
		        is.close();
		    }
		} catch (IOException e) {
		    e.printStackTrace();
		}
		
		return filterList;
	}
	
	/**
	 * 设置rule
	 * */
	public static String setRule(String str, RuleEntity ruleEntity, Map<String, String> keyMap){
		
		
		//分隔$
		String[] keys = str.split("\\$");
		
		//以$之前定义 规则
    	String value = keys[0];
    	
    	//分隔，没数据 表示全部类型
    	if(keys.length > 1)
    	{
    		// Only the text between the first and second $ is read as options. Example:
    		// |ad*banner$script,domain=a|~b returns |ad*banner, maps script to it in keyMap and
    		// sets domains [a, ~b].
    		keys = keys[1].split(",");
    		if(keys.length > 0)
        	{
    			//判断是否有域名限制
        		for(String key : keys)
        		{
        			//有域名
        			if(key.startsWith("domain="))
        			{	
        				String[] domainArray = key.substring(7).split("\\|");
        				
        				ArrayList<String> list=new ArrayList<String>(Arrays.asList(domainArray)); 
        				
        				ruleEntity.setDomains(list);
        			}
        			else{
        				keyMap.put(key, value);
        			}
        			
        		}
        	}else{
        		keyMap.put("all", value);
        	}
    	}
    	else{
    		// With no $ the rule applies to every element type.
    		keyMap.put("all", value);
    	}
    	
    	ruleEntity.setObject(keyMap);
    	
    	return value;
	}
	
	/**
	 * 	解析html后 根据常用规则 移除命中的script和img
	 * 
	 * */
	public static Document htmlFilter(String url, Document doc, ArrayList<Map<String, RuleEntity>> filterList){	
		
		// url is compared for exact equality with the entries in each rule's domain list.
		Map<String, RuleEntity> commonList = filterList.get(1);
		
		//过滤script
		Elements scriptElements = doc.select("script");
		for (Element element : scriptElements) {
			// Only elements with a src are tested, scripts against the script option and images
			// against image.
			if (element.hasAttr("src")) {
				String src = element.attr("src");
				if (matchCommonString(url, "script", src, commonList)) {
					element.remove();
				}
			}
		}
		
		//过滤img
		Elements imgElements = doc.select("img");
		for (Element element : imgElements) {
			if (element.hasAttr("src")) {
				String src = element.attr("src");
				if (matchCommonString(url, "image", src, commonList)) {
					element.remove();
				}
			}
		}
		
		return doc;
	}
	
	/**
	 * 通用 过滤
	 * 
	 * */
	public static boolean matchCommonString(String encodeUrl_host, String attr, String str, Map<String, RuleEntity> rules){
		// Returns true at the first rule that passes the domain, type and pattern checks.
		for (Map.Entry<String, RuleEntity> entry : rules.entrySet()) {  
			 
			String key = entry.getKey();
 
			RuleEntity rule = entry.getValue();
			
			ArrayList<String> ruleDomain = rule.getDomains();
			//排除规则
			if( ruleDomain != null && ruleDomain.size() > 0){
				//仅限指定域名的规则，当前域名不在其中则跳过
				boolean restricted = false;
				// If any domain lacks a ~ prefix, the rule applies only on the exact hosts listed;
				// with only ~ entries it applies everywhere except those hosts.
				for (String d : ruleDomain) {
					if (!d.startsWith("~")) {
						restricted = true;
						break;
					}
				}
				if (restricted && !ruleDomain.contains(encodeUrl_host)) {
					continue;
				}
				//判断，去除
				if( ruleDomain != null && ruleDomain.contains("~" + encodeUrl_host)){
					if(!ruleDomain.contains(encodeUrl_host)){
				
						
						continue;
					}
				}
			}

			Map<String, String> map = rule.getObject();
			
			if(!map.containsKey("all") && !map.containsKey(attr))
			{

				continue;
			}
			
			//分割正则字符串
			 String[] regex = string2Array(key);
			 
			 //遍历字符串 ，判断是否中
			 int len = regex.length;
			 // Segments are found in any order, not left to right, and each found segment is
			 // replaced by * in a working copy. Example: |ad*banner gives ad and banner, and
			 // x/banner/ad.js matches because both occur.
			 String strTemp = str;
			 for(int i = 0; i < len; i++)
			 {
				 String str_r = regex[i];
				
				 
				 //判断段字符串是否在 原字符串
				if (!strTemp.contains(str_r)) {
					 
					 
					break;
				 
				}
				
 				//把已经匹配部分 替换
 				strTemp = strTemp.replace(str_r, "*");
				
 				// Matches only once the last segment is found; an empty segment array never enters
 				// the loop and so never matches.
 				if(i == len -1)
 					return true;
				
			 }
		}

		return false;
	}
	
	/**
	 * 把字符串数组
	 * */
	public static String[] string2Array(String str){
		
		//过滤掉||  或|
		if(str.startsWith(HEAD_ALL))
		{
			// Removes a leading || or else exactly one leading character, then drops every ^ and |
			// and splits on *. Example: ||ad^*x becomes ad*x and then [ad, x].
			str = str.substring(2);
		}else{
			str = str.substring(1);
		}
		
		//过滤掉^ 和 |
		str = str.replace("^", "").replace("|", "");

		String[] regex = str.split("\\*");

		return regex;
		
	}
	
}
