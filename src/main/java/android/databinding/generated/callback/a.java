package android.databinding.generated.callback;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

/**
 * The data-binding compiler's refresh listener: hands a swipe refresh to the binding that set it,
 * with the id of the view it was set on.
 */
public final class a implements SwipyRefreshLayout.OnRefreshListener {
    private final a_2 listener;
    private final int sourceId;

    public a(a_2 listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        listener.a(sourceId, direction);
    }

    /** The binding that handles the refresh. */
    public interface a_2 {
        void a(int sourceId, SwipyRefreshLayoutDirection direction);
    }
}
