/*
 * Draws a hue disc, a centre circle filled with the current colour and a brightness bar below
 * them, and turns touches into a chosen colour. setUp sizes everything from the application's
 * screen size and orientation. onDraw and onTouchEvent both move the origin to the disc centre, so
 * every radius and slider bound is relative to that point. A drag on the disc sets the colour from
 * its angle. A drag on the bar blends black, the picked hue and white. Releasing inside the centre
 * circle after pressing there hands the colour back to the hosting ColorPickerActivity.
 */
package com.obrovel.painting.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.obrovel.painting.ColorPickerActivity;
import com.obrovel.painting.CustomApplication;

public class ColorPickerView extends View {
    private Paint huePaint;
    private Paint selectedPaint;
    private Paint borderPaint;
    private Paint sliderPaint;

    private float outerRadius; // 外环半径
    private float innerRadius; // 内圆半径

    private float sliderLeft; // 亮度条左边x坐标
    private float sliderTop; // 亮度条顶部y坐标
    private float sliderRight; // 亮度条右边x坐标
    private float sliderBottom; // 亮度条底部y坐标

    private Shader sliderShader;

    private int viewWidth; // View 渲染区的长度
    private int viewHeight;// View 渲染区的高度

    /**
     * Full highlight means the finger is down inside the centre circle after pressing there; half
     * highlight means it has since left the circle but is still down.
     */
    private boolean highlighted; // 选色圆是否高亮
    private boolean halfHighlighted; // 选色圆是否微亮

    private int selectedColor;

    private int[] sliderColors; // 亮度条的背景色

    private int[] hueColors; // 色环的背景色

    /**
     * Starts true so that the first draw copies the initial colour into the bar's middle stop.
     */
    private boolean hueTouched = true; // 是否触碰到颜色环
    private boolean sliderTouched; // 是否触碰到亮度条

