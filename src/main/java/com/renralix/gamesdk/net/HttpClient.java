/*
 * Wraps each server call the SDK makes as a static method that sets form arguments on an
 * HttpBuilder, posts them to a path under BASE_URL and reports the outcome to the caller's
 * HttpCallback. initParams has to run before any of these requests, because it is the only place
 * BASE_URL and BUILD_URL are assigned. Most login-style calls store the raw response in Storage
 * under "user_info" and install the parsed UserInfo on GameSDKImpl before telling the caller.
 * Results reach callers through success and fail, which post onto the main handler, either from
 * anonymous callbacks or through MainThreadHttpCallback. Methods that hand the callback straight
 * to doPost skip that hop.
 */
package com.renralix.gamesdk.net;

import android.net.Uri;
import android.text.TextUtils;

import com.renralix.gamesdk.GameSDK;
import com.renralix.gamesdk.GameSDKImpl;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.common.Helper;
import com.renralix.gamesdk.common.Storage;
import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.PackageHelper;
import com.selteto.common.helper.StringHelper;
import com.selteto.common.model.DeviceInfo;
import com.selteto.common.model.RoleInfo;
import com.selteto.common.model.ThirdPartyUserInfo;
import com.selteto.common.model.UserInfo;
import com.selteto.common.net.HttpBuilder;
import com.selteto.common.net.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Never instantiated. Its only state is the two static URL fields, which every request method
 * reads.
 */
public class HttpClient {

    /**
     * Picks the server root. A non-empty URL from AppConfig wins. Otherwise getIsDev chooses
     * between the development and production fallback hosts.
     */
    public static void initParams() {
        String url = AppConfig.getInstance().getRenralixUrl();
        if (TextUtils.isEmpty(url)) {
            if (AppConfig.getInstance().getIsDev()) {
                url = "https://sdk-dev.gamesdk.example";
            } else {
                url = "https://sdk.gamesdk.example";
            }
        }
        // Both fields get the same value, so checkOnlineBuild uses the same host as every other
        // call. Before this runs both are null, and the URLs built from them would begin with the
        // text "null".
        BASE_URL = url;
        BUILD_URL = url;
    }

    /**
     * Builds one "key=value&key=value" string of shared identifying fields for setArgs. Values are
     * appended exactly as their getters return them, with no URL encoding. sdk_channel and channel
     * both carry getSdkChannel.
     */
    public static String getCommonParams() {
        String params = "app_id=" + AppConfig.getInstance().getChannelAppId()
                + "&sdk_channel=" + AppConfig.getInstance().getSdkChannel()
                + "&channel=" + AppConfig.getInstance().getSdkChannel()
                + "&device_id=" + DeviceInfo.getDeviceId()
                + "&agent=" + DeviceInfo.getAgent()
                + "&sdk_version=2.2.182"
                + "&device_type=" + DeviceInfo.getDeviceType()
                + "&source_channel=" + AppConfig.getInstance().getSourceChannel()
                + "&media_source=" + AppConfig.getInstance().getMediaSource()
                + "&ad_position=" + AppConfig.getInstance().getAdPosition()
                + "&plat=renralix";

        // open_id is added only when non-empty, and user_id only when positive. For example, with
        // an empty open id and user id 0 the string ends at plat, while user id 42 appends
        // &user_id=42.
        if (StringHelper.notEmpty(DeviceInfo.getOpenId())) {
            params += "&open_id=" + DeviceInfo.getOpenId();
        }
        if (DeviceInfo.getUserId() > 0) {
            params += "&user_id=" + DeviceInfo.getUserId();
        }

        return params;
    }

    /**
     * 注册
     *
     * @param username
     * @param password
     * @param callback
     */
    public static void register(String username, String password, HttpCallback callback) {
        // Username and password go through Uri.encode, which percent-encodes reserved characters
        // so a password containing & or = survives as one value. The other fields are sent as
        // returned.
        HttpBuilder.newBuilder().putArgs("username", Uri.encode(username))
                .putArgs("password", Uri.encode(password))
                .putArgs("app_id", AppConfig.getInstance().getChannelAppId())
                .putArgs("device_id", DeviceInfo.getDeviceId())
                .putArgs("plat", DeviceInfo.getPlat())
                .putArgs("channel", "renralix")
                .setUrl(BASE_URL + "/reg")
                .doPost(new HttpCallback() {
                    @Override
                    public void onSuccess(String res) {
                        // The raw body is saved and the parsed UserInfo is installed before
                        // success is called. A caller reading GameSDKImpl.get().getUserInfo()
                        // inside onSuccess therefore sees the new user.
                        Storage.save("user_info", res);

                        UserInfo ui = Helper.parserUserinfo(res);
                        GameSDKImpl.get().setUserInfo(ui);

                        // success posts to the main handler, so the caller's onSuccess runs later
                        // on the main thread, after this network callback has returned.
                        success(res, callback);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // Failures pass the code and message through unchanged and leave Storage
                        // and the current user as they were.
                        fail(code, msg, callback);
                    }
                })
                .callHttp();
    }

