/*
 * Turns server replies held in a RetObj into key-value maps for login, connection key, child
 * binding, common login and activation. Each method builds a new HashMap and copies ret and msg.
 * Only when ret is 0 does it add the optional fields found in the reply, so callers must check ret
 * and test for each key. Errors are printed and then ignored: the returned map keeps whatever was
 * copied before the failure and may be empty.
 */
package com.garralia.txtw.json.parse;

import com.melsarel.base.utils.FileUtil;
import com.melsarel.base.utils.httputil.JsonUtils;
import com.melsarel.base.utils.httputil.RetObj;
import com.melsarel.base.utils.httputil.RetStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册JSONObject解析接口
 */
public class LoginJsonParse extends RetStatus{
	//返回帐号列表
	public static final String LIST="user_list";
	//小孩昵称
	public static final String NICK_NAME="nick_name";
	
	/**
	 * loginJsonParse stores this value as a String; childBindJsonParse, loginCommonJsonParse and
	 * activateJsonParse store it as an Integer, so a reader must cast to match the method that
	 * filled the map.
	 */
	public static final String BIND_ID="bind_id";
	//绑定手机 1=绑定 0-未绑定 
	public static final String BIND_PHONE="bind_phone";
	
	 /**
	  * loginCommonJsonParse and activateJsonParse also store the product id under this key.
	  */
	 public static final String Mark = "mark";
	/**
     * token
     */
    public static final String token = "token";
	//人人通互动平台返回的产品id
	 public static final String PRODUCT_ID="product_id";
	 public static final String OEM_TYPE="oem_type";
	 
	 public static final String ACTIVATE="act";
	 
	 public static final String USER_NAME="user_name";
	 
	 public static final String PASSWORD="password";
	 
	 public static final String AGE_GROUP="age_group";
	 
	 
	/**
	 * A null reply object makes toString throw, and the broad catch then returns an empty map. A
	 * missing ret also yields an empty map. A non-zero ret yields only ret and msg.
	 */
	public Map<String, Object> loginJsonParse(RetObj retObj,int requestName) {
		Map<String, Object> loginInfo = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(retObj.getObj().toString());
			loginInfo.put("ret", jsonObject.getInt("ret"));
			loginInfo.put("msg", jsonObject.getString("msg"));
			if (jsonObject.getInt("ret") == 0) {
				//返回帐号列表(如果有)
			    if(!jsonObject.isNull(LIST)){
				    // Each element is turned into its text form, so a reply of [123,"abc"] gives
				    // the list "123","abc".
				    JSONArray jsonArray=jsonObject.getJSONArray(LIST);
			        List<String > accounts=new ArrayList<String>();
				     //加入帐号
				     for(int i=0;i<jsonArray.length();i++){
				          String account=jsonArray.get(i).toString();
				          accounts.add(account.toString());
				      }
			         loginInfo.put(LIST, accounts);
				}
				//小孩昵称
				if(!jsonObject.isNull(NICK_NAME)){
					loginInfo.put(NICK_NAME, jsonObject.getString(NICK_NAME));
				}
			    //绑定ID 
			    if(!jsonObject.isNull(BIND_ID)){
				   loginInfo.put(BIND_ID,jsonObject.getString(BIND_ID));
			   }
			     
			   //当前设备标志
			   if(!jsonObject.isNull(Mark)){
				  loginInfo.put(Mark, jsonObject.getString(Mark));
			   }
			     
			   if(!jsonObject.isNull(BIND_PHONE)){
				  loginInfo.put(BIND_PHONE, jsonObject.getInt(BIND_PHONE));
			   }	     
			}
		} catch (Exception e) {
			e.printStackTrace();
	    }
			
