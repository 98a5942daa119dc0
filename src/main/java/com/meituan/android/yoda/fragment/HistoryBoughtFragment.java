/*
 * Loads a list of previously bought deals from the server, lets the user check exactly the number
 * of deals the server asks for, and submits the checked deal ids as the verification answer.
 * requestHistory fetches the data and bindHistory fills the items list, which the adapter also
 * holds and renders. Taps in HistoryAdapter update its id list and pass it through
 * selectionCallback to onHistoryLoaded, which enables Next only when the count matches.
 * submitSelection then sends the stored ids. A failed load either opens an error dialog with a
 * retry button or is passed to handleError. adjustListHeight caps the list at the screen space
 * left below its top edge after the Next button and the choose-other view.
 */
package com.meituan.android.yoda.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.Item;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.interfaces.DrawableRecycler;
import com.meituan.android.yoda.interfaces.EventListener;
import com.meituan.android.yoda.interfaces.ResultCallback;
import com.meituan.android.yoda.model.ClickLogger;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.util.ImageUtils;
import com.meituan.android.yoda.util.KeyboardUtils;
import com.meituan.android.yoda.widget.drawable.ProgressDrawable;
import com.meituan.android.yoda.widget.tool.DividerDecoration;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.RoundCheckBox;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 购买过的订单Fragment
 * A simple {@link BaseFragment} subclass.
 */
public class HistoryBoughtFragment extends BaseFragment {

    private TextView tipView = null;

    private View refreshView;
    private View refreshImage;
    private BaseButton nextButton = null;
    private RecyclerView recyclerView;
    /**
     * Ids that Next submits. onHistoryLoaded fills this only when the adapter's count equals
     * selectedCount; on a mismatch it keeps its old contents while Next is disabled.
     */
    private ArrayList<String> selectedDealIds = new ArrayList<>();
    private HistoryAdapter adapter;
    /**
     * The adapter holds this same list as its wrappedItems, so bindHistory and resetItems change
     * what the list shows and must call notifyDataSetChanged afterwards.
     */
    private List<ItemWrapper> items = new ArrayList<>();
    private View chooseOtherView;
    /**
     * Required number of picks, read from the "selectcnt" field in bindHistory; it is 0 until the
     * first load.
     */
    private int selectedCount = 0;
    /**
     * The dialog currently shown by showErrorDialog, or null once it is dismissed.
     */
    private DialogFragment errorDialog = null;
    /**
     * Static, so one flag is shared by every instance; onAttach sets it and onDetach clears it.
     */
    private static boolean attached = false;

    /**
     * Pairs a parsed deal with its checked state. The state is kept here rather than in the view
     * holder so it survives row recycling.
     */
    static class ItemWrapper {
        Item item = null;
        boolean selected = false;

        ItemWrapper(Item item, boolean selected) {
            this.item = item;
            this.selected = selected;
        }
    }

    class HistoryAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        /**
         * Same list instance as the fragment's items; adapter positions index into it.
         */
        private List<ItemWrapper> wrappedItems;
        private EventListener<ArrayList<String>> selectionCallback;
        /**
         * Ids of checked rows in tap order; this same list object is passed to the selection
         * callback on each change.
         */
        private ArrayList<String> selectedIds = new ArrayList<String>();
        /**
         * With the initial 0 the multi-select branch never adds (size < 0 is false), so taps
         * select nothing until bindHistory sets the cap.
         */
        private int maxSelectable = 0;
        /**
         * Adapter position of the row checked last, or -1. Only single-select mode reads it, to
         * uncheck the previous row.
         */
        private int selectedPosition = -1;
        private int checkedColor = UiConfigManager.getInstance().getThemeColor();

