/*
 * Decorates URLs for the app's own web pages with common query parameters such as language, user
 * credentials, country, position and city code. Both public methods leave the URL untouched unless
 * it is a non-empty http or https URL whose host falls under one of the listed domains and OkHttp
 * can parse it; only then is a builder made and the parameters added.
 */
package com.zallerex.mobikeapp.util;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.baidu.middleware.map.LatLng;
import com.zallerex.android.app.AppContext;
import com.zallerex.mobikeapp.api.ApiManager;
import zallerex.android.common.services.ServiceLocator;

import okhttp3.HttpUrl;

import java.util.Locale;

public class UrlHelper {

    private static boolean isTrustedHost(Uri uri){
        String host = uri.getHost();
        // A missing host, as in a relative or opaque URI, is never trusted.
        return !TextUtils.isEmpty(host) && (isHostInDomain(host, "rideco.example") || isHostInDomain(host, "rideco-io.example") || isHostInDomain(host, "parentco.example") || isHostInDomain(host, "parentco-app.example"));
    }

    private static boolean isHostInDomain(String host, String domain){
        // Matches the domain itself or any subdomain: api.rideco.example matches but
        // xrideco.example does not, because the suffix must start with a dot.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    public static String withCommonParams(String url, int... types){
        // Credentials are only added to URLs that pass this check, so other hosts get the URL back
        // unchanged; an empty types array also returns it as is.
        if(!TextUtils.isEmpty(url) && types != null && types.length > 0 && URLUtil.isNetworkUrl(url) && isTrustedHost(Uri.parse(url))){
            HttpUrl httpUrl = HttpUrl.parse(url);
            if(httpUrl != null){
                return addCommonParams(httpUrl, types).build().toString();
            }
        }
        return url;
    }

    public static String withEventId(String url, String eventId){
        if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url) && isTrustedHost(Uri.parse(url))) {
            HttpUrl httpUrl = HttpUrl.parse(url);
            if(httpUrl != null){
                HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
                // Appended even if the URL already has an eventId.
                urlBuilder.addQueryParameter("eventId", eventId);
                return urlBuilder.build().toString();
            }
        }
        return url;
    }

    private static HttpUrl.Builder addCommonParams(HttpUrl httpUrl, int... types){
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if(types != null && types.length > 0){
            for(int type : types){
                switch (type){
                    case 0: // language
                        // The absence checks read the original URL, not the builder, so listing an
                        // add-based type twice adds that parameter twice.
                        if(TextUtils.isEmpty(httpUrl.queryParameter("lang"))){
                            urlBuilder.addQueryParameter("lang", AppContext.getInstance().getLanguage());
                        }
                        break;
                    case 1: // user credentials
                        // set replaces any value already in the URL, and each credential is
                        // written only when the session has one.
                        if(!TextUtils.isEmpty(ServiceLocator.getInstance().userSession.getUserId())){
                            urlBuilder.setQueryParameter("userid", ServiceLocator.getInstance().userSession.getUserId());
                        }
                        if(!TextUtils.isEmpty(ServiceLocator.getInstance().userSession.getAccessToken())){
                            urlBuilder.setQueryParameter("accesstoken", ServiceLocator.getInstance().userSession.getAccessToken());
                        }
                        if(!TextUtils.isEmpty(ServiceLocator.getInstance().userSession.getPartnerUserId())){
                            urlBuilder.setQueryParameter("mtUserId", ServiceLocator.getInstance().userSession.getPartnerUserId());
                        }
                        break;
                    case 2: // country info
                        // Always overwritten: countryid comes from ConfigManager and belongid from
                        // UserPreferences.
                        urlBuilder.setQueryParameter("countryid", String.valueOf(ConfigManager.getInstance().getCountry().id))
                                .setQueryParameter("belongid", String.valueOf(UserPreferences.getInstance().getCountry().id));
                        break;
                    case 3: // current position
                        if(TextUtils.isEmpty(httpUrl.queryParameter("latlng"))){
                            // Skipped when no last position is known.
                            LatLng latLng = LocationProviderHolder.getProvider().getLastLatLng();
                            if(latLng != null){
                                // Five decimals gives roughly metre precision, e.g.
                                // "39.90420,116.40740"; Locale.US keeps a dot as the decimal separator.
                                urlBuilder.addQueryParameter("latlng", String.format(Locale.US, "%.5f,%.5f", latLng.latitude, latLng.longitude));
                            }
                        }
                        break;
                    case 4: // city code
                        if(TextUtils.isEmpty(httpUrl.queryParameter("citycode"))){
                            // Added only when the URL has no citycode yet.
                            urlBuilder.addQueryParameter("citycode", ApiManager.getInstance().getCurrentCityCode());
                        }
                        break;
                }
            }
        }
        return urlBuilder;
    }
}
