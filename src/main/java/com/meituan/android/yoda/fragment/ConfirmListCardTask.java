/*
 * Defers a call to ConfirmListCardHandler.showCards as a Runnable. create captures the handler, a
 * raw ArrayList and a CardView, and run passes exactly those references. Because only references
 * are held, changes made to the list after create and before run are what showCards sees.
 */
package com.meituan.android.yoda.fragment;

import android.support.v7.widget.CardView;

import java.util.ArrayList;

final class ConfirmListCardTask implements Runnable {
    private final ConfirmListFragment.ConfirmListCardHandler host;
    private final ArrayList list;
    private final CardView card;

    private ConfirmListCardTask(final ConfirmListFragment.ConfirmListCardHandler host,
                                final ArrayList list,
                                final CardView card) {
        this.host = host;
        this.list = list;
        this.card = card;
    }

    public static Runnable create(final ConfirmListFragment.ConfirmListCardHandler host,
                                  final ArrayList list,
                                  final CardView card) {
        return new ConfirmListCardTask(host, list, card);
    }

    @Override
    public void run() {
        host.showCards(list, card);
    }
}
