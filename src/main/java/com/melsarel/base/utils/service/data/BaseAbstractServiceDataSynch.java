package com.melsarel.base.utils.service.data;

import android.content.Context;

import com.melsarel.base.utils.httputil.BaseHttpUtils;
import com.melsarel.base.utils.httputil.FileUploadUtil;
import com.melsarel.base.utils.httputil.HttpUtils;

import java.util.Map;

/** server calls of a module; each returns a RetObj */
public abstract class BaseAbstractServiceDataSynch {
	private static final int TIMEOUT = 15000;

	/** POST */
	public Object downloadServiceDataByFunction(Context context, String url, Map<String, Object> params, int contentType) {
		return HttpUtils.conn(url, params, context, contentType, TIMEOUT, TIMEOUT, 1, BaseHttpUtils.POST);
	}

	public Object downloadServiceDataByFunction(Context context, String url, Map<String, Object> params, int contentType,
			String requestMethod) {
		return HttpUtils.conn(url, params, context, contentType, TIMEOUT, TIMEOUT, 1, requestMethod);
	}

	/** uploads the file at fileNameWithEntity to url, to be kept at the server path fileNameWithOutEntity */
	public Object uploadFileByFunction(Context context, String url, String fileNameWithEntity,
			String fileNameWithOutEntity, int responseType) {
		return FileUploadUtil.upload(url, fileNameWithEntity, fileNameWithOutEntity, 0, context, 0, 0, 1);
	}
}
