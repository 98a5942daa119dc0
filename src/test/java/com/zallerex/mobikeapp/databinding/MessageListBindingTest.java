/*
 * Connects MessageListBinding to a real MessageListViewModel, MessageListAdapter and
 * MessageListPresenter and checks two paths through them. Messages published on the view model
 * reach the adapter as one whole-set change, once an active lifecycle owner is set and pending
 * bindings have run. A refresh fired on the SwipyRefreshLayout reaches the presenter, which, with
 * no active network, shows the network-unavailable toast. The order of the setup steps matters:
 * the adapter and the observer must be in place before the first bindings run.
 */
package com.zallerex.mobikeapp.databinding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.message.MessageListPresenter;
import com.zallerex.mobikeapp.message.adapter.MessageListAdapter;
import com.zallerex.mobikeapp.message.presentation.MessageListViewModel;
import com.zallerex.modeladx.http.MessageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import kotlin.Unit;

/**
 * The message list's binding: published messages refresh the list, and a pull on the refresh
 * layout reaches the presenter, which asks for the network first.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListBindingTest {

    @Test
    public void publishedMessagesRefreshTheListAndAPullReachesThePresenter() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MessageListBinding binding = DataBindingUtil.inflate(LayoutInflater.from(app), R.layout.activity_my_messages, null, false);
        MessageListViewModel viewModel = new MessageListViewModel();
        // The adapter reads the view model's message list; its item-click handler does nothing.
        MessageListAdapter adapter = new MessageListAdapter(viewModel.getMessages(), position -> Unit.INSTANCE);
        binding.recyclerView.setAdapter(adapter);
        int[] changes = {0};
        // Only onChanged is counted, so the check expects a whole-set change rather than
        // item-range notifications.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // The binding observes with this owner, which is already resumed, so updates are delivered
        // immediately.
        binding.setLifecycleOwner(new StartedOwner());
        binding.setPresenter(new MessageListPresenter(viewModel, adapter, binding.refreshLayout, app));
        binding.executePendingBindings();
        // The counter is reset so that any change caused by the first binding pass is not counted.
        changes[0] = 0;

        viewModel.publishMessages(Collections.singletonList(MessageItem.Companion.getEmpty()));
        // Posted work runs first, and then the pending bindings carry the new messages to the
        // adapter.
        shadowOf(Looper.getMainLooper()).idle();
        binding.executePendingBindings();
        assertEquals(1, changes[0]);

        // With no active network, the presenter takes its offline branch.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The listener the presenter installed is read from the private mListener field and called
        // directly, as a pull would; the field name must match the library's.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(binding.refreshLayout)).onRefresh(SwipyRefreshLayoutDirection.TOP);
        assertEquals(app.getString(R.string.zallerex_network_unavailable), ShadowToast.getTextOfLatestToast());
    }

    /** The screen the list is on, started. */
    private static final class StartedOwner implements LifecycleOwner {
        /**
         * The registry holds this owner's lifecycle state.
         */
        private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

        StartedOwner() {
            // ON_RESUME moves the registry to RESUMED, which is past STARTED, so observers count
            // as active.
            lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        }

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }
    }
}
