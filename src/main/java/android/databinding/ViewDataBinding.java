// Stand-in (beside the app's generated DataBindingComponent and DataBinderMapper, which it uses): data binding's ViewDataBinding at the API the bindings are written for (lifecycle owner and LiveData fields), which the served library 1.3.1 lacks.
package android.databinding;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.Observer;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * The base of the generated bindings: maps a layout's tagged views, runs a binding's pending
 * bindings on the main thread after a change, and follows LiveData fields for as long as the
 * lifecycle owner lives. The binding itself is kept on its root views under the id "dataBinding".
 */
public abstract class ViewDataBinding extends BaseObservable {
    /**
     * Inner views carry "binding_N", where N is their slot in the array that mapBindings fills.
     */
    private static final String BINDING_TAG_PREFIX = "binding_";
    /**
     * Matched with startsWith, so a root tag like "layout/NAME_N" qualifies, and its slot is the
     * number after the last underscore.
     */
    private static final String LAYOUT_TAG_PREFIX = "layout";

    protected final DataBindingComponent mBindingComponent;
    private final View mRoot;
    /**
     * One entry per local field id, sized by localFieldCount; an entry is null while that field
     * follows no LiveData.
     */
    private final LiveDataListener[] mLiveDataListeners;
    /**
     * Bound to the main looper, so a rebind requested from any thread runs its bindings on the
     * main thread.
     */
    private final Handler mUIThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Clears mPendingRebind before executing, so a change made during executeBindings can post a
     * further pass rather than being dropped.
     */
    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            executePendingBindings();
        }
    };
    /**
     * Read and written under the binding's own lock, so at most one rebind runnable is queued at a
     * time.
     */
    private boolean mPendingRebind;
    private boolean mIsExecutingPendingBindings;
    /**
     * Set only while updateLiveDataRegistration calls observe. LiveData hands its current value to
     * a new observer whose owner is active, and this flag stops that first callback from
     * requesting a rebind the caller already knows about.
     */
    private boolean mInLiveDataRegisterObserver;
    private ViewDataBinding mContainingBinding;
    private LifecycleOwner mLifecycleOwner;
    private OnStartListener mOnStartListener;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        mBindingComponent = bindingComponent;
        mRoot = root;
        mLiveDataListeners = new LiveDataListener[localFieldCount];
    }

    public static int getBuildSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract void executeBindings();

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public View getRoot() {
        return mRoot;
    }

    /**
     * Stores this binding on the view under the id found by name, which is how getBinding and
     * mapBindings recognise views that are already bound.
     */
    protected void setRootTag(View view) {
        view.setTag(bindingTagId(view), this);
    }

    protected void setRootTag(View[] views) {
        for (View view : views) {
            setRootTag(view);
        }
    }

    static ViewDataBinding getBinding(View view) {
        return view == null ? null : (ViewDataBinding) view.getTag(bindingTagId(view));
    }

    /**
     * Resolves the "dataBinding" id from the view's resources and package name on every call;
     * nothing is cached.
     */
    private static int bindingTagId(View view) {
        Resources resources = view.getResources();
        return resources.getIdentifier("dataBinding", "id", view.getContext().getPackageName());
    }

    /** An included layout's binding: its changes are rebound by the binding that includes it. */
    protected void setContainedBinding(ViewDataBinding binding) {
        // After this, the included binding's requestRebind and executePendingBindings go to this
        // binding, so the whole tree is executed once from its top.
        if (binding != null) {
            binding.mContainingBinding = this;
        }
    }

    /**
     * Sets the owner whose lifecycle the LiveData fields follow. Rebinds wait while the owner is not
     * started and run when it starts.
     */
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // Returning here for the same owner keeps OnStartListener from being added to its
        // lifecycle twice.
        if (mLifecycleOwner == lifecycleOwner) {
            return;
        }
        // Detaches from the old owner first, so a stale owner's ON_START no longer runs this
        // binding.
        if (mLifecycleOwner != null && mOnStartListener != null) {
            mLifecycleOwner.getLifecycle().removeObserver(mOnStartListener);
        }
        mLifecycleOwner = lifecycleOwner;
        if (lifecycleOwner != null) {
            if (mOnStartListener == null) {
                mOnStartListener = new OnStartListener(this);
            }
            lifecycleOwner.getLifecycle().addObserver(mOnStartListener);
        }
        // Moves every followed LiveData to the new owner. With a null owner, observe only removes,
        // so LiveData fields stop delivering until an owner is set again.
        for (LiveDataListener listener : mLiveDataListeners) {
            if (listener != null) {
                listener.observe(lifecycleOwner);
            }
        }
    }

    /**
     * Follows {@code liveData} as local field {@code localFieldId}, dropping the one followed before;
     * returns whether the field changed.
     */
    protected boolean updateLiveDataRegistration(int localFieldId, LiveData<?> liveData) {
        // Example: setting the same LiveData again returns false. Replacing A with B unregisters
        // A, registers B and returns true. Null where A was returns true, and null where nothing
        // was returns false.
        LiveDataListener listener = mLiveDataListeners[localFieldId];
        if (listener != null && listener.liveData == liveData) {
            return false;
        }
        if (listener != null) {
            listener.unregister();
            mLiveDataListeners[localFieldId] = null;
        }
        if (liveData == null) {
            return listener != null;
        }
        listener = new LiveDataListener(localFieldId, liveData);
        mLiveDataListeners[localFieldId] = listener;
        mInLiveDataRegisterObserver = true;
        // The finally block clears the flag even if observe throws. With no owner set, observe
        // only removes, so the new field is not followed until setLifecycleOwner is called.
        try {
            listener.observe(mLifecycleOwner);
        } finally {
            mInLiveDataRegisterObserver = false;
        }
        return true;
    }

    private void handleFieldChange(int localFieldId, Object object, int fieldId) {
        if (mInLiveDataRegisterObserver) {
            return;
        }
        // onFieldChange, in the subclass, decides whether the change makes bindings dirty; only
        // then is a rebind requested.
        if (onFieldChange(localFieldId, object, fieldId)) {
            requestRebind();
        }
    }

    /** Schedules the pending bindings on the main thread, once, unless the owner is stopped. */
    protected void requestRebind() {
        if (mContainingBinding != null) {
            mContainingBinding.requestRebind();
            return;
        }
        // While the owner is below STARTED nothing is posted and mPendingRebind stays false. The
        // subclass's dirty state remains, and OnStartListener runs it on ON_START.
        if (mLifecycleOwner != null
                && !mLifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        // Locked because LiveData and other fields may report changes from threads other than the
        // main one.
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        mUIThreadHandler.post(mRebindRunnable);
    }

    public void executePendingBindings() {
        if (mContainingBinding != null) {
            mContainingBinding.executePendingBindings();
        } else {
            executeBindingsInternal();
        }
    }

    private void executeBindingsInternal() {
        // Called again while executing, for example when executeBindings triggers a change that
        // executes at once. It posts a rebind instead of recursing into executeBindings.
        if (mIsExecutingPendingBindings) {
            requestRebind();
            return;
        }
        // hasPendingBindings, from the subclass, skips the work when nothing is dirty.
        if (!hasPendingBindings()) {
            return;
        }
        mIsExecutingPendingBindings = true;
        try {
            executeBindings();
        } finally {
            mIsExecutingPendingBindings = false;
        }
    }

    /**
     * Runs executeBindings directly, skipping both the pending check and the reentrancy guard.
     */
    void forceExecuteBindings() {
        executeBindings();
    }

    /**
     * Lets a binding run an included binding's pending work directly, bypassing the included
     * binding's forwarding to its container, which would otherwise loop back to the caller.
     */
    protected static void executeBindingsOn(ViewDataBinding other) {
        other.executeBindingsInternal();
    }

    /** Stops following the LiveData fields. */
    public void unbind() {
        // Clears every slot, so a later updateLiveDataRegistration with the same LiveData
        // registers it anew and returns true. The lifecycle observer stays attached.
        for (int i = 0; i < mLiveDataListeners.length; i++) {
            if (mLiveDataListeners[i] != null) {
                mLiveDataListeners[i].unregister();
                mLiveDataListeners[i] = null;
            }
        }
    }

    protected static Drawable getDrawableFromResource(View view, int resourceId) {
        // The theme-aware overload exists only from Lollipop (API 21). With a minimum SDK of 19,
        // the older call is still needed below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return view.getContext().getResources().getDrawable(resourceId, view.getContext().getTheme());
        }
        return view.getContext().getResources().getDrawable(resourceId);
    }

    /**
     * Finds the layout's views: slot N holds the view tagged "binding_N" (or "layout/NAME_N" for the
     * root), the view whose id {@code viewsWithIds} maps to N, or the binding of a layout included at
     * slot N, as {@code includes} names them.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        // Slots that no view fills stay null.
        Object[] bindings = new Object[numBindings];
        mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(DataBindingComponent bindingComponent, View view, Object[] bindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds, boolean isRoot) {
        // A view that already carries a binding is skipped together with its subtree; its views
        // belong to that other binding.
        if (getBinding(view) != null) {
            return;
        }
        Object tag = view.getTag();
        String tagString = tag instanceof String ? (String) tag : null;
        int index = -1;
        // Only the root's "layout..." tag is parsed. Example: "layout/fragment_home_0" takes the
        // text after the last '_', giving "0" and so slot 0. An inner view tagged "layout/..." is
        // left to bindInclude or the id map.
        if (isRoot && tagString != null && tagString.startsWith(LAYOUT_TAG_PREFIX)) {
            index = parseTagInt(tagString, tagString.lastIndexOf('_') + 1);
        } else if (tagString != null && tagString.startsWith(BINDING_TAG_PREFIX)) {
            // Example: "binding_12" gives slot 12, while "binding_" or "binding_x" give -1.
            index = parseTagInt(tagString, BINDING_TAG_PREFIX.length());
        }
        if (index >= 0) {
            // The first view found for a slot keeps it; later views with the same index are
            // ignored.
            if (bindings[index] == null) {
                bindings[index] = view;
            }
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            int idIndex = viewsWithIds.get(view.getId(), -1);
            if (idIndex >= 0 && bindings[idIndex] == null) {
                bindings[idIndex] = view;
            }
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Only children of a slot-tagged view can be include roots. A child that bindInclude
            // takes is not descended into, since its own binding maps it.
            if (index >= 0 && includes != null && bindInclude(bindingComponent, child, bindings, includes, index)) {
                continue;
            }
            mapBindings(bindingComponent, child, bindings, includes, viewsWithIds, false);
        }
    }

    private static boolean bindInclude(DataBindingComponent bindingComponent, View child, Object[] bindings,
            IncludedLayouts includes, int parentIndex) {
        // A null row means nothing is included under the view at this slot.
        String[] layouts = includes.layouts[parentIndex];
        if (layouts == null || !(child.getTag() instanceof String)) {
            return false;
        }
        String childTag = (String) child.getTag();
        // A layout included several times fills its slots in order, one include each.
        boolean included = false;
        for (int j = 0; j < layouts.length; j++) {
            if (childTag.equals(LAYOUT_TAG_PREFIX + "/" + layouts[j] + "_0")) {
                included = true;
                int slot = includes.indexes[parentIndex][j];
                if (bindings[slot] == null) {
                    // The included root is bound through DataBindingUtil with the same component,
                    // and the resulting binding, not the view, fills the slot.
                    bindings[slot] = DataBindingUtil.bind(child, bindingComponent);
                    return true;
                }
            }
        }
        // Returns true for a matching include even when all its slots were already full, so a
        // surplus include is skipped and not walked.
        return included;
    }

    /**
     * Returns -1 if start is at or before 0, at or past the end, or if any later character is not
     * a digit. A digit run beyond the int range makes parseInt throw NumberFormatException.
     */
    private static int parseTagInt(String tag, int start) {
        if (start <= 0 || start >= tag.length()) {
            return -1;
        }
        for (int i = start; i < tag.length(); i++) {
            if (!Character.isDigit(tag.charAt(i))) {
                return -1;
            }
        }
        return Integer.parseInt(tag.substring(start));
    }

    /** The layouts that a binding's layout includes, by the slot of the view that holds them. */
    protected static class IncludedLayouts {
        /**
         * For each slot: the names of the layouts included under that view, then, in parallel
         * arrays of the same length, the slots their bindings go into and their layout ids.
         */
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        /**
         * Rows stay null until setIncludes fills them, and bindInclude reads a null row as having
         * no includes.
         */
        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }

    /** Follows one LiveData field with the binding's lifecycle owner. */
    private class LiveDataListener implements Observer<Object> {
        final int localFieldId;
        final LiveData<?> liveData;

        LiveDataListener(int localFieldId, LiveData<?> liveData) {
            this.localFieldId = localFieldId;
            this.liveData = liveData;
        }

        @SuppressWarnings("unchecked")
        void observe(LifecycleOwner owner) {
            // Removes first, because LiveData rejects one observer added with two different
            // owners; this also keeps a repeated observe from adding it twice.
            LiveData<Object> data = (LiveData<Object>) liveData;
            data.removeObserver(this);
            if (owner != null) {
                data.observe(owner, this);
            }
        }

        @SuppressWarnings("unchecked")
        void unregister() {
            ((LiveData<Object>) liveData).removeObserver(this);
        }

        @Override
        public void onChanged(Object value) {
            // Hands over the LiveData itself with field id 0, not the new value, so onFieldChange
            // reads the value from the LiveData.
            handleFieldChange(localFieldId, liveData, 0);
        }
    }

    /** Runs the bindings that waited for the owner to start. */
    static class OnStartListener implements LifecycleObserver {
        private final ViewDataBinding binding;

        OnStartListener(ViewDataBinding binding) {
            this.binding = binding;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onStart() {
            // Runs any bindings that became dirty while the owner was stopped;
            // executePendingBindings does nothing when none are pending.
            binding.executePendingBindings();
        }
    }
}
