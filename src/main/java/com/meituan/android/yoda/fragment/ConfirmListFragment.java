/*
 * Builds the type-choice page from the cached verification groups. onViewCreated inflates one card
 * per group and gives each a click listener and a posted task from helper classes that take
 * cardHandler and the group's ids. cardHandler fills a card's text with its group's type names
 * and, on a click, posts a selection task carrying the group's first type id. onItemSelected sends
 * a chosen id to the listener as the next type, and release clears the cards' listeners.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.util.KeyboardUtils;
import com.meituan.android.yoda.data.DataCache;
import com.meituan.android.yoda.data.ResultHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择验证方式: one card for each group of verification types the server offers; the card picked
 * goes on to the first type of its group.
 */
public final class ConfirmListFragment extends BaseFragment {

    /** Fills a card with the names of its group's types, and hears the card's clicks. */
    interface ConfirmListCardHandler {
        void showCards(ArrayList list, CardView card);

        void onCardClick(CardView card, ArrayList list, View view);
    }

    /**
     * Maps type ids to display-name strings, and ids 108 and 109 share the face name.
     * SparseIntArray.get returns 0 for an id not listed.
     */
    private static final SparseIntArray TYPE_NAMES = new SparseIntArray();

    static {
        TYPE_NAMES.put(1, R.string.yoda_type_captcha);
        TYPE_NAMES.put(4, R.string.yoda_type_sms);
        TYPE_NAMES.put(18, R.string.yoda_type_password);
        TYPE_NAMES.put(40, R.string.yoda_type_voice);
        TYPE_NAMES.put(69, R.string.yoda_type_history_bought);
        TYPE_NAMES.put(71, R.string.yoda_type_slider);
        TYPE_NAMES.put(79, R.string.yoda_type_history_address);
        TYPE_NAMES.put(87, R.string.yoda_type_phone);
        TYPE_NAMES.put(89, R.string.yoda_type_birthday);
        TYPE_NAMES.put(97, R.string.yoda_type_merchant_trade_number);
        TYPE_NAMES.put(100, R.string.yoda_type_name);
        TYPE_NAMES.put(103, R.string.yoda_type_nine_diagram);
        TYPE_NAMES.put(106, R.string.yoda_type_voice_print);
        TYPE_NAMES.put(108, R.string.yoda_type_face);
        TYPE_NAMES.put(109, R.string.yoda_type_face);
        TYPE_NAMES.put(110, R.string.yoda_type_id_card);
        TYPE_NAMES.put(111, R.string.yoda_type_bank_card);
        TYPE_NAMES.put(122, R.string.yoda_type_third_party);
    }

    private LinearLayout cardList;

    private final ConfirmListCardHandler cardHandler = new ConfirmListCardHandler() {
        @Override
        public void showCards(ArrayList list, CardView card) {
            StringBuilder names = new StringBuilder();
            for (Object type : list) {
                // Names are joined with " + ": the group [4, 18] shows the SMS name + the password
                // name.
                if (names.length() > 0) {
                    names.append(" + ");
                }
                int name = TYPE_NAMES.get((Integer) type);
                // An unlisted id, for which get returns 0, falls back to yoda_type_other formatted
                // with the id.
                names.append(name == 0 ? getString(R.string.yoda_type_other, type) : getString(name));
            }
            ((TextView) card.getChildAt(0)).setText(names);
        }

        @Override
        public void onCardClick(CardView card, ArrayList list, View view) {
            // Only the group's first id is passed on: for [4, 18] the task gets "4". Posting
            // through the view runs the task after the click handling returns.
            view.post(ConfirmListSelectTaskRunner.create(ConfirmListFragment.this, String.valueOf(list.get(0))));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_confirm_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cardList = (LinearLayout) view.findViewById(R.id.yoda_confirm_list_cards);
        ResultHolder holder = DataCache.get(requestCode);
        // No cached holder means no cards. groupCount and each getGroup parse the type string
        // again, so two groups cost three parses here.
        int groups = holder == null ? 0 : holder.verifyTypes.groupCount();
        for (int i = 0; i < groups; i++) {
            List<Integer> group = holder.verifyTypes.getGroup(i);
            // The group is copied into a raw ArrayList, the type the card helpers take.
            ArrayList items = new ArrayList<>(group);
            CardView card = (CardView) getLayoutInflater().inflate(R.layout.yoda_item_confirm_list, cardList, false);
            card.setOnClickListener(ConfirmListCardClickListener.create(cardHandler, card, items));
            cardList.addView(card);
            // The card's text is filled by a task posted to the card after the card has been added
            // to the list.
            card.post(ConfirmListCardTask.create(cardHandler, items, card));
        }
    }

    /** The type picked, as its id: the flow goes on to it. */
    final void onItemSelected(String text) {
        if (actionCallback != null && isAdded()) {
            // The id comes back as text and is parsed again; non-numeric text would throw
            // NumberFormatException. Nothing happens once the page is detached.
            actionCallback.onNextVerify(requestCode, Integer.parseInt(text), null);
        }
    }

    @Override
    protected void onShown(boolean showKeyboard) {
        // The page takes no input: a keyboard left open by the page before closes.
        KeyboardUtils.hideKeyboard(getView());
    }

    @Override
    void release() {
        if (cardList != null) {
            for (int i = 0; i < cardList.getChildCount(); i++) {
                // Only the listeners are dropped; the cards stay in the list.
                cardList.getChildAt(i).setOnClickListener(null);
            }
        }
    }

    @Override
    int getType() {
        return TYPE_CHOOSE;
    }

    @Override
    String getPageId() {
        return "c_confirm_list";
    }

    @Override
    protected int getMode() {
        return 0;
    }
}
