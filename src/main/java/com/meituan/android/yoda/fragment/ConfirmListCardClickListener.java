/*
 * Click listener that ties a ConfirmListFragment.ConfirmListCardHandler to one CardView and one
 * item list. On each click it hands all three, plus the clicked View, to the handler's
 * onCardClick.
 */
package com.meituan.android.yoda.fragment;

import android.support.v7.widget.CardView;
import android.view.View;

import java.util.ArrayList;

final class ConfirmListCardClickListener implements View.OnClickListener {
    private final ConfirmListFragment.ConfirmListCardHandler cardListener;

    private final CardView cardView;

    /**
     * Stored by reference, not copied, so any change made to the list after create is what the
     * handler sees at click time.
     */
    private final ArrayList items;

    private ConfirmListCardClickListener(ConfirmListFragment.ConfirmListCardHandler confirmListCardHandler, CardView cardView,
                                         ArrayList items) {
        this.cardListener = confirmListCardHandler;
        this.cardView = cardView;
        this.items = items;
    }

    /**
     * The card and list are fixed when the listener is created. The View passed to onClick is
     * whatever was clicked, which need not be cardView.
     */
    public static View.OnClickListener create(ConfirmListFragment.ConfirmListCardHandler confirmListCardHandler, CardView cardView, ArrayList items) {
        return new ConfirmListCardClickListener(confirmListCardHandler, cardView, items);
    }

    @Override
    public void onClick(View view) {
        cardListener.onCardClick(cardView, items, view);
    }
}
