/*
 * Holds one chat message's text for DanmuPresenter to show as danmaku.
 */
package danmaku.presenter;

public class ChatMessageEvent {

    private CharSequence text;

    public ChatMessageEvent(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }
}
