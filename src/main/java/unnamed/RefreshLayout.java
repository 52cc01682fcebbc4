package unnamed;

/** A pull-to-refresh container that hands its refresh gesture to an OnRefreshListener. */
public interface RefreshLayout {
}
