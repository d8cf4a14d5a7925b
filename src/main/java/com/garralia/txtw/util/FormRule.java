/*
 * Static checks for form input: URL shape, password pattern, phone number, a verification code
 * checked against VerifyCodeGenerator, text lengths, password confirmation and Chinese characters.
 */
package com.garralia.txtw.util;

import com.melsarel.base.utils.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表单验证
 *
 */
public class FormRule {
	
	/**
	 * Compared with the folder name's length after trimming.
	 */
	public static final int MAX_FOLDER_NAME_LENGTH = 10;
	public static final int MAX_CHINESE_WORDS = 25;
	
	/**
	 * 是否是正确的url,暂时只验证简单的
	 * @param url
	 * @return
	 */
	public static boolean isCorrectUrl(String url){
		if(StringUtil.isEmpty(url)){
			return false;
		}else{
			url = url.trim();
			if((url.startsWith("http://") || url.startsWith("https://")) &&  url.contains(".")){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 验证密码格式
	 * @param pwd
	 * @return
	 */
	 public static boolean checkPassword(String pwd) {  
	  if (pwd == null) {  
	   return false;  
	  } else {  
	   // The lookaheads require at least one digit and one ASCII letter, and the total length must
	   // be 8 to 16 characters of any kind. "abc12345" passes, "abcdefgh" fails, and 17 characters
	   // fail. The anchors make find() test the whole string.
	   String regxp = "^(?=.*\\d.*)(?=.*[a-zA-Z].*).{8,16}$";  
	   Pattern pattern = Pattern.compile(regxp);  
	   Matcher matcher = pattern.matcher(pwd);  
	   return matcher.find();  
	   
	  }  
	}  
	 
	/**
	 * 验证手机号
	 * @param phone
	 * @return
	 */
	public  static boolean isPhoneNumber(String phone){
		return StringUtil.isCellphone(phone);
	}

	/**
	 * 验证验证码
	 * @param authCode 用户输入的认证码
	 * @param hadCodePhone 拿到认证码的手机号，也就是用户输入的手机号
	 * @return
	 */
	public  static boolean validateCode(String authCode , String hadCodePhone){
		if(StringUtil.isEmpty(authCode)){
			return false;
		}
		  // Both the code and the phone stored by VerifyCodeGenerator must equal the inputs
		  // exactly.
		  String trueCode = VerifyCodeGenerator.getCode();
		  String getVerifyPhone = VerifyCodeGenerator.getBindPhone();
		  if(trueCode.equals(authCode) &&
		    getVerifyPhone.equals(hadCodePhone)){
		   return true;
		  }
		return false;
	}
	
	/**
	 * 判断是否合法的文件夹命名[10位以内]
	 * @param folderName
	 * @return
	 */
	public static boolean isRightFolderName(String folderName){
		// folderName must be non-null, since trim() throws NullPointerException on null. "  abc  "
		// counts as 3 characters.
		folderName = folderName.trim();
		if(folderName.length() > MAX_FOLDER_NAME_LENGTH){
			return false;
		}
		return true;
	}
	
	/**
	 * 判断输入的长度
	 * @param str
	 * @param length
	 * @return
	 */
	public static boolean isRightLenght( String str , int length){
		// Empty input fails, and a length equal to the limit passes: "abcde" with length 5 returns
		// true.
		if(StringUtil.isEmpty(str)){
			return false;
		}
		if(str.length() > length){
			return false;
		}
		return true;
	}
	
	/**
	 * 检查两次输入的密码是否一致
	 * @param firstPwd
	 * @param secondPwd
	 * @return
	 */
	public  static boolean checkResetPassword(String firstPwd , String secondPwd){
		// Only secondPwd is checked for emptiness; firstPwd must be non-null.
		if(StringUtil.isEmpty(secondPwd)){
			return false;
		}
		if(firstPwd.equals(secondPwd)){
			return true;
		}
		return false;
	}
	
	/**
	 * 判断是否包含中文字符
	 * @param str
	 * @return
	 */
	public static boolean containsChineseWords(String str){
		// Covers the basic CJK ideograph range U+4E00 to U+9FA5, and a single such character makes
		// find() succeed. str must be non-null.
		String regEx = "[\\u4e00-\\u9fa5]+"; //检查是否有中文字
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		if(m.find()){
			return true;
		}
		return false;
	}
	
}
