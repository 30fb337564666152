/*
 * Holds the application instance and a screen size stored through setScreenSize and read by
 * ColorPickerActivity. The size stays an empty Point until it is set.
 */
package com.obrovel.painting;

import android.app.Application;
import android.graphics.Point;

import com.obrovel.painting.utils.AppUtils;

public class CustomApplication extends Application {
  public static CustomApplication instance;

  public Point getScreenSize() {
    return screenSize;
  }

  @Override
  public void onCreate() {
    instance = this;

    new AppUtils();

    super.onCreate();
  }

  public void setScreenSize(Point screenSize) {
    this.screenSize = screenSize;
  }

  Point screenSize = new Point();
}
