/*
 * Receives list drag events: an item moved to a position, a swipe, and a clear.
 */
package app.list.touch;

import androidx.recyclerview.widget.RecyclerView;

public interface ListDragCallback<T> {

    void onMove(RecyclerView.ViewHolder viewHolder, T t, int position);

    void onSwiped(RecyclerView.ViewHolder viewHolder, float fr, int position);

    void onClear();
}
