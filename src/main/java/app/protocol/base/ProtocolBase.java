/*
 * Builds a signed JSON request from key/value pairs supplied by a subclass, posts it, and hands
 * the parsed reply to a listener. generateParams has the subclass fill a sorted map, adds common
 * entries, and computes an MD5 token over the sorted pairs plus the action name and a secret key.
 * It stores the token in mToken and in the body. postRequest must call generateParams before
 * formatting the URL, because the URL uses mToken. A reply goes to parseResult, and the listener
 * then gets onSuccess or onFailure, followed by onFinish.
 */
package app.protocol.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import config.api.ApiConfig;

import request.core.http.callback.RequestCallback;

import logging.util.core.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import http.client.manager.HttpManager;

import org.json.JSONObject;

import callback.listener.HttpCallback;

import crypto.digest.md5.util.Md5Util;

/**
 * Subclasses set mActionName and implement setupKeyValues and parseResult; T is the parsed type
 * given to the listener.
 */
public abstract class ProtocolBase<T> {
    protected Context mContext;
    protected HttpCallback mListener;

    /**
     * Serves as the outer key of both request body and reply, as part of the signed string, and as
     * the first URL format argument, so it must be set before postRequest.
     */
    protected String mActionName;

    // 认证token
    protected String mToken;

    public ProtocolBase(Context context, HttpCallback listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * 生成请求参数
     *
     * @return
     */
    protected JSONObject generateParams() {
        Logger.i("ProtocolBase:generateParams");
        JSONObject res = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            // TreeMap keeps the keys sorted, so the signed string has a fixed order; keys b then a
            // are signed as "a=..&b=..&".
            TreeMap<String, Object> kvMap = new TreeMap<String, Object>();

            // 子类设置参数
            setupKeyValues(kvMap);

            // 构造基础参数
            // sdk版本
            kvMap.put("sdk_version", 20170221);
            // These are put after setupKeyValues, so they replace any subclass entries with the
            // same keys.
            kvMap.put("apiKey", "YOUR_API_KEY");

            Iterator<Map.Entry<String, Object>> iterator = kvMap.entrySet()
                    .iterator();

            StringBuilder builder = new StringBuilder();

            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator
                        .next();
                String key = entry.getKey();
                Object value = entry.getValue();
                params.put(key, value);

                // 空字符串不参与签名
                if (!(value instanceof String && TextUtils.isEmpty(value.toString()))) {
                    builder.append(entry.getKey());
                    builder.append("=");
                    builder.append(entry.getValue());
                    builder.append("&");
                }
            }
            // 构造action
            builder.append(mActionName);
            builder.append("&");
            builder.append("YOUR_SECRET_KEY");

            // 计算签名
            mToken = Md5Util.string2MD5(builder.toString());
            // 设置签名
            params.put("token", mToken);

            res.put(mActionName, params);
        } catch (Exception e) {
        }
        // Any exception is dropped and res is returned as built so far.
        return res;
    }

    /**
     * post请求
     * <p>
     * // 根据参数构建请求URL
     */
    public void postRequest() {
        Logger.i("ProtocolBase:postRequest");
        JSONObject paramObj = generateParams();
        // The base URL is a format pattern filled with the action name and then the token.
        String realUrl = String.format(getBaseUrl(), mActionName, mToken);

        HttpManager.getInst().post(realUrl, paramObj.toString(),
                new RequestCallback() {

                    @Override
                    public void onRequestSuccess(String response) {
                        Logger.i("OnRequestAction:onRequestSuccess");
                        try {
                            Logger.i("OnRequestAction:isFinish:" + isFinish());
                            // When the context is a finishing Activity, the reply is dropped and
                            // the listener gets no callback, not even onFinish.
                            if (!isFinish()) {
                                JSONObject responseObj = new JSONObject(response);

                                // getJSONObject throws when a key is missing, which leads to the
                                // catch and onFailure(-1).
                                JSONObject actionObject = responseObj
                                        .getJSONObject(mActionName);

                                T t = parseResult(actionObject
                                        .getJSONObject("results"));
                                Logger.i("OnRequestAction:T:" + t);
                                if (t == null) {
                                    onFailure(-1, "数据解析出错");
                                } else {
                                    onSuccess(t);
                                }
                            }
                        } catch (Exception e) {
                            Logger.i("OnRequestAction:Exception:" + e.getLocalizedMessage());
                            e.printStackTrace();

                            onFailure(-1, "数据解析出错");

                        }

                    }

                    @Override
                    public void onRequestFail(int code, String message) {
                        Logger.i("OnRequestAction:onRequestFail");
                        // The network error code is passed on, but its message is replaced.
                        onFailure(code, "网络请求错误");
                    }
                });
    }

    /**
     * Subclasses may override this to use a different endpoint pattern.
     */
    protected String getBaseUrl() {
        return ApiConfig.getBUS_API();
    }

    /**
     * 解析返回结果
     *
     * @param jsonObject
     * @return
     */
    protected abstract T parseResult(JSONObject jsonObject);

    /**
     * 设置参数
     */
    protected abstract void setupKeyValues(TreeMap<String, Object> map);

    /**
     * 失败返回数据
     *
     * @param message
     */
    private void onFailure(int status, String message) {
        Logger.i("ProtocolBase:onFailure");
        // A null listener drops the result; otherwise onFinish always follows the outcome.
        if (mListener != null) {
            mListener.onFailure(status, message);
            mListener.onFinish();
        }
    }

    /**
     * 成功返回数据
     *
     * @param obj
     */
    private void onSuccess(T obj) {
        Logger.i("ProtocolBase:onSuccess");
        if (mListener != null) {
            mListener.onSuccess(obj);
            mListener.onFinish();
        }
    }

    /**
     * 是否关闭
     *
     * @return
     */
    private boolean isFinish() {
        boolean flag = false;
        // A context that is not an Activity never counts as finishing.
        if (mContext instanceof Activity) {
            flag = ((Activity) mContext).isFinishing();
        }
        return flag;
    }
}
