/*
 * Turns each sharing request into Facebook share content (a store link, a web link, one photo, a
 * local video or mixed media) and opens it in a ShareDialog through the private shared method.
 * That method makes a new CallbackManager for each share and registers a lifecycle callback with
 * Common to feed it activity results. It removes that callback once the dialog reports success,
 * cancel or error. Those outcomes pass through the base class's shareComplete, shareCancel and
 * shareFail to the caller's callback.
 */
package com.renralix.gamesdk.shared;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.ResponseCode;
import com.selteto.common.ActivityLifecycleCallback;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.PackageHelper;

import java.io.File;
import java.util.ArrayList;

public class FacebookShared extends Shared {
    private static final String TAG = "FacebookShared";
    /**
     * Shares the Play Store page of the running package, so the URL comes from the package name: a
     * package com.example.game gives details?id=com.example.game.
     */
    @Override
    void sharedApp(Activity activity) {
        String packageName = PackageHelper.getPackageName();
        shared(activity, new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+packageName))
                .setRef(createRef())
                .build());
    }

    /**
     * Reached from the base sharedLink only after it has checked that the activity is present and
     * the URL is non-empty. The hashtag is attached only when it has at least one character.
     */
    @Override
    public void sharedLink(Activity activity, String hashTag, String url) {
        Uri uri = Uri.parse(url);
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentUrl(uri);
        builder.setRef(createRef());
        if (strNotEmpty(hashTag)){
            builder.setShareHashtag(createHashtag(hashTag));
        }
        shared(activity,builder.build());
    }

    /**
     * Only the first path is shared, and an empty list fails with SHARED_LOAD_ERROR. The image is
     * read twice: a bounds-only pass to size it, then a sampled decode.
     */
    @Override
    void sharedPictureLocal(Activity activity, String hashtag, ArrayList<String> imagePaths) {
        if(imagePaths.size()<=0){
            shareFail(ResponseCode.SHARED_LOAD_ERROR,null);
            return;
        }
        String imagePath = imagePaths.get(0);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // The sum of width and height is divided by 2, then 3, and so on until it is at most 3128.
        // A 4000 by 3000 image gives 7000, then 3500 with factor 2, then 1166 with factor 3, so
        // inSampleSize is 3, which the decoder rounds down to 2. An unreadable file reports -1 for
        // both sides, so the sum is -2 and the factor stays 1.
        int size = options.outHeight + options.outWidth;
        int factor = 1;
        while (size>3128){
            size /= ++factor;
        }
        // The same Options object is reused, so bounds-only mode must be switched off or the
        // second decode would return no pixels.
        options.inJustDecodeBounds = false;
        options.inSampleSize = factor;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(bitmap).build();
        sharedPicture(activity,hashtag,sharePhoto);

    }

    private void sharedPicture(Activity activity,String hashtag,SharePhoto picture){
        SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
        if(strNotEmpty(hashtag)){
            ShareHashtag shareHashtag = new ShareHashtag.Builder().setHashtag(hashtag).build();
            builder.setShareHashtag(shareHashtag);
        }
        builder.addPhoto(picture);
        shared(activity,builder.build(),ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * The video must be an existing local file. The preview image is passed on as a URI string and
     * is not loaded here. An empty path returns at once, a case the base entry point already rules
     * out.
     */
    @Override
    public void sharedVideo(Activity activity,String hashTag,String text, String imageUrl, String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        File file;
        try {
            // A missing file fails with SHARED_PARAMS_ERROR and the default message. Any exception
            // while checking the file fails with that exception's message.
            file = new File(videoUrl);
            if (!file.exists()) {
                shareFail(ResponseCode.SHARED_PARAMS_ERROR,null);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            shareFail(ResponseCode.SHARED_PARAMS_ERROR,e.getMessage());
            return;
        }
        ShareVideoContent.Builder builder = new ShareVideoContent.Builder();
        Uri uri = Uri.fromFile(file);
        ShareVideo shareVideo = new ShareVideo.Builder().setLocalUrl(uri).build();
        builder.setVideo(shareVideo);
        if(imageUrl != null){
            Uri imgUri = Uri.parse(imageUrl);
            SharePhoto sharePhoto = new SharePhoto.Builder().setImageUrl(imgUri).build();
            builder.setPreviewPhoto(sharePhoto);
        }
        // The hashTag text becomes the content description rather than a ShareHashtag, and text
        // becomes the title. Null values leave those fields unset.
        if(hashTag != null){
            builder.setContentDescription(hashTag);
        }
        if(text != null){
            builder.setContentTitle(text);
        }
        builder.setRef(createRef());
        shared(activity,builder.build());
    }

    @Override
    public void sharedMulti(Activity activity) {
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.renralix_game_google);
        SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(bitmap).build();
        String file = "storage/emulated/0/DCIM/Camera/aa.mp4";
        Uri uri = Uri.parse(file);
        ShareVideo shareVideo = new ShareVideo.Builder().setLocalUrl(uri).build();
        ShareMediaContent.Builder builder = new ShareMediaContent.Builder();
        builder.addMedium(sharePhoto).addMedium(shareVideo);
        shared(activity,builder.build(), ShareDialog.Mode.AUTOMATIC);
    }

    private ShareHashtag createHashtag(String hashTag){
        return new ShareHashtag.Builder()
                .setHashtag(hashTag)
                .build();
    }

    private void shared(Activity activity, ShareContent<?,?> content){
        shared(activity,content,ShareDialog.Mode.AUTOMATIC);
    }

    private void shared(Activity activity, ShareContent<?,?> content, ShareDialog.Mode mode){
        CallbackManager callbackManager = CallbackManager.Factory.create();
        ActivityLifecycleCallback lifecycleCallback = new ActivityLifecycleCallback(){
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                super.onActivityResult(activity, requestCode, resultCode, data);
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        };
        // The dialog's result arrives through the activity's onActivityResult. This registration
        // forwards it to the CallbackManager, which then calls the FacebookCallback below. Without
        // it, no outcome reaches the SDK callback.
        Common.get().registerLifecycleCallback(lifecycleCallback);
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                SDKLog.i(TAG,"Shared success <"+result.getPostId()+">");
                // Each of the three outcomes unregisters the forwarding callback before reporting,
                // so it lives for exactly one share.
                Common.get().unregisterLifecycleCallback(lifecycleCallback);
                shareComplete();
            }

            @Override
            public void onCancel() {
                SDKLog.i(TAG,"Shared cancel");
                Common.get().unregisterLifecycleCallback(lifecycleCallback);
                shareCancel();
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                Common.get().unregisterLifecycleCallback(lifecycleCallback);
                shareFail(ResponseCode.SHARED_ERROR,error.getMessage());
            }
        });
        if(mode != null){
            shareDialog.show(content,mode);
        } else {
            shareDialog.show(content);
        }
    }

}
