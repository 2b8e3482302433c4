/*
 * Defines the sharing operations a platform class supplies. Each public entry point stores the
 * caller's SharedCallback, checks its arguments and forwards to an abstract method. shareComplete,
 * shareFail and shareCancel send outcomes back to that stored callback. An image URL is first
 * downloaded through LoadImage while a loading indicator shows, then shared as a local file on the
 * UI thread. Static helpers build the ref string of user identifiers and decode several images
 * with one sample factor sized to the free heap.
 */
package com.renralix.gamesdk.shared;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renralix.gamesdk.Gamesdk;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.ResponseCode;
import com.renralix.gamesdk.common.Helper;
import com.selteto.common.SDKLog;
import com.selteto.common.SharedCallback;
import com.selteto.common.model.DeviceInfo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class Shared {
    private static final String TAG = "Shared";

    /**
     * Holds the callback of the latest request. Every public entry sets it first, so failed
     * argument checks still reach that caller, and a newer request replaces it.
     */
    private SharedCallback mCallback;

    public void sharedApp(Activity activity, SharedCallback callback) {
        mCallback = callback;
        sharedApp(activity);
    }

    public void sharedLink(Activity activity,String hashTag, String url, SharedCallback callback){
        mCallback = callback;
        if(activity != null && !strIsEmpty(url)){
            sharedLink(activity,hashTag, url);
        } else {
            shareFail(ResponseCode.SHARED_PARAMS_ERROR,null);
        }
    }

    /**
     * The URL is checked only for null. An empty string makes LoadImage call back with null lists,
     * which fails below with SHARED_LOAD_ERROR.
     */
    public void sharedPictureUrl(Activity activity, String hashTag, String url, SharedCallback callback){
        mCallback = callback;
        if(activity == null || url == null){
            shareFail(ResponseCode.SHARED_PARAMS_ERROR,null);
            return;
        }
        Gamesdk.getInstance().getGameWindowManager().showLoading();
        LoadImage load = new LoadImage();
        load.loadImage(url, new LoadImage.Callback() {
            @Override
            public void onComplete(ArrayList<String> fails, ArrayList<File> successImages) {
                Gamesdk.getInstance().getGameWindowManager().hideLoading();
                if(successImages == null || successImages.size()<=0){
                    shareFail(ResponseCode.SHARED_LOAD_ERROR,null);
                    return;
                } else if(fails != null && fails.size()>0){
                    String format = String.format(Helper.getString(R.string.renralix_game_sdk_share_fail_tip), fails.size());
                    Gamesdk.getInstance().getGameWindowManager().showBadToast(format);
                }
                ArrayList<String> imageFilePath = new ArrayList<>(successImages.size());
                for (File file : successImages){
                    String path = file.getAbsolutePath();
                    imageFilePath.add(path);
                }
                // LoadImage calls back on a worker thread, so the share itself is posted to the
                // activity's UI thread.
                activity.runOnUiThread(() -> sharedPictureLocal(activity,hashTag,imageFilePath));
            }
        });

    }

    public void sharedPictureLocal(Activity activity, String hashTag,String imagePath,SharedCallback callback){
        mCallback = callback;
        if(activity == null || imagePath == null){
            shareFail(ResponseCode.SHARED_PARAMS_ERROR,null);
            return;
        }
        ArrayList<String> imagePaths = new ArrayList<>(1);
        imagePaths.add(imagePath);
        sharedPictureLocal(activity,hashTag,imagePaths);
    }

    public void sharedVideo(Activity activity, String hashTag, String text, String imageUrl, String videoUrl, SharedCallback callback){
        mCallback = callback;
        if(activity == null || strIsEmpty(videoUrl)){
            shareFail(ResponseCode.SHARED_PARAMS_ERROR,null);
            return;
        }
        sharedVideo(activity,hashTag, text, imageUrl, videoUrl);
    }

    void shareComplete(){
        if(mCallback != null){
            mCallback.onSuccess();
        }
    }

    /**
     * A null message is replaced with the default share-failure string before the stored callback,
     * if any, is told.
     */
    void shareFail(int code,String message){
        if(message == null){
            message = Helper.getString(R.string.renralix_game_sdk_share_fail);
        }
        if(mCallback != null){
            mCallback.onFail(code,message);
        }
    }

    void shareCancel(){
        if(mCallback != null){
            mCallback.onCancel();
        }
    }

    abstract void sharedApp(Activity activity);

    abstract void sharedLink(Activity activity, String hashTag, String url);

    abstract void sharedPictureLocal(Activity activity, String hashTag, ArrayList<String> imagePaths);

    abstract void sharedVideo(Activity activity, String hashTag, String text, String imageUrl, String videoUrl);

    abstract void sharedMulti(Activity activity);

    /**
     * Builds the ref as a JSON object holding UserId and UserOpenId. A null id leaves its key out,
     * because JSONObject.put removes a key for null. After an exception the keys added so far are
     * kept, so at least {} is returned.
     */
    public String createRef(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserId", DeviceInfo.getUserId());
            jsonObject.put("UserOpenId", DeviceInfo.getOpenId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Decodes every image with one shared sample factor, or returns null when the heap's unused
     * memory, minus the reserve, can't hold them. Free memory here covers only the heap as
     * currently allocated.
     */
    public static ArrayList<Bitmap> decodeBitmap(ArrayList<String> imagePath){
        long freeMemory = Runtime.getRuntime().freeMemory();
        //留70MB内存维持基本运行
        long reservedMemory = 70 * 1024 * 1024;
        if(freeMemory < reservedMemory){
            SDKLog.w(TAG,"可用内存小于50MB "+freeMemory);
            return null;
        }
        long availableMemory = freeMemory - reservedMemory;
        int allImageSize = 0;
        long allPixelCount = 0;
        ArrayList<BitmapFactory.Options> bitmapOptions = new ArrayList<>();
        // A bounds-only decode gives each image's size. An unreadable file reports -1 by -1 and so
        // adds one pixel.
        for(String imagePathTemp:imagePath){
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePathTemp, options);
            allPixelCount += (long) options.outHeight*options.outWidth;
            bitmapOptions.add(options);
            allImageSize++;
        }
        //检测所有图片加载后大小是否会超过可用内存
        if((long) 1351680 * allImageSize > availableMemory){
            SDKLog.w(TAG,"可用内存不足 "+freeMemory);
            return null;
        }

        int factor = 1;
        // Each ARGB_8888 pixel takes four bytes, and a sample factor divides the pixel count by its
        // square; the decoder rounds the factor down to a power of two. With 100,000,000 available
        // and 240,000,000 pixels (960,000,000 bytes), the factor becomes 2 (240,000,000) and then
        // 4 (60,000,000), so inSampleSize is 4.
        while (allPixelCount * 4 / ((long) factor * factor) > availableMemory){
            factor *= 2;
        }
        ArrayList<Bitmap> bitmaps = new ArrayList<>(imagePath.size());
        for (int i = 0;i <  bitmapOptions.size(); i++ ){
            // Each Options object from the bounds pass is reused for the real decode. A file that
            // fails to decode adds null, which keeps the list aligned with imagePath.
            BitmapFactory.Options options = bitmapOptions.get(i);
            String path = imagePath.get(i);
            options.inSampleSize = factor;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            bitmaps.add(bitmap);
        }
        return bitmaps;
    }

    public static boolean strNotEmpty(CharSequence cs){
        return cs != null && cs.length() > 0;
    }
    public static boolean strIsEmpty(CharSequence cs){
        return cs == null || cs.length() == 0;
    }
}
