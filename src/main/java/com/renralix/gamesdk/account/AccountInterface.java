/*
 * Contract for each login provider: Account calls login only after init completes, and every
 * operation answers through its callback rather than a return value.
 */
package com.renralix.gamesdk.account;

import android.app.Activity;

import com.renralix.gamesdk.RenralixCallback;
import com.selteto.common.model.UserInfo;

public interface AccountInterface {

  /**
   * 初始化登录
   */
  void init(Activity activity, RenralixCallback<Void> listener);

  /**
   * 登录
   */
  void login(Activity activity, RenralixCallback<UserInfo> listener);

  /**
   * 登出
   */
  void logout(Activity activity, RenralixCallback<Void> listener);

  /**
   * 退出
   */
  void exit(Activity activity, RenralixCallback<Void> listener);

}
