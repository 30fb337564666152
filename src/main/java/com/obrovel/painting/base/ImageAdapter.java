/*
 * Binds a list of file maps (keys "filename", "pathname", "filesize") to rows that show name,
 * size, a thumbnail and a radio check for at most one selected position. Thumbnails come from
 * ImageLoader.getBitmap. While one is still loading, the loader thread later sends a message to
 * this adapter's Handler. The Handler calls notifyDataSetChanged, so getView runs again and picks
 * up the cached bitmap. setItems only swaps the list reference, so callers must notify the adapter
 * themselves.
 */
package com.obrovel.painting.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrovel.painting.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageAdapter extends BaseAdapter
{
    //文件列表数据
    protected List<Map<String, Object>> items = new ArrayList<>();
    /**
     * -1 means no row is checked; getView checks a row only when its position equals this value.
     */
    private int selectedPosition = -1;
    protected LayoutInflater inflater;
    private Handler handler;
    private FileImageLoadType loadType;
    public ImageAdapter(Context context, FileImageLoadType loadType)
    {
        inflater = LayoutInflater.from(context);
        this.loadType = loadType;
        // The no-argument Handler binds to the Looper of the constructing thread, so build the
        // adapter on the UI thread; any message, whatever its content, just refreshes the whole
        // list.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                notifyDataSetChanged();
            }
        };
    }
    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
    }
    @Override
    public int getCount()
    {
        return items.size();
    }
    @Override
    public Object getItem(int position)
    {
        return null;
    }
    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.file_list_item, null);
            holder.thumbnail = convertView.findViewById(R.id.image_thumbnail);
            holder.nameText = convertView.findViewById(R.id.image_name);
            holder.sizeText = convertView.findViewById(R.id.image_size);
            holder.checkBox = convertView.findViewById(R.id.image_check);
            holder.path = items.get(position).get("pathname").toString();
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        String filename = items.get(position).get("filename").toString();//获取文件名
        // Set again on every bind because a recycled row keeps the path of whatever it showed
        // before; ItemClickListener reads this path.
        holder.path = items.get(position).get("pathname").toString();//获取文件路径
        holder.nameText.setText(filename);//显示文件名
        holder.sizeText.setText(items.get(position).get("filesize").toString());//显示文件大小
        // Returns the cached thumbnail, or ImageLoader's placeholder while the request waits in
        // the queue; this adapter's handler receives the refresh once decoding ends.
        Bitmap bitmap = ImageLoader.getBitmap(new ImageLoadRequest(holder.path, loadType, this, handler));//设置缩略图
        holder.thumbnail.setImageBitmap(bitmap);
        // Set explicitly each time so a recycled row does not keep an old checked state.
        holder.checkBox.setChecked(selectedPosition == position);
        return convertView;
    }
    /**
     * 列表数据
     */
    public void setItems(List<Map<String, Object>> items)
    {
        // Keeps the given list itself, not a copy, and does not notify.
        this.items = items;
    }
}
