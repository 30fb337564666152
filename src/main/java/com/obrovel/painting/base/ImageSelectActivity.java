/*
 * Lists device images from MediaStore, newest modified first, and returns the one the user picks
 * through setResult. onCreate installs the adapter and then calls loadMediaFiles, which fills
 * fileList and pathIndex and hands the list to the adapter. If the "file" extra matches a listed
 * path, that row is preselected and confirm is enabled. Row clicks record selectedPath. Confirm
 * returns it in the "file" extra, and the left button returns an empty string; both use RESULT_OK.
 */
package com.obrovel.painting.base;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrovel.painting.MainActivity;
import com.obrovel.painting.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageSelectActivity extends Activity implements View.OnClickListener
{
    private ListView listView;
    private ImageAdapter adapter;
    private List<Map<String, Object>> fileList = new ArrayList<>();
    /**
     * Maps each absolute path to its row position; if a path repeats, the later row wins.
     */
    private Map<String, Integer> pathIndex = new HashMap<>();
    /**
     * Path of the chosen row, or the incoming extra until a row is clicked; confirm returns it.
     */
    private String selectedPath = null;
    private static DecimalFormat sizeFormat = new DecimalFormat("#.00");
    private TextView confirmButton;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.image_select_activity);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // From API 19 the status bar is made translucent, so the title's top margin grows by the
        // status bar height to keep it out from under the bar.
        if (Build.VERSION.SDK_INT >= 19)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            //调整标题
            int statusBarHeight = 0;
            // Looks up the platform dimension by name; if it is absent the id is 0 and the margin
            // is left unchanged.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
            {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            TextView titleTextView = findViewById(R.id.title);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
            int topMargin = layoutParams.topMargin + statusBarHeight;
            layoutParams.setMargins(layoutParams.leftMargin, topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
            titleTextView.setLayoutParams(layoutParams);
        }
        TextView leftButton = findViewById(R.id.left_button);
        leftButton.setOnClickListener(this);
        leftButton.setText("默认");
        confirmButton = findViewById(R.id.right_button);
        confirmButton.setText("确定");
        confirmButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("选择背景图片");
        listView = findViewById(R.id.image_list);
        adapter = new ImageAdapter(this, FileImageLoadType.IMAGE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());
        // Must run after setAdapter, since it reads the adapter back from the ListView, and before
        // the pathIndex lookup below, which it fills.
        loadMediaFiles(fileList, listView, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA);//加载图片
        selectedPath = getIntent().getStringExtra("file");
        // Confirm starts disabled and is enabled only once a row is selected, here or in
        // ItemClickListener.
        confirmButton.setBackground(getResources().getDrawable(R.drawable.disable_rect_accent_circle_bg));
        confirmButton.setEnabled(false);
        // A missing or blank extra, or a path not in the list, leaves nothing selected.
        if (selectedPath != null && !selectedPath.trim().isEmpty())
        {
            Integer index = pathIndex.get(selectedPath);
            if (index != null)
            {
                adapter.setSelectedPosition(index);
                listView.setSelection(index);
                confirmButton.setBackground(getResources().getDrawable(R.drawable.accent_rect_accent_circle_bg));
                confirmButton.setEnabled(true);
            }
        }
    }
    private class ItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The tag's path was refreshed when this row was last bound, so it matches the clicked
            // position.
            ViewHolder holder = (ViewHolder) view.getTag();
            selectedPath = holder.path;
            adapter.setSelectedPosition(position);
            holder.checkBox.setChecked(true);
            // Rebinding all rows unchecks the previously selected one, because getView compares
            // each position with the new selection.
            adapter.notifyDataSetChanged();
            confirmButton.setBackground(getResources().getDrawable(R.drawable.accent_rect_accent_circle_bg));
            confirmButton.setEnabled(true);
        }
    }
    //格式化大小
    public static String formatSize(long length)
    {
        // Picks the largest unit whose integer quotient is non-zero: 1023 gives "1023 B" and 1536
        // gives "1.50 KB". A missing file has length 0 and shows "0 B".
        StringBuilder length_str = new StringBuilder();
        if (length / 1024 == 0)
        {
            length_str = length_str.append(length).append(" B");
        }
        else if (length / (1024 * 1024) == 0)
        {
            length_str = length_str.append(sizeFormat.format((double) length / 1024)).append(" KB");
        }
        else if (length / (1024 * 1024 * 1024) == 0)
        {
            length_str = length_str.append(sizeFormat.format((double) length / (1024 * 1024))).append(" MB");
        }
        else
        {
            length_str = length_str.append(sizeFormat.format((double) (length) / (1024 * 1024 * 1024))).append(" GB");
        }
        return length_str.toString();
    }
    /**
     * 加载存储卡文件
     *
     * @param result    结果列表
     * @param listView  列表视图
     * @param mediaUri  文件uri
     * @param groupName 组名
     * @param pathName  路径
     */
    private void loadMediaFiles(List<Map<String, Object>> result, ListView listView, Uri mediaUri, String groupName, String pathName)
    {
        ContentResolver cr = this.getContentResolver();
        // Columns are fixed to DATA and DATE_MODIFIED, so pathName must be one of them or
        // getColumnIndexOrThrow throws.
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.DATE_MODIFIED};
        String sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc";
        //查询所有文件
        Cursor cursor = cr.query(mediaUri, projection, null, null, sortOrder);
        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                String pathname = cursor.getString(cursor.getColumnIndexOrThrow(pathName));
                Map<String, Object> fileData = new HashMap<>();
                File file = new File(pathname);
                fileData.put("filename", file.getName());
                fileData.put("pathname", file.getAbsolutePath());
                // The size is read from the file itself, not from the cursor.
                fileData.put("filesize", formatSize(file.length()));
                result.add(fileData);
                // The index equals the row position because each entry is appended to result just
                // before it.
                pathIndex.put(file.getAbsolutePath(), result.size() - 1);
                cursor.moveToNext();
            }
        }
        cursor.close();
        ImageAdapter adapter = (ImageAdapter) listView.getAdapter();
        // Gives the adapter the same list object as fileList, then refreshes the rows.
        adapter.setItems(result);
        adapter.notifyDataSetChanged();
    }
    @Override public void onClick(View v)
    {
        if (v.getId() == R.id.right_button)
        {
            // Confirm does nothing until a path has been chosen.
            if (selectedPath != null)
            {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("file", selectedPath);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        else if (v.getId() == R.id.left_button)
        {
            Intent intent = new Intent(this, MainActivity.class);
            // The left button returns RESULT_OK with an empty path rather than a file.
            intent.putExtra("file", "");
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
