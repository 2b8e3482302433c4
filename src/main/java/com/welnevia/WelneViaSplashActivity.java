/*
 * Shows a full-screen splash before the app proper, then hands control to the subclass through
 * onSplashStop. onCreate first gathers images: a bitmap from the channel adapter, or else the
 * numbered drawables bb_splash_img_0, _1 and so on. It fades through these images one at a time.
 * With no images, it plays bb_splash_video.mp4 from assets, and it calls onSplashStop at once if
 * that asset cannot be opened. Subclasses supply onSplashStop and may override getBackgroundColor.
 */
package com.welnevia;

import static android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selteto.common.SDKLog;
import com.selteto.common.helper.DeviceHelper;

import java.io.IOException;
import java.util.ArrayList;

public abstract class WelneViaSplashActivity extends Activity {
    private static final String TAG = "WelneViaSplashActivity";
    private ImageView splashImgView;
    /**
     * Drawable resource ids found by getSplashImage, in numeric order; filled only when the
     * adapter gave no bitmap.
     */
    private ArrayList<Integer> splashList;
    /**
     * Holds at most the one bitmap from the adapter; setSplashLayout checks it before splashList.
     */
    private ArrayList<Bitmap> splashBitmapList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SDKLog.i(TAG, "WelneViaSplashActivity");

        // The title feature and fullscreen flag are set before super.onCreate and setContentView,
        // because window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bamboo_core_splash);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置Activity全屏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);// 用代码的方式去设置全屏
        // On Android P and later the layout extends into the display cutout along the short edges,
        // so the splash covers the whole screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // Transparent bars let the background colour show behind them on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        FrameLayout base = findViewById(R.id.bamboo_core_splash_base);
        base.setBackgroundColor(getBackgroundColor());

        splashImgView = findViewById(R.id.bamboo_core_splash_iv);

        // Must run before the branch below, which only reads the lists that this call fills.
        getSplashImage();

