/*
 * Backs the pen-style list with one row per PencilStyle constant, in declaration order. Each row
 * shows a preview drawn at the shared line size and a radio button checked only for the selected
 * style. Changing either value redraws every row.
 */
package com.obrovel.painting;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrovel.painting.views.PencilStyle;

import java.util.ArrayList;
import java.util.List;

public class PencilStyleAdapter extends BaseAdapter {

  public void setSelectedStyle(PencilStyle style) {
    selectedStyle = style;
    this.notifyDataSetChanged();
  }

  public PencilStyleAdapter(Activity activity) {
    inflater = LayoutInflater.from(activity);
    for (PencilStyle style : PencilStyle.values()) {
      styles.add(style);
    }
  }

  @Override
  public int getCount() {
    return styles.size();
  }

  @Override
  public Object getItem(int position) {
    return styles.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // Rows are recycled. A new row is inflated and its child views are cached in a ViewHolder tag;
    // a reused row takes that cached holder back.
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = inflater.inflate(R.layout.pen_style_item, null);
      holder.pencilView = convertView.findViewById(R.id.pencilView);
      holder.radioButton = convertView.findViewById(R.id.rdoSelected);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    PencilStyle style = styles.get(position);
    holder.pencilView.setStyle(style);
    holder.pencilView.setLineSize(lineSize);
    // Identity comparison works because enum constants are singletons. A null selection leaves
    // every row unchecked.
    holder.radioButton.setChecked(selectedStyle == style);
    return convertView;
  }

  public void setLineSize(int lineSize) {
    this.lineSize = lineSize;
    this.notifyDataSetChanged();
  }

  protected int lineSize;
  protected LayoutInflater inflater;
  protected List<PencilStyle> styles = new ArrayList<PencilStyle>();
  protected PencilStyle selectedStyle;
}
