package com.zallerex.mobikeapp.escooter.viewmodel;

import com.zallerex.mobikeapp.ui.bikecommon.BikeCommonViewModel;
import com.zallerex.statetree.RootState;
import com.zallerex.statetree.StateTree;

import org.jetbrains.annotations.NotNull;

public final class EScooterMainViewModel extends BikeCommonViewModel {
    /**
     * Every tree hangs off a shared root from BikeCommonViewModel, so its activity follows that
     * root. Each branch hangs off the tree whose data its own data names as parent; the two root
     * branches (reserving, riding) off appTree, the RootState child every branch shares (chosen).
     */
    private final StateTree<EScooterReservingBike> homeState = getAppTree().createChild(true);
    private final StateTree<EScooterNearbyLoading> userState = getNearbyRequestTree().createChild(true);
    private final StateTree<RootState> riderState = getAppTree().createChild(true);
    /**
     * makerState and selectionState are siblings under riderState; the panel nests one level
     * deeper under makerState.
     */
    private final StateTree<EScooterRiding> makerState = riderState.createChild(true);
    private final StateTree<RootState> selectionState = riderState.createChild(true);
    private final StateTree<ShowingNearestFence> outOfCityState = getNearbyFlagTree().createChild(true);
    private final StateTree<ParkingAreaMarkerSelected> noParkingState = getNearbySelectedTree().createChild(true);
    /**
     * Panel state can only be active while the riding branch above it is.
     */
    private final StateTree<RidingStateParkingAreaMakerSeleted> panelState = makerState.createChild(true);

    @NotNull
    public final StateTree<EScooterReservingBike> getHomeState() {
        return homeState;
    }

    @NotNull
    public final StateTree<EScooterNearbyLoading> getUserState() {
        return userState;
    }

    @NotNull
    public final StateTree<RootState> getRiderState() {
        return riderState;
    }

    @NotNull
    public final StateTree<EScooterRiding> getMakerState() {
        return makerState;
    }

    @NotNull
    public final StateTree<ShowingNearestFence> getOutOfCityState() {
        return outOfCityState;
    }

    @NotNull
    public final StateTree<ParkingAreaMarkerSelected> getNoParkingState() {
        return noParkingState;
    }

    @NotNull
    public final StateTree<RidingStateParkingAreaMakerSeleted> getPanelState() {
        return panelState;
    }
}
