/*
 * Shows the activity_animator layout and does nothing else.
 */
package com.obrovel.painting;

import android.app.Activity;
import android.os.Bundle;

public class AnimatorActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_animator);
  }
}
