/*
 * Control interface for danmaku display: requests, time updates, sending plain or tagged danmaku,
 * pause and resume, a visibility switch, stop, and destroy to release resources. DanmuPresenter
 * implements it.
 */
package danmaku.render;

/**
 *  弹幕显示的ui控制接口
 */

public interface DanmuController {

    void request(long offset);

    void update(long timeMillis);

    /**
     * 发送普通弹幕
     *
     * @param content 弹幕文字的内容
     * @param color 颜色
     */
    void sendDanmaku(CharSequence content, int color);


    void sendTaggedDanmaku(CharSequence content, int color,String tag);

    /**
     * 弹幕停止显示
     */
    void stop();

    void pause();

    void resume();

    /**
     * 停止弹幕，释放资源
     */
    void destroy();

    void setSwitch(boolean on);

    boolean getSwitch();
}