        public HistoryAdapter(List<ItemWrapper> wrapped, EventListener<ArrayList<String>> callback) {
            wrappedItems = wrapped;
            selectionCallback = callback;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            Context context = viewGroup.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.yoda_item_historybought, viewGroup, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder itemViewHolder, final int i) {
            // Every field is rebound from the wrapper, because a recycled holder still shows the
            // previous row's image, text and check state.
            final ItemWrapper itemWrapper = wrappedItems.get(i);

            // The loader gets a weak reference, so a pending image load does not keep a recycled
            // or detached ImageView reachable.
            WeakReference<ImageView> imageViewWeakReference = new WeakReference<>(itemViewHolder.image);
            ImageUtils.loadImage(itemWrapper.item.imageUrl, imageViewWeakReference);
            itemViewHolder.description.setText(itemWrapper.item.couponTitle);
            itemViewHolder.checkBox.setCheckedState(itemWrapper.selected).setCheckColor(itemWrapper.selected ? checkedColor :
                    Color.BLACK);
            try {
                // A new listener per bind ties the click to this row's wrapper and holder. If
                // building it throws, the trace is printed and the row keeps whatever listener it
                // had.
                itemViewHolder.rootView.setOnClickListener(HistoryBoughtItemClickListener
                        .create(this, itemWrapper, itemViewHolder));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return wrappedItems == null ? 0 : wrappedItems.size();
        }

        /**
         * Multi-select with a cap of 2: tap A gives [A], tap B gives [A, B], tap C is ignored, and
         * tapping A again gives [B]. Single-select: with A checked, tapping B unchecks A through
         * selectedPosition and the list becomes [B]; tapping B again changes nothing.
         */
        final void onItemClick(ItemWrapper itemWrapper, ItemViewHolder itemViewHolder, View view) {
            ClickLogger.create(HistoryBoughtFragment.this.getLogParams("b_ubtlap56")).log();
            if (itemWrapper.selected) {
                if (maxSelectable == 1) {
                    // single select mode keeps the current selection
                } else {
                    // Deselecting resets selectedPosition even when this row was not the last one
                    // checked; only single-select mode uses that value.
                    clearSelectedPosition();
                    itemWrapper.selected = false;
                    notifyItemChanged(itemViewHolder.getAdapterPosition());
                    selectedIds.remove(itemWrapper.item.dealid);
                    selectionCallback.onEvent(selectedIds);
                }
            } else {
                if (maxSelectable == 1) { // single select mode
                    if (!hasNoSelection()) {
                        // The previously chosen row is unchecked before the new position is
                        // recorded, so at most one wrapper stays selected.
                        wrappedItems.get(selectedPosition).selected = false;
                        notifyItemChanged(selectedPosition);
                    }
                    selectedPosition = itemViewHolder.getAdapterPosition();
                    itemWrapper.selected = true;
                    notifyItemChanged(itemViewHolder.getAdapterPosition());
                    // Clearing before adding keeps the id list at exactly one entry in this mode.
                    selectedIds.clear();
                    selectedIds.add(itemWrapper.item.dealid);
                    selectionCallback.onEvent(selectedIds);
                } else { // multiple select mode
                    // Taps past the cap are dropped silently: the row stays unchecked and no event
                    // is sent.
                    if (selectedIds.size() < maxSelectable) {
                        selectedPosition = itemViewHolder.getAdapterPosition();
                        itemWrapper.selected = true;
                        notifyItemChanged(itemViewHolder.getAdapterPosition());
                        selectedIds.add(itemWrapper.item.dealid);
                        selectionCallback.onEvent(selectedIds);
                    }
                }
            }
        }

        private void clearSelectedPosition() {
            selectedPosition = -1;
        }

        private boolean hasNoSelection() {
            return selectedPosition == -1;
        }

        public void setMaxSelectable(int selectable) {
            maxSelectable = selectable;
        }
    }

    /**
     * Looks up the row's child views once per inflated row so later binds reuse them.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        RoundCheckBox checkBox;
        ImageView image;
        TextView description;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            checkBox = (RoundCheckBox) itemView.findViewById(R.id.yoda_bought_recyclerView_checkbox);
            image = (ImageView) itemView.findViewById(R.id.yoda_bought_img);
            description = (TextView) itemView.findViewById(R.id.yoda_bought_description_textView);
        }
    }

    @Override
    int getType() {
        return 0x45;
    }

    @Override
    String getPageId() {
        return "c_6j631f5z";
    }

    @Override
    void release() {
        // Recycles the progress drawable set in initViews and drops the view references.
        // releaseCache pairs with the initCache call in onViewCreated.
        if (refreshImage != null) {
            DrawableRecycler.INSTANCE.recycle(refreshImage.getBackground());
        }

        if (recyclerView != null) {
            recyclerView = null;
        }

        if (tipView != null) {
            tipView = null;
        }

        if (chooseOtherView != null) {
            chooseOtherView = null;
        }
        ImageUtils.releaseCache();
    }

    @Override
    protected int getMode() {
        return 1;
    }

    /**
     * Built from the fragment, so adapter selection events reach onHistoryLoaded through it.
     */
    private EventListener<ArrayList<String>> selectionCallback = HistoryBoughtResultListener.create(this);