    /**
     * 快速开始，生成游客账号
     *
     * @param callback
     */
    public static void quickAccount(HttpCallback callback) {
        // Requests a generated guest account. The result is only forwarded to the main thread:
        // nothing is stored and no user is set here.
        HttpBuilder.newBuilder()
                .putArgs("app_id", AppConfig.getInstance().getChannelAppId())
                .putArgs("device_id", DeviceInfo.getDeviceId())
                .putArgs("plat", DeviceInfo.getPlat())
                .putArgs("channel", "renralix")
                .setUrl(BASE_URL + "/genUsername")
                .doPost(new MainThreadHttpCallback(callback))
                .callHttp();
    }


    /**
     * 用户信息检验 主要是登录
     */
    public static void loginCheck(String token, HttpCallback callback) {
        // Sends the shared identifying fields plus the token. MainThreadHttpCallback delivers the
        // reply on the main thread with no storage side effect.
        HttpBuilder.newBuilder()
                .setArgs(getCommonParams())
                .putArgs("token", token)
                .setUrl(BASE_URL + "/login/check")
                .doPost(new MainThreadHttpCallback(callback))
                .callHttp();

    }

    /**
     * 注册结合登录
     *
     * @param username
     * @param password
     * @param callback
     */
    public static void regAndLogin(String username, String password, HttpCallback callback) {
        // Same arguments and side effects as register and login; only the endpoint differs.
        HttpBuilder.newBuilder().putArgs("username", Uri.encode(username))
                .putArgs("password", Uri.encode(password))
                .putArgs("app_id", AppConfig.getInstance().getChannelAppId())
                .putArgs("device_id", DeviceInfo.getDeviceId())
                .putArgs("plat", DeviceInfo.getPlat())
                .putArgs("channel", "renralix")
                .setUrl(BASE_URL + "/login")
                .doPost(new HttpCallback() {
                    @Override
                    public void onSuccess(String res) {
                        Storage.save("user_info", res);

                        UserInfo ui = Helper.parserUserinfo(res);
                        GameSDKImpl.get().setUserInfo(ui);

                        success(res, callback);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        fail(code, msg, callback);
                    }
                })
                .callHttp();
    }

    /**
     * 账号登陆
     *
     * @param username
     * @param password
     * @param callback
     */
    public static void login(String username, String password, HttpCallback callback) {
        // Username and password login. On success it stores and installs the user exactly as
        // register does.
        HttpBuilder.newBuilder().putArgs("username", Uri.encode(username))
                .putArgs("password", Uri.encode(password))
                .putArgs("app_id", AppConfig.getInstance().getChannelAppId())
                .putArgs("device_id", DeviceInfo.getDeviceId())
                .putArgs("plat", DeviceInfo.getPlat())
                .putArgs("channel", "renralix")
                .setUrl(BASE_URL + "/login/account")
                .doPost(new HttpCallback() {
                    @Override
                    public void onSuccess(String res) {
                        Storage.save("user_info", res);

                        UserInfo ui = Helper.parserUserinfo(res);
                        GameSDKImpl.get().setUserInfo(ui);

                        success(res, callback);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        fail(code, msg, callback);
                    }
                })
                .callHttp();
    }


    /**
     * 手机号登录，发送验证码
     *
     * @param phone
     * @param callback
     */
    public static void sendSMSCode(String phone, HttpCallback callback) {
        // Only asks the server to send a code to the number; the mobile value is sent unencoded.
        // The reply is forwarded on the main thread and nothing is stored.
        HttpBuilder.newBuilder()
                .putArgs("mobile", phone)
                .putArgs("app_id", AppConfig.getInstance().getChannelAppId())
                .putArgs("device_id", DeviceInfo.getDeviceId())
                .putArgs("plat", DeviceInfo.getPlat())
                .putArgs("channel", "renralix")
                .putArgs("source_channel", AppConfig.getInstance().getSourceChannel())
                .setUrl(BASE_URL + "/code/send")
                .doPost(new MainThreadHttpCallback(callback))
                .callHttp();
    }

