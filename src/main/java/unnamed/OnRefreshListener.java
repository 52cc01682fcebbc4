package unnamed;

/** Told when the user pulls a RefreshLayout to refresh. */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
