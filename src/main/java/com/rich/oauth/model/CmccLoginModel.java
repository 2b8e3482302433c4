/*
 * Wraps the carrier authentication SDK (GenAuthnHelper) behind one shared instance and turns its
 * JSON results into calls on a ModelCallback. cmccPreLogin asks the SDK for phone info. cmccLogin
 * maps a UIConfigBuild onto a GenAuthThemeConfig, installs it and starts the login authorization
 * page. getAccessCode requests a token without that page. Each SDK result is read for resultCode,
 * where 103000 is success; other codes are rewrapped with JsonBuildUtil, and every callback here
 * receives the number 2 as its second argument. The helper and theme builder fields are filled by
 * cmccLogin, so setLoginBtn must run after it, while quitActivity closes the page and clears the
 * theme.
 */
package com.rich.oauth.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.cmic.gen.sdk.auth.GenAuthnHelper;
import com.cmic.gen.sdk.auth.GenTokenListener;
import com.cmic.gen.sdk.view.GenAuthThemeConfig;
import com.cmic.gen.sdk.view.GenBackPressedListener;
import com.cmic.gen.sdk.view.GenCheckBoxListener;
import com.cmic.gen.sdk.view.GenCheckedChangeListener;
import com.cmic.gen.sdk.view.GenLoginClickListener;
import com.cmic.gen.sdk.view.GenLoginPageInListener;
import com.rich.oauth.bean.InitBean;
import com.rich.oauth.callback.ModelCallback;
import com.rich.oauth.core.UIConfigBuild;
import com.rich.oauth.util.JsonBuildUtil;
import com.rich.oauth.util.RichLogUtil;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * Description: 中国移动的方法
 */
public class CmccLoginModel {

    /**
     * SDK helper shared by cmccPreLogin, cmccLogin, setLoginBtn and quitActivity; it stays null
     * until one of the first two runs, which is why quitActivity checks it.
     */
    private GenAuthnHelper mAuthnHelper;

      /**
       * volatile so that a thread reading a non-null value in getInstance also sees the fully
       * constructed object.
       */
      private static volatile CmccLoginModel cmccLoginModel=null;