    /**
     * 手机号登录
     *
     * @param smsCode
     * @param callback
     */
    public static void loginMobile(String mobile, String smsCode, HttpCallback callback) {
        // Completes the mobile login with the received code and forwards AppConfig's
        // isCloseRegister flag. On success it stores and installs the user like the other login
        // calls.
        HttpBuilder.newBuilder()
                .putArgs("mobile", mobile)
                .putArgs("code", smsCode)
                .putArgs("app_id", AppConfig.getInstance().getChannelAppId())
                .putArgs("device_id", DeviceInfo.getDeviceId())
                .putArgs("plat", DeviceInfo.getPlat())
                .putArgs("channel", "renralix")
                .putArgs("source_channel", AppConfig.getInstance().getSourceChannel())
                .putArgs("is_close_register", AppConfig.getInstance().isCloseRegister())
                .setUrl(BASE_URL + "/login/mobile")

                .doPost(new HttpCallback() {
                    @Override
                    public void onSuccess(String res) {
                        Storage.save("user_info", res);

                        UserInfo ui = Helper.parserUserinfo(res);
                        GameSDKImpl.get().setUserInfo(ui);

                        success(res, callback);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        fail(code, msg, callback);
                    }
                })
                .callHttp();
    }

    /**
     * 绑定列表
     *
     * @param userInfo
     * @param callback
     */
    public static void bindList(UserInfo userInfo, HttpCallback callback) {
        // The callback goes straight to doPost, so it is not re-posted to the main handler. It
        // runs on whatever thread HttpBuilder uses and gets no null check from success or fail.
        // userInfo must be non-null.
        HttpBuilder.newBuilder().setUrl(BASE_URL + "/bind/list")
                .setArgs(getCommonParams())
                .putArgs("userId", userInfo.getUserID())
                .doPost(callback).callHttp();
    }

    /**
     * 访客升级手机号/手机绑定
     */
    public static void guestUpgradeSendCode(String mobile, HttpCallback callback) {

        // Requests a binding code. The anonymous callback only forwards through success and fail,
        // which has the same effect as wrapping in MainThreadHttpCallback.
        HttpBuilder.newBuilder()
                .putArgs("mobile", mobile)
                .putArgs("app_id", AppConfig.getInstance().getChannelAppId())
                .putArgs("device_id", DeviceInfo.getDeviceId())
                .putArgs("plat", DeviceInfo.getPlat())
                .putArgs("channel", "renralix")
                .setUrl(BASE_URL + "/code/bind")
                .doPost(new HttpCallback() {
                    @Override
                    public void onSuccess(String res) {
                        success(res, callback);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        fail(code, msg, callback);
                    }
                })
                .callHttp();
    }

    /**
     * 访客升级手机号
     *
     * @param token
     * @param mobile
     * @param smsCode
     */
    public static void bindMobile(String token, String mobile, String smsCode, HttpCallback callback) {
        // Binds the mobile number to the account behind token using the code. Nothing is stored
        // locally, and the caller is notified on the main thread.
        HttpBuilder.newBuilder()
                .putArgs("token", token)
                .putArgs("mobile", mobile)
                .putArgs("code", smsCode)
                .putArgs("app_id", AppConfig.getInstance().getChannelAppId())
                .putArgs("device_id", DeviceInfo.getDeviceId())
                .putArgs("plat", DeviceInfo.getPlat())
                .putArgs("channel", "renralix")
                .setUrl(BASE_URL + "/bind/mobile")
                .doPost(new HttpCallback() {
                    @Override
                    public void onSuccess(String res) {
                        success(res, callback);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        fail(code, msg, callback);
                    }
                })
                .callHttp();
    }

    /**
     * 实名认证
     *
     * @param token
     * @param realName
     * @param idCard
     * @param callback
     */
    public static void realAuth(String token, String realName, String idCard, int cardType, HttpCallback callback) {
        // Names the endpoint with setHost plus setPath instead of a concatenated setUrl.
        HttpBuilder.newBuilder()
                .putArgs("token", token)
                .putArgs("realname", realName)
                .putArgs("idcard", idCard)
                .putArgs("card_type", "1")//证件类型(固定传1)
                .putArgs("app_id", AppConfig.getInstance().getChannelAppId())
                .putArgs("device_id", DeviceInfo.getDeviceId())
                .putArgs("plat", DeviceInfo.getPlat())
                .putArgs("channel", "renralix")
                .setHost(BASE_URL)
                .setPath("/user/realauth")
                .doPost(new HttpCallback() {
                    @Override
                    public void onSuccess(String res) {
                        //标记已实名认证
                        Storage.save("real_auth", true);

                        success(res, callback);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        fail(code, msg, callback);
                    }
                })
                .callHttp();
    }


