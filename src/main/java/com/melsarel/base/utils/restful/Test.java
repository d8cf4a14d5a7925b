/*
 * Shows the request builder chain: HttpFactory.create, then get or post with a URL, an optional
 * data body, an optional ResponseHandler, and finally send. Handlers override only the callbacks
 * they need, because every ResponseHandler method is an empty default.
 */
package com.melsarel.base.utils.restful;

import android.content.Context;

import com.melsarel.base.utils.restful.http.HttpFactory;
import com.melsarel.base.utils.restful.http.HttpResponse;
import com.melsarel.base.utils.restful.http.ResponseHandler;
import com.melsarel.base.utils.restful.network.NetworkError;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Test {

    // 无回调的请求
    private void post(Context ctx) {
        // With no handler attached, the outcome of the request is never observed.
        HttpFactory.create(ctx).post("url").data(new Object()).send();
    }

    // 带回调的请求
    private void postCallBack(Context ctx) {
        // All four callbacks are overridden here, but each one is empty.
        HttpFactory.create(ctx).post("url").data(new Object()).handler(new ResponseHandler<Void>() {
            @Override
            public void success(Void t, HttpResponse response) {
            }

            @Override
            public void error(String message, HttpResponse response) {
            }

            @Override
            public void failure(NetworkError error) {
            }

            @Override
            public void complete() {
            }
        }).send();
    }

    // 有数据返回的请求
    private void get(Context ctx) {
        // The type argument sets the type of the body that success receives, here Object[].
        HttpFactory.create(ctx).get("url").handler(new ResponseHandler<Object[]>() {
            @Override
            public void success(Object[] t, HttpResponse response) {
            }

        }).send();
    }

    // 上传图片
    private void upload(Context ctx) {

        try {

            // The stream is not closed in this method; closing is left to the handler's complete
            // callback.
            final InputStream input = new FileInputStream("test.jpg");

            HttpFactory.create(ctx).post("url").data(input).handler(new ResponseHandler<Void>() {

                @Override
                public void complete() {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).send();
        } catch (Exception e) {
            // If opening the file throws, the error is printed and no request is built.
            e.printStackTrace();
        }
    }

}
