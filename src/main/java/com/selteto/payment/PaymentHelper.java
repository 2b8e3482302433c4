/*
 * Small lookups for the payment module: localized strings with a context fallback, and checks for
 * whether a payment app is installed.
 */
package com.selteto.payment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.selteto.common.ActivityManager;
import com.selteto.common.Common;

import java.util.List;

public class PaymentHelper {

    /**
     * Uses the Application once init has run; otherwise it tries the current activity, then the
     * module's own activity, whichever ActivityManager.isValid accepts first. With no usable
     * context it returns "" without a lookup.
     */
    public static String getString(int id) {
        Context context = Payment.mApp;
        if (Payment.mApp == null) {
            ActivityManager manager = Common.get().getActivityManager();
            if (manager != null) {
                if (ActivityManager.isValid(manager.getActivity())) {
                    context = manager.getActivity();
                } else if (ActivityManager.isValid(manager.getOwnActivity())) {
                    context = manager.getOwnActivity();
                }
            }
        }
        if (context == null) {
            return "";
        }
        return context.getString(id);
    }

    /**
     * Only "alipay" and "wxpay" are checked; any other name, including null, counts as installed.
     */
    public static boolean isInstallPayApp(Context context, String payName) {
        if ("alipay".equals(payName)) {
            return isInstallAliPay(context);
        } else if ("wxpay".equals(payName)) {
            return isInstallPackage(context, "com.tencent.mm");
        }
        return true;
    }

    /**
     * 判断手机是否安装支付宝
     *
     * @param context
     * @return true 安装 false 未安装
     */
    public static boolean isInstallAliPay(Context context) {
        // Tests whether any installed activity can handle the app's URI scheme, rather than
        // looking up a package name.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * 判断是否安装某应用
     *
     * @param context
     * @param packName
     * @return true 已安装 false 未安装
     */
    public static boolean isInstallPackage(Context context, String packName) {
        // Scans the installed package list for an exact name match; a null list gives false.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (packageInfos == null) {
            return false;
        }
        for (PackageInfo packageInfo : packageInfos) {
            if (packageInfo.packageName.equals(packName)) {
                return true;
            }
        }
        return false;
    }
}
