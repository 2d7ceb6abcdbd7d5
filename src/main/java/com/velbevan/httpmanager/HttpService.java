/*
 * Builds the app's requests to a backend and hands them to HttpUtils, returning the request handle
 * or null. The base address comes from the nodeapi.url system property, with a built-in fallback,
 * and each path is appended after it. Most methods put their arguments in a JSONObject, pass its
 * text through DesUtil.encode and URL-encode the result as UTF-8. The result is then sent either
 * as the params query value of a GET through HttpUtils.requestUrl or as a params=... body through
 * HttpUtils.postUrl. Every method catches any exception thrown while building its request, so
 * callers get null or, for the void methods, nothing.
 */
package com.velbevan.httpmanager;

import android.util.Log;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpService {
    /**
     * Used by appendBasicPairs, which adds one pair with FIRST_KEY as the name and SIGNATURE_KEY
     * as the value.
     */
    static final String SIGNATURE_KEY="101";
    static final String FIRST_KEY="sig";
	/**
	 * 1000 * 60 = 60,000 milliseconds, which is one minute.
	 */
	static final int DEFAULT_TIME_OUT = 1000 * 60;
    private static final String TAG = HttpService.class.getSimpleName();

    /**
     * The property is read on every call, so changing nodeapi.url affects later requests. The
     * value needs a trailing slash because paths such as nodeapi/convert are appended directly.
     * Several methods place it inside a String.format pattern, so it must not contain '%'.
     */
    static String getServerUrl(){
        return System.getProperty("nodeapi.url", "http://203.0.113.1:8080/");
    }

    /**
     * Appends one pair to the caller's list in place; calling it twice adds a duplicate pair.
     */
    private static void appendBasicPairs(List<NameValuePair> pairs){
        pairs.add(new BasicNameValuePair(FIRST_KEY,SIGNATURE_KEY));
    }

    /**
     * Asks for coordinates to be converted from one system type to another, with apiVer fixed at
     * 1; lon is sent under the key lng and lat under lat.
     */
    public static  HttpUtils.AsyncTaskHttpGetRequest sendRequestToConvertLocation(int fromType,
                                                                        int toType,double lon,double lat,
                                                              HttpApiManager.HttpApiResponseCallback callback){

        HttpUtils.AsyncTaskHttpGetRequest req = null;
        try{
            JSONObject json = new JSONObject();
            json.put("apiVer",1);
            json.put("from",fromType);
            json.put("to",toType);
            json.put("lat",lat);
            json.put("lng",lon);

            // URL-encoding keeps the DesUtil.encode output intact as a single query value,
            // whatever characters it contains. The catch below absorbs the checked
            // UnsupportedEncodingException that this call declares.
            String urlParams = URLEncoder.encode(DesUtil.encode(json.toString()),"UTF-8");
            // The base URL is part of the format pattern itself, and only %1$s is filled, with the
            // encoded parameters.
            String requestUrl = String.format(getServerUrl() +
                    "nodeapi/convert?params=%1$s",urlParams);


            Log.i(TAG,"request source data:" + json.toString());
            Log.i(TAG,"HttpService 坐标系转换,request is "+requestUrl);

            req = HttpUtils.requestUrl(requestUrl,callback);
            return  req;
        }catch (Exception e){
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * Takes no arguments and sends a plain GET; PageHuoDong caches the response body that this
     * call delivers.
     */
    public static HttpUtils.AsyncTaskHttpGetRequest getDaikuanHuodongInfo(
                                                            HttpApiManager.HttpApiResponseCallback callback){
        HttpUtils.AsyncTaskHttpGetRequest req = null;
        try{
            String requestUrl = getServerUrl() +
                    "nodeapi//dkhuodong";
            Log.i(TAG,"HttpService regist account,request is "+requestUrl);
            req = HttpUtils.requestUrl(requestUrl,callback);
            return  req;
        }catch (Exception e){
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * Has the same shape as getDaikuanList, with the category added as fenlei next to version "1".
     */
    public static HttpUtils.AsyncTaskHttpGetRequest getDaikuanListForFenlei(String fenlei,
                                                            HttpApiManager.HttpApiResponseCallback callback){
        HttpUtils.AsyncTaskHttpGetRequest req = null;
        try{
            JSONObject json = new JSONObject();
            json.put("version","1");
            json.put("fenlei",fenlei);

            String urlParams = URLEncoder.encode(DesUtil.encode(json.toString()),"UTF-8");
            String requestUrl = String.format(getServerUrl() +
                    "nodeapi/dklistfenlei?params=%1$s", urlParams);
            Log.i(TAG, "request source data:" + json.toString());
            Log.i(TAG,"HttpService regist account,request is "+requestUrl);
            req = HttpUtils.requestUrl(requestUrl,callback);
            return  req;
        }catch (Exception e){
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * Sends only version, as the string "1" rather than the numeric apiVer used elsewhere, to the
     * dklistzc path.
     */
    public static HttpUtils.AsyncTaskHttpGetRequest getDaikuanList(
            HttpApiManager.HttpApiResponseCallback callback){
        HttpUtils.AsyncTaskHttpGetRequest req = null;
        try{
            JSONObject json = new JSONObject();
            json.put("version","1");

            String urlParams = URLEncoder.encode(DesUtil.encode(json.toString()),"UTF-8");
            String requestUrl = String.format(getServerUrl() +
                    "nodeapi/dklistzc?params=%1$s",urlParams);
            Log.i(TAG, "request source data:" + json.toString());
            Log.i(TAG,"HttpService regist account,request is "+requestUrl);
            req = HttpUtils.requestUrl(requestUrl,callback);
            return  req;
        }catch (Exception e){
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * Has the same shape as getDaikuanList and differs only in the path xinyongkachaxun.
     */
    public static HttpUtils.AsyncTaskHttpGetRequest getBankXinyongChaxunList(
            HttpApiManager.HttpApiResponseCallback callback){
        HttpUtils.AsyncTaskHttpGetRequest req = null;
        try{
            JSONObject json = new JSONObject();
            json.put("version","1");

            String urlParams = URLEncoder.encode(DesUtil.encode(json.toString()),"UTF-8");
            String requestUrl = String.format(getServerUrl() +
                    "nodeapi/xinyongkachaxun?params=%1$s",urlParams);
            Log.i(TAG, "request source data:" + json.toString());
            Log.i(TAG,"HttpService regist account,request is "+requestUrl);
            req = HttpUtils.requestUrl(requestUrl,callback);
            return  req;
        }catch (Exception e){
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * Account calls share the dkaccount path and are told apart by the outer type field, with
     * their fields in a nested object:
     * {"type":"reg","data":{"apiVer":1,"username":...,"password":...,"realname":...}}.
     */
    public static HttpUtils.AsyncTaskHttpGetRequest sendRequestToRegistAccount(String name,String psw,String realname,
                                                             HttpApiManager.HttpApiResponseCallback callback){
    	HttpUtils.AsyncTaskHttpGetRequest req = null;
        try {
            JSONObject json = new JSONObject();
            json.put("type" ,"reg");
            JSONObject params = new JSONObject();
            params.put("apiVer",1);
            params.put("username",name);
            params.put("password",psw);
            params.put("realname",realname);

            json.put("data",params);
            String urlParams = URLEncoder.encode(DesUtil.encode(json.toString()),"UTF-8");
            String requestUrl = getServerUrl() +
                            "nodeapi/dkaccount";
            Log.i(TAG,"HttpService regist account,request is "+requestUrl);
            // Registration is sent by POST: the URL has no query, and the encoded JSON goes in the
            // body as params=<value> instead of in the request line.
            req = HttpUtils.postUrl(requestUrl,"params=" + urlParams,callback);
            return  req;
        }catch (Exception e){
            e.printStackTrace();
            return  null;
        }

    }

    /**
     * Uses the same POST form as registration, with type login and no realname.
     */
    public static HttpUtils.AsyncTaskHttpGetRequest sendRequestToLogin(String name,String psw,
                                                         HttpApiManager.HttpApiResponseCallback callback){
    	HttpUtils.AsyncTaskHttpGetRequest req = null;
        try {
            JSONObject json = new JSONObject();
            json.put("type" ,"login");
            JSONObject params = new JSONObject();
            params.put("apiVer",1);
            params.put("username",name);
            params.put("password",psw);
            json.put("data",params);
            String urlParams = URLEncoder.encode(DesUtil.encode(json.toString()),"UTF-8");
            String requestUrl = getServerUrl() +
                            "nodeapi/dkaccount";
            Log.i(TAG,"HttpService login,request is "+requestUrl);

            req = HttpUtils.postUrl(requestUrl,"params=" + urlParams,callback);
            return  req;
        }catch (Exception e){
            e.printStackTrace();
            return  null;
        }

    }
    
    /**
     * Unlike registration and login, this account call uses GET, with the encoded JSON in the
     * query string; only the username is sent.
     */
    public static HttpUtils.AsyncTaskHttpGetRequest sendRequestToFindPsw(String name,
            HttpApiManager.HttpApiResponseCallback callback){
    	HttpUtils.AsyncTaskHttpGetRequest req = null;
        try {
            JSONObject json = new JSONObject();
            json.put("type" ,"find");
            JSONObject params = new JSONObject();
            params.put("apiVer",1);
            params.put("username",name);
            json.put("data",params);
            String urlParams = URLEncoder.encode(DesUtil.encode(json.toString()),"UTF-8");
            String requestUrl = String.format(getServerUrl() +
                            "nodeapi/dkaccount?params=%1$s",urlParams);
            Log.i(TAG, "request source data:" + json.toString());
            Log.i(TAG,"HttpService find password,request is "+requestUrl);

            req = HttpUtils.requestUrl(requestUrl,callback);
            return  req;
        }catch (Exception e){
            e.printStackTrace();
            return  null;
        }

    }

    /**
     * Also a GET on dkaccount, with type openvip1 and the username plus iappaccount in the data
     * object.
     */
    public static HttpUtils.AsyncTaskHttpGetRequest sendRequestToOpVip1(
    		String username, String iappaccount,
    		HttpApiManager.HttpApiResponseCallback callback){
    	HttpUtils.AsyncTaskHttpGetRequest req = null;
        try {
            JSONObject json = new JSONObject();
            json.put("type","openvip1");
            JSONObject params = new JSONObject();
            params.put("apiVer",1);
            params.put("username",username);
            params.put("iappaccount",iappaccount);

            json.put("data",params);
            String urlParams = URLEncoder.encode(DesUtil.encode(json.toString()),"UTF-8");
            String requestUrl = String.format(getServerUrl() +
                            "nodeapi/dkaccount?params=%1$s",urlParams);
            Log.i(TAG, "request source data:" + json.toString());
            Log.i(TAG,"HttpService bind vip1 ,request is "+requestUrl);
            req = HttpUtils.requestUrl(requestUrl,callback);
            return  req;
        }catch (Exception e){
            e.printStackTrace();
            return  null;
        }

    }
    
    /**
     * POSTs type chgbind with the username, the password and the new phone and email. A null
     * argument becomes an absent key, because JSONObject.put removes the name when the value is
     * null.
     */
    public static HttpUtils.AsyncTaskHttpGetRequest sendRequestToChangbind(
    		String username, String password, String phone, String email,
    		HttpApiManager.HttpApiResponseCallback callback){
    	HttpUtils.AsyncTaskHttpGetRequest req = null;
        try {
            JSONObject json = new JSONObject();
            json.put("type","chgbind");
            JSONObject params = new JSONObject();
            params.put("apiVer",1);
            params.put("username",username);
            params.put("password", password);
            params.put("phone", phone);
            params.put("email", email);
            
            json.put("data",params);
            String urlParams = URLEncoder.encode(DesUtil.encode(json.toString()),"UTF-8");
            String requestUrl = getServerUrl() +
                            "nodeapi/dkaccount";
            Log.i(TAG,"HttpService change binded info,request is "+requestUrl);
            req = HttpUtils.postUrl(requestUrl,"params=" + urlParams,callback);
            return  req;
        }catch (Exception e){
            e.printStackTrace();
            return  null;
        }

    }

    /**
     * POSTs type chgpsw with the passwords under oldpsw and newpsw; unlike the other account calls
     * it writes no log line.
     */
    public static HttpUtils.AsyncTaskHttpGetRequest sendRequestToChangePassword(
    		String username, String oldPsw,String newPsw, HttpApiManager.HttpApiResponseCallback callback){
    	HttpUtils.AsyncTaskHttpGetRequest req = null;
        try {
            JSONObject json = new JSONObject();
            json.put("type","chgpsw");
            JSONObject params = new JSONObject();
            params.put("apiVer",1);
            params.put("username",username);
            params.put("oldpsw", oldPsw);
            params.put("newpsw", newPsw);

            json.put("data",params);
            String urlParams = URLEncoder.encode(DesUtil.encode(json.toString()),"UTF-8");
            String requestUrl = getServerUrl() +
                            "nodeapi/dkaccount";

            req = HttpUtils.postUrl(requestUrl,"params=" + urlParams,callback);
            return  req;
        }catch (Exception e){
            e.printStackTrace();
            return  null;
        }

    }

    /**
     * This and the next two void methods send a GET and discard the request handle. Their catch
     * blocks are empty, so if building the request throws, the callback is never invoked.
     */
    public static void requestChannelSwitch(String ch,HttpApiManager.HttpApiResponseCallback callback){
        try{
            JSONObject json = new JSONObject();
            json.put("ch",ch);
            // Java matches charset names case-insensitively, so "utf-8" behaves the same as the
            // "UTF-8" used elsewhere.
            String params = URLEncoder.encode(DesUtil.encode(json.toString()),"utf-8");
            String url = String.format(getServerUrl() + "nodeapi//ps?params=%1$s",params);
            HttpUtils.requestUrl(url,callback);
        }catch (Exception e){

        }
    }

    public static void requestPhoneLoc(String phone,HttpApiManager.HttpApiResponseCallback callback){
        try{
            JSONObject obj = new JSONObject();
            obj.put("phone",phone);
            String params = URLEncoder.encode(DesUtil.encode(obj.toString()),"utf-8");
            String url = String.format(getServerUrl() + "nodeapi//phone?params=%1$s",params);

            HttpUtils.requestUrl(url,callback);
        }catch (Exception e){

        }
    }

    /**
     * Requests a fixed path with no parameters.
     */
    public static void requestTaobaoActiveCodeUrl(HttpApiManager.HttpApiResponseCallback callback){
        try{
            String url = getServerUrl() + "nodeapi//taobaourl";

            HttpUtils.requestUrl(url,callback);
        }catch (Exception e){

        }
    }

    public static HttpUtils.AsyncTaskHttpGetRequest sendRequestToInvalidActiveCode(String activiteCode,
                                                            HttpApiManager.HttpApiResponseCallback callback){
    	HttpUtils.AsyncTaskHttpGetRequest req = null;
        try{
            JSONObject json = new JSONObject();
            json.put("activeCode",activiteCode);
            json.put("apiVer",1);
            // This JSON is only URL-encoded and not passed through DesUtil.encode, so the query
            // carries the JSON text itself: { becomes %7B and each " becomes %22, giving
            // params=%7B%22activeCode%22....
            String urlParams = URLEncoder.encode(json.toString(),"UTF-8");
            String requestUrl = String.format(getServerUrl() +
                    "nodeapi/activecode?params=%1$s",urlParams);

            Log.i(TAG, "request source data:" + json.toString());
            Log.i(TAG,"HttpService 激活激活码,request is "+requestUrl);

            req = HttpUtils.requestUrl(requestUrl,callback);
            return  req;

        }catch (Exception e){
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * Sends a position and a pressure reading with apiver (lowercase, unlike apiVer elsewhere) set
     * to 1 and detail set to false.
     */
    public static HttpUtils.AsyncTaskHttpGetRequest sendRequestToGetDistanceOverGround(double latitude,
                                                               double longtitude,double pressure,
                                                               final HttpApiManager.HttpApiResponseCallback callback){
    	HttpUtils.AsyncTaskHttpGetRequest req = null;
        try{
            JSONObject json = new JSONObject();
            json.put("apiver",1);
            json.put("lat",latitude);
            json.put("lon",longtitude);
            json.put("pressure",pressure);
            json.put("detail",false);

            String urlParams = URLEncoder.encode(DesUtil.encode(json.toString()),"UTF-8");

            String requestUrl = String.format(getServerUrl() +
                    "nodeapi/overground?params=%1$s",urlParams);


            Log.i(TAG,"request source data:" + json.toString());
            Log.i(TAG,"HttpService distance over ground,request is "+requestUrl);

            req = HttpUtils.requestUrl(requestUrl,callback);
            return  req;
        }catch (Exception e){
            e.printStackTrace();
            return  null;
        }

    }

    /**
     * Returns the handle from HttpUtils.requestUrl directly, or null when building the request
     * throws, without printing the exception.
     */
    public static HttpUtils.AsyncTaskHttpGetRequest requestCourseList(String channel,HttpApiManager.HttpApiResponseCallback callback){
        try{
            JSONObject obj = new JSONObject();
            obj.put("channel",channel);
            String params = URLEncoder.encode(DesUtil.encode(obj.toString()),"utf-8");
            String url = String.format(getServerUrl() + "nodeapi//courselist?params=%1$s",params);

            return HttpUtils.requestUrl(url,callback);
        }catch (Exception e){

        }
        return null;
    }
}
