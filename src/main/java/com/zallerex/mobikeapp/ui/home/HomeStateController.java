/*
 * Builds home screen state tree cells under the trees inherited from BikeCommonViewModel, then
 * wires change listeners that switch other trees between updating and paused. The reserving cell
 * drives fence updating, the fence tree and the map state cell refresh each other's parent, and
 * riding changes pause the map state cell and adjust the inherited map state tree. The getters
 * expose the cells so callers can set data on them.
 */
package com.zallerex.mobikeapp.ui.home;

import com.zallerex.mobikeapp.data.BikeInfo;
import com.zallerex.mobikeapp.data.BikeType;
import com.zallerex.mobikeapp.data.RidingState;
import com.zallerex.mobikeapp.ui.bikecommon.BikeCommonViewModel;
import com.zallerex.mobikeapp.ui.bikecommon.FenceSelection;
import com.zallerex.statetree.RootState;
import com.zallerex.statetree.StateTree;
import com.zallerex.statetree.StateTreeChange;
import com.zallerex.statetree.StateTrees;

import io.reactivex.functions.Consumer;

public final class HomeStateController extends BikeCommonViewModel {

    public HomeStateController() {
        super();

        // Field initializers run before this body, so every cell used in these subscriptions
        // already exists even though the fields are declared below the constructor.
        homeCell.observeChanges()
                .subscribe(new Consumer<StateTreeChange<HomeReservingBike>>() {
                    @Override
                    public void accept(StateTreeChange<HomeReservingBike> c) {
                        // The fence tree's updating flag tracks each change's isEnter, so it is on
                        // while the reserving cell is entered.
                        getFenceTree().setUpdating(c.isEnter());
                    }
                });

        getFenceTree().observeChanges().subscribe(new Consumer<StateTreeChange<FenceSelection>>() {
            @Override
            public void accept(StateTreeChange<FenceSelection> c) {
                // Whichever of the fence tree and the map state cell enters second refreshes the
                // other's parent, so the two agree when both hold data; the map state listener
                // below mirrors this.
                if (c.isEnter() && getMapStateCell().hasData()) {
                    getMapStateCell().refreshParent();
                }
            }
        });

        mapStateCell.observeChanges().subscribe(new Consumer<StateTreeChange<HomeRidingMarkerSelected>>() {
            @Override
            public void accept(StateTreeChange<HomeRidingMarkerSelected> c) {
                if (c.isEnter() && getFenceTree().hasData()) {
                    getFenceTree().refreshParent();
                }
            }
        });

        ridingCell.observeChanges().subscribe(new Consumer<StateTreeChange<HomeRiding>>() {
            @Override
            public void accept(StateTreeChange<HomeRiding> c) {
                // Only enter and exit change the map state cell's flag: entering a riding state
                // pauses it, leaving resumes it, and plain updates leave it as is.
                if (!c.isUpdate()) {
                    getMapStateCell().setUpdating(!c.isEnter());

                }
                // Riding a SPOCK bike keeps the bike parking cell updating
                if (c.isEnter() && c.getData().getData() instanceof RidingState.Riding) {
                    BikeInfo bikeInfo = c.getData().getBikeInfo();
                    if (bikeInfo != null && bikeInfo.getType() == BikeType.SPOCK) {
                        getMapStateTree().setUpdating(true);
                        return;
                    }
                }
                // On a plain exit from riding, an empty inherited map state tree is stopped and
                // given the root state as its data.
                if (!c.isEnter() && !c.isUpdate()) {
                    if (!getMapStateTree().hasData()) {
                        getMapStateTree().setUpdating(false);
                        getMapStateTree().setData(StateTrees.getRoot());
                    }
                }
            }
        });

    }

    private final StateTree<HomeReservingBike> homeCell = getHomeRootTree().createChild(true);;
    public StateTree<HomeReservingBike> getHomeCell() {
        return homeCell;
    }

    /**
     * statusCell is the only cell here created with false; ridingCell and its red-packet children
     * hang below it in the app tree rather than the home root.
     */
    private final StateTree<RootState> statusCell = getAppTree().createChild(false);
    private final StateTree<HomeRiding> ridingCell = statusCell.createChild(true);
    public StateTree<HomeRiding> getRidingCell() {
        return ridingCell;
    }

    private final StateTree<RootState> navCell = getHomeRootTree().createChild(true);
    public StateTree<RootState> getNavCell() { return navCell; }

    private final StateTree<RedPacketRiding> ridingInfoCell = ridingCell.createChild(true);
    public StateTree<RedPacketRiding> getRidingInfoCell() {
        return ridingInfoCell;
    }

    private final StateTree<RedPacketRidingLoading> ridingTimerCell = ridingInfoCell.createChild(true);
    public StateTree<RedPacketRidingLoading> getRidingTimerCell() {
        return ridingTimerCell;
    }

    private final StateTree<RedPacketRidingMarkerSelected> lockCell = ridingInfoCell.createChild(true);
    public StateTree<RedPacketRidingMarkerSelected> getLockCell() {
        return lockCell;
    }

    private final StateTree<RedPacketRidingMarkerUnselected> unlockCell = ridingInfoCell.createChild(true);
    public StateTree<RedPacketRidingMarkerUnselected> getUnlockCell() {
        return unlockCell;
    }

    private final StateTree<RedPacketReady> bookingCell = getNearbyTree().createChild(true);
    public StateTree<RedPacketReady> getBookingCell() {
        return bookingCell;
    }

    private final StateTree<RedPacketLoading> bookingInfoCell = bookingCell.createChild(true);
    public StateTree<RedPacketLoading> getBookingInfoCell() {
        return bookingInfoCell;
    }

    private final StateTree<RedPacketSelected> parkingCell = bookingCell.createChild(true);
    public StateTree<RedPacketSelected> getParkingCell() { return parkingCell; }

    private final StateTree<RedPacketUnSelected> parkingInfoCell = bookingCell.createChild(true);
    public StateTree<RedPacketUnSelected> getParkingInfoCell() { return parkingInfoCell; }

    /**
     * mapCell is a separate root attached to no inherited tree; its child mapStateCell is distinct
     * from the inherited map state tree the riding listener changes.
     */
    private final StateTree<RootState> mapCell = StateTrees.createRootTree(true);
    private final StateTree<HomeRidingMarkerSelected> mapStateCell = mapCell.createChild(true);
    public StateTree<HomeRidingMarkerSelected> getMapStateCell() { return mapStateCell; }

    /**
     * The popup cell hangs under the inherited map state tree, whose updating flag and data the
     * riding listener sets.
     */
    private final StateTree<BikeParkingSelected> popupCell = getMapStateTree().createChild(true);
    public StateTree<BikeParkingSelected> getPopupCell() { return popupCell; }

}
