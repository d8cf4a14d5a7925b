/*
 * Keeps a single six-digit code and the phone it was made for in static fields shared by the whole
 * process. create overwrites both, getCode and getBindPhone read them back, and createMessage
 * places a code between two string resources.
 */
package com.garralia.txtw.util;

import android.content.Context;

import com.garralia.txtw.R;

import java.util.Random;

/**
 * 短信验证码：在本机生成并保存，服务端只负责转发短信，FormRule.validateCode在本机校验
 */
public class VerifyCodeGenerator {

	private static final int CODE_LENGTH = 6;

	private static String code = "";

	private static String bindPhone = "";

	/**
	 * 为该手机号生成新的验证码，之前的作废
	 */
	public static String create(String phone) {
		Random random = new Random();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			// Each digit is drawn from 0 to 9 independently, so a code can start with zeros, such
			// as "004917".
			builder.append(random.nextInt(10));
		}
		code = builder.toString();
		bindPhone = phone;
		return code;
	}

	/**
	 * 短信内容
	 */
	public static String createMessage(Context context, String code) {
		return context.getString(R.string.code_message_part1) + code + context.getString(R.string.code_message_part2);
	}

	public static String getCode() {
		return code;
	}

	public static String getBindPhone() {
		return bindPhone;
	}
}
