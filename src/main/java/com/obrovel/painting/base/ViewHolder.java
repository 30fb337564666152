/*
 * Holds one list row's child views and the file path it currently shows; ImageAdapter refreshes
 * the path on each bind.
 */
package com.obrovel.painting.base;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * View缓存持有者
 */
public class ViewHolder
{
    public ImageView thumbnail;
    public TextView nameText;
    public TextView sizeText;
    public RadioButton checkBox;
    public String path;
}
