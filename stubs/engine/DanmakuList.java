/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): the list the XML parser fills.
 */
package engine;

import java.util.Comparator;

import entity.DanmakuEntry;

public class DanmakuList extends model.DanmakuList {
    public DanmakuList() {
    }

    public DanmakuList(int sortType, boolean duplicateMerging, Comparator<DanmakuEntry> comparator) {
        super(comparator);
    }
}
