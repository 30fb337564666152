/*
 * Makes 72x72 thumbnails on one background thread and keeps them in a static synchronized map
 * keyed by path. getBitmap answers from that map, or returns the placeholder and queues the
 * request, starting the thread the first time. The thread takes all queued requests, decodes each
 * file and stores the result. It then messages the request's Handler so the list binds again and
 * now finds the bitmap. musicBitmap and defaultBitmap are returned as they are and stay null until
 * assigned.
 */
package com.obrovel.painting.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 图片加载
 */
public class ImageLoader
{
    //图片缓存
    public static Map<String, Bitmap> bitmapCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    public static Bitmap defaultBitmap;
    public static Bitmap musicBitmap;
    //加载缩略图线程
    protected static LoaderThread loaderThread;

    /**
     * 获取图片
     */
    public static Bitmap getBitmap(ImageLoadRequest request)
    {
        // Placeholder returned while a thumbnail is not yet cached.
        Bitmap bitmap = defaultBitmap;
        if (request.loadType == FileImageLoadType.MUSIC)
        {
            return musicBitmap;
        }
        File file = new File(request.path);
        // Keys match only while callers pass absolute paths, because the loader stores results
        // under request.path unchanged. A file that failed to decode is cached as null and not
        // queued again.
        Bitmap cached = bitmapCache.get(file.getAbsolutePath());
        if (!bitmapCache.containsKey(file.getAbsolutePath()))//缓存中没图片
        {
            // The first uncached request starts the single loader thread, which loops for the life
            // of the process.
            if (loaderThread == null)
            {
                loaderThread = new LoaderThread();
                loaderThread.start();
            }
            //存储待加载的请求
            loaderThread.enqueue(request);
            // The caller shows the placeholder now; the handler message sent after decoding makes
            // it ask again and hit the cache.
            return bitmap;
        }
        return cached;
    }
    /**
     * 缩放图片
     *
     * @param filePath 原始图片
     * @param width    宽度
     * @param height   高度
     * @return 缩放后的图片
     */
    public static Bitmap createThumbnail(String filePath, int width, int height)
    {
        // First pass reads only the dimensions; the second pass decodes pixels at a reduced scale.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        int sampleSize = 1;
        int srcHeight = options.outHeight;
        int srcWidth = options.outWidth;
        // Example: a 4000x3000 source for 72x72 gives bw=55 and bh=41, so 41 is requested and the
        // shorter side still covers 72. A source smaller than the target gives 0 here, which
        // becomes 1 below.
        int bw = srcWidth / width;
        int bh = srcHeight / height;
        sampleSize = Math.min(bw, bh);
        //设置缩放比例，确保缩放后图片的尺寸不小于width*height
        options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        Bitmap src = BitmapFactory.decodeFile(filePath, options);
        // Center-crops to exactly width x height and recycles the scaled source bitmap.
        return ThumbnailUtils.extractThumbnail(src, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
    /**
     * 加载缩略图线程
     */
    protected static class LoaderThread extends Thread
    {
        /**
         * Shared between callers of enqueue and the loader thread; every access holds this list's
         * monitor.
         */
        List<ImageLoadRequest> pending = new ArrayList<>();

        /**
         * 存储待加载的请求
         */
        public void enqueue(ImageLoadRequest request)
        {
            synchronized (pending)
            {
                pending.add(request);
                //只保留最新8
                if (pending.size() > 8)
                {
                    // Dropping the oldest keeps the newest 8; a dropped path stays uncached, so
                    // the next getView for it queues it again.
                    pending.remove(0);
                }
                // Wakes the loader if it is waiting in run.
                pending.notifyAll();
            }
        }
        @Override public void run()
        {
            while (true)
            {
                // Copy then clear under the lock, so decoding runs without holding it and enqueue
                // is never blocked by a slow file.
                List<ImageLoadRequest> requests = new ArrayList<>();
                synchronized (pending)
                {
                    //将待加载的任务copy一份
                    requests.addAll(pending);
                    pending.clear();
                }
                Set<Handler> handlers = new HashSet<>();
                //加载待处理队列中的请求
                for (ImageLoadRequest request : requests)
                {
                    handlers.add(request.handler);
                    // Any failure, such as running out of memory, skips the cache put, so that
                    // path is queued again the next time it is shown.
                    try
                    {
                        //将bitmap缓存
                        Bitmap bitmap = createThumbnail(request.path, 72, 72);
                        // Keyed by the request path exactly as given; getBitmap looks up the
                        // absolute path.
                        bitmapCache.put(request.path, bitmap);
                        //通知主线程刷新UI
                        request.handler.sendMessage(new Message());
                    }
                    catch (Throwable ignored)
                    {
                    }
                }
                //线程等待
                synchronized (pending)
                {
                    try
                    {
                        // Sleeps until enqueue notifies, unless requests came in while decoding.
                        if (pending.isEmpty())
                        {
                            pending.wait();
                        }
                    }
                    catch (InterruptedException ignored)
                    {
                    }
                }
            }
        }
    }}