    /**
     * Receives the adapter's id list. With selectedCount 2, one id leaves Next disabled, and two
     * ids are copied into selectedDealIds and enable it. Because the ids are copied, later taps
     * that change the adapter's list do not change what is stored.
     */
    final void onHistoryLoaded(ArrayList<String> data) {
        if (data.size() == selectedCount) {
            selectedDealIds.clear();
            selectedDealIds.addAll(data);
            setNextEnabled(true);
        } else {
            setNextEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_historyaddress, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and the adapter must exist before the request starts, since its results are bound
        // into them. The image cache is set up before any row loads an image.
        initViews(view);
        ImageUtils.initCache();
        startRequest(HistoryBoughtRefreshTask.create(this));
    }

    private void initViews(View root) {

        tipView = (TextView) root.findViewById(R.id.yoda_address_tip);

        refreshView = root.findViewById(R.id.yoda_historyaddress_refresh);
        refreshImage = refreshView.findViewById(R.id.yoda_historyaddress_refresh_img);
        // The refresh icon's background is a ProgressDrawable, so setRefreshEnabled can animate it
        // while a load runs.
        refreshImage.setBackground(new ProgressDrawable().setColor(UiConfigManager.getInstance().getIconColor()));
        if (UiConfigManager.getInstance().isCustomized()) {
            ((TextView) root.findViewById(R.id.yoda_historyaddress_refresh_textView)).setTextColor(UiConfigManager.getInstance().getThemeColor());
        }
        refreshView.setOnClickListener(clickListener);

        nextButton = (BaseButton) root.findViewById(R.id.yoda_address_verify_next);
        nextButton.setOnClickListener(clickListener);
        setupView(nextButton, "b_2zo66yoa");

        recyclerView = (RecyclerView) root.findViewById(R.id.yoda_address_recyclerView);
        recyclerView.addItemDecoration(new DividerDecoration(Color.parseColor("#DEDEDE"), DisplayUtils.dp2px(0.5f)));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter gets the same items list plus the listener that leads to onHistoryLoaded.
        adapter = new HistoryAdapter(items, selectionCallback);
        recyclerView.setAdapter(adapter);
        chooseOtherView = bindChooseOtherType(root, R.id.yoda_address_choose_other_type, "b_eidl1in8", null);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id; initViews assigns both views before this listener is attached
            // to them.
            if (v.getId() == refreshView.getId()) {
                ClickLogger.create(HistoryBoughtFragment.this.getLogParams("b_i4dgjs63")).log();
                requestHistory();
            } else if (v.getId() == nextButton.getId()) {
                submitSelection();
            }
        }
    };