    /**
     * 获取支付通道列表
     *
     * @param token
     * @param callback
     */
    public static void getPayChannelList(String token, HttpCallback callback) {
        // Fetches the payment channels for the token's user. The reply is delivered on the main
        // thread without any local storage.
        HttpBuilder.newBuilder()
                .putArgs("token", token)
                .putArgs("app_id", AppConfig.getInstance().getChannelAppId())
                .putArgs("device_id", DeviceInfo.getDeviceId())
                .putArgs("plat", DeviceInfo.getPlat())
                .putArgs("channel", "renralix")
                .setUrl(BASE_URL + "/pay/channel/list")
                .doPost(new MainThreadHttpCallback(callback))
                .callHttp();
    }

    /**
     * 实时获取游戏时间
     *
     * @param callback
     */
    public static void checkPlayTime(HttpCallback callback) {
        // Takes the token from GameSDKImpl's current user, so a user must already be set or this
        // dereferences null. It adds the app version from PackageHelper on top of the common
        // string. The overload that takes a token avoids relying on the current user.
        HttpBuilder.newBuilder()
                .setArgs(getCommonParams())
                .putArgs("token", GameSDKImpl.get().getUserInfo().getToken())
                .putArgs("app_id", AppConfig.getInstance().getChannelAppId())
                .putArgs("version", PackageHelper.getAppVersionCode())
                .putArgs("channel", "renralix")
                .setUrl(BASE_URL + "/user/playLog/get")
                .doPost(new MainThreadHttpCallback(callback))
                .callHttp();
    }

    /**
     * 游戏时间增加
     */
    public static void addPlayTime(HttpCallback callback) {
        // Also reads the token from the current user and has the same precondition. The endpoint
        // is given through setHost and setPath.
        HttpBuilder.newBuilder()
                .setArgs(getCommonParams())
                .putArgs("token", GameSDKImpl.get().getUserInfo().getToken())
                .putArgs("app_id", AppConfig.getInstance().getChannelAppId())
                .putArgs("device_id", DeviceInfo.getDeviceId())
                .setHost(BASE_URL)
                .setPath("/user/playLog/add")
                .doPost(new MainThreadHttpCallback(callback))
                .callHttp();
    }

    /**
     * Reports role data to a fixed statistics host rather than BASE_URL, so it does not depend on
     * initParams. Role fields come from getQueryParams and identity from GameSDK.getUserInfo,
     * which must be non-null. The outcome is only logged; no caller is notified.
     */
    public static void setRole(RoleInfo roleInfo) {
        UserInfo info = GameSDK.getUserInfo();
        HttpBuilder.newBuilder()
                .setArgs(roleInfo.getQueryParams())
                .putArgs("username", Uri.encode(info.getUserName()))
                .putArgs("user_id", info.getUserID())
                .putArgs("open_id", info.getOpenId())
                .setUrl("https://stat.gamesdk.example/sdk/v1/role")
                .doPost(new HttpCallback() {
                    @Override
                    public void onSuccess(String res) {
                        SDKLog.w("HttpClient", "setRole: success");
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        SDKLog.w("HttpClient", "setRole:" + msg);
                    }
                })
                .callHttp();
    }

    /**
     * Server root for nearly every request. It is null until initParams assigns it.
     */
    private static String BASE_URL;
    /**
     * Read only by checkOnlineBuild, and always assigned the same value as BASE_URL.
     */
    private static String BUILD_URL;

    /**
     * 获取用户信息(用户详情)
     *
     * @param token
     * @param callback
     */
    public static void getUserInfo(String token, HttpCallback callback) {
        // Fetches account details for the token. The callback goes straight to doPost, so it runs
        // on HttpBuilder's callback thread, not necessarily the main thread.
        HttpBuilder.newBuilder()
                .putArgs("token", token)
                .putArgs("app_id", AppConfig.getInstance().getChannelAppId())
                .putArgs("device_id", DeviceInfo.getDeviceId())
                .putArgs("plat", DeviceInfo.getPlat())
                .putArgs("channel", "renralix")
                .setUrl(BASE_URL + "/user/detail")
                .doPost(callback)
                .callHttp();
    }

