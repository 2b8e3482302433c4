/*
 * Static helpers for the SDK. Those that need a context use the shared mAppContext: screen size,
 * version code, connectivity, media store and string lookup. parserUserinfo turns the data object
 * of a login reply into a UserInfo, adds a phone binding and a display name, and passes the result
 * to AntiAddictionHandler. Two MD5 helpers give 32-character lowercase hex digests of the
 * default-charset bytes. The rest cover dp conversion, phone-number checks and media scanning.
 */
package com.renralix.gamesdk.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.renralix.gamesdk.anti.AntiAddictionHandler;
import com.selteto.common.model.BindUserInfo;
import com.selteto.common.model.UserInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Helper {

    /**
     * The context-based helpers read this field without a null check, so it must be assigned
     * before they run.
     */
    public static Context mAppContext;

    /**
     * Always returns a UserInfo object. Missing keys read as an empty string, 0 or false. If
     * parsing throws, the stack trace is printed and the fields filled up to that point are
     * returned. The user counts as real-name authenticated only when realauth equals 1.
     */
    public static UserInfo parserUserinfo(String userInfoStr) {
        UserInfo userInfo = new UserInfo();
        try {
            JSONObject rootObject = new JSONObject(userInfoStr);
            JSONObject dataObject = rootObject.optJSONObject("data");
            if (null != dataObject) {
                userInfo.setOpenId(dataObject.optString("open_id"));
                userInfo.setRealName(dataObject.optString("realname"));
                userInfo.setAge(dataObject.optInt("age"));
                userInfo.setAvatar(dataObject.optString("avatar"));
                userInfo.setDeviceId(dataObject.optString("device_id"));
                userInfo.setMobile(dataObject.optString("mobile"));
                userInfo.setToken(dataObject.optString("token"));
                userInfo.setUserID(dataObject.optString("user_id"));
                userInfo.setUserName(dataObject.optString("username"));
                userInfo.setRealAuth(dataObject.optInt("realauth") == 1);
                userInfo.setLogin(dataObject.optBoolean("is_login"));
                userInfo.setLoginTime(dataObject.optInt("login_time"));
                userInfo.setMobileAccount(dataObject.optString("mobileAccount"));
                userInfo.setIsGuest(dataObject.optBoolean("isVistor"));
                if (!TextUtils.isEmpty(userInfo.getMobile())) {
                    // A user_id that is not numeric makes parseInt throw. The outer catch then
                    // skips the display-name fallback and testAnti, and the partly filled user is
                    // returned.
                    BindUserInfo bindUserInfo = new BindUserInfo(Integer.parseInt(userInfo.getUserID()), userInfo.getOpenId(), "Phone", userInfo.getLoginTime());
                    userInfo.setBindAccount(new BindUserInfo[]{bindUserInfo});
                }
                // A name is made up only when the username is empty: guests get their user ID,
                // others get the masked mobile number. With neither available, the name stays
                // empty.
                if (TextUtils.isEmpty(userInfo.getUserName())) {
                    if (userInfo.getIsGuest()) {
                        userInfo.setUserName(userInfo.getUserID());
                    } else if (!TextUtils.isEmpty(userInfo.getMobile())) {
                        StringBuilder stringBuilder = new StringBuilder(userInfo.getMobile());
                        // The three characters at indices 3 to 5 are replaced by a single
                        // asterisk, so 12345678901 becomes 123*78901.
                        stringBuilder.replace(3, 6, "*");
                        userInfo.setUserName(stringBuilder.toString());
                    }
                }
                // Runs only when the data object exists and every earlier step succeeded.
                AntiAddictionHandler.testAnti(userInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * dp转px
     */
    public static int dpToPx(int dpValue) {
        // Uses the system density, so no app context is needed. Adding 0.5 rounds positive values:
        // 10dp at density 2.75 gives 27.5 + 0.5, truncated to 28.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static Point getDisplaySize() {
        WindowManager windowManager = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        // On API 17 and above, getRealSize includes the system bars; older releases only offer
        // getSize, which leaves them out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        return point;
    }

    /**
     * 获取应用程序的版本号
     */
    public static long getAppVersionCode() {
        long versionCode = 0;
        try {
            PackageInfo packageInfo = mAppContext.getPackageManager().getPackageInfo(mAppContext.getPackageName(), 0);
            // From API 28, the long version code also holds the major version. An unknown package
            // leaves the result at 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String stringToMD5(String str) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("md5").digest(str.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            hash = null;
        }
        // BigInteger drops leading zero hex digits, so the loop pads the result back to 32
        // characters. A digest starting with byte 0x0f gives 31 characters and gets one leading
        // zero.
        String result = new BigInteger(1, hash).toString(16);
        while (result.length() < 32) {
            result = '0' + result;
        }
        return result;
    }

    public static String md5(String string) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            byte byteData[] = md.digest();
            // Left-padded to 32 hex characters, as stringToMD5. Both hash the platform-default
            // charset bytes.
            return String.format("%032x", new BigInteger(1 ,byteData));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns false for null or empty input. Apart from that, the result depends on the regular
     * expression, which accepts exactly 11 digits starting with 1, such as 13800000000.
     */
    public static boolean isPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // A value that is not 11 characters long is rejected here unless everything after its
        // first character is exactly "1".
        if (phone.length() != 11 && !phone.substring(1).equals("1")) {
            return false;
        }
        String check = "(1[0-9][0-9]|15[0-9]|18[0-9])\\d{8}";
        Pattern pattern = Pattern.compile(check);
        // The static Pattern.matches compiles check again and must match the whole string.
        if (!pattern.matches(check, phone)) {
            return false;
        }
        return true;
    }

    /**
     * Asks the media scanner to index the file. When the scan finishes, the stored dates are read
     * back, and any that look like milliseconds are converted to seconds.
     */
    private static void scanSingleFile(File savedFile) {
        MediaScannerConnection.scanFile(mAppContext, new String[]{savedFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                ContentResolver cr = mAppContext.getContentResolver();
                Cursor cursor = cr.query(uri, null, null, null, null);

                long dateModified = 0, dateAdded = 0;
                // If the cursor is null or has no row, both dates stay 0 and nothing is updated.
                if (cursor != null && cursor.moveToFirst()) {
                    dateModified = cursor
                            .getLong(cursor
                                    .getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
                    dateAdded = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.MediaColumns.DATE_ADDED));
                    cursor.close();
                }

                ContentValues values = new ContentValues();
                // A modified date with more than 10 digits, or an added date with more than 13, is
                // taken as milliseconds and divided by 1000. A 13-digit modified value becomes 10
                // digits.
                if (dateModified > 0
                        && Long.toString(dateModified).length() > 10) {
                    values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateModified / 1000);
                }
                if (dateAdded > 0 && Long.toString(dateAdded).length() > 13) {
                    values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded / 1000);
                }
                if (values.size() > 0) {
                    cr.update(uri, values, null, null);
                }
            }
        });
    }

    /**
     * Returns false when there is no active network; otherwise it returns whether that network
     * reports itself as available.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if(ni != null){
            return ni.isAvailable();
        }
        return false;
    }

    /**
     * Creates a new entry in the shared external image collection and writes the bitmap into it as
     * a JPEG at quality 100.
     */
    public static void saveBitmapPhoto(Bitmap bitmapPhoto) {
        ContentValues values = new ContentValues();
        ContentResolver resolver = mAppContext.getContentResolver();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "用户名和密码.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri saveUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        OutputStream os = null;
        // If insert returns null, nothing is written and the method returns without any sign of
        // the failure.
        if (saveUri != null) {
            try {
                os = resolver.openOutputStream(saveUri);
                bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks the resource up through the app context and does not format the string.
     */
    public static String getString(int messageId) {
        return mAppContext.getResources().getString(messageId);
    }
}
