/*
 * Acts as a routing screen for car orders. onCreate reads the order id, start and end coordinates,
 * status, business type and page from the launching intent's data URI. It then opens the matching
 * detail, payment or result screen for that business type and state, and finishes at once. Every
 * target except those for bizType 4 and 8 receives the start and end as LocationPoint objects.
 * When the URI is missing, no case matches, or parsing or launching throws, no screen opens but
 * the activity still closes.
 */
package com.zallerex.mobikeapp.car;

import android.net.Uri;
import android.os.Bundle;

import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint;
import com.zallerex.mobikeapp.car.trip.detail.TripDetailActivity;
import com.zallerex.mobikeapp.car.trip.result.CarResultActivity;
import com.zallerex.mobikeapp.carpool.CarPoolDetailActivity;
import com.zallerex.mobikeapp.carpool.CarPoolPayActivity;
import com.zallerex.mobikeapp.carpool.CarPoolResultActivity;
import com.zallerex.mobikeapp.minibus.state.MiniState;
import com.zallerex.mobikeapp.minibus.state.MiniStateMapper;
import com.zallerex.mobikeapp.minibus.ui.MiniBusRoadActivity;
import com.zallerex.mobikeapp.minibus.ui.MinibusOrderDetailActivity;
import com.zallerex.mobikeapp.mocar.ui.MocarDetailActivity;
import com.zallerex.mobikeapp.taxi.trip.detail.TaxiDetailActivity;
import com.zallerex.mobikeapp.taxi.trip.result.TaxiResultActivity;

import timber.log.Timber;

public class CarRouteActivity extends ZallerexActivity {
    /**
     * Parameters absent from the query keep Java defaults, so a missing bizType routes as 0,
     * missing coordinates become 0.0 and a missing page or orderId stays null.
     */
    private String orderId, page;
    private double startLat, startLng, endLng, endLat;
    private int status, bizType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri != null) {
            try {
                // Only names present in the query are read, and unknown names are skipped.
                // getQueryParameter returns the first value of a repeated name. Routing waits
                // until the loop ends because the names may appear in any order.
                for (String s : uri.getQueryParameterNames()) {
                    // The whole URI is logged once per parameter name, not once per request.
                    Timber.d("Route url = %s", uri.toString());
                    switch (s) {
                        case "orderId":
                            orderId = uri.getQueryParameter("orderId");
                            break;
                        case "startLng":
                            // A malformed number, such as an empty value, throws here and jumps to
                            // the catch, skipping the remaining parameters and all routing.
                            startLng = Double.parseDouble(uri.getQueryParameter("startLng"));
                            break;
                        case "startLat":
                            startLat = Double.parseDouble(uri.getQueryParameter("startLat"));
                            break;
                        case "endLng":
                            endLng = Double.parseDouble(uri.getQueryParameter("endLng"));
                            break;
                        case "endLat":
                            endLat = Double.parseDouble(uri.getQueryParameter("endLat"));
                            break;
                        case "status":
                            status = Integer.parseInt(uri.getQueryParameter("status"));
                            break;
                        case "bizType":
                            bizType = Integer.parseInt(uri.getQueryParameter("bizType"));
                            break;
                        case "page":
                            page = uri.getQueryParameter("page");
                            break;
                    }
                }
                // Example: a query of bizType=2&status=9 reaches the CarPoolResultActivity case,
                // while bizType=2&status=5 matches no status and launches nothing before
                // finishing.
                switch (bizType) {
                    case 0:
                        // bizType 0 opens a screen only when page is exactly detail or result.
                        // Comparing from the literal side keeps a null page from throwing.
                        if ("detail".equals(page)) {
                            startActivity(TripDetailActivity.Companion.createIntent(this, orderId, new LocationPoint(startLat, startLng, "", ""), new LocationPoint(endLat, endLng, "", "")));
                        } else if ("result".equals(page)) {
                            startActivity(CarResultActivity.Companion.newIntent(this, orderId, new LocationPoint(startLat, startLng, "", ""), new LocationPoint(endLat, endLng, "", "")));
                        }
                        break;
                    case 2:
                        // Each listed status maps to exactly one carpool screen; any other status
                        // falls through and opens nothing.
                        switch (status) {
                            case 6:
                                startActivity(CarPoolPayActivity.LAUNCHER.createIntent(this, orderId, new LocationPoint(startLat, startLng, "", ""), new LocationPoint(endLat, endLng, "", "")));
                                break;
                            case 0:
                            case 1:
                            case 7:
                            case 21:
                                startActivity(CarPoolDetailActivity.LAUNCHER.createIntent(this, orderId, new LocationPoint(startLat, startLng, "", ""), new LocationPoint(endLat, endLng, "", "")));
                                break;
                            case 9:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                                startActivity(CarPoolResultActivity.LAUNCHER.createIntent(this, orderId, new LocationPoint(startLat, startLng, "", ""), new LocationPoint(endLat, endLng, "", "")));
                                break;
                        }
                        break;
                    case 3:
                        // Status 21 or 22 opens the taxi detail screen whatever page says;
                        // otherwise page decides, as it does for bizType 0.
                        if (status == 21 || status == 22) {
                            startActivity(TaxiDetailActivity.launcher.createOrderIntent(this, orderId, new LocationPoint(startLat, startLng, "", ""), new LocationPoint(endLat, endLng, "", "")));
                        } else if ("detail".equals(page)) {
                            startActivity(TaxiDetailActivity.launcher.createOrderIntent(this, orderId, new LocationPoint(startLat, startLng, "", ""), new LocationPoint(endLat, endLng, "", "")));
                        } else if ("result".equals(page)) {
                            startActivity(TaxiResultActivity.Companion.newIntent(this, orderId, new LocationPoint(startLat, startLng, "", ""), new LocationPoint(endLat, endLng, "", "")));
                        }
                        break;
                    case 4:
                        // Only the order id and the raw status are passed here; the parsed
                        // coordinates are not used.
                        startActivity(MocarDetailActivity.Companion.createIntent(this, orderId, status));
                        break;
                    case 8:
                        // The int status is turned into a MiniState first. Only WaitingToPay opens
                        // the road screen; every other result of fromCode, including null, opens
                        // the order details.
                        MiniState miniState = MiniStateMapper.INSTANCE.fromCode(status);
                        if (miniState == MiniState.WaitingToPay) {
                            startActivity(MiniBusRoadActivity.launcher.createIntent(this, orderId));
                        } else {
                            startActivity(MinibusOrderDetailActivity.Companion.newIntent(this, orderId));
                        }
                        break;
                }
            } catch (Exception e) {
            }
        }
        // Runs after routing or after a caught exception, so this activity closes whether or not a
        // screen was started.
        finish();
    }
}
