/*
 * Starts the app as the launcher does, from SplashActivity to MainTabActivity, and swaps the
 * pager's tabs so that car sharing is the second tab. It then finds the MocarIndexFragment the
 * pager creates. Tests drive that fragment through shared state: the OrderStateModel singleton's
 * display type and the MocarIndexViewModel obtained from ViewModelProviders for the fragment.
 * Because OrderStateModel outlives each test, clearState resets its display type afterwards.
 */
package com.zallerex.mobikeapp.mocar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallerex.infrastructure.location.CoordinateType;
import com.zallerex.infrastructure.location.Location;
import com.zallerex.infrastructure.location.LocationServices;
import com.zallerex.infrastructure.location.baiduimpl.BaiduLocationProvider;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.car.trip.RideTabs;
import com.zallerex.mobikeapp.data.TabItem;
import com.zallerex.mobikeapp.mocar.data.MocarParkingCarInfo;
import com.zallerex.mobikeapp.mocar.data.MocarParkingCarType;
import com.zallerex.mobikeapp.mocar.data.MocarParkingDetail;
import com.zallerex.mobikeapp.mocar.model.OrderStateModel;
import com.zallerex.mobikeapp.mocar.viewModel.MocarIndexViewModel;
import com.zallerex.mobikeapp.splash.SplashActivity;
import com.zallerex.mobikeapp.ui.maintab.MainNewTabPagerAdapter;
import com.zallerex.mobikeapp.ui.maintab.MainTabActivity;
import com.zallerex.view.NoScrollViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.disposables.Disposable;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * The car-sharing tab in the main screen's pager: its map, ad banner area and parking panel, the
 * status banner of the rider's state, and "use car", which stops at the face-ID check's hidden
 * registration store.
 */
@RunWith(RobolectricTestRunner.class)
public class MocarIndexFragmentTest {
    private MainTabActivity main;
    /**
     * Set in openTab; it stays null if the pager creates no MocarIndexFragment, which the first
     * test checks.
     */
    private MocarIndexFragment tab;

    /** The main screen as the splash opens it, with a location fix, then its car-sharing tab. */
    @Before
    public void openTab() {
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions and a fix at 39.9, 116.4 are in place before the splash runs, so
        // the screens start with a location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ((BaiduLocationProvider) LocationServices.getLocationProvider()).getLocationStore().setValue(new Location(
                39.9, 116.4, CoordinateType.GCJ02, null, null, null, "0", null, null, null, false, 0.0, "Beijing"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The main screen is built from the intent the splash started rather than a fresh one, so
        // it receives whatever the splash passed along.
        main = Robolectric.buildActivity(MainTabActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Idling for four seconds of looper time lets the main screen's delayed work run before
        // the tabs are changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        // The tabs a launch config lists: the bike's and car sharing's.
        NoScrollViewPager pager = main.findViewById(R.id.view_pager);
        MainNewTabPagerAdapter adapter = (MainNewTabPagerAdapter) pager.getAdapter();
        // The first existing tab is kept and a car-sharing TabItem is added; notifyDataSetChanged
        // makes the pager build it.
        adapter.setTabs(Arrays.asList(adapter.getTabs().get(0), new TabItem("Car sharing", RideTabs.CAR_SHARING, 2, false, false)));
        adapter.notifyDataSetChanged();
        // Selecting index 1 without smooth scrolling and then idling lets the fragment attach and
        // resume.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MocarIndexFragment) {
                tab = (MocarIndexFragment) fragment;
            }
        }
    }

    @After
    public void clearState() {
        // Resetting to null keeps a banner state set by one test from leaking into the next.
        OrderStateModel.INSTANCE.getDisplayTypeData().setValue(null);
    }

    @Test
    public void theTabShowsItsMapWithTheAdAreaAndThePanelHiddenUntilAParkingIsPicked() {
        assertNotNull(tab);
        assertTrue(tab.isResumed());
        View view = tab.getView();
        assertEquals("the map sits under the pin", 2, ((ViewGroup) view.findViewById(R.id.mapLayer)).getChildCount());
        assertNotNull(view.findViewById(R.id.banner));
        // Both the parking card and the status banner stay hidden until a parking or a state is
        // set.
        assertEquals(View.GONE, view.findViewById(R.id.bottom_card).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.root).getVisibility());
    }

    @Test
    public void aLicenceToUploadShowsTheBannerWhoseTapOpensTheLicenceScreen() {
        // setValue on the main thread delivers to the active observer at once, so the banner
        // updates without idling the looper.
        OrderStateModel.INSTANCE.getDisplayTypeData().setValue(OrderStateModel.DisplayType.LICENSE_NEED_UPLOAD);
        View banner = tab.getView().findViewById(R.id.root);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("用车前请上传驾驶证", ((TextView) tab.getView().findViewById(R.id.text)).getText().toString());

        banner.performClick();
        // The banner tap is expected to start MocarDriveIdVerifyActivity from the main activity.
        assertEquals(MocarDriveIdVerifyActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        OrderStateModel.INSTANCE.getDisplayTypeData().setValue(OrderStateModel.DisplayType.NORMAL);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void twoParkingRequestsStartedAndCancelledTogetherLeaveNothingLoading() {
        MocarIndexViewModel viewModel = ViewModelProviders.of(tab).get(MocarIndexViewModel.class);
        // Both subscriptions are disposed before the looper runs. The load count must still drop
        // back to 0, so each request has to undo its count when disposed, not only when it
        // completes.
        Disposable first = viewModel.requestParkingDetail("010", 7).subscribe(() -> { }, error -> { });
        Disposable second = viewModel.requestParkingDetail("010", 8).subscribe(() -> { }, error -> { });
        first.dispose();
        second.dispose();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Integer.valueOf(0), viewModel.getLoadCount().getValue());
    }

    @Test
    public void usingTheParkingsCarStopsAtTheFaceIdCheck() {
        MocarParkingCarType type = new MocarParkingCarType(3, 10.0, "Brand", "White",
                Collections.singletonList(new MocarParkingCarInfo(80, 200, "car-1", "京A12345")), 1.0, "", 5, 20.0, 0.5, "EV");
        // The detail as the picked parking's request delivers it.
        ViewModelProviders.of(tab).get(MocarIndexViewModel.class).getParkingDetail()
                .setValue(new MocarParkingDetail(7, "P7", "Addr", 116.4, 39.9, Collections.singletonList(type)));
        View useCar = tab.getView().findViewById(R.id.buttonUseCar);
        // The button is shown once a parking detail is present.
        assertTrue(useCar.isShown());

        // The click is expected to reach the native method RegisterInfoStore.getRegisterInfo,
        // which has no native library loaded in this JVM, so UnsatisfiedLinkError marks how far
        // the flow got.
        UnsatisfiedLinkError stop = assertThrows(UnsatisfiedLinkError.class, useCar::performClick);
        assertTrue(stop.getMessage(), stop.getMessage().contains("RegisterInfoStore.getRegisterInfo"));
    }
}