    /**
     * Vertical gap above the disc: 100 in portrait and 5 in landscape.
     */
    private int topOffset = 0;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedColor = Color.RED;
        setUp();
    }

    private void setUp() {
        CustomApplication application = (CustomApplication) ((Activity)getContext()).getApplication();
        int screenHeight = application.getScreenSize().y;
        int screenWidth = application.getScreenSize().x;
        this.topOffset = 100;
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape only two thirds of the screen width is used, e.g. 1920 becomes 1280.
            screenWidth = screenWidth * 2 / 3;
            this.topOffset = 5;
        }
        viewWidth = screenWidth;
        setMinimumWidth(screenWidth);

        // 画色环
        hueColors = new int[]{
                Color.RED,
                Color.MAGENTA,
                Color.BLUE,
                Color.CYAN,
                Color.GREEN,
                Color.YELLOW,
                Color.RED
        };
        // Centred at (0,0) because drawing happens after the canvas is translated to the disc
        // centre.
        SweepGradient sweepGradient = new SweepGradient(0, 0, hueColors, null);

        huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        huePaint.setShader(sweepGradient);
        // Integer division: a 1080-wide portrait screen gives outerRadius 270 and innerRadius 135.
        outerRadius = screenWidth / 4;
        huePaint.setStrokeWidth(5);

        // 画选色圆
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(selectedColor);
        selectedPaint.setStrokeWidth(5);
        innerRadius = outerRadius / 2;

        // 边框
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.parseColor("#72A1D1"));
        borderPaint.setStrokeWidth(4);

        // 亮度条
        sliderColors = new int[]{
                Color.BLACK,
                selectedPaint.getColor(),
                Color.WHITE
        };

        sliderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sliderPaint.setStrokeWidth(5);

        // The bar spans the disc diameter plus the hue stroke, e.g. -272.5 to 272.5 for radius
        // 270, and sits 15 px below the disc.
        sliderLeft = - outerRadius - huePaint.getStrokeWidth() * 0.5f;
        sliderTop = outerRadius + huePaint.getStrokeWidth()  * 0.5f + borderPaint.getStrokeMiter() * 0.5f + 15;
        sliderRight = outerRadius +  huePaint.getStrokeWidth() * 0.5f;
        sliderBottom = sliderTop + outerRadius / 3;
        // For radius 270 in portrait: 540 + 15 + 135 + 100 = 790.
        viewHeight = (int) (outerRadius * 2 + 15 + outerRadius / 2 + this.topOffset);
        setMinimumHeight(viewHeight);
    }

    private int ave(int s, int d, float p) {
        // Linear blend of one channel: s=0, d=255, p=0.5 gives 0 + round(127.5) = 128.
        return s + java.lang.Math.round(p * (d - s));
    }

    // 从三个颜色1, 2, 3中获取特定位置的颜色值
    // 颜色位置从左到右逐渐递增
    private int interpolateColor(int[] colors, float p) {
        int a0, r0, g0, b0, a1, r1, g1, b1;
        float range;
        // p is an x offset from the bar centre, not a fraction. Left of centre blends colours[0]
        // to colours[1] after shifting p by the half-width. For a half-width of 272.5, x = -136.25
        // lands halfway between black and the hue, and x = 272.5 gives pure white.
        if (p < 0) {
            a0 = Color.alpha(colors[0]);
            r0 = Color.red(colors[0]);
            g0 = Color.green(colors[0]);
            b0 = Color.blue(colors[0]);

            a1 = Color.alpha(colors[1]);
            r1 = Color.red(colors[1]);
            g1 = Color.green(colors[1]);
            b1 = Color.blue(colors[1]);

            range = sliderRight;
            p += range;
        } else {
            a0 = Color.alpha(colors[1]);
            r0 = Color.red(colors[1]);
            g0 = Color.green(colors[1]);
            b0 = Color.blue(colors[1]);

            a1 = Color.alpha(colors[2]);
            r1 = Color.red(colors[2]);
            g1 = Color.green(colors[2]);
            b1 = Color.blue(colors[2]);

            range = sliderRight;
        }

        p = p / range;
        return Color.argb(ave(a0, a1, p), ave(r0, r1, p), ave(g0, g1, p), ave(b0, b1, p));
    }


    public int getSelectedColor() {
        return selectedPaint.getColor();
    }

    /**
     * 注意绘图层次, 即内环覆盖外环，所以先画外环，在画内环
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        // Moves the origin to the disc centre, matching the offsets that onTouchEvent subtracts.
        canvas.translate(viewWidth / 2, outerRadius + this.topOffset);

        // The hue is drawn as a filled disc; the centre circle drawn next covers its middle.
        canvas.drawCircle(0, 0, outerRadius, huePaint);
        canvas.drawCircle(0, 0, innerRadius, selectedPaint);

        // 绘制选圆的环
        if (highlighted || halfHighlighted) {
            int color = selectedPaint.getColor();
            // The highlight is a stroked ring just outside the centre circle: opaque when fully
            // highlighted, alpha 0x90 when half highlighted.
            selectedPaint.setStyle(Paint.Style.STROKE);
            if (highlighted) {
                selectedPaint.setAlpha(255);
            } else if (halfHighlighted) {
                selectedPaint.setAlpha(0x90);
            }
            canvas.drawCircle(0, 0, innerRadius + selectedPaint.getStrokeWidth(), selectedPaint);
            selectedPaint.setStyle(Paint.Style.FILL);
            // Restores fill style and the full colour, since setAlpha changed the stored colour's
            // alpha.
            selectedPaint.setColor(color);
        }

        // 绘制亮度条
        if (hueTouched) {
            // The middle stop follows the colour only while a disc drag is active, so bar drags do
            // not feed their own output back into the gradient.
            sliderColors[1] = selectedPaint.getColor();
        }
        // Built each frame because the middle stop can change.
        sliderShader = new LinearGradient(
                sliderLeft, 0,
                sliderRight, 0,
                sliderColors, null, Shader.TileMode.MIRROR);
        sliderPaint.setShader(sliderShader);
        canvas.drawRect(
                sliderLeft,
                sliderTop,
                sliderRight,
                sliderBottom,
                sliderPaint);

        // 绘制亮度条的边框
        float halfBorderLineWidth = borderPaint.getStrokeWidth() / 2;
        // 左边线
        canvas.drawLine(
                sliderLeft - halfBorderLineWidth, sliderTop - halfBorderLineWidth * 2,
                sliderLeft - halfBorderLineWidth, sliderBottom + halfBorderLineWidth * 2,
                borderPaint
        );
        // 上边线
        canvas.drawLine(
                sliderLeft - halfBorderLineWidth * 2, sliderTop - halfBorderLineWidth,
                sliderRight + halfBorderLineWidth * 2, sliderTop - halfBorderLineWidth,
                borderPaint
        );
        // 右边线
        canvas.drawLine(
                sliderRight + halfBorderLineWidth, sliderTop - halfBorderLineWidth * 2,
                sliderRight + halfBorderLineWidth, sliderBottom + halfBorderLineWidth * 2,
                borderPaint
        );
        // 下边线
        canvas.drawLine(
                sliderLeft - halfBorderLineWidth * 2, sliderBottom + halfBorderLineWidth,
                sliderRight + halfBorderLineWidth * 2, sliderBottom + halfBorderLineWidth,
                borderPaint
        );
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The plain sizes are read as UNSPECIFIED measure specs, so the view takes the minimum
        // width and height set in setUp.
        super.onMeasure(viewWidth, viewHeight);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Converts the touch point into the same disc-centred coordinates used for drawing.
        float x = event.getX() - (viewWidth / 2);
        float y = event.getY() - outerRadius - this.topOffset;
        // The ring test uses outerRadius/2, the same value as innerRadius, so the disc and the
        // centre circle never both match.
        boolean inHueTouch = isInRing(x, y, outerRadius, outerRadius / 2);
        boolean inSelectedTouch = isInCircle(x, y, innerRadius);
        boolean inSliderTouch = isInSlider(x, y);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN :
                // Each press decides which region the gesture controls. The break falls through to
                // the colour and highlight update below, which runs on both press and move.
                hueTouched = inHueTouch;
                sliderTouched = inSliderTouch;
                highlighted = inSelectedTouch;
                break;
            case MotionEvent.ACTION_MOVE :
                break;
            case MotionEvent.ACTION_UP :
                if (highlighted) {
                    // Returns the colour only if the finger is released inside the centre circle
                    // while highlighted.
                    if (inSelectedTouch) {
                        selectedColor = selectedPaint.getColor();
                        ((ColorPickerActivity)getContext()).returnSelectedColor();
                    }
                }

                // Clears every gesture flag so the next press starts fresh.
                if (hueTouched) {
                    hueTouched = false;
                }

                if (sliderTouched) {
                    sliderTouched = false;
                }

                if (highlighted) {
                    highlighted = false;
                }


                if (halfHighlighted) {
                    halfHighlighted = false;
                }

                invalidate();
                return true;
            default:
                return true;
        }

        if (hueTouched && inHueTouch) {
            // atan2 on y-down coordinates grows clockwise from the positive x axis, as the sweep
            // gradient does. Wrapping negatives into 0..1 maps, e.g., straight up (-0.25) to 0.75.
            float h = (float) ((float) Math.atan2(y, x) / (2 * Math.PI));
            if (h < 0) {

                h = 1 + h;
            }
            selectedPaint.setColor(colorAt(hueColors, h));
            Log.v("ColorPicker", "色环内"
                    + ", 坐标: "
                    + x + "," + y);
        } else if (sliderTouched && inSliderTouch) {
            // Passes the raw x offset, which interpolateColor expects.
            selectedPaint.setColor(interpolateColor(sliderColors, x));
        }

        Log.v("ColorPicker", "[MOVE] 高亮: " + highlighted + "微亮: " + halfHighlighted + " 中心: " + inSelectedTouch);

        // Keeps the highlight full while the finger stays inside the centre circle, halves it once
        // it leaves, and restores it on return; gestures that started elsewhere never highlight.
        if (highlighted && inSelectedTouch || halfHighlighted && inSelectedTouch) {
            highlighted = true;
            halfHighlighted = false;
        } else if (highlighted || halfHighlighted) {
            highlighted = false;
            halfHighlighted = true;
        } else {
            highlighted = false;
            halfHighlighted = false;
        }
        invalidate();

        return true;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        selectedPaint.setColor(color);
        invalidate();
    }

    private boolean isInRing(float x, float y, float outer, float inner) {
        // Compares squared distances; the PI factors on both sides cancel.
        return (x * x + y * y) * Math.PI < outer * Math.PI * outer
                && (x * x + y * y) * Math.PI > inner * Math.PI * inner;
    }

    private boolean isInCircle(float x, float y, float radius) {
        return (x*x + y*y) * Math.PI < radius*Math.PI*radius;
    }

    private boolean isInSlider(float x, float y) {
        return x <= sliderRight
                && x >= sliderLeft
                && y <= sliderBottom
                && y >= sliderTop;
    }

    /**
     * Picks a point along evenly spaced colour stops. With seven hue stops and p = 0.25, p2 = 1.5,
     * so i = 1 and the result is halfway from magenta to blue (red ≈ 128).
     */
    private int colorAt(int[] colors, float p) {
        if (p <= 0) {
            return colors[0];
        }

        if (p >= 1) {
            return colors[colors.length - 1];
        }
        float p2 = p * (colors.length - 1); // p2 是 0~x 的值
        int i = (int) p2; // 颜色所在颜色数组的索引
        p2 -= i;

        int c0 = colors[i];
        int c1 = colors[i + 1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p2);
        int r = ave(Color.red(c0), Color.red(c1), p2);
        int g = ave(Color.green(c0), Color.green(c1), p2);
        int b = ave(Color.blue(c0), Color.blue(c1), p2);
        return Color.argb(a, r, g, b);
    }
}