    /**
     * 检测配置文列表版本
     *
     * @param callback
     */
    public static void checkOnlineBuild(HttpCallback callback) {
        // Sends the literal plat value "Android" rather than DeviceInfo.getPlat, and no device or
        // user fields.
        HttpBuilder.newBuilder()
                .putArgs("app_id", AppConfig.getInstance().getChannelAppId())
                .putArgs("plat", "Android")
                .setUrl(BUILD_URL + "/onlineBuild/get")
                .doPost(callback)
                .callHttp();
    }


    /**
     * 获取gameID
     *
     * @param token
     * @param callback
     */
    public static void getUserGameUid(String token, HttpCallback callback) {
        // Sends the common fields plus the token. The callback is not moved to the main thread.
        HttpBuilder.newBuilder()
                .setArgs(getCommonParams())
                .putArgs("token", token)
                .setUrl(BASE_URL + "/userGame/login")
                .doPost(callback)
                .callHttp();
    }

    /**
     * 实时获取游戏时间
     *
     * @param token
     * @param callback
     */
    public static void checkPlayTime(String token, HttpCallback callback) {
        // Same endpoint as the no-argument overload, but sends only the common fields and the
        // given token. Its callback runs on HttpBuilder's thread.
        HttpBuilder.newBuilder()
                .setArgs(getCommonParams())
                .putArgs("token", token)
                .setUrl(BASE_URL + "/user/playLog/get")
                .doPost(callback)
                .callHttp();
    }

    /**
     * 游戏时间增加
     *
     * @param token
     * @param callback
     */
    public static void addPlayTime(String token, HttpCallback callback) {
        // Token-taking variant of addPlayTime. Its callback is passed straight to doPost.
        HttpBuilder.newBuilder()
                .setArgs(getCommonParams())
                .putArgs("token", token)
                .setUrl(BASE_URL + "/user/playLog/add")
                .doPost(callback)
                .callHttp();
    }


    /**
     * 上报校验Token
     *
     * @param loginToken
     * @param callback
     */
    public static void loginSecVerify(String loginToken, HttpCallback callback) {
        // Forwards a login token for server-side verification, together with the common fields.
        // The raw callback receives the reply.
        HttpBuilder.newBuilder()
                .setArgs(getCommonParams())
                .putArgs("loginToken", loginToken)
                .setUrl(BASE_URL + "/login/secVerify/loginTokenVerify")
                .doPost(callback)
                .callHttp();
    }

    /**
     * TapTap 登陆
     *
     * @param tapTapAppId
     * @param tapTapUserInfo
     * @param callback
     */
    public static void loginTaptap(final String tapTapAppId, ThirdPartyUserInfo tapTapUserInfo, HttpCallback callback) {
        // Extra fields are looked up by key in the user info's map and sent as they are. A key
        // absent from the map gives null from HashMap.get. getExtraMap must return a non-null map.
        HashMap<String, ?> extraMap = tapTapUserInfo.getExtraMap();
        HttpBuilder.newBuilder()
                .setArgs(getCommonParams())
                .putArgs("channel_app_id", tapTapAppId)
                .putArgs("kid", tapTapUserInfo.getUID())
                .putArgs("access_token", tapTapUserInfo.getToken())
                .putArgs("token_type", extraMap.get("token_type"))
                .putArgs("mac_key", extraMap.get("mac_key"))
                .putArgs("mac_algorithm", extraMap.get("mac_algorithm"))
                .putArgs("scopeSet", extraMap.get("scopeSet"))
                .putArgs("age", extraMap.get("age"))
                .setUrl(BASE_URL + "/login/taptap")
                .doPost(new HttpCallback() {
                    @Override
                    public void onSuccess(String res) {
                        Storage.save("user_info", res);

                        UserInfo ui = Helper.parserUserinfo(res);
                        GameSDKImpl.get().setUserInfo(ui);

                        success(res, callback);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        fail(code, msg, callback);
                    }
                })
                .callHttp();
    }

