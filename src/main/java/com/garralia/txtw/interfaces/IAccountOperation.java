/*
 * Account actions, all issued as void requests: register, login, password reset, requesting a
 * code, sync and logout. validateAccount is the only member that returns a result, a boolean check
 * on a user name.
 */
package com.garralia.txtw.interfaces;

public interface IAccountOperation {

	void requestRegister(String verifacationCode,String userPwd,String validationCode);
	
	void requestLogin(String email,String password);

	void requestResetPassword(String email, String verifacationCode);

	void requestCode();
	
	void requestSync(String userName);
	
	void requestLogout(String userName);
	
	boolean validateAccount(String userName);

}