		return loginInfo;

	}
	
	
	//获取连接key
	 public Map<String, Object> connectJsonParse(RetObj retObj) {
			// The token is read whatever ret is. If it is absent, the exception comes after ret
			// and msg are stored, so the map holds only those two.
			Map<String, Object> loginInfo = new HashMap<String, Object>();
			try {
				JSONObject jsonObject = new JSONObject(retObj.getObj().toString());
				loginInfo.put("ret", jsonObject.getInt("ret"));
				loginInfo.put("msg", jsonObject.getString("msg"));
				// key
				loginInfo.put(token, jsonObject.getString(token));
			} catch (Exception e) {
				e.printStackTrace();
			}
					
			return loginInfo;

		}
	 
	 
	//获取孩子信息
	 public Map<String, Object> childBindJsonParse(RetObj retObj) {
			Map<String, Object> loginInfo = new HashMap<String, Object>();
			// A null reply object returns an empty map here rather than throwing.
			if(retObj.getObj()==null){
				return loginInfo;
			}
			String result = retObj.getObj().toString();
			// The raw ret value is logged before it is checked for being numeric.
			FileUtil.FileLogUtil.writeLogtoSdcard("bindphoneDialog", "ret=" + JsonUtils.getJsonValue(result,"ret"), true);
			int retObjInt;
			try {
				// A ret that is not numeric returns an empty map, without msg.
				retObjInt = Integer.parseInt(JsonUtils.getJsonValue(result,"ret"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return loginInfo;
			}
			String retObjMsg = JsonUtils.getJsonValue(result, "msg");
			loginInfo.put("ret", retObjInt);
			loginInfo.put("msg", retObjMsg);
			if(retObjInt!=0){
				return loginInfo;
			}
			
			try {
				// Fields are copied in order, and a mistyped one stops the rest. For example, a
				// non-integer bind_id keeps user_name and password but drops age_group, mark and
				// nick_name.
				JSONObject jsonObject = new JSONObject(result);
			
				
				//返回帐号
				if(!jsonObject.isNull(USER_NAME))
				loginInfo.put(USER_NAME, jsonObject.getString(USER_NAME));
				
				
				//返回密码
				if(!jsonObject.isNull(PASSWORD))
				loginInfo.put(PASSWORD, jsonObject.getString(PASSWORD));
				//绑定id
				if(!jsonObject.isNull(BIND_ID))
				loginInfo.put(BIND_ID, jsonObject.getInt(BIND_ID));
				//孩子年龄组 0:1-6 1:7-12 2:13-18
				if(!jsonObject.isNull(AGE_GROUP))
				loginInfo.put(AGE_GROUP, jsonObject.getInt(AGE_GROUP));
				
				//交易标志
				if(!jsonObject.isNull(Mark))
				loginInfo.put(Mark, jsonObject.getInt(Mark));
				
				
				if(!jsonObject.isNull(NICK_NAME))
				loginInfo.put(NICK_NAME, jsonObject.getString(NICK_NAME));
			    
			} catch (JSONException e) {
				e.printStackTrace();
			}		
			return loginInfo;

		}
	
	 //登录-非定制
	 public Map<String, Object> loginCommonJsonParse(RetObj retObj) {
			// Works like loginJsonParse, except that bind_id is stored as an Integer, the product
			// id goes under the mark key, and oem_type and act are also copied as strings.
			Map<String, Object> loginInfo = new HashMap<String, Object>();
			try {
				JSONObject jsonObject = new JSONObject(retObj.getObj().toString());
				loginInfo.put("ret", jsonObject.getInt("ret"));
				loginInfo.put("msg", jsonObject.getString("msg"));
			
				if (jsonObject.getInt("ret") == 0) {
					//返回帐号列表(如果有)
				    if(!jsonObject.isNull(LIST)){
					    JSONArray jsonArray=jsonObject.getJSONArray(LIST);
				        List<String > accounts=new ArrayList<String>();
					     //加入帐号
					     for(int i=0;i<jsonArray.length();i++){
					          String account=jsonArray.get(i).toString();
					          accounts.add(account.toString());
					      }
				         loginInfo.put(LIST, accounts);
					}
					//小孩昵称
					if(!jsonObject.isNull(NICK_NAME)){
						loginInfo.put(NICK_NAME, jsonObject.getString(NICK_NAME));
					}
				    //绑定ID 
				    if(!jsonObject.isNull(BIND_ID)){
					   loginInfo.put(BIND_ID,jsonObject.getInt(BIND_ID));
				    }
				   //产品id
				   if(!jsonObject.isNull(PRODUCT_ID)){
					  // Callers read the product id from the mark key, not from product_id.
					  loginInfo.put(Mark,jsonObject.getInt(PRODUCT_ID));
				   }	     
				   if(!jsonObject.isNull(OEM_TYPE)){
				      loginInfo.put(OEM_TYPE,jsonObject.getString(OEM_TYPE));
				   }
					//激活列表
				   if(!jsonObject.isNull(ACTIVATE)){
					   loginInfo.put(ACTIVATE,jsonObject.getString(ACTIVATE));
				   }	   
				}
			} catch (Exception e) {
				e.printStackTrace();
		    }
					
			return loginInfo;
   }
	 
	 
	 //激活
	 public Map<String, Object> activateJsonParse(RetObj retObj) {
			// Follows the same steps as loginCommonJsonParse but copies neither oem_type nor act.
			Map<String, Object> loginInfo = new HashMap<String, Object>();
			try {
				JSONObject jsonObject = new JSONObject(retObj.getObj().toString());
				loginInfo.put("ret", jsonObject.getInt("ret"));
				loginInfo.put("msg", jsonObject.getString("msg"));
			
				if (jsonObject.getInt("ret") == 0) {
					//返回帐号列表(如果有)
				    if(!jsonObject.isNull(LIST)){
					    JSONArray jsonArray=jsonObject.getJSONArray(LIST);
				        List<String > accounts=new ArrayList<String>();
					     //加入帐号
					     for(int i=0;i<jsonArray.length();i++){
					          String account=jsonArray.get(i).toString();
					          accounts.add(account.toString());
					      }
				         loginInfo.put(LIST, accounts);
					}
					//小孩昵称
					if(!jsonObject.isNull(NICK_NAME)){
						loginInfo.put(NICK_NAME, jsonObject.getString(NICK_NAME));
					}
				    //绑定ID 
				    if(!jsonObject.isNull(BIND_ID)){
					   loginInfo.put(BIND_ID,jsonObject.getInt(BIND_ID));
				    }
				   //产品id
				   if(!jsonObject.isNull(PRODUCT_ID)){
					  loginInfo.put(Mark,jsonObject.getInt(PRODUCT_ID));
				   }	     
				}
			} catch (Exception e) {
				e.printStackTrace();
		    }
					
			return loginInfo;
   }

	 
	 
}
