/*
 * Caches a pen-style row's preview view and radio button for PencilStyleAdapter.
 */
package com.obrovel.painting;

import android.widget.RadioButton;

import com.obrovel.painting.views.PencilView;

public class ViewHolder {
  public PencilView pencilView;
  public RadioButton radioButton;
}
