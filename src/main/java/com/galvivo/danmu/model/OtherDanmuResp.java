/*
 * Turns a third-party danmaku list into DanmuItems.
 */
package com.galvivo.danmu.model;

import java.util.ArrayList;
import java.util.List;

import danmu.DanmuAttrs;
import danmu.DanmuItem;

/**
 * A third-party danmaku list: lines with their time in seconds and colour.
 */
public class OtherDanmuResp {
    public static class Line {
        public double time;
        public String text;
        public String color;
    }

    private List<Line> list;

    /** The lines as danmaku items; their ids are negative so they never match the server's. */
    public List<DanmuItem> formatData(DanmuNetConfig config) {
        // A missing list gives an empty, non-null result.
        ArrayList<DanmuItem> items = new ArrayList<>();
        if (list == null) {
            return items;
        }
        for (int i = 0; i < list.size(); i++) {
            Line line = list.get(i);
            String attrs = new DanmuAttrs(line.color != null ? line.color : "#FFFFFF").serialize();
            items.add(new DanmuItem(-1 - i, (int) (line.time * 1000), line.text, attrs));
        }
        return items;
    }
}
