/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): a list of danmaku, kept in the order of the comparator when one is given.
 */
package model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import entity.DanmakuEntry;

public class DanmakuList {
    private final List<DanmakuEntry> items = new ArrayList<>();
    private final Comparator<DanmakuEntry> comparator;

    public DanmakuList() {
        this(null);
    }

    protected DanmakuList(Comparator<DanmakuEntry> comparator) {
        this.comparator = comparator;
    }

    public Object getLock() {
        return items;
    }

    public void addItem(DanmakuEntry item) {
        items.add(item);
        if (comparator != null) items.sort(comparator);
    }

    public List<DanmakuEntry> items() {
        return items;
    }
}
