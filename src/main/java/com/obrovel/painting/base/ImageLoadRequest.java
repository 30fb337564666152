/*
 * Carries the file path, load kind and refresh Handler of one thumbnail request; the adapter
 * argument is accepted but not stored.
 */
package com.obrovel.painting.base;

import android.os.Handler;
import android.widget.BaseAdapter;

public class ImageLoadRequest
{
    Handler handler;
    String path;
    FileImageLoadType loadType;

    public ImageLoadRequest(String path, FileImageLoadType loadType, BaseAdapter adapter, Handler handler)
    {
        this.path = path;
        this.loadType = loadType;
        this.handler = handler;
    }
}
