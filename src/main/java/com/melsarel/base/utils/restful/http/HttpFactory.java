/*
 * Builds REST calls through a fluent HttpRequest: set the data and a ResponseHandler, then send
 * enqueues the call on one shared OkHttp client. Every outcome is posted to the main thread. There
 * the handler gets failure for transport errors, success with the body parsed by Gson for 2xx, or
 * error otherwise, and then complete in each case.
 */
package com.melsarel.base.utils.restful.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melsarel.base.utils.restful.network.NetworkError;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** REST requests: data goes out as JSON (a stream as raw bytes), a 2xx body comes back as the handler's type through Gson */
public class HttpFactory {
	private static final OkHttpClient client = new OkHttpClient();
	private static final Gson gson = new Gson();
	/**
	 * This handler runs on the main looper, so callbacks reach the UI thread whichever thread
	 * OkHttp finishes on.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static HttpFactory create(Context context) {
		return new HttpFactory();
	}

	public HttpRequest post(String url) {
		return new HttpRequest(url, "POST");
	}

	public HttpRequest get(String url) {
		return new HttpRequest(url, "GET");
	}

	public class HttpRequest {
		private final String url;
		private final String method;
		private Object data;
		private ResponseHandler<?> responseHandler = new ResponseHandler<Object>();

		HttpRequest(String url, String method) {
			this.url = url;
			this.method = method;
		}

		public HttpRequest data(Object data) {
			this.data = data;
			return this;
		}

		public HttpRequest handler(ResponseHandler<?> responseHandler) {
			this.responseHandler = responseHandler;
			return this;
		}

		public void send() {
			Request.Builder builder = new Request.Builder().url(url);
			// Only POST gets a body; a GET sends just the URL and ignores data.
			if ("POST".equals(method)) {
				try {
					// An InputStream is read fully into memory and sent as raw octets; anything
					// else becomes Gson JSON, where null data is sent as the text null.
					builder.post(data instanceof InputStream
							? RequestBody.create(MediaType.parse("application/octet-stream"), readAll((InputStream) data))
							: RequestBody.create(MediaType.parse("application/json"), gson.toJson(data)));
				} catch (IOException e) {
					deliver(null, e);
					return;
				}
			}
			client.newCall(builder.build()).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					deliver(null, e);
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// string() reads the whole body; non-2xx bodies are delivered as well and go
					// to error.
					deliver(new HttpResponse(response.code(), response.body().string()), null);
				}
			});
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		private void deliver(final HttpResponse response, final IOException error) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					ResponseHandler h = responseHandler;
					if (error != null) {
						h.failure(new NetworkError(error));
					} else if (response.getCode() / 100 == 2) {
						// The type comes from the handler's generic superclass, so only a subclass
						// such as new ResponseHandler<User>(){} keeps it; otherwise Object is used
						// and Gson returns maps, lists or plain values.
						Type type = h.getClass().getGenericSuperclass();
						type = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
						Object result;
						try {
							result = type == Void.class ? null : gson.fromJson(response.getBody(), type);
						} catch (JsonParseException e) {
							h.error(response.getBody(), response);
							h.complete();
							return;
						}
						h.success(result, response);
					} else {
						h.error(response.getBody(), response);
					}
					h.complete();
				}
			});
		}
	}

	/**
	 * Reads until read returns -1; closing the stream is left to the caller.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