        // Both image branches start at index 0; setSplashLayout itself chooses between the bitmap
        // and the drawables.
        if (splashList != null && splashList.size() > 0) {
            setSplashLayout(0);
        } else if (splashBitmapList != null && splashBitmapList.size() > 0) {
            setSplashLayout(0);
        } else {
            // The video is the last resort; when it cannot start, the subclass is told straight
            // away.
            if (!showVideoView()) {
                onSplashStop();
            }
        }
    }

    private boolean showVideoView() {
        // True means the asset opened and the surface callback was registered. Later playback
        // errors still end the splash but never change this value.
        boolean shown = true;
        final AssetManager am = getAssets();
        AssetFileDescriptor openedFd = null;
        try {
            // A failure here or while finding the view sets shown to false; openedFd lets the
            // catch close the descriptor if it was already opened.
            final AssetFileDescriptor afd = am.openFd("bb_splash_video.mp4");
            openedFd = afd;
            final MediaPlayer mediaPlayer = new MediaPlayer();

            SurfaceView surfaceView;
            //获取视频控件
            surfaceView = findViewById(R.id.bamboo_core_splash_vv);
            final SurfaceHolder surfaceHolder = surfaceView.getHolder();
            // Making the view visible lets its surface be created, which triggers surfaceCreated,
            // where playback starts.
            surfaceView.setVisibility(View.VISIBLE);

            //2.控制SurfaceView的生命周期
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    //控制视频播放
                    try {
                        // A surface made again after the user came back plays the video from the
                        // start on the same player.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        // The player draws into this holder; prepare then runs synchronously on
                        // the thread that delivers surfaceCreated.
                        mediaPlayer.setDisplay(surfaceHolder);
                        //准备播放
                        mediaPlayer.prepare();
                        //开始播放
                        mediaPlayer.start();
                        // Completion and any error in the block take the same exit: release the
                        // player, close the asset descriptor and end the splash.
                        mediaPlayer.setOnCompletionListener(mediaPlayer -> {
                            mediaPlayer.release();
                            closeFd(afd);
                            onSplashStop();
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        mediaPlayer.release();
                        closeFd(afd);
                        onSplashStop();
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {

                }
            });

        } catch (Exception e) {
            shown = false;
            closeFd(openedFd);
        }
        return shown;
    }

    /**
     * Accepts null, so the outer catch can call it even if openFd never returned.
     */
    private static void closeFd(AssetFileDescriptor afd) {
        try {
            if (afd != null) {
                afd.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied each time focus returns, because the system bars can reappear after dialogs or
        // switching apps.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    private void hideSystemUI() {
        // The layout flags size the content as if the bars were absent, and IMMERSIVE keeps the
        // bars hidden until the user swipes from an edge.
        getWindow().getDecorView().setSystemUiVisibility(
                SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | SYSTEM_UI_FLAG_IMMERSIVE);
    }

    //启动页面停止
    public abstract void onSplashStop();

    /**
     * Lets outside code end the splash early through the same subclass hook; a running animation
     * or video is not stopped by this call.
     */
    public void stopSplash() {
        onSplashStop();
    }

    public void getSplashImage() {
        // Anything the adapter returns that is not a Bitmap, including null, falls back to the
        // numbered drawables.
        ChannelInterface channelInterface = Sdk.getInstance().channelAdapter;
        Object bmp = channelInterface.invoke(this, "ACTION_SPLASH_BITMAP");
        if (bmp != null && bmp instanceof Bitmap) {
            if (splashBitmapList == null) {
                splashBitmapList = new ArrayList<Bitmap>();
            }
            splashBitmapList.add((Bitmap) bmp);
        } else {
            int i = 0;
            // Probes names from index 0 and stops at the first missing one, so if 0, 1 and 3
            // exist, only 0 and 1 are shown.
            while (true) {
                String fileName = "bb_splash_img_" + i;
                int resId = getResources().getIdentifier(fileName, "drawable", getPackageName());
                if (resId != 0) {
                    if (splashList == null) {
                        splashList = new ArrayList<Integer>();
                    }
                    splashList.add(resId);
                } else {
                    break;
                }
                i++;
            }
        }
    }


    /**
     * Fades in over the first 500 ms (1500 / 3), then fades out from 1500 ms to 2000 ms, so each
     * image lasts about two seconds.
     */
    private static Animation createAnimation() {
        final float DURATION = 1500F;
        AlphaAnimation enter = new AlphaAnimation(0F, 1F);
        enter.setInterpolator(new DecelerateInterpolator());
        enter.setDuration((long) (DURATION / 3F));
        AlphaAnimation exit = new AlphaAnimation(1F, 0F);
        exit.setInterpolator(new AccelerateInterpolator());
        exit.setStartOffset((long) DURATION);
        exit.setDuration((long) (DURATION / 3F));

        // Passing false lets each child keep its own interpolator instead of sharing one set by
        // the AnimationSet.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(enter);
        animation.addAnimation(exit);
        return animation;
    }

    private void setSplashLayout(int index) {
        // Recurses through onAnimationEnd with index + 1 until the index passes the end of the
        // list in use. With one bitmap, index 0 shows it and index 1 reaches onSplashStop.
        if (splashBitmapList != null && splashBitmapList.size() > index) {
            //Bitmap方式启动页
            splashImgView.setImageBitmap(splashBitmapList.get(index));
            Animation anim = createAnimation();
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hidden before the next image is set, so the finished image does not stay on
                    // screen between animations.
                    splashImgView.setVisibility(View.INVISIBLE);
                    setSplashLayout(index + 1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            splashImgView.startAnimation(anim);
            splashImgView.setVisibility(View.VISIBLE);
        } else if (splashList != null && splashList.size() > index) {
            //Drawable方式启动页
            splashImgView.setImageResource(splashList.get(index));
            Animation anim = createAnimation();
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    splashImgView.setVisibility(View.INVISIBLE);
                    setSplashLayout(index + 1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            splashImgView.startAnimation(anim);
            splashImgView.setVisibility(View.VISIBLE);
        } else {
            //停止启动页面
            onSplashStop();
        }
    }

    /**
     * Reads only the image bounds first, then chooses a sample size by comparing the image's width
     * plus height with the screen's width plus height.
     */
    public Bitmap getBitmap(int resId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;//只解码图片边沿
        //此时只是用opts获取到了图片的宽高信息， 并不会真的加载图片
        BitmapFactory.decodeResource(getResources(), resId, opts);
        //获取屏幕尺寸
        Point screenPoint = DeviceHelper.getDisplaySize();
        //开始定义比例为1 即不压缩
        int scale = 1;
        int screenLength = screenPoint.x + screenPoint.y;
        int imgHeight = opts.outHeight;
        int imgWidth = opts.outWidth;
        int imgLength = imgHeight + imgWidth;
        Log.e(TAG, "getBitmap: 屏幕宽高：" + screenPoint + "   图片宽高：" + opts.outWidth + " " + opts.outHeight);
        //图片宽高之和大于屏幕宽高之和时逐步增大比例
        while (imgLength > screenLength) {
            scale++;
            imgLength /= scale;
            Log.e(TAG, "getBitmap: " + scale);
        }
        Log.e(TAG, "getBitmap1: " + scale);
        opts.inJustDecodeBounds = false;//读完边沿后关闭
        // The decoder may round a sample size down to a power of two, so 3 can decode like 2.
        opts.inSampleSize = scale;//按计算的比例缩小
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(getResources(), resId, opts);
    }

    /**
     * White by default; an override changes the frame colour behind the splash images and the
     * video.
     */
    public int getBackgroundColor() {
        return Color.WHITE;
    }
}
