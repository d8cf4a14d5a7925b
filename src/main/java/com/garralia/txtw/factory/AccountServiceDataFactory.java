/*
 * Builds request parameters for account-related server calls and turns the replies into parsed
 * results. Each request method fills a new HashMap using the key constants below. It passes the
 * map and an endpoint path to the inherited downloadServiceDataByFunction and casts the reply to
 * RetObj. A parser then reads the reply; most parsers are also given the same map. The only shared
 * state is the Context, which supplies resources and the device id and is passed to both the
 * download and the parser. No request in the class needs another to run first.
 */
package com.garralia.txtw.factory;

import android.content.Context;

import com.garralia.txtw.R;
import com.garralia.txtw.json.parse.BindCheckJsonParse;
import com.garralia.txtw.json.parse.CheckUserJonsParse;
import com.garralia.txtw.json.parse.LoginJsonParse;
import com.garralia.txtw.json.parse.ServerResult;
import com.garralia.txtw.json.parse.SimpleJsonParse;
import com.garralia.txtw.util.PhoneUtil;
import com.garralia.txtw.util.SystemInfo;
import com.melsarel.base.utils.httputil.RetObj;

import java.util.HashMap;
import java.util.Map;

public class AccountServiceDataFactory extends BrowserServiceDataSync{
	 /**  反馈联系方式的类型 */
	private static final String CONTACT_TYPE = "contact_type";
	 /**  反馈联系方式 */
	private static final String CONTACT_WAY = "contact_way";
	 /**  反馈人联系方式 */
	private static final String CONTACT = "contact";
	 /**  用户选择的项 */
	private static final String OPTION = "option";
	 /**  内容 */
	private static final String CONTENT = "content";
    /**  用户名 */
    private final static String USER_NAME = "user_name";
    /**  密码 */
    private final static String PASSWORD = "password";
    /**  OEM类型 */
    private final static String OEM_TYPE = "oem_type";

    /**  手机号码 */
	private final static String PHONE = "phone";
	/**  验证码类型 */
	private final static String TYPE = "type";
	/**  设备ID */
	private final static String DEVICE_ID = "device_id";
	/**  产品ID */
	private final static String PRODUCT_ID = "product_id";
	/**  OEM Ex */
	private final static String OEM_EX = "oem_ex";
	/**  设置新密码 */
    private final static String NEW_PASSWORD = "new_passwd";
	/**
	 * Set once in the constructor and used by every request method.
	 */
	private Context mContext;
	
	public AccountServiceDataFactory(Context context){
		mContext = context;
	}
	
	/**
	 * Sends the chosen option and the contact details. It uses the four-argument download
	 * overload, whereas most requests here also name an HTTP method.
	 */
	public ServerResult<Map<String, Object>> requestFeedback(String option, String contact, String contactWay, int contactType){
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put(AccountServiceDataFactory.OPTION, option);
	 	requestMap.put(AccountServiceDataFactory.CONTACT, contact);
	 	requestMap.put(AccountServiceDataFactory.CONTACT_WAY, contactWay);
	 	requestMap.put(AccountServiceDataFactory.CONTACT_TYPE, contactType);
		
		RetObj retObj = (RetObj) super.downloadServiceDataByFunction(mContext, "/api/feedback/add", requestMap, 2);
		
		SimpleJsonParse parse = new SimpleJsonParse(mContext, requestMap,
				2);
		
		return parse.parse(retObj);
	}
	
	/**
	 * Posts the credentials, an oem type read from string resources, the device id, a fixed
	 * age_group and the caller's mode. The reply goes through LoginJsonParse instead of a
	 * ServerResult parser, so the caller gets a plain Map.
	 */
	public Map<String, Object> requestLogin(String userName, String password, int option){
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put(AccountServiceDataFactory.USER_NAME, userName);
	 	requestMap.put(AccountServiceDataFactory.PASSWORD, password);
	 	requestMap.put(AccountServiceDataFactory.OEM_TYPE,
	 			mContext.getResources().getString(R.string.str_oem_type_LSSW));
	 	requestMap.put(AccountServiceDataFactory.DEVICE_ID, PhoneUtil.getDeviceId(mContext));
	 	requestMap.put("age_group", 1);
	 	requestMap.put("mode", option);
		RetObj retObj = (RetObj) super.downloadServiceDataByFunction(mContext, "/user/authorize/login", requestMap, 2,"POST");
		
		LoginJsonParse parse = new LoginJsonParse();
		
		return parse.loginJsonParse(retObj, -1);
	}
	
