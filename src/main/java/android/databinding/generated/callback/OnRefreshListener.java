/*
 * Wraps a binding's refresh handler as a SwipyRefreshLayout listener, tagging each call with the
 * view's source id, so one handler can serve several layouts.
 */
package android.databinding.generated.callback;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

/**
 * The data-binding compiler's refresh listener: hands a swipe refresh to the binding that set it,
 * with the id of the view it was set on.
 */
public final class OnRefreshListener implements SwipyRefreshLayout.OnRefreshListener {
    private final Listener listener;
    private final int sourceId;

    public OnRefreshListener(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // The direction of the swipe is passed through unchanged.
        listener._internalCallbackOnRefresh(sourceId, direction);
    }

    /** The binding that handles the refresh. */
    public interface Listener {
        void _internalCallbackOnRefresh(int sourceId, SwipyRefreshLayoutDirection direction);
    }
}
