/*
 * Modal confirm or cancel dialog showing a title and a message; subclasses supply onConfirm and
 * onCancel. show dims the owning activity's window and cancel restores it. Either button first
 * cancels the dialog and then calls its callback. Outside touches and the back key cannot close
 * it, so it closes through the buttons or a direct call.
 */
package com.obrovel.painting.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obrovel.painting.R;
import com.obrovel.painting.base.TouchAlphaListener;

/**
 * 确认取消提示
 */
public abstract class ConfirmDialog extends Dialog implements View.OnClickListener
{
    private Activity activity;
    public TextView confirmButton;
    public TextView cancelButton;

    public ConfirmDialog(Activity activity, String title, String info)
    {
        super(activity, R.style.confirm_dialog_style);
        this.activity = activity;
        this.setContentView(R.layout.dialog_confirm);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is 320 dp converted to pixels; at density 2.0 that is 640 px.
        lp.width = (int) (320 * getDensity(activity));//设置宽
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//设置高
        lp.gravity = Gravity.CENTER;//设置位置
        dialogWindow.setAttributes(lp);
        //去除dialog外围背景
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ((TextView) findViewById(R.id.text_title)).setText(title);
        ((TextView) findViewById(R.id.info_text)).setText(info);
        //确定
        confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setText(activity.getResources().getString(R.string.button_confirm));
        confirmButton.setOnClickListener(this);
        //取消
        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setText(activity.getResources().getString(R.string.button_cancel));
        cancelButton.setOnClickListener(this);
        // Both buttons fade to half alpha while pressed; the listeners do not consume events, so
        // clicks still reach onClick.
        confirmButton.setOnTouchListener(new TouchAlphaListener(confirmButton, 0.5f));
        cancelButton.setOnTouchListener(new TouchAlphaListener(cancelButton, 0.5f));
        setCanceledOnTouchOutside(false);//空区域不可取消
        setCancelable(false);//返回键不可取消
    }
    /**
     * 密度
     */
    private float getDensity(Context context)
    {
        return context.getResources().getDisplayMetrics().density;
    }
    /**
     * 背景变暗
     */
    private void dimBackground()
    {
        WindowManager.LayoutParams lparams = activity.getWindow().getAttributes();
        // Fades the whole activity window to half opacity while the dialog is open.
        lparams.alpha = 0.5f;
        lparams.dimAmount = 0.5f;
        activity.getWindow().setAttributes(lparams);
    }
    /**
     * 恢复背景
     */
    private void restoreBackground()
    {
        WindowManager.LayoutParams lparams = activity.getWindow().getAttributes();
        lparams.alpha = 1.0f;
        lparams.dimAmount = 1.0f;
        activity.getWindow().setAttributes(lparams);
    }
    @Override
    public void cancel()
    {
        // Only this path restores the activity window, so close the dialog with cancel() rather
        // than dismiss() to undo the dimming.
        super.cancel();
        restoreBackground();
    }
    @Override
    public void onClick(View v)
    {
        // Cancelling first means the activity is restored before either callback runs.
        cancel();
        if (v.getId() == R.id.confirm_button)
        {
            onConfirm();
        }
        else if (v.getId() == R.id.cancel_button)
        {
            onCancel();
        }
    }
    /**
     * 回调
     */
    protected abstract void onConfirm();
    /**
     * 回调
     */
    protected abstract void onCancel();
    @Override
    public void show()
    {
        super.show();
        // Dims after showing, so the activity fades only once the dialog is up.
        dimBackground();
    }
}
