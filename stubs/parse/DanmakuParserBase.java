/*
 * Stand-in for the danmaku engine (a renamed copy of a danmaku library with scrambled members, not served): the base of the XML-style parsers.
 */
package parse;

import engine.DanmakuList;
import model.Displayer;
import parsing.DanmakuParser;

public abstract class DanmakuParserBase extends DanmakuParser {
    @Override
    public DanmakuParserBase setDisplayer(Displayer displayer) {
        super.setDisplayer(displayer);
        return this;
    }

    @Override
    protected abstract DanmakuList parse();
}
