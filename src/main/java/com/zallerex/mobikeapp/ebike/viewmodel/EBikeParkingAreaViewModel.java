/*
 * Links state trees for the e-bike parking-area screen through observers set up in the
 * constructor. Each tree is a child of an inherited tree, except scanState, which is a separate
 * root, and panelState, which hangs under it. Map-state changes switch the fence tree's updating
 * flag. Fence and panel entries refresh each other's parent when the other side holds data.
 * Riding-info changes either turn on the map-state tree's updating for a riding SPOCK bike or
 * reset that tree after a non-update exit.
 */
package com.zallerex.mobikeapp.ebike.viewmodel;

import com.zallerex.mobikeapp.data.BikeInfo;
import com.zallerex.mobikeapp.data.BikeType;
import com.zallerex.mobikeapp.data.EBikeRidingState;
import com.zallerex.mobikeapp.ui.bikecommon.BikeCommonViewModel;
import com.zallerex.mobikeapp.ui.bikecommon.FenceSelection;
import com.zallerex.statetree.RootState;
import com.zallerex.statetree.StateTree;
import com.zallerex.statetree.StateTreeChange;
import com.zallerex.statetree.StateTrees;

import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;

public final class EBikeParkingAreaViewModel extends BikeCommonViewModel {
    private final StateTree<EBikeReservingBike> mapState = getHomeRootTree().createChild(true);
    private final StateTree<RootState> ridingState = getAppTree().createChild(false);
    private final StateTree<EBikeRiding> ridingInfoState = ridingState.createChild(true);
    private final StateTree<RootState> navigationState = getHomeRootTree().createChild(true);
    /**
     * Created as its own root rather than from getHomeRootTree or getAppTree, so panelState does
     * not sit beneath those inherited trees.
     */
    private final StateTree<RootState> scanState = StateTrees.createRootTree(true);
    private final StateTree<ParkingAreaMarkerSelected> panelState = scanState.createChild(true);

    public EBikeParkingAreaViewModel() {

        mapState.observeChanges().subscribe(new Consumer<StateTreeChange<EBikeReservingBike>>() {
            @Override
            public final void accept(@NotNull StateTreeChange<EBikeReservingBike> onChange) {
                // An entering change turns the fence tree's updating on, and any other change
                // turns it off, updates included.
                getFenceTree().setUpdating(onChange.isEnter());
            }
        });
        getFenceTree().observeChanges().subscribe(new Consumer<StateTreeChange<FenceSelection>>() {
            @Override
            public final void accept(@NotNull StateTreeChange<FenceSelection> onChange) {
                // Only an entering change with panel data present triggers the refresh; the panel
                // observer below does the same thing in reverse.
                if (onChange.isEnter() && getPanelState().hasData()) {
                    getPanelState().refreshParent();
                }
            }
        });

        panelState.observeChanges().subscribe(new Consumer<StateTreeChange<ParkingAreaMarkerSelected>>() {
            @Override
            public final void accept(@NotNull StateTreeChange<ParkingAreaMarkerSelected> onChange) {
                if (onChange.isEnter() && getFenceTree().hasData()) {
                    getFenceTree().refreshParent();
                }
            }
        });

        ridingInfoState.observeChanges().subscribe(new Consumer<StateTreeChange<EBikeRiding>>() {
            @Override
            public final void accept(@NotNull StateTreeChange<EBikeRiding> onChange) {
                if (onChange.isEnter()) {

                    // Entering with a non-Riding state, or with a Riding state whose bike is not
                    // SPOCK or is missing, skips the early return. The exit check below then fails
                    // because isEnter is true, so nothing changes. For example, Riding with null
                    // bike info gives a null bikeType and no action.
                    if (onChange.getData().getData() instanceof EBikeRidingState.Riding) {

                        BikeInfo bikeInfo = onChange.getData().getBikeInfo();

                        BikeType bikeType = bikeInfo != null ? bikeInfo.getType() : null;

                        // Riding a SPOCK bike activates its dedicated state
                        if (bikeType == BikeType.SPOCK) {
                            getMapStateTree().setUpdating(true);
                            return;
                        }
                    }
                }

                // Leaving the riding state (not a mere update) clears it again
                if ((!onChange.isEnter() && !onChange.isUpdate()) && !getMapStateTree().hasData()) {
                    // The hasData guard leaves a map-state tree that still holds data untouched;
                    // otherwise updating is switched off before the tree is reset to the shared
                    // root.
                    getMapStateTree().setUpdating(false);
                    getMapStateTree().setData(StateTrees.getRoot());
                }
            }
        });
    }

    @NotNull
    public final StateTree<EBikeReservingBike> getMapState() {
        return mapState;
    }

    @NotNull
    public final StateTree<RootState> getRidingState() {
        return ridingState;
    }

    @NotNull
    public final StateTree<EBikeRiding> getRidingInfoState() {
        return ridingInfoState;
    }

    @NotNull
    public final StateTree<RootState> getNavigationState() {
        return navigationState;
    }

    @NotNull
    public final StateTree<ParkingAreaMarkerSelected> getPanelState() {
        return panelState;
    }
}
