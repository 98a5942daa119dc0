/*
 * Shows a list of past addresses sent by the server, lets the user pick some, and submits the
 * picks as a verification step. requestAddresses loads the data, parsePrompt turns its "prompt"
 * entry into a Geolocation, and showGeolocation fills the addresses list that AddressAdapter
 * shares and draws. Row clicks change the adapter's working selection and pass it to
 * geohashCallback. onAddressesLoaded copies a selection into the fragment only when it has exactly
 * selectcnt entries, and only then enables the next button. submitSelection sends that copy as a
 * JSON array and forwards the outcome to actionCallback.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.Geolocation;
import com.meituan.android.yoda.bean.Item;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.interfaces.DrawableRecycler;
import com.meituan.android.yoda.interfaces.EventListener;
import com.meituan.android.yoda.interfaces.ResultCallback;
import com.meituan.android.yoda.model.ClickLogger;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.util.KeyboardUtils;
import com.meituan.android.yoda.widget.drawable.ProgressDrawable;
import com.meituan.android.yoda.widget.tool.DividerDecoration;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.RoundCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class HistoryAddressFragment extends BaseFragment {

    private TextView tipView = null;
    private View refreshView;
    private View refreshIcon;
    private RecyclerView recyclerView;
    private BaseButton nextButton = null;
    private View otherTypeView;
    private AddressAdapter adapter;
    /**
     * Confirmed selection that submitSelection sends. It is filled only by onAddressesLoaded, and
     * kept apart from the adapter's working list of the same name.
     */
    private ArrayList<String> selectedGeohashes = new ArrayList<>();
    private List<SelectableItem> addresses = new ArrayList<>();
    /**
     * Number of addresses the server requires, taken from selectcnt. It also serves as the
     * adapter's selection limit.
     */
    private int selectedCount = 0;
    private DialogFragment errorDialog = null;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 点击刷新
            if (view.getId() == refreshView.getId()) {
                // 刷新  : b_dilbbmk6
                ClickLogger.create(getLogParams("b_dilbbmk6")).report();
                // Reloads the whole list, which also drops any selection in progress.
                requestAddresses();
            }
            // 下一步
            else if (view.getId() == nextButton.getId()) {
                submitSelection();
            }
        }
    };
    /**
     * The adapter reports every selection change here; onAddressesLoaded decides whether the next
     * button may be enabled.
     */
    private EventListener<ArrayList<String>> geohashCallback = HistoryAddressResultListener.create(this);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.yoda_fragment_historyaddress, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // initViews runs first so the adapter and views already exist when loading starts.
        startRequest(HistoryAddressRefreshTask.create(this));
    }

    private void initViews(@NonNull View view) {
        tipView = (TextView) view.findViewById(R.id.yoda_address_tip);
        refreshView = view.findViewById(R.id.yoda_historyaddress_refresh);
        refreshIcon = refreshView.findViewById(R.id.yoda_historyaddress_refresh_img);

        // The refresh icon's background is a ProgressDrawable, so setRefreshEnabled can spin it
        // while a load is running.
        refreshIcon.setBackground(new ProgressDrawable().setColor(UiConfigManager.getInstance().getIconColor()));
        if(UiConfigManager.getInstance().isCustomized()){
            ((TextView) view.findViewById(R.id.yoda_historyaddress_refresh_textView)).setTextColor(
                    UiConfigManager.getInstance().getThemeColor()
            );
        }
        refreshView.setOnClickListener(clickListener);

        nextButton = (BaseButton) view.findViewById(R.id.yoda_address_verify_next);
        nextButton.setOnClickListener(clickListener);
        setupView(nextButton,"b_2zo66yoa");

        recyclerView = (RecyclerView) view.findViewById(R.id.yoda_address_recyclerView);
        recyclerView.addItemDecoration(new DividerDecoration(Color.parseColor("#DEDEDE"), DisplayUtils.dp2px(0.5f)));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter holds the same addresses instance, so rows written into addresses appear
        // after notifyDataSetChanged.
        adapter = new AddressAdapter(addresses, geohashCallback);
        recyclerView.setAdapter(adapter);

        otherTypeView = bindChooseOtherType(view, R.id.yoda_address_choose_other_type, "b_eidl1in8", null);
    }

    final void requestAddresses() {
        // Blocks repeat refreshes and starts the spinner until one of the callbacks below
        // re-enables it.
        setRefreshEnabled(false);
        loadData(new ResultCallback<YodaResult>() {

            @Override
            public void onSuccess(String tag, YodaResult data) {
                Geolocation geolocation = null;
                if (data.data != null) {
                    // parsePrompt returns null on any parse failure, which sends control to the
                    // empty-list branch.
                    geolocation = parsePrompt(data.data.get("prompt"));
                }
                setRefreshEnabled(true);

                if (geolocation != null) {
                    showGeolocation(geolocation);
                } else {
                    clearAddresses();
                    // With no rows, an empty selection is reported. With selectcnt still 0 from an
                    // earlier state, 0 == 0 enables the button, but submitSelection then returns
                    // early because nothing is selected.
                    onAddressesLoaded(new ArrayList<>());
                }

            }

            @Override
            public void onError(String tag, Error error) {
                clearAddresses();
                //重置刷新按钮状态
                setRefreshEnabled(true);
                // Code 121042 opens a dialog that offers a retry. Any other error goes to
                // handleError with false.
                if (error != null && error.code == 121042) {
                    showErrorDialog();
                } else {
                    handleError(tag, error, false);
                }
            }
        });
    }

    private void showErrorDialog() {
        // getChildFragmentManager needs the fragment to be attached, so a detached fragment shows
        // nothing.
        if (!isAdded()) {
            return;
        }
        // Any dialog left under the same tag is removed first, so at most one copy is shown.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(InfoErrorDialogFragment.class.getSimpleName());
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        errorDialog = InfoErrorDialogFragment.newInstance(DisplayUtils.getString(R.string.yoda_history_address_error_dialog_content),
                DisplayUtils.getString(R.string.yoda_history_address_error_dialog_negative_button),
                HistoryAddressClickListener.create(this),
                DisplayUtils.getString(R.string.yoda_history_address_error_dialog_retry_button),
                HistoryAddressRetryClickListener.create(this)
        );
        getChildFragmentManager().beginTransaction().add(errorDialog, InfoErrorDialogFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * The negative button only closes the dialog and leaves the emptied list as it is.
     */
    final void handleClick(View view) {
        dismissErrorDialog();
    }

    final void handleRetryClick(View view) {
        // The dialog is closed before reloading, so a new error can open a fresh dialog.
        dismissErrorDialog();
        requestAddresses();
    }

    private void dismissErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismissAllowingStateLoss();
            errorDialog = null;
        }

    }

    private void showGeolocation(@NonNull Geolocation geolocation) {
        // For example, selectcnt 2 lets the adapter accept up to two picks, and the button turns
        // on only when exactly two are chosen.
        selectedCount = geolocation.selectcnt;
        adapter.setSelectionLimit(selectedCount);

        if (tipView != null) {
            tipView.setText(geolocation.hint);
        }

        // When items is null, the rows already shown stay on screen.
        if (geolocation.items != null) {
            addresses.clear();
            addresses.addAll(convertItems(geolocation.items));
            adapter.selectedGeohashes.clear();
            adapter.resetSelectedPosition();
            // The layout update is posted, so it runs on a later pass of the main thread, after
            // the data change below.
            postLayoutUpdate();
            if (recyclerView != null && recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(0);
            }
        }

        // The adapter's geohash list and selectedPosition are reset above when rows are replaced,
        // and the new rows all start unselected.
        selectedGeohashes.clear();
        // New rows all start unselected, so the button stays off until onAddressesLoaded sees a
        // full selection.
        setNextButtonEnabled(false);
    }

    /**
     * Used when loading fails or returns no geolocation. It empties the rows and the confirmed
     * selection.
     */
    private void clearAddresses() {
        addresses.clear();
        postLayoutUpdate();
        selectedGeohashes.clear();
        setNextButtonEnabled(false);
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @NonNull
    private List<SelectableItem> convertItems(@NonNull List<Item> addresses) {
        List<SelectableItem> selectableItems = new ArrayList<>();
        for (Item item : addresses) {
            // Every converted row starts unselected.
            SelectableItem selectableItem = new SelectableItem(item, false);
            selectableItems.add(selectableItem);
        }
        return selectableItems;
    }

    private void submitSelection() {
        // at least one address
        if (selectedGeohashes.size() == 0) {
            return;
        }

        showLoading();
        // Disabling the button stops a second submit while this request is in flight.
        setNextButtonEnabled(false);
        HashMap<String, String> activeData = new HashMap<>();
        JSONArray array = new JSONArray();
        for (String address : selectedGeohashes) {
            array.put(address);
        }
        // For example, geohashes g1 and g2 are sent as geolocation = ["g1","g2"].
        activeData.put("geolocation", array.toString());

        sendRequest(activeData, new ActionCallback() {
            @Override
            public void onNextVerify(String tag, int nextTypeCode, Bundle data) {
                hideLoading();
                if (actionCallback != null) {
                    actionCallback.onNextVerify(tag, nextTypeCode, data);
                }

                // The button is re-enabled only after the outcome has been forwarded.
                setNextButtonEnabled(true);
            }

            @Override
            public void onReset(String tag, int nextTypeCode, Bundle data) {
                hideLoading();
                if (actionCallback != null) {
                    actionCallback.onReset(tag, nextTypeCode, data);
                }
                setNextButtonEnabled(true);
            }

            @Override
            public void onYodaResponse(String tag, String data) {
                // Unlike the other outcomes, a final response leaves the next button disabled.
                hideLoading();
                if (actionCallback != null) {
                    actionCallback.onYodaResponse(tag, data);
                }
            }

            @Override
            public void onCancel(String tag) {
                hideLoading();
                setNextButtonEnabled(true);
            }

            @Override
            public void onError(String tag, Error error) {
                hideLoading();
                // handleError returning true means it took care of the error. Otherwise code
                // 121008 reloads the address list, and the button is re-enabled.
                if (!handleError(tag, error, true)) {
                    if (error != null && error.code == 121008) {
                        requestAddresses();
                    }
                    setNextButtonEnabled(true);
                }
            }
        });
    }

    // --- UI operations ---

    private void setRefreshEnabled(boolean enabled) {
        // The refresh control and its spinner always move in opposite states: disabled means
        // spinning.
        refreshView.setEnabled(enabled);
        if (refreshIcon != null && refreshIcon.getBackground() != null && refreshIcon.getBackground() instanceof ProgressDrawable) {
            ((ProgressDrawable) refreshIcon.getBackground()).setAnimating(!enabled);
        }
    }

    private void setNextButtonEnabled(boolean enabled) {
        setButtonEnabled(nextButton, enabled);
    }

    /**
     * Takes a selection list. For example, with selectcnt 3 a list of two entries keeps the button
     * off. A list of three replaces the confirmed selection and turns the button on.
     */
    final void onAddressesLoaded(ArrayList<String> data) {
        if (data.size() == selectedCount) {
            selectedGeohashes.clear();
            selectedGeohashes.addAll(data);
            setNextButtonEnabled(true);
        } else {
            setNextButtonEnabled(false);
        }
    }

    private void postLayoutUpdate() {
        if (recyclerView != null) {
            // The posted task is built from this fragment. After release, recyclerView is null and
            // nothing is posted.
            recyclerView.post(HistoryAddressReloadTask.create(this));
        }
    }

    // Caps the list height so that the button and the other-type entry below it stay on screen
    final void adjustRecyclerHeight() {
        // getActivity() is dereferenced below, so all of this is skipped when isInactive() is
        // true.
        if (!isInactive()) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenHeight = dm.heightPixels;
            int recyclerViewTopY = getScreenY(recyclerView);
            // Space from the list's top to the bottom of the screen, minus the parent's bottom
            // padding. For example, a 1920 px screen, list top at 400 and 40 padding leave 1480.
            int adjustedHeight = screenHeight - recyclerViewTopY - ((ViewGroup) recyclerView.getParent()).getPaddingBottom();

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nextButton.getLayoutParams();
            // The button is counted as 44dp plus its vertical margins. At density 2 with 10 px
            // margins in total, 1480 - 88 - 10 = 1382.
            adjustedHeight -= (DisplayUtils.dp2pxInt(44.f) + params.topMargin + params.bottomMargin);

            if (otherTypeView != null) {
                if (otherTypeView.getVisibility() == View.VISIBLE) {
                    params = (LinearLayout.LayoutParams) otherTypeView.getLayoutParams();
                    // (1 << 30) - 1 is the largest size a MeasureSpec holds, so AT_MOST here
                    // measures the view with no practical limit.
                    int measureWidthSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
                    int measureHeightSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
                    otherTypeView.measure(measureWidthSpec, measureHeightSpec);
                    int height = otherTypeView.getMeasuredHeight();
                    if (height <= 0) {
                        // If measuring gives no height, a fixed 173 px is subtracted instead.
                        height = 173;
                    }
                    adjustedHeight -= (height + params.topMargin + params.bottomMargin);
                }
            }

            // Estimates each row as 45dp plus two 0.5dp dividers. At density 2 that is 92 px per
            // row, so 10 rows come to 920.
            int allHeight = addresses.size() * DisplayUtils.dp2pxInt(45.f) + addresses.size() * 2 * DisplayUtils.dp2pxInt(0.5f);
            // If the estimate fills the space, the list is given a fixed height and scrolls.
            // Otherwise it wraps its rows. With 920 against 1382, it wraps.
            if (allHeight >= adjustedHeight) {
                params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                params.height = adjustedHeight;
            } else {
                params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            recyclerView.setLayoutParams(params);

            ViewParent rootView = recyclerView.getParent();
            if (rootView != null) {
                // The parent is asked to lay out again so the new height takes effect.
                rootView.requestLayout();
            }
        }
    }

    private int getScreenY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Index 1 of getLocationOnScreen's result is the y coordinate.
        return location[1];
    }

    private Geolocation parsePrompt(Object info) {
        try {
            // A null info, or a null parse result, also throws here and ends in the catch. The raw
            // value is reported, and null is returned.
            Prompt prompt = new Gson().fromJson(
                    info.toString(), new TypeToken<Prompt>() {
                    }.getType()
            );

            return prompt.geolocation;
        } catch (Exception e) {
            // 参数异常数据上传
            ClickLogger.ErrorReporter.getInstance().report(DisplayUtils.getString(R.string.yoda_history_address_info_parse_error), this, String.valueOf(info));
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onShown(boolean show) {
        if (show) {
            // Hides the soft keyboard each time this page becomes visible.
            KeyboardUtils.hideKeyboard(recyclerView);
        }
    }

    @Override
    protected int getMode() {
        return 1;
    }

    @Override
    int getType() {
        return 79;
    }

    @Override
    String getPageId() {
        return "c_6j631f5z";
    }

    @Override
    void release() {
        // Drops view references and recycles the refresh drawable. The null checks on recyclerView
        // elsewhere make later list updates do nothing.
        if (tipView != null) {
            tipView = null;
        }
        if (refreshIcon != null) {
            DrawableRecycler.INSTANCE.recycle(refreshIcon.getBackground());
        }
        if (recyclerView != null) {
            recyclerView = null;
        }
        if (otherTypeView != null) {
            otherTypeView = null;
        }

    }

    // --- model ---

    static class SelectableItem {
        /**
         * The selected flag drives the row's checkbox and must agree with the adapter's
         * selectedGeohashes.
         */
        Item item = null;
        boolean selected = false;

        SelectableItem(Item item, boolean selected) {
            this.item = item;
            this.selected = selected;
        }
    }

    // --- adapter ---
    class AddressAdapter extends RecyclerView.Adapter<AddressViewHolder> {

        /**
         * The fragment's addresses list itself, not a copy.
         */
        private List<SelectableItem> items;
        private EventListener<ArrayList<String>> selectionCallback;
        /**
         * Working selection in click order. The fragment copies it only when it reaches the
         * required count.
         */
        private ArrayList<String> selectedGeohashes = new ArrayList<>();
        private int selectionLimit = 0;
        /**
         * Row index of the current pick, or -1 for none. It is used only when selectionLimit is 1,
         * to clear the previous row.
         */
        private int selectedPosition = -1;
        /**
         * The theme color is read once, when the adapter is built.
         */
        private int selectedColor = UiConfigManager.getInstance().getThemeColor();

        public AddressAdapter(List<SelectableItem> items, EventListener<ArrayList<String>> callback) {
            this.items = items;
            this.selectionCallback = callback;
        }

        @Override
        public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.yoda_item_historyaddress, parent, false);
            return new AddressViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(AddressViewHolder holder, int position) {
            SelectableItem item = items.get(position);
            holder.descriptionView.setText(item.item.locationDesc);
            holder.checkBox.setCheckedState(item.selected)
                    .setCheckColor(item.selected ? selectedColor : Color.BLACK);

            try {
                // A new listener is made on every bind, so it refers to the item now held by this
                // recycled holder.
                holder.itemView.setOnClickListener(HistoryAddressItemClickListener.create(this, item, holder));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * With limit 1, a click moves the single pick to another row, and clicking the chosen row
         * does nothing. With a higher limit, clicks toggle rows but add none beyond the limit. For
         * example, with limit 2 and A and B chosen, clicking C is ignored until A or B is cleared.
         */
        final void onItemClick(SelectableItem item, AddressViewHolder holder, View view) {
            // 地址: b_q40s661z
            ClickLogger.create(getLogParams("b_q40s661z")).report();
            // 在限定单选和多选行为下单独处理
            if (item.selected) {
                if (selectionLimit == 1) {
                    // do nothing
                } else {
                    // In multi-select, selectedPosition is not used to clear rows, so it is just
                    // reset.
                    resetSelectedPosition();
                    item.selected = !item.selected;
                    // getAdapterPosition gives the holder's current position, which stays correct
                    // after earlier rows change.
                    notifyItemChanged(holder.getAdapterPosition());

                    selectedGeohashes.remove(item.item.geohash);
                    selectionCallback.onEvent(selectedGeohashes);
                }
            } else {
                if (selectionLimit == 1) {
                    if (!isNoneSelected()) {
                        // Clears the previous pick by its stored index before the new row is
                        // selected.
                        items.get(selectedPosition).selected = false;
                        notifyItemChanged(selectedPosition);
                    }

                    selectedPosition = holder.getAdapterPosition();
                    item.selected = !item.selected;
                    notifyItemChanged(holder.getAdapterPosition());

                    // The working list is rebuilt to hold only the new geohash.
                    selectedGeohashes.clear();
                    selectedGeohashes.add(item.item.geohash);
                    selectionCallback.onEvent(selectedGeohashes);

                } else {
                    // A limit of 0 ignores every click, since 0 >= 0.
                    if (selectedGeohashes.size() >= selectionLimit) {
                        return;
                    }
                    // Set here as well, though in multi-select this value only records the last
                    // row picked.
                    selectedPosition = holder.getAdapterPosition();
                    item.selected = !item.selected;
                    notifyItemChanged(holder.getAdapterPosition());

                    selectedGeohashes.add(item.item.geohash);
                    selectionCallback.onEvent(selectedGeohashes);
                }
            }
        }

        private void resetSelectedPosition() {
            selectedPosition = -1;
        }

        private boolean isNoneSelected() {
            return (selectedPosition == -1);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Set from selectcnt each time showGeolocation runs.
         */
        public void setSelectionLimit(int limit) {
            this.selectionLimit = limit;
        }
    }

    static class AddressViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        RoundCheckBox checkBox;
        TextView descriptionView;

        public AddressViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            checkBox = (RoundCheckBox) itemView.findViewById(R.id.yoda_address_recyclerView_checkbox);
            descriptionView = (TextView) itemView.findViewById(R.id.yoda_address_description_textView);
        }
    }
}