    /**
     * Disables refresh, which starts its spinner, for the length of the load; the success path and
     * onError turn it back on.
     */
    final void requestHistory() {
        setRefreshEnabled(false);
        loadData(new ResultCallback<YodaResult>() {
            @Override
            public void onSuccess(String postData, YodaResult yodaResult) {
                if (yodaResult.data != null) {
                    try {
                        // Expects data["prompt"] to be a map whose "purchaseddeal" entry holds the
                        // selectcnt, hint and items fields that bindHistory reads. A missing or
                        // mistyped prompt throws and is reported together with the full result
                        // text.
                        Map data = (Map) yodaResult.data.get("prompt");
                        setRefreshEnabled(true);
                        bindHistory(data.get("purchaseddeal"));
                    } catch (Exception e) {
                        String errorMsg = DisplayUtils.getString(R.string.yoda_history_bought_info_error_tips);
                        ClickLogger.ErrorReporter.getInstance().report(errorMsg, HistoryBoughtFragment.this, yodaResult
                                .toString());
                        e.printStackTrace();
                    }
                } else {
                    // With no data, the list is emptied and bound to whatever
                    // DisplayUtils.getEmptyData supplies.
                    resetItems();
                    setRefreshEnabled(true);
                    bindHistory(DisplayUtils.getEmptyData());
                }
            }

            @Override
            public void onError(String yodaData, com.meituan.android.yoda.retrofit.Error error) {
                // The list and the stored selection are cleared on every error, so old rows cannot
                // be submitted after a failed refresh.
                resetItems();
                setRefreshEnabled(true);
                if (error != null && error.code == 121042) {
                    // 购买商品信息错误弹窗提示
                    try {
                        showErrorDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    handleError(yodaData, error, false);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    private void showErrorDialog() {
        // The child fragment manager is only usable while the fragment is added, so otherwise the
        // dialog is skipped.
        if (!isAdded()) {
            return;
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(InfoErrorDialogFragment
                .class.getSimpleName());
        // Removing any dialog left under the same tag keeps at most one on screen.
        // commitAllowingStateLoss lets this run even after state has been saved.
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        errorDialog = InfoErrorDialogFragment.newInstance(DisplayUtils.getString(R.string.yoda_history_bought_info_error_dialog_content),
                DisplayUtils.getString(R.string.yoda_history_bought_info_error_negative_button),
                HistoryBoughtClickListener.create(this),
                DisplayUtils.getString(R.string.yoda_history_bought_info_error_retry_button),
                HistoryBoughtRetryClickListener.create(this));
        getChildFragmentManager().beginTransaction().add(errorDialog, InfoErrorDialogFragment
                .class.getSimpleName()).commitAllowingStateLoss();
    }

    final void handleClick(View view) {
        dismissErrorDialog();
    }

    /**
     * Retry closes the dialog first and then starts a fresh load.
     */
    final void handleRetryClick(View view) {
        dismissErrorDialog();
        requestHistory();
    }

    private void dismissErrorDialog() {
        // The null check makes repeated dismissals a no-op.
        if (errorDialog != null) {
            errorDialog.dismissAllowingStateLoss();
            errorDialog = null;
        }
    }

    /**
     * Steps run in order. Any exception (a missing hint, an items value that is not a list, a bad
     * row) stops the rest and is only printed, so fields set before the failure keep their new
     * values. When "items" is absent the old rows stay on screen, but the stored selection is
     * still cleared and Next is disabled.
     */
    private void bindHistory(Object data) {
        try {
            Map map = (Map) data;

            // A JSON number, whole or written as 2.0, is taken as its int; the same value caps adapter
            // selection and gates the Next button.
            this.selectedCount = ((Number) map.get("selectcnt")).intValue();
            adapter.setMaxSelectable(selectedCount);

            tipView.setText(map.get("hint").toString());

            if (map.get("items") != null) {
                // The adapter's id list and position are cleared along with the rows, so old picks
                // cannot count against the new cap.
                items.clear();
                adapter.selectedIds.clear();
                adapter.clearSelectedPosition();
                items.addAll(parseItems(map.get("items")));
                refreshListLayout();
                if (recyclerView != null && recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                    // Scrolls back to the top so the new list is seen from its first row.
                    recyclerView.smoothScrollToPosition(0);
                }
            }

            selectedDealIds.clear();
            setNextEnabled(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike bindHistory, this leaves the adapter's selectedIds and selectedPosition untouched.
     */
    private void resetItems() {
        items.clear();
        refreshListLayout();
        selectedDealIds.clear();
        setNextEnabled(false);
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Every row starts unchecked. A null list, an entry that is not a map, or a missing dealid
     * throws; bindHistory catches it after it has already cleared items.
     */
    private List<ItemWrapper> parseItems(Object data) {
        List list = (List) data;
        List<ItemWrapper> items = new ArrayList<>();
        for (Object obj : list) {
            Map map = (Map) obj;
            Item item = new Item();
            item.imageUrl = (String) map.get("imageUrl");
            // Deal ids are JSON numbers; 12345 or 12345.0 becomes "12345" so the id matches a plain integer
            // string.
            item.dealid = String.valueOf(((Number) map.get("dealid")).intValue());
            item.couponTitle = (String) map.get("couponTitle");
            items.add(new ItemWrapper(item, false));
        }
        return items;
    }

    /**
     * Returns without doing anything when no ids are stored.
     */
    private void submitSelection() {
        int size = selectedDealIds.size();
        if (selectedDealIds == null || 0 == size) {
            return;
        }
        size = selectedDealIds.size();
        showLoading();
        // Next stays disabled while the request runs, so a second tap cannot submit twice. The
        // callbacks below re-enable it, except onYodaResponse and an error for which handleError
        // returns true.
        setNextEnabled(false);
        HashMap<String, String> extras = new HashMap<String, String>();
        // Ids go out as a JSON array of strings, for example ["12345","678"], under the
        // "purchaseddeal" key.
        JSONArray array = new JSONArray();
        try {
            for (String id : selectedDealIds) {
                array.put(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        extras.put("purchaseddeal", array.toString());
        sendRequest(extras, new ActionCallback() {
            @Override
            public void onNextVerify(String action, int type, Bundle bundle) {
                hideLoading();
                if (actionCallback != null) {
                    actionCallback.onNextVerify(action, type, bundle);
                }
                setNextEnabled(true);
            }

            @Override
            public void onReset(String action, int type, Bundle bundle) {
                hideLoading();
                if (actionCallback != null) {
                    actionCallback.onReset(action, type, bundle);
                }
                setNextEnabled(true);
            }

            // Unlike the other outcomes, a response hides loading but leaves Next disabled.
            @Override
            public void onYodaResponse(String action, String response) {
                hideLoading();
                if (actionCallback != null) {
                    actionCallback.onYodaResponse(action, response);
                }
            }

            @Override
            public void onCancel(String requestCode) {
                hideLoading();
                setNextEnabled(true);
            }

            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                hideLoading();
                // When handleError returns true nothing more happens. Otherwise error code 121008
                // also reloads the history, and that load's later bind disables Next again.
                if (!handleError(requestCode, error, true)) {
                    if (error != null && error.code == 121008) {
                        requestHistory();
                    }
                    setNextEnabled(true);
                }
            }
        });
    }

    private void setRefreshEnabled(boolean enabled) {
        // The spinner animates exactly while refresh is disabled, so the disabled state also
        // serves as the loading indicator.
        refreshView.setEnabled(enabled);
        if (refreshImage != null && refreshImage.getBackground() != null && refreshImage.getBackground() instanceof
                ProgressDrawable) {
            ((ProgressDrawable) (refreshImage.getBackground())).setAnimating(!enabled);
        }
    }

    private void setNextEnabled(boolean enabled) {
        setButtonEnabled(nextButton, enabled);
    }

    /**
     * Posting defers the reload task to a later turn of the UI message queue. Nothing is posted
     * once release has cleared recyclerView.
     */
    private void refreshListLayout() {
        if (recyclerView != null) {
            recyclerView.post(HistoryBoughtReloadTask.create(this));
        }
    }

    /**
     * 计算list高度，直接setLayoutParams
     */
    final void adjustListHeight() {
        // Returns before getActivity() is dereferenced whenever isInactive() reports true.
        if(isInactive()) {
            return;
        }
        // 获取屏幕高度
        DisplayMetrics displayMetrics = new DisplayMetrics();    //创建了一个DisplayMetrics对象
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);    //将当前窗口的一些信息放在DisplayMetrics类中
        int screenHeight = displayMetrics.heightPixels;     // 屏幕高度（像素，int）

        // Available height is the screen height minus the list's top edge on screen, the parent's
        // bottom padding, a 44dp Next button and that button's vertical margins.
        int iconY = this.getLocationY(recyclerView);

        int bottomPadding = ((ViewGroup) recyclerView.getParent()).getPaddingBottom();

        screenHeight -= iconY;
        screenHeight -= bottomPadding;

        LinearLayout.LayoutParams nextbutton = (LinearLayout.LayoutParams) nextButton.getLayoutParams();
        screenHeight -= DisplayUtils.dp2pxInt(44);
        screenHeight -= nextbutton.topMargin;
        screenHeight -= nextbutton.bottomMargin;

        if (chooseOtherView != null) {
            if (chooseOtherView.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) chooseOtherView.getLayoutParams();
                int height = 173; // chooseOtherView 的一个保底高度
                // (1 << 30) - 1 is the largest size a MeasureSpec can carry, so with AT_MOST the
                // view is measured with almost no limit.
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
                chooseOtherView.measure(widthMeasureSpec, heightMeasureSpec);
                // The 173 px fallback is used only when measuring yields 0.
                height = chooseOtherView.getMeasuredHeight() > 0 ? chooseOtherView.getMeasuredHeight() : height;
                height += lp.topMargin;
                height += lp.bottomMargin;
                screenHeight -= height;
            }
        }

        // Estimated content is 85dp per row plus two dividers per row. At density 3 on a 1920 px
        // screen: list top 400, padding 30, button 132 and margins 40 leave 1318. A visible
        // choose-other view of 100 px plus 20 px of margins leaves 1198. Five rows (1275 px plus
        // dividers) exceed that, so the list is fixed at 1198 and scrolls; four rows (1020 px plus
        // dividers) wrap their content.
        float rlHeight = DisplayUtils.dp2pxInt(85) * items.size();
        rlHeight += DisplayUtils.dp2pxInt(0.5f) * 2 * items.size(); // 每项2条分割线的高度

        LinearLayout.LayoutParams recyclerParam;
        if (rlHeight >= screenHeight) {
            recyclerParam = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            recyclerParam.height = screenHeight;
        } else {
            recyclerParam = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            recyclerParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }

        recyclerView.setLayoutParams(recyclerParam);

        ViewParent vp = recyclerView.getParent();
        if (vp != null) {
            vp.requestLayout();
        }
    }

    /**
     * Returns the view's top edge in screen pixels.
     */
    private int getLocationY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1]; // 屏幕坐标Y
    }

    @Override
    protected void onShown(boolean visible) {
        // Hides the soft keyboard each time the page becomes visible.
        if (visible) {
            KeyboardUtils.hideKeyboard(recyclerView);
        }
    }


}
