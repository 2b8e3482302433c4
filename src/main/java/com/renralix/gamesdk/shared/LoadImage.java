/*
 * Downloads image URLs in parallel on a private thread pool, saves each one into an image folder
 * under the app cache directory, and reports the saved files and the failed URLs through one
 * Callback once every URL has finished. A CountDownLatch sized to the number of URLs is counted
 * down by each success or failure. The call that brings it to zero fires the callback on its own
 * thread. A file already cached under the same name, with a length equal to the server's content
 * length, is reused without downloading.
 */
package com.renralix.gamesdk.shared;

import android.content.Context;
import android.text.TextUtils;

import com.renralix.gamesdk.Gamesdk;
import com.selteto.common.SDKLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LoadImage {
    private static final String TAG = "LoadImage";
    private Callback mCallback;
    private CountDownLatch mCountDownLatch;
    private ArrayList<String> mFailImage;
    private ArrayList<File> mSuccessImage;
    /**
     * Five core threads take tasks first, and extra threads, up to 10, start only once the 50-slot
     * queue is full. Idle extras end after one second. With the default abort policy, a submit
     * made while all of this is full throws RejectedExecutionException.
     */
    private final ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(5, 10, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(50));

    public interface Callback{
        /**
         * 下载完成回调
         * @param urls 下载失败或者不是图片的链接
         * @param imageFile 下载成功的图片
         */
        void onComplete(ArrayList<String> urls, ArrayList<File> imageFile);
    }


    /**
     * A null or empty array calls back at once with null lists. The latch counts every entry, and
     * a null entry is counted as a failure with a null URL.
     */
    public void loadImage(String urls[],Callback listener){
        if(urls == null || urls.length == 0){
            listener.onComplete(null,null);
            return;
        }
        // The callback, latch and lists are set before any task is submitted because the workers
        // read them. A new call replaces them even while an earlier batch is still running.
        mCallback = listener;
        mCountDownLatch = new CountDownLatch(urls.length);
        mFailImage = new ArrayList<>();
        mSuccessImage = new ArrayList<>(urls.length);
        for(String url : urls){
            if(url != null){
                mThreadPoolExecutor.submit(new LoadRunnable(url));
            } else {
                loadFail(null);
            }
        }
    }

    /**
     * Single-URL form: a null or empty URL calls back at once with null lists, and any other URL
     * forms a batch of one.
     */
    public void loadImage(String url,Callback callback){
        if(TextUtils.isEmpty(url)){
            callback.onComplete(null,null);
            return;
        }
        mCallback = callback;
        mFailImage = new ArrayList<>(1);
        mCountDownLatch = new CountDownLatch(1);
        mSuccessImage = new ArrayList<>(1);
        mThreadPoolExecutor.submit(new LoadRunnable(url));
    }

    /**
     * Worker body: only a 200 response whose Content-Type contains "image" goes to readFile, which
     * reports its own outcome and returns past the loadFail below. Any other status or type, or an
     * IOException, reaches loadFail after the finally block disconnects.
     */
    private void loadImage(String url){
        HttpURLConnection httpConn = null;
        try {
            httpConn = (HttpURLConnection) new URL(url).openConnection();
            httpConn.setConnectTimeout(8000);
            httpConn.setReadTimeout(8000);
            httpConn.setDoInput(true);
            httpConn.setRequestMethod("GET");
            int length = httpConn.getContentLength();
            int responseCode = httpConn.getResponseCode();
            String type = httpConn.getContentType();
            SDKLog.e(TAG,"ResponseCode:"+ responseCode +" ContentLength:"+length+"  "+type+"  "+url);
            if (responseCode == 200){
                if(type != null && type.contains("image")){
                    readFile(url,httpConn);
                    return;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(httpConn != null){
                httpConn.disconnect();
            }
        }
        loadFail(url);
    }

    private class LoadRunnable implements Runnable{
        private final String imageUrl;

        LoadRunnable(String url){
            imageUrl = url;
        }

        @Override
        public void run() {
            loadImage(imageUrl);
        }
    }

    private void readFile(String url,HttpURLConnection httpConn){
        Context appContext = Gamesdk.getInstance().getAppContext();
        if(appContext == null){
            loadFail(url);
            return;
        }
        File cacheDir = appContext.getCacheDir();
        String fileName = "";
        String[] split = url.split("/");
        if(split.length>0){
            fileName = split[split.length-1];
        } else {
            fileName = String.valueOf(url.hashCode());
        }
        File cacheFile = getCacheFile(cacheDir, fileName, httpConn);
        if(cacheFile != null){
            loadSuccess(cacheFile);
            return;
        }
        File imageFile = createImageFile(cacheDir, fileName);
        if(imageFile == null){
            loadFail(url);
            return;
        }
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            // createImageFile deletes any older file of this name before creating it, so once that
            // succeeds, append mode writes onto an empty file.
            outputStream = new FileOutputStream(imageFile, true);
            inputStream = httpConn.getInputStream();
            byte[] buffer = new byte[512];
            int size = 0;
            while ((size=inputStream.read(buffer))!=-1){
                outputStream.write(buffer,0,size);
            }
            loadSuccess(imageFile);
        } catch (Exception e) {
            e.printStackTrace();
            loadFail(url);
        } finally {
            if(outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null only when the image folder can't be made. Otherwise it returns the File after
     * up to ten delete-and-create attempts, whether or not the last createNewFile succeeded.
     */
    private File createImageFile(File cacheDir,String imageName){
        File imageDir = new File(cacheDir.getAbsolutePath()+"/image");
        // The second exists check covers another worker creating the folder between the first
        // check and mkdirs.
        if(!imageDir.exists() && (!imageDir.mkdirs() && !imageDir.exists())){
            SDKLog.w(TAG,"image缓存文件夹创建失败");
            return null;
        }
        File imageFile = null;
        for (int i = 0 ; i < 10 ; i++){
            SDKLog.i(TAG,"尝试创建ImageFile:"+i);
            imageFile = new File(imageDir.getAbsolutePath(),imageName);
            try {
                if(imageFile.exists()){
                    boolean delete = imageFile.delete();
                    SDKLog.e(TAG,"Delete local cache image.  "+delete);
                }
                if(imageFile.createNewFile()){
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageFile;
    }

    /**
     * A cached file counts only if its name matches and its length equals the response's
     * Content-Length. A missing length is -1, which no file length equals, so the image is
     * downloaded again.
     */
    private File getCacheFile(File cacheDir, String urlPath, HttpURLConnection httpConn){
        String path = cacheDir.getAbsolutePath();
        File imageDir = new File(path+"/image");
        File[] files = imageDir.listFiles();
        if(files == null){
            return null;
        }
        long contentLength = httpConn.getContentLength();
        for (File file : files) {
            if (urlPath.equals(file.getName())) {
                if(file.length() == contentLength){
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * Both result methods are synchronized on this instance, so list adds and the latch check run
     * one at a time. Only the call that takes the count to zero fires the callback.
     */
    private synchronized void loadSuccess(File file){
        mSuccessImage.add(file);
        loadComplete();
    }

    private synchronized void loadFail(String url){
        mFailImage.add(url);
        loadComplete();
    }

    private void loadComplete(){
        mCountDownLatch.countDown();
        if(mCountDownLatch.getCount() == 0){
            mCallback.onComplete(mFailImage,mSuccessImage);
        }
    }
}
