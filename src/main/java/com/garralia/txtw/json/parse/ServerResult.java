/*
 * Base for response parsers. parse first presets result code 1 with the response message, or a
 * generic unknown-error text when that is empty. It then checks the RetObj state for network (2,
 * 4), service (3, 6) and data (5) errors, and any match overwrites the code and message. Only when
 * none match and the content type given at construction is 2 is the body handed to the subclass's
 * onParseJsonObject, which stores a value through setResultData or setResultDataList. A true
 * return gives code 0 and false gives code 7. With any other content type the preset code 1 stays,
 * so isSuccess is false.
 */
package com.garralia.txtw.json.parse;

import android.content.Context;

import com.garralia.txtw.R;
import com.melsarel.base.utils.StringUtil;
import com.melsarel.base.utils.httputil.RetObj;

import java.util.List;
import java.util.Map;

public abstract class ServerResult<T> {

	protected static String TAG = ServerResult.class.getSimpleName();

	public static final String RESULT ="ret";
	public static final String MESSAGE ="msg";
	
	protected Map<String, Object> mRequestParams;
	protected int mContentType = -1;
	protected Context mContext;
	

	public ServerResult(Context context, Map<String, Object> params,int mHttpServiceType) {
		// TAG is static, so each construction overwrites it with that subclass's simple name for
		// all instances.
		TAG=this.getClass().getSimpleName();
		this.mRequestParams = params;
		this.mContentType=mHttpServiceType;
		// Keeps the application context rather than the caller's, so context must not be null.
		this.mContext = context.getApplicationContext();
	}

	protected abstract boolean onParseJsonObject(String t);

	private T mResultObject;

	private List<T> mResultObjectList;

	private int mResultCode;

	private String mErrorMessage;

	public int getResultCode() {
		return mResultCode;
	}

	public ServerResult<T> parse(RetObj response) {
		handleUnknowError(response);
		// The && chain short-circuits, so the first matching check wins; for example, state 2 sets
		// code 2 with the no-network text and the later checks never run.
		if (!checkNetworkError(response) && !checkServiceError(response) && !checkDataError(response)) {
			// 仅解析字符串类型的返回内容
			if (2 == mContentType) {
				// For content type 2 the response object is assumed to be a String.
				if (onParseJsonObject((String) response.getObj())) {
					setResultCode(0);
				} else {
					setResultCode(7);
					setErrorMessage(mContext.getString(R.string.parse_error));
				}
			}
		}
		return this;
	}

	public boolean isSuccess() {
		return mResultCode == 0;
	}

	public void setResultCode(int resultCode) {
		mResultCode = resultCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	public T getResultData() {
		return mResultObject;
	}

	public List<T> getResultDataList() {
		return mResultObjectList;
	}

	public void setResultDataList(List<T> data) {
		mResultObjectList = data;
	}

	public void setResultData(T data) {
		mResultObject = data;
	}
	
	/**
	 * 处理服务器内部错误
	 * @param response 返回值
	 * @return 是否为服务错误
	 */
	protected boolean checkServiceError(RetObj response) {
		int state = response.getState();
		boolean isError = true;
		switch (state) {
		// States 3 and 6 are copied straight into the result code.
		case 3:
		case 6:
			setResultCode(response.getState());
			setErrorMessage(mContext.getString(R.string.str_service_error));
			break;

		default:
			isError = false;
			break;
		}
		return isError;
	}

	/**
	 * 网络错误定义
	 * @param response 返回值
	 * @return 是否为网络错误
	 */
	protected boolean checkNetworkError(RetObj response) {
		int state = response.getState();
		boolean isError = true;
		switch (state) {
		case 2:
		case 4:
			setResultCode(response.getState());
			setErrorMessage(mContext.getString(R.string.state_no_network));
			break;

		default:
			isError = false;
			break;
		}
		return isError;
	}
	
	protected boolean checkDataError(RetObj response) {
		int state = response.getState();
		boolean isError = false;
		switch (state) {
		// State 5 reuses the no-network message but keeps 5 as its own result code.
		case 5: {
			setResultCode(response.getState());
			setErrorMessage(mContext.getString(R.string.state_no_network));
			isError = true;
		}
			break;

		default:
			break;
		}
		return isError;
	}

	
	protected void handleUnknowError(RetObj response) {
		// This preset remains the outcome when no check matches and the content type is not 2.
		setResultCode(1);
		if (StringUtil.isEmpty(response.getMsg())) {
			setErrorMessage(mContext.getString(R.string.unknow_error));
		} else {
			setErrorMessage(response.getMsg());
		}
	}

}
