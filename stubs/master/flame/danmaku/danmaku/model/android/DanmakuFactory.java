/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): makes danmaku of a type, each showing 3.8 s at normal speed, and fills motion data.
 */
package master.flame.danmaku.danmaku.model.android;

import entity.DanmakuEntry;
import model.Danmaku;
import model.DanmakuDuration;
import model.MotionDanmaku;

public class DanmakuFactory {
    public Danmaku createDanmaku(int type, DanmakuContext context) {
        Danmaku danmaku = createDanmakuOfType(type);
        danmaku.duration = new DanmakuDuration((long) (3800 * context.scrollSpeedFactor));
        return danmaku;
    }

    public Danmaku createDanmakuOfType(int type) {
        Danmaku danmaku = type == 7 ? new MotionDanmaku() : new Danmaku(type);
        danmaku.duration = new DanmakuDuration(3800);
        return danmaku;
    }

    public DanmakuEntry createDanmaku(int type) {
        return createDanmakuOfType(type);
    }

    public void fillTranslationData(Danmaku danmaku, float beginX, float beginY, float endX, float endY,
                                    long duration, long delay, float scaleX, float scaleY) {
        MotionDanmaku motion = (MotionDanmaku) danmaku;
        motion.beginX = beginX * scaleX;
        motion.beginY = beginY * scaleY;
        motion.endX = endX * scaleX;
        motion.endY = endY * scaleY;
        motion.translationDuration = duration;
        motion.translationDelay = delay;
    }

    public void fillAlphaData(Danmaku danmaku, int beginAlpha, int endAlpha, long duration) {
        MotionDanmaku motion = (MotionDanmaku) danmaku;
        motion.beginAlpha = beginAlpha;
        motion.endAlpha = endAlpha;
        motion.alphaDuration = duration;
    }

    public void fillLinePathData(Danmaku danmaku, float[][] points, float scaleX, float scaleY) {
        float[][] scaled = new float[points.length][2];
        for (int i = 0; i < points.length; i++) {
            scaled[i][0] = points[i][0] * scaleX;
            scaled[i][1] = points[i][1] * scaleY;
        }
        ((MotionDanmaku) danmaku).linePath = scaled;
    }
}
