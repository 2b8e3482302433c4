/*
 * Routes a share request to a platform backend. shared() builds a new Shared object through
 * createShared and stores it in mShared. It then switches on the content's share type to one
 * helper, which pulls the needed fields out of SharedContent and calls the matching Shared method.
 * The helpers read mShared, so they rely on shared() having set it first.
 */
package com.renralix.gamesdk.shared;

import android.app.Activity;

import com.selteto.common.SharedCallback;
import com.selteto.common.SharedContent;

import java.util.ArrayList;

public class SharedManager {
    /**
     * Replaced on every shared() call, so the helpers always use the backend made by the latest
     * call.
     */
    private Shared mShared;

    public static final int PLATFORM_FACEBOOK = 1;

    public void shared(int platform, Activity activity, SharedContent sharedContent, SharedCallback callback) {
        mShared = createShared(platform);
        // Types 1 to 5 select app, link, local picture, picture URL and video. Any other value
        // makes no call, so the callback is not invoked here.
        switch (sharedContent.getSharedType()){
            case 1:
                sharedApp(activity,sharedContent,callback);
                break;
            case 2:
                sharedLink(activity,sharedContent,callback);
                break;
            case 3:
                sharedPictureLocal(activity,sharedContent,callback);
                break;
            case 4:
                sharedPictureUrl(activity,sharedContent,callback);
                break;
            case 5:
                sharedVideo(activity,sharedContent,callback);
                break;
        }
    }

    private void sharedApp(Activity activity, SharedContent sharedContent, SharedCallback callback) {
        mShared.sharedApp(activity,callback);
    }

    private void sharedLink(Activity activity, SharedContent sharedContent, SharedCallback callback) {
        SharedContent.LinkContent link = sharedContent.getLinkContent();
        // A missing link content passes a null URL instead of skipping the share, so the text is
        // still sent.
        mShared.sharedLink(activity,sharedContent.getText(),link == null ? null : link.getUrl(),callback);
    }

    private void sharedPictureUrl(Activity activity, SharedContent sharedContent, SharedCallback callback) {
        ArrayList<SharedContent.PictureUrlContent> urlList = sharedContent.getPictureUrlList();
        // Only the first URL is shared. A null or empty list skips the call, and the callback is
        // not invoked.
        if (urlList != null && urlList.size() > 0){
            mShared.sharedPictureUrl(activity,sharedContent.getText(),urlList.get(0).getUrl(),callback);
        }
    }

    private void sharedPictureLocal(Activity activity, SharedContent sharedContent, SharedCallback callback) {
        ArrayList<SharedContent.PictureLocalContent> pathList = sharedContent.getPictureLocalList();
        if (pathList != null && pathList.size() > 0) {
            mShared.sharedPictureLocal(activity, sharedContent.getText(), pathList.get(0).getPath(), callback);
        }
    }

    private void sharedVideo(Activity activity, SharedContent sharedContent, SharedCallback callback) {
        SharedContent.VideoContent video = sharedContent.getVideoContent();
        if (video != null){
            // The null is passed as the fourth argument, between the shared text and the video
            // path.
            mShared.sharedVideo(activity,video.getDescription(),sharedContent.getText(),null,video.getVideoPath(),callback);
        }
    }

    /**
     * Both branches return a FacebookShared, so unknown platform values get the same backend.
     */
    private Shared createShared(int platform){
        if (platform == PLATFORM_FACEBOOK){
            return new FacebookShared();
        }
        return new FacebookShared();
    }
}
