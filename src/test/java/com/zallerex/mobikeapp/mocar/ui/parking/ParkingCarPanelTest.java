/*
 * Builds a ParkingCarPanel over the inflated parking panel layout and a separate return view,
 * feeds it MocarParkingDetail objects through bindParkingDetail, and reads back both the views and
 * the panel's getters. Each car type is a ViewPager page. The panel picks the type's car with the
 * highest numbers and keeps a separate pick for every type. Tapping the picked car expands a
 * RecyclerView of that type's cars and hides the return view, and a downward fling on the swiper
 * collapses it. Binding null hides everything and clears the getters.
 */
package com.zallerex.mobikeapp.mocar.ui.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zallerex.infrastructure.location.Location;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.mocar.data.MocarParkingCarInfo;
import com.zallerex.mobikeapp.mocar.data.MocarParkingCarType;
import com.zallerex.mobikeapp.mocar.data.MocarParkingDetail;
import com.zallerex.mobikeapp.mocar.widget.SwipeConstraintLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * The car-sharing tab's parking panel: the picked parking's car types and cars, the car with the
 * most battery first, the full list on a tap, and what the booking reads from it.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingCarPanelTest {
    /**
     * The three cars of type 1 are listed out of order by their numbers (20, 90, 55), so showing
     * B10002 first proves the panel sorts them rather than keeping list order.
     */
    private final MocarParkingCarInfo low = new MocarParkingCarInfo(20, 40, "c1", "B10001");
    private final MocarParkingCarInfo full = new MocarParkingCarInfo(90, 180, "c2", "B10002");
    private final MocarParkingCarInfo half = new MocarParkingCarInfo(55, 110, "c3", "B10003");
    private final MocarParkingCarInfo only = new MocarParkingCarInfo(70, 150, "c4", "B20001");
    /**
     * Two types give the ViewPager a second page to turn to. The coordinates are passed longitude
     * first, then latitude, as getParkingLocation confirms below.
     */
    private final MocarParkingDetail twoTypes = new MocarParkingDetail(7, "East Gate", "1 East Rd", 116.4, 39.9,
            Arrays.asList(type(1, low, full, half), type(2, only)));

    /**
     * Set up afresh in setUp before every test, so no panel state carries over between tests.
     */
    private View card;
    private View returnView;
    private ParkingCarPanel panel;

    /**
     * Builds a type whose id also appears in its image path and last text; only the id and the
     * cars differ between types.
     */
    private static MocarParkingCarType type(int id, MocarParkingCarInfo... cars) {
        return new MocarParkingCarType(id, 0.0, "Brand", "White", Arrays.asList(cars), 1.5, "file:///car" + id + ".png", 5, 5.0, 0.2, "EV" + id);
    }

    @Before
    public void setUp() {
        // The card is put into a real activity's content so the RecyclerView gets laid out; the
        // getChildCount checks below depend on that layout.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        // Inflating without attaching and then calling addView gives the card layout params from
        // the parent while the test keeps a reference to the card itself.
        card = LayoutInflater.from(activity).inflate(R.layout.mocar_parking_panel, parent, false);
        parent.addView(card);
        activity.setContentView(parent);
        returnView = new View(activity);
        panel = new ParkingCarPanel(card, returnView);
    }

    private String text(int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private RecyclerView carList() {
        return card.findViewById(R.id.listViewCars);
    }

    @Test
    public void aParkingShowsItsFirstTypesFullestCarAndListsTheTypesCarsWhenExpanded() {
        panel.bindParkingDetail(twoTypes);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.viewParkEmptyContainer).getVisibility());
        assertEquals("East Gate", text(R.id.textViewParkName));
        // B10002 has the highest numbers in type 1, so it is the one shown even though it is
        // listed second.
        assertEquals("B10002", text(R.id.textViewPlateNum));
        // The show-all button's text carries the shown type's car count, 3 here.
        assertEquals("共3辆", text(R.id.buttonShowAll));
        // The arrow is visible because the type has more than one car; the single-car test expects
        // INVISIBLE.
        assertEquals(View.VISIBLE, card.findViewById(R.id.viewSelectedCarArrow).getVisibility());
        assertEquals(View.GONE, carList().getVisibility());
        assertEquals(View.VISIBLE, returnView.getVisibility());

        // Tapping the picked car expands the list; the main looper is then idled so posted work
        // has run before the checks.
        card.findViewById(R.id.viewSelectedCar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.getExpanded());
        assertEquals(View.VISIBLE, carList().getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.viewSelectedCar).getVisibility());
        assertEquals(View.GONE, returnView.getVisibility());
        // All three cars of the type are rows in the same sorted order, with 90 first and 20 last.
        assertEquals(3, carList().getChildCount());
        assertEquals("B10002", ((TextView) carList().getChildAt(0).findViewById(R.id.textViewPlateNum)).getText().toString());
        assertEquals("B10001", ((TextView) carList().getChildAt(2).findViewById(R.id.textViewPlateNum)).getText().toString());

        // a downward fling collapses the list again
        SwipeConstraintLayout swiper = card.findViewById(R.id.layoutSwiper);
        // The handler takes two events and two velocities. With null events and a second velocity
        // of +1000, a downward fling, it returns true, meaning it handled the fling, and the list
        // collapses.
        assertTrue(swiper.getOnFlingHandler().invoke(null, null, 0f, 1000f));
        assertFalse(panel.getExpanded());
        assertEquals(View.VISIBLE, card.findViewById(R.id.viewSelectedCar).getVisibility());
        assertEquals(View.VISIBLE, returnView.getVisibility());
    }

    @Test
    public void theBookingTakesTheCarPickedInTheListAndEachTypeKeepsItsPick() {
        panel.bindParkingDetail(twoTypes);
        // The numeric id 7 comes back as the string "7".
        assertEquals("7", panel.getParkingId());
        Location location = panel.getParkingLocation();
        assertEquals(39.9, location.latitude, 0);
        assertEquals(116.4, location.longitude, 0);
        // Before any tap, the booking's car is the first-sorted car of the first type.
        assertSame(full, panel.getSelectedCarInfo());

        card.findViewById(R.id.viewSelectedCar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 2 is last in sorted order, the car low; picking it changes both the getter and the
        // plate shown on the card.
        carList().getChildAt(2).performClick();
        assertSame(low, panel.getSelectedCarInfo());
        assertEquals("B10001", text(R.id.textViewPlateNum));

        ViewPager pages = card.findViewById(R.id.viewPagerCars);
        // Turning pages without animation switches the type at once; the second type has one car,
        // so that car is its pick.
        pages.setCurrentItem(1, false);
        assertSame(only, panel.getSelectedCarInfo());
        // Going back gives low, not full, so each type keeps the car picked in it rather than
        // being sorted again.
        pages.setCurrentItem(0, false);
        assertSame(low, panel.getSelectedCarInfo());
    }

    @Test
    public void aTypeWithOneCarHasNoArrowNorShowAllAndAnUpwardFlingLeavesItClosed() {
        panel.bindParkingDetail(new MocarParkingDetail(8, "West Gate", "2 West Rd", 116.3, 39.8,
                Collections.singletonList(type(2, only))));
        assertEquals("B20001", text(R.id.textViewPlateNum));
        // INVISIBLE rather than GONE hides the arrow and the count while still keeping their space
        // in the layout.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.viewSelectedCarArrow).getVisibility());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.buttonShowAll).getVisibility());
        // The picked car is not clickable, so a single car can't expand the list.
        assertFalse(card.findViewById(R.id.viewSelectedCar).isClickable());

        SwipeConstraintLayout swiper = card.findViewById(R.id.layoutSwiper);
        // A negative second velocity is an upward fling. The handler returns false and nothing
        // expands.
        assertFalse(swiper.getOnFlingHandler().invoke(null, null, 0f, -1000f));
        assertFalse(panel.getExpanded());
        assertEquals(View.GONE, carList().getVisibility());
    }

    @Test
    public void aCarTypeWithNoCarsIsShownWithNoCarPicked() {
        // A type with an empty car list still shows the parking, but with no car to pick the
        // getter returns null.
        panel.bindParkingDetail(new MocarParkingDetail(8, "West Gate", "2 West Rd", 116.3, 39.8,
                Collections.singletonList(type(3))));
        assertEquals("West Gate", text(R.id.textViewParkName));
        assertNull(panel.getSelectedCarInfo());
    }

    @Test
    public void aParkingWithNoCarsShowsItsEmptyStateAndNoParkingHidesTheCard() {
        panel.bindParkingDetail(new MocarParkingDetail(9, "North Gate", "3 North Rd", 116.5, 40.0,
                Collections.<MocarParkingCarType>emptyList()));
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.viewParkEmptyContainer).getVisibility());
        // With no types, the panel shows the empty container, which has its own name and address
        // views apart from those used when cars exist.
        assertEquals(View.GONE, card.findViewById(R.id.viewParkNotEmptyContainer).getVisibility());
        assertEquals("North Gate", text(R.id.textViewParkingName));
        assertEquals("3 North Rd", text(R.id.textViewAddress));
        assertEquals(View.VISIBLE, card.findViewById(R.id.textViewNoCar).getVisibility());
        assertNull(panel.getSelectedCarInfo());

        // The panel is bound and expanded first, so the null bind below has to undo both.
        panel.bindParkingDetail(twoTypes);
        card.findViewById(R.id.viewSelectedCar).performClick();
        panel.bindParkingDetail(null);
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(View.GONE, returnView.getVisibility());
        assertFalse(panel.getExpanded());
        assertNull(panel.getParkingId());
        assertNull(panel.getSelectedCarInfo());
        assertNull(panel.getParkingLocation());
    }
}