    /**
     * 快报 登陆
     *
     * @param kuaibaoAppId
     * @param kuaibaoRes
     * @param callback
     */
    public static void loginKuaibao(final String kuaibaoAppId, ThirdPartyUserInfo kuaibaoRes, HttpCallback callback) {
        kuaibaoRes.getExtraMap();
        // Beyond the common fields, it sends only the channel app id, uid and access token. On
        // success it stores and installs the user like the other logins.
        HttpBuilder.newBuilder()
                .setArgs(getCommonParams())
                .putArgs("channel_app_id", kuaibaoAppId)
                .putArgs("uid", kuaibaoRes.getUID())
                .putArgs("access_token", kuaibaoRes.getToken())
                .setUrl(BASE_URL + "/login/kuaibao")
                .doPost(new HttpCallback() {
                    @Override
                    public void onSuccess(String res) {
                        Storage.save("user_info", res);

                        UserInfo ui = Helper.parserUserinfo(res);
                        GameSDKImpl.get().setUserInfo(ui);

                        success(res, callback);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        fail(code, msg, callback);
                    }
                })
                .callHttp();
    }

    /**
     * 快速登陆 （游客登陆)
     *
     * @param callback
     */
    public static void loginVisitor(HttpCallback callback) {
        // Guest login. It saves the raw response under user_info but does not parse it or set
        // GameSDKImpl's user, unlike the other login methods here.
        HttpBuilder.newBuilder().setUrl(BASE_URL + "/login/visitor")
                .setArgs(getCommonParams())
                .doPost(new HttpCallback() {
                    @Override
                    public void onSuccess(String res) {

                        Storage.save("user_info", res);
                        success(res, callback);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        fail(code, msg, callback);
                    }
                }).callHttp();
    }


    /**
     * 手机号快速登录
     *
     * @param operator
     * @param localPhoneAppId
     * @param token
     * @param callback
     */
    public static void loginPhoneQuick(String operator, String localPhoneAppId, String token, HttpCallback callback) {
        // The operator and the quick-login app id arrive from the caller as carrier and
        // rapid_app_id, next to the common fields and isCloseRegister.
        HttpBuilder.newBuilder().setUrl(BASE_URL + "/login/rapidAuth")
                .setArgs(getCommonParams())
                .putArgs("carrier", operator)
                .putArgs("rapid_app_id", localPhoneAppId)
                .putArgs("token", token)
                .putArgs("is_close_register", AppConfig.getInstance().isCloseRegister())
                .doPost(new HttpCallback() {
                    @Override
                    public void onSuccess(String res) {
                        Storage.save("user_info", res);

                        UserInfo ui = Helper.parserUserinfo(res);
                        GameSDKImpl.get().setUserInfo(ui);

                        success(res, callback);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        fail(code, msg, callback);
                    }
                })
                .callHttp();
    }

    public static void realPay(String res) {
        try {
            JSONObject json = new JSONObject(res);
            json.optInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null callback is ignored. Otherwise onSuccess is posted to the main handler, so it runs on
     * the main thread after the current callback has returned.
     */
    private static void success(String res, HttpCallback callback) {
        if (callback != null) {
            Common.getMainHandler().post(() -> callback.onSuccess(res));
        }
    }

    /**
     * Mirrors success: it ignores a null callback and posts onFail with the unchanged code and
     * message to the main handler.
     */
    private static void fail(int code, String msg, HttpCallback callback) {
        if (callback != null) {
            Common.getMainHandler().post(() -> callback.onFail(code, msg));
        }
    }


    /**
     * 错误码转成提示字符串资源ID
     *
     * @param code
     * @return
     */
    public static int codeToMsg(int code) {
        // Maps the network codes 4001 to 4005 to string resource ids. For example, 4004 gives the
        // timeout message. Any other code returns -1, which is not a valid resource id, so callers
        // must test for it before looking up text.
        switch (code) {
            case 4002:
                return R.string.renralix_game_sdk_net_net_conn;
            case 4001:
                return R.string.renralix_game_sdk_net_net_error;
            case 4005:
                return R.string.renralix_game_sdk_net_url_invalid;
            case 4004:
                return R.string.renralix_game_sdk_net_timeout;
            case 4003:
                return R.string.renralix_game_sdk_data_parser_error;
            default:
                return -1;
        }
    }

    /**
     * Adapter for doPost that routes both outcomes through success and fail. The wrapped callback
     * therefore runs on the main thread, and a null wrapped callback is silently dropped.
     */
    static class MainThreadHttpCallback implements HttpCallback {
        /**
         * The caller's callback; it may be null, because success and fail check for null before
         * posting.
         */
        HttpCallback httpCallback;

        MainThreadHttpCallback(HttpCallback httpCallback) {
            this.httpCallback = httpCallback;
        }

        @Override
        public void onSuccess(String res) {
            success(res, httpCallback);
        }

        @Override
        public void onFail(int code, String msg) {
            fail(code, msg, httpCallback);
        }
    }


}
