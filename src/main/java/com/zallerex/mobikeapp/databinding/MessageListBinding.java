/*
 * Binds a list screen in which a RecyclerView sits inside a swipe-refresh layout below an included
 * toolbar. Its one variable, a presenter, leads to a view model whose LiveData list is registered
 * as observed field 0. setPresenter, a LiveData change and invalidateAll each set a different
 * dirty bit. executeBindings then reads the current list and hands it to the recycler adapter
 * helper. The refresh listener is attached only on a full invalidation, and the toolbar binding
 * takes part in every invalidation, pending check, lifecycle owner change and rebind.
 */
package com.zallerex.mobikeapp.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Binding for the message list. It observes the presenter's messages LiveData and forwards refresh
 * gestures from the swipe layout to the presenter through the OnRefreshListener.Listener callback.
 */
public class MessageListBinding extends ViewDataBinding implements android.databinding.generated.callback.OnRefreshListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;

    /**
     * No view is looked up by resource id; the refresh layout and the recycler fill their slots
     * without an id entry.
     */
    private static final android.util.SparseIntArray sViewsWithIds = null;

    static {
        // There are four slots: 0 is the root, 1 the refresh layout, 2 the recycler and 3 the
        // included toolbar.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0,
                new String[]{"toolbar"},
                new int[]{3},
                new int[]{com.zallerex.mobikeapp.R.layout.toolbar});
    }
    // views
    @NonNull
    public final android.support.v7.widget.RecyclerView recyclerView;
    @NonNull
    public final com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout refreshLayout;
    @NonNull
    private final com.zallerex.mobikeapp.pay.databinding.ToolbarBinding toolbar;
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    // variables
    @Nullable
    private com.zallerex.mobikeapp.message.MessageListPresenter presenter;
    // listeners
    private final com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout.OnRefreshListener mCallback4;

    public MessageListBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Passing 1 reserves a single observable slot, which holds the messages LiveData.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.recyclerView = (android.support.v7.widget.RecyclerView) bindings[2];
        this.recyclerView.setTag(null);
        this.refreshLayout = (com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout) bindings[1];
        // Each mapped view without an id has its layout tag cleared after lookup.
        this.refreshLayout.setTag(null);
        this.toolbar = (com.zallerex.mobikeapp.pay.databinding.ToolbarBinding) bindings[3];
        setContainedBinding(this.toolbar);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // The listener is built once with source id 1 and this binding as its target, and it never
        // changes afterwards. It is created before invalidateAll so the first bind has something
        // to attach.
        mCallback4 = new android.databinding.generated.callback.OnRefreshListener(this, 1);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-invalidation bit. It also falls within the 0x7 mask, so a full
                // invalidation both refreshes the list and attaches the listener.
                dirtyFlags = 0x4L;
        }
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 4 is the presenter. Any other id returns false so the caller can tell the
        // value was not taken.
        if (4 == variableId) {
            setPresenter((com.zallerex.mobikeapp.message.MessageListPresenter) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setPresenter(@Nullable com.zallerex.mobikeapp.message.MessageListPresenter presenter) {
        this.presenter = presenter;
        synchronized(this) {
            // Bit 0x2 marks a new presenter, so the next bind re-reads the view model and
            // re-registers its LiveData.
            dirtyFlags |= 0x2L;
        }
        // Observers of this binding are told that the presenter changed, and requestRebind then
        // schedules executeBindings.
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Nullable
    public com.zallerex.mobikeapp.message.MessageListPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The owner is passed to the toolbar so its observations follow the same lifecycle as this
        // binding's.
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is whatever LiveData executeBindings last registered.
                return onChangeMessages((android.arch.lifecycle.LiveData<java.util.List<com.zallerex.modeladx.http.MessageItem>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMessages(android.arch.lifecycle.LiveData<java.util.List<com.zallerex.modeladx.http.MessageItem>> Messages, int fieldId) {
        switch (fieldId) {
            // Field id 0 means the LiveData's value changed. Bit 0x1 makes the next bind push the
            // new list without touching the listener.
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            // The flags are copied and cleared under the lock. A change that arrives during the
            // pass therefore sets fresh bits and triggers another pass instead of being lost.
            this.dirtyFlags = 0;
        }
        // Reading the field into a local keeps a single presenter for the whole pass even if
        // setPresenter runs meanwhile.
        com.zallerex.mobikeapp.message.MessageListPresenter presenter = this.presenter;
        com.zallerex.mobikeapp.message.presentation.MessageListViewModel presenterViewModel = null;
        java.util.List<com.zallerex.modeladx.http.MessageItem> messagesGetValue = null;
        android.arch.lifecycle.LiveData<java.util.List<com.zallerex.modeladx.http.MessageItem>> messages = null;

        // Any of the three bits leads here. For example, setPresenter alone gives 0x2: 0x2 & 0x7
        // is nonzero, so the chain is re-read, but 0x2 & 0x4 is zero, so the listener is not
        // reattached.
        if ((dirtyFlags & 0x7L) != 0) {

                // Each step from presenter to view model to LiveData to value is guarded. A null
                // anywhere leaves the later values null, and the adapter helper then receives a
                // null list.
                if (presenter != null) {
                    // read presenter.getViewModel()
                    presenterViewModel = presenter.getViewModel();
                }

                if (presenterViewModel != null) {
                    // read presenter.getViewModel().getMessages()
                    messages = presenterViewModel.getMessageLiveData();
                }
                // This runs even when messages is null, so a removed presenter or view model drops
                // the old registration and a stale LiveData no longer marks this binding dirty.
                updateLiveDataRegistration(0, messages);

                if (messages != null) {
                    // read presenter.getViewModel().getMessages().getValue()
                    messagesGetValue = messages.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // The list handed over is the LiveData's value at this moment; later values come
            // through onChangeMessages and another pass.
            com.zallerex.mobikeapp.message.ui.MessageBindingAdaptersKt.refreshAdapter(this.recyclerView, messagesGetValue);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // Only the full-invalidation bit attaches the listener, because mCallback4 never
            // changes after construction.
            com.zallerex.mobikeapp.message.ui.MessageBindingAdaptersKt.setRefreshListener(this.refreshLayout, this.mCallback4);
        }
        // The toolbar's pending bindings run after this binding's own views, within the same pass.
        executeBindingsOn(toolbar);
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnRefresh(int sourceId , com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection callbackArg_0) {
        // localize variables for thread safety
        // presenter
        com.zallerex.mobikeapp.message.MessageListPresenter presenter = this.presenter;
        // presenter != null
        boolean presenterJavaLangObjectNull = false;

        // The presenter was copied into a local above, so a setPresenter(null) between this check
        // and the call cannot cause a null dereference. When no presenter is set, the refresh
        // gesture is dropped. sourceId is not consulted because this binding has a single
        // listener.
        presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {

            presenter.onRefresh(callbackArg_0);
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): presenter.messages
        flag 1 (0x2L): presenter
        flag 2 (0x4L): null
    flag mapping end*/
}
