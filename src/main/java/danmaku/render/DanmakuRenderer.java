/*
 * Contract for one drawable danmaku: it exposes its model and speed, accepts an alpha value, and
 * draws onto a given canvas with the supplied paints.
 */
package danmaku.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import danmu.DanmakuModel;

/**
 * 弹幕显示的渲染的接口类
 */
public interface DanmakuRenderer {

    public void setAlpha(int alpha);

    public float getSpeed();

    public DanmakuModel getDanmakuModel();

    public void drawDanmakus(Paint paint, TextPaint textPaint, Canvas saveCanvas);
}
