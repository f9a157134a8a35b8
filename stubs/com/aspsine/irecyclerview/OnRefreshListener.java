// Stand-in for IRecyclerView (com.aspsine.irecyclerview): called when a refresh starts.
package com.aspsine.irecyclerview;

public interface OnRefreshListener {
    void onRefresh();
}
