// Stand-in for IRecyclerView (com.aspsine.irecyclerview): what a refresh header view is told
// while it is pulled, released, refreshing, completed and reset.
package com.aspsine.irecyclerview;

public interface RefreshTrigger {
    void onStart(boolean automatic, int headerHeight, int finalHeight);

    void onMove(boolean finished, boolean automatic, int moved);

    void onRefresh();

    void onRelease();

    void onComplete();

    void onReset();
}