    private CmccLoginModel() {
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing threads from each creating one.
     */
    public static CmccLoginModel getInstance() {
        if (cmccLoginModel == null) {
            synchronized (CmccLoginModel.class) {
                if (cmccLoginModel == null) {
                    cmccLoginModel=new CmccLoginModel();
                }
            }
        }
        return cmccLoginModel;
    }

    /**
     * 移动预登录接口
     */
    public  void cmccPreLogin(final Context context,final ModelCallback callback,InitBean.Info  info) {
            // With a null callback nothing is requested at all; context and info must be non-null
            // because both are dereferenced right away.
            if (callback != null) {
                mAuthnHelper = GenAuthnHelper.getInstance(context.getApplicationContext());
                // The application context is used so the SDK's singleton does not keep the
                // caller's Activity alive.
                mAuthnHelper.getPhoneInfo(info.getAppId(), info.getAppSecret(), new GenTokenListener() {
                    @Override
                    public void onGetTokenComplete(int stCode, JSONObject result) {
                        if (result != null) {
                            // optInt returns 0 when resultCode is missing, so such a result falls
                            // through to the final else branch with code 0.
                            int code = result.optInt("resultCode");
                            //获得token（成功码）
                            if (code == 103000) {
                                callback.onPreLoginSuccessResult(result.toString(), 2);
                            } else if(code == 200005) {
                                //用户未授权
                                callback.onPreLoginFailuresResult(JsonBuildUtil.getJsonString(code, "用户未授权（READ_PHONE_STATE）"), 2);
                            }else if(code == 200022){
                                //无网络
                                callback.onPreLoginFailuresResult(JsonBuildUtil.getJsonString(code,"无网络"),2);
                            }else{
                                //其他返回码
                                String resultDesc = result.optString("resultDesc");
                                // For any code not handled above, the SDK's own resultDesc text is
                                // kept; for example, a code of 0 with no description is passed to
                                // JsonBuildUtil with an empty string.
                                callback.onPreLoginFailuresResult(JsonBuildUtil.getJsonString(code,resultDesc),2);
                            }
                        }else{
                            // 55552 is a local code for a null result, separate from the codes the
                            // SDK returns.
                            callback.onPreLoginFailuresResult(JsonBuildUtil.getJsonString(55552,"移动预登陆接口json为空"),2);
                        }
                    }
                }, 8000);
            }
    }

    /**
     * 移动一键登录
     */
    public void cmccLogin(final Context context,final ModelCallback callback, InitBean.Info info, UIConfigBuild uiConfigBuild) {
        // As in cmccPreLogin, a null callback makes the whole call a no-op, so no theme is built
        // and no page opens.
        if (callback!=null){
            if(uiConfigBuild==null) {
                // A missing config is replaced by the builder's defaults, so every getter below
                // can be read without null checks on uiConfigBuild.
                uiConfigBuild = new UIConfigBuild.Builder().build();
            }
            mAuthnHelper = GenAuthnHelper.getInstance(context.getApplicationContext());
            // uiConfigBuild is reassigned above and so cannot be captured by the anonymous
            // listeners; this final copy can.
            final  UIConfigBuild  finalUiConfig=uiConfigBuild;
            // This listener only logs whether the SDK reports entering the page (200087); no
            // callback is driven from it.
            mAuthnHelper.setPageInListener(new GenLoginPageInListener() {
                @Override
                public void onLoginPageInComplete(String resultCode, JSONObject result) {
                    if (resultCode.equals("200087")) {
                        RichLogUtil.d("initSDK", "page in---------------");
                    } else {
                        RichLogUtil.d("initSDK", "移动未进入授权页面");
                    }
                }
            });
            // 自定义授权页面样式
            View customView=uiConfigBuild.getContentView();
            SoftReference<View> configview = new SoftReference<>(customView);
            // The builder is kept in a field rather than a local because setLoginBtn later changes
            // it and rebuilds the config.
            themeConfigBuilder=new GenAuthThemeConfig.Builder()
                   .setAuthContentView(configview.get())
                    .setStatusBar(uiConfigBuild.getStatusBarBgColor(), uiConfigBuild.getStatusBarTextColor())
                    .setNumberSize(uiConfigBuild.getNumberSize(),uiConfigBuild.getNumberBold())
                    .setNumberColor(uiConfigBuild.getNumberColor())
                    .setNumberOffsetX(uiConfigBuild.getNumberOffsetX())
                    .setFitsSystemWindows(uiConfigBuild.getFitsSystemWindows());
                // -1 means the offset was not configured, so the SDK keeps its own value; the same
                // test guards each offset setter below.
                if(uiConfigBuild.getNumFieldOffsetY()!=-1){
                    themeConfigBuilder.setNumFieldOffsetY(uiConfigBuild.getNumFieldOffsetY());
                }
             if(uiConfigBuild.getNumFieldOffsetY_B()!=-1){
                     themeConfigBuilder.setNumFieldOffsetY_B(uiConfigBuild.getNumFieldOffsetY_B());
                   }
                // The SDK takes the button image by resource name, so the drawable id is turned
                // into its entry name; Android throws Resources.NotFoundException if the id does
                // not exist.
                String loginBtn_img = context.getResources().getResourceEntryName(uiConfigBuild.getLoginBtnBg());
                themeConfigBuilder.setNavTextColor(uiConfigBuild.getPrivacyNavTextColor())
                    .setNavColor(uiConfigBuild.getPrivacyNavBgColor())
                    .setNavTextSize(uiConfigBuild.getPrivacyNavTextSize())
               .setClauseLayoutResID(uiConfigBuild.getPrivacyNavClauseLayoutResID(),"returnId")
                    .setLogBtnText(uiConfigBuild.getLoginBtnText())
                    .setLogBtnTextColor(uiConfigBuild.getLoginBtnTextColor())
                    .setLogBtnImgPath(loginBtn_img)
                    .setLogBtnText(uiConfigBuild.getLoginBtnText(),uiConfigBuild.getLoginBtnTextColor(),
                            uiConfigBuild.getLoginBtnTextSize(),uiConfigBuild.isLoginbtnTextBold());
                // Bottom and top offsets for the login button are applied independently, each only
                // when it is not -1.
                if(uiConfigBuild.getLogBtnOffsetY_B()!=-1){
                        themeConfigBuilder.setLogBtnOffsetY_B(uiConfigBuild.getLogBtnOffsetY_B());}
                if(uiConfigBuild.getLogBtnOffsetY()!=-1){
                    themeConfigBuilder.setLogBtnOffsetY(uiConfigBuild.getLogBtnOffsetY());}
                themeConfigBuilder.setWebDomStorage(true);
                    //隐私页面回调（是否选择事件）
                themeConfigBuilder.setGenCheckedChangeListener(new GenCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        finalUiConfig.getCheckedChangeListener();
                    }
                });
                    //中国移动登陆按钮
                themeConfigBuilder.setLogBtn(uiConfigBuild.getLoginButtonWidth(), uiConfigBuild.getLoginButtonHight())
                    .setLogBtnMargin(uiConfigBuild.getLogBtnMarginLeft(), uiConfigBuild.getLogBtnMarginRight())
                    .setLogBtnClickListener(new GenLoginClickListener() {
                        @Override
                        public void onLoginClickStart(Context context, JSONObject jsonObject) {
                            callback.onLoginClickStart(context,jsonObject);
                        }

                        @Override
                        public void onLoginClickComplete(Context context, JSONObject jsonObject) {
                            callback.onLoginClickComplete(context,jsonObject);
                        }
                    })
                .setCheckBoxImgPath("umcsdk_check_image", "umcsdk_uncheck_image", uiConfigBuild.getCheckBoxImageWidth(), uiConfigBuild.getCheckBoxImageHeight())
                .setPrivacyState(uiConfigBuild.isProtocolSeleted())
                .setCheckBoxLocation(uiConfigBuild.getCheckBoxLocation())

                    //中国移动---协议栏回调
                 .setGenCheckBoxListener(new GenCheckBoxListener() {
                     @Override
                     public void onLoginClick(Context context, JSONObject jsonObject) {
                         callback.onCheckBoxChecked(context,jsonObject);
                     }
                 })
                .setGenCheckedChangeListener(new GenCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        callback.onCheckedChangeListener(isChecked);
                    }
                });
                if (!TextUtils.isEmpty(uiConfigBuild.getPrivacyAnimation())) {
                    themeConfigBuilder.setPrivacyAnimation(uiConfigBuild.getPrivacyAnimation());
                }
                // This runs after the custom animation above, so when the flag is true the shake
                // animation replaces any custom name.
                if (uiConfigBuild.getPrivacyAnimationBoolean()) {
                    themeConfigBuilder.setPrivacyAnimation("umcsdk_anim_shake");
                }
            // The sixth and seventh arguments are null, so the third protocol's name and URL fill
            // the pair of slots after them.
            themeConfigBuilder.setPrivacyAlignment(uiConfigBuild.getPrivacyContentText(),
                    uiConfigBuild.getProtocolName(), uiConfigBuild.getProtocolUrl(),
                    uiConfigBuild.getSecondProtocolName(), uiConfigBuild.getSecondProtocolUrl(),
                    null, null,
                    uiConfigBuild.getThirdProtocolName(), uiConfigBuild.getThirdProtocolUrl())
                    .setPrivacyText(uiConfigBuild. getPrivacyTextSize(),uiConfigBuild.getClauseBaseColor(),
                            uiConfigBuild.getClauseColor(),uiConfigBuild.isGravityCenter(),
                            false)
                    .setClauseColor(uiConfigBuild.getPrivacyOtherTextColor(),uiConfigBuild.getPrivacyColor() )
                    .setPrivacyMargin(uiConfigBuild.getPrivacyMarginLeft(),  uiConfigBuild.getPrivacyMarginRight())
                    .setPrivacyBookSymbol(uiConfigBuild.getPrivacyBookSymbol());
              // Privacy offsets follow the same -1 rule as the number field and button offsets.
              if(uiConfigBuild.getPrivacyOffsetY()!=-1){
                    themeConfigBuilder.setPrivacyOffsetY(uiConfigBuild.getPrivacyOffsetY());}
              if(uiConfigBuild.getPrivacyOffsetY_B()!=-1){
                   themeConfigBuilder.setPrivacyOffsetY_B(uiConfigBuild.getPrivacyOffsetY_B());}
                // An enter animation is set only when both animation names are non-empty; one name
                // alone is ignored, and the exit branch below works the same way.
                if (!TextUtils.isEmpty(uiConfigBuild.getAuthPageActIn_authPagein())&&!TextUtils.isEmpty(uiConfigBuild.getAuthPageActIn_lastPageOut())) {
                    themeConfigBuilder.setAuthPageActIn(uiConfigBuild.getAuthPageActIn_authPagein(), uiConfigBuild.getAuthPageActIn_lastPageOut());
                }
                if (!TextUtils.isEmpty(uiConfigBuild.getAuthPageActOut_authPageOut())&&!TextUtils.isEmpty(uiConfigBuild.getAuthPageActOut_nextPagein())) {
                    themeConfigBuilder.setAuthPageActOut(uiConfigBuild.getAuthPageActOut_nextPagein(), uiConfigBuild.getAuthPageActOut_authPageOut());
                }

            // Window mode first gets the values 0 and 0, which the branch below replaces with the
            // configured size, offset and back button only when getAuthPageWindowMode() is true.
            themeConfigBuilder.setAuthPageWindowMode(0, 0).setThemeId(uiConfigBuild.getAuthPageWindowThemeId());
                if (uiConfigBuild.getAuthPageWindowMode()) {
                   themeConfigBuilder.setAuthPageWindowMode(uiConfigBuild.getAuthPageWindowWith(),
                            uiConfigBuild.getAuthPageWindowHight())
                            .setAuthPageWindowOffset(uiConfigBuild.getAuthPageWindowOffsetX(),
                                    uiConfigBuild.getAuthPageWindowOffsetY())
                            .setThemeId(uiConfigBuild.getAuthPageWindowThemeId())
                            .setWindowBottom(uiConfigBuild.getAuthPageWindowBottom())
                        .setBackButton(uiConfigBuild.getBackButton());
                }
                themeConfigBuilder .setAppLanguageType(uiConfigBuild.getAppLanguageType());
                // Back presses on the authorization page go straight to the caller's callback.
                themeConfigBuilder.setGenBackPressedListener(new GenBackPressedListener() {
                    @Override
                    public void onBackPressed() {
                        callback.onBackPressedListener();
                    }
                });
                themeConfigBuilder.setWebDomStorage(true);
                themeConfigBuilder.setStatusBar(uiConfigBuild.getStatusBarBgColor(), uiConfigBuild.getStatusBarTextColor());

                // The built config is installed on the helper before loginAuth, so the page opened
                // by that call uses it.
                final GenAuthThemeConfig config = themeConfigBuilder.build();
                SoftReference<GenAuthThemeConfig> softReference = new SoftReference<>(config);
                mAuthnHelper.setAuthThemeConfig(softReference.get());
                // The login page opens with the theme above, and the final result comes back
                // through this listener.
                mAuthnHelper.loginAuth(info.getAppId(), info.getAppSecret(), new GenTokenListener() {
                    @Override
                    public void onGetTokenComplete(int code, JSONObject result) {
                        RichLogUtil.e(String.valueOf(result));
                        if(result==null){
                            callback.onFailureResult(JsonBuildUtil.getJsonString(55551,"移动登陆接口数据返回异常"),2);
                        }else {
                            // 103000 hands the whole JSON to onSuccessResult; 200020 sends no
                            // callback at all, so the caller hears nothing when the page goes
                            // away; every other code goes to onFailureResult.
                            int resultCode = result.optInt("resultCode");
                            if (resultCode == 103000) {
                                //登陆成功
                                callback.onSuccessResult(result.toString(), 2);
                            } else if (resultCode == 200020) {
                                //页面消失了
                            } else {
                                String resultDesc = result.optString("resultDesc");
                                callback.onFailureResult(JsonBuildUtil.getJsonString(resultCode, resultDesc), 2);
                            }
                        }
                    }
                });
        }

    }

    /**
     * Depends on cmccLogin having run, since themeConfigBuilder is set only there; it changes the
     * button image and installs a freshly built config.
     */
    public void setLoginBtn(String loginBtn_img) {
            themeConfigBuilder.setLogBtnImgPath(loginBtn_img);
            mAuthnHelper.setAuthThemeConfig(themeConfigBuilder.build());
    }

    /**
     * Closes the authorization page and clears the installed theme; this does nothing if no helper
     * has been obtained yet.
     */
    public void quitActivity() {
            if (mAuthnHelper != null) {
                mAuthnHelper.quitAuthActivity();
                mAuthnHelper.setAuthThemeConfig(null);
         }
    }
    /**
     * Set only by cmccLogin and read again by setLoginBtn.
     */
    private  GenAuthThemeConfig.Builder themeConfigBuilder=null;


    /**
     * Uses the SDK singleton directly without storing it in mAuthnHelper, so quitActivity and
     * setLoginBtn are not affected by this call.
     */
    public void getAccessCode(Context context,ModelCallback modelCallback, InitBean.Info info) {
    		GenAuthnHelper.getInstance(context.getApplicationContext())
    				.mobileAuth(info.getAppId(), info.getAppSecret(),new  GenTokenListener() {
					@Override
					public void onGetTokenComplete(int i, JSONObject result) {
							// A null result is reported with the local code 55551, as in cmccLogin.
							if (result == null) {
								modelCallback.onGetAccessCodeFailureResult(JsonBuildUtil.getJsonString(55551, "移动登陆接口数据返回异常"), 2);
								return;
							}
							// token is read before the code check, but it is passed on only when
							// resultCode is 103000; optString gives an empty string when the key
							// is missing.
							int resultCode = result.optInt("resultCode");
							String token = result.optString("token");
							if (resultCode == 103000) {
								modelCallback.onGetAccessCodeSuccessResult(token, 2);
							}else{
								// Failures reuse the SDK's resultDesc, wrapped together with the
								// code in the same JSON form as the other methods use.
								String resultDesc = result.optString("resultDesc");
							    modelCallback.onGetAccessCodeFailureResult(JsonBuildUtil.getJsonString(resultCode, resultDesc), 2);
							}
							
					}
				});
    }

}