	/**
	 * Registration sends both an oem type from string resources and an oem_ex value from
	 * SystemInfo, plus the caller's product id. The same map is then handed to the parser.
	 */
	public ServerResult<Map<String, Object>> requestRegister(String userName, String password, int productId){
		Map<String, Object> registerMap = new HashMap<String, Object>();
		String oemType = mContext.getResources().getString(R.string.str_oem_type_LSSW);
		registerMap.put(AccountServiceDataFactory.USER_NAME, userName);
		registerMap.put(AccountServiceDataFactory.PASSWORD, password);
		registerMap.put(AccountServiceDataFactory.OEM_TYPE, oemType);
		registerMap.put(AccountServiceDataFactory.OEM_EX, SystemInfo.getOEMType(mContext));
		registerMap.put(AccountServiceDataFactory.PRODUCT_ID,productId);
		
		RetObj retObj = (RetObj) super.downloadServiceDataByFunction(
				mContext,
				"/user/manage/register",
				registerMap, 2,"POST");
		
		SimpleJsonParse parse = new SimpleJsonParse(mContext, registerMap,
				2);
		return parse.parse(retObj);
	}

	/**
	 * Requests a verification code for the phone number; type and content are passed through
	 * unchanged.
	 */
	public ServerResult<Map<String, Object>> requestValidateCode(String phone, int type, String content){
		Map<String, Object> registerMap = new HashMap<String, Object>();
		
		registerMap.put(AccountServiceDataFactory.PHONE, phone);
		registerMap.put(AccountServiceDataFactory.TYPE, type);
		registerMap.put(AccountServiceDataFactory.CONTENT, content);

		RetObj retObj = (RetObj) super.downloadServiceDataByFunction(
				mContext,
				"/user/verifycode/sendphone",
				registerMap, 2,"POST");
		
		SimpleJsonParse parse = new SimpleJsonParse(mContext, registerMap,
				2);
		return parse.parse(retObj);
	}
	
	public Map<String, Object> requestLogout(){
		Map<String, Object> requestMap = new HashMap<String, Object>();
		
		return null;
	}
	
	/**
	 * Here the caller supplies the oem type, whereas login and registration read it from
	 * resources. The device id ties the check to this handset.
	 */
	public ServerResult<Map<String, Object>> requestBindCheck(String oem_type){
		Map<String, Object> registerMap = new HashMap<String, Object>();
		registerMap.put(AccountServiceDataFactory.DEVICE_ID, PhoneUtil.getDeviceId(mContext));
		registerMap.put(AccountServiceDataFactory.OEM_TYPE, oem_type);

		RetObj retObj = (RetObj) super.downloadServiceDataByFunction(
				mContext,
				"/device/manage/bindcheck",
				registerMap, 2,"POST");

		BindCheckJsonParse parse = new BindCheckJsonParse(mContext, registerMap,2);
		return parse.parse(retObj);
	}
	
	/**
	 * Sent with "GET" rather than "POST". The new password goes under the new_passwd key, not
	 * password.
	 */
	public ServerResult<Map<String, Object>> requestResetPassword(String userName, String newPassword){

		Map<String, Object> registerMap = new HashMap<String, Object>();

		registerMap.put(AccountServiceDataFactory.USER_NAME, userName);
		registerMap.put(AccountServiceDataFactory.NEW_PASSWORD, newPassword);

		RetObj retObj = (RetObj) super.downloadServiceDataByFunction(
				mContext,
				"/user/manage/changepswd",
				registerMap, 2,"GET");

		SimpleJsonParse parse = new SimpleJsonParse(mContext, registerMap,2);
		return parse.parse(retObj);
	}
	/**
	 * Checks a user name against the given oem type with GET and parses the reply with
	 * CheckUserJonsParse.
	 */
	public ServerResult<Map<String, Object>> requestCheckUser(String userName, String oemType){
	   
		Map<String, Object> registerMap = new HashMap<String, Object>();

		registerMap.put(AccountServiceDataFactory.USER_NAME, userName);
		registerMap.put(AccountServiceDataFactory.OEM_TYPE, oemType);
		RetObj retObj = (RetObj) super.downloadServiceDataByFunction(
				mContext,
				"/user/manage/checkuser",
				registerMap, 2,"GET");
		CheckUserJonsParse parse = new CheckUserJonsParse(mContext, registerMap,2);
		return parse.parse(retObj);
	}
	
}
