/*
 * Fetches one page of the user's favorites, parses it into FavoriteItem objects and keeps a local
 * JSON file of favorite ids in step with the server. As a PageSource it receives offset and limit
 * before getUrl builds the GET query. convert hands the reply to parseResponse, which also records
 * total, blockName and display. store merges the page's ids into the id file, and onDataLoaded
 * sets placeholder ids. The static locationProcessor fills in distance text from a Location.
 */
package com.sankuai.android.favorite.rx.request;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sankuai.android.favorite.rx.FavoriteModelDeserializer;
import com.sankuai.android.favorite.rx.config.CacheConfig;
import com.sankuai.android.favorite.rx.config.CityProvider;
import com.sankuai.android.favorite.rx.config.FavoriteConfig;
import com.sankuai.android.favorite.rx.model.FavoriteId;
import com.sankuai.android.favorite.rx.model.FavoriteItem;
import com.sankuai.android.favorite.rx.util.ApiUrls;
import com.sankuai.android.favorite.rx.util.DimenUtil;
import com.sankuai.android.spawn.task.PageLoader;
import com.sankuai.android.spawn.utils.CollectionUtils;
import com.sankuai.android.spawn.utils.DistanceUtils;
import com.sankuai.model.pager.PageSource;
import com.sankuai.model.userlocked.UserLockedHandler;
import com.sankuai.model.utils.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class FavoriteListRequest extends UserLockedHandler implements PageSource<List<FavoriteItem>> {

    /**
     * One shared Gson, using FavoriteModelDeserializer for FavoriteItem, parses list items and
     * reads and writes the id cache.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(FavoriteItem.class, new FavoriteModelDeserializer()).create();

    private Context context;
    private File cacheFile;
    private File idsFile;
    private Location location;
    private int total;

    private String cacheDirPath;

    /**
     * Also sent as the type query parameter, and decides which cached ids mergeToCache drops.
     */
    private int type = 0; // 1=poi 2=deal 0=all
    private boolean display = true;

    /**
     * Set through PageSource before each request and copied into the query string.
     */
    private int limit;
    private int offset;

    private String blockName;

    /**
     * Both files live in a directory derived from the app files dir. The id file name is an MD5
     * hash of the current user id plus a fixed suffix, so different user ids get different id
     * files.
     */
    public FavoriteListRequest(Context context, Location location, int type) {
        this.context = context;
        this.location = location;
        this.type = type;
        this.cacheDirPath = context.getFilesDir() + "favorite_id_dir";
        cacheFile = new File(cacheDirPath,
                CacheConfig.getCacheFileName());
        idsFile = new File(cacheDirPath, cacheFileName());
    }

    @Override
    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public int getTotal() {
        return total;
    }

    /**
     * 将结果的id合并到本地缓存
     * 
     * @param result
     */
    @Override
    protected void store(Object result) {
        mergeToCache((List<FavoriteItem>) result);
    }

    @Override
    public Object convert(JsonElement content) throws IOException {
        return parseResponse(content);
    }

    @Override
    public void onDataLoaded(Object result) {
        assignDefaultIds((List<FavoriteItem>) result);
    }

    /**
     * Gives each deal item and each poi item a fixed placeholder id string; article items and
     * other types are left alone. A deal or poi item must carry its matching object, since that
     * object is used without a null check.
     */
    public void assignDefaultIds(List<FavoriteItem> result) {

        if (!CollectionUtils.isEmpty(result)) {
            for (FavoriteItem itemData : result) {
                if (TextUtils.equals("deal", itemData.type)) {
                    itemData.deal.placeholderId = "288350754743932672";
                    continue;
                } else if (TextUtils.equals("poi", itemData.type)) {
                    itemData.poi.placeholderId = "72177972636621824";
                    continue;
                } else if (TextUtils.equals("article", itemData.type)) {
                    continue;
                }
            }
        }
    }

    /**
     * Builds FavoriteId entries from the page's deal and poi items, combines them with the cached
     * ids and rewrites the id file. Nothing is written when the page yields no deal or poi ids.
     */
    protected void mergeToCache(List<FavoriteItem> result) {

        // The cache directory is created even when result is empty, before the early return below.
        File cacheRootDir = new File(cacheDirPath);
        if (!cacheRootDir.exists()) {
            cacheRootDir.mkdirs();
        }

        if (CollectionUtils.isEmpty(result)) {
            return;
        }

        // The other cache file is deleted whenever a non-empty page arrives.
        if (cacheFile.exists()) {
            cacheFile.delete();
        }

        if (!idsFile.exists()) {
            try {
                idsFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        List<FavoriteId> remoteFavoriteIds = new ArrayList<FavoriteId>(
                result.size());
        // Items of other types, or with a missing deal or poi object, produce no id.
        for (FavoriteItem favoriteItem : result) {
            FavoriteId remoteFavoriteId = null;
            if (TextUtils.equals(favoriteItem.type, "deal") && favoriteItem.deal != null) {
                remoteFavoriteId = new FavoriteId(
                        favoriteItem.deal.id, favoriteItem.type);
            } else if (TextUtils.equals(favoriteItem.type, "poi") && favoriteItem.poi != null) {
                remoteFavoriteId = new FavoriteId(
                        favoriteItem.poi.poiId, favoriteItem.type);
            }

            if (remoteFavoriteId != null) {
                remoteFavoriteIds.add(remoteFavoriteId);
            }
        }

        // The id file is used only when at least one remote id was found. If createNewFile failed,
        // exists() is false and the cache is skipped.
        if (idsFile.exists() && !CollectionUtils.isEmpty(remoteFavoriteIds)) {
            String cachedData = DimenUtil.read(idsFile); // 本地缓存的id
            List<FavoriteId> fdata = gson.fromJson(cachedData,
                    CacheConfig.FAVORITE_ID_LIST_TYPE); // 本地缓存数据，可能为null

            // When nothing is cached (Gson yields null for an empty file), the page's ids are
            // written unchanged.
            if (!CollectionUtils.isEmpty(fdata)) {

                // Type 0 discards every cached id, type 1 drops cached poi ids and type 2 drops
                // cached deal ids, so a refresh of one kind keeps the other kind; any other type
                // keeps the whole cache. For example, type 1 with cache [poi 5, deal 7] and page
                // [poi 9] merges [deal 7] with [poi 9].
                if (type == 0) { // 全部数据，淘汰
                    fdata.clear();
                } else if (1 == type
                        || 2 == type) {
                    String removeType = 1 == type ? "poi" : "deal";
                    Iterator<FavoriteId> iter = fdata.iterator();
                    FavoriteId cacheFavoriteId;
                    while (iter.hasNext()) {
                        cacheFavoriteId = iter.next();
                        if (cacheFavoriteId != null) {
                            if (TextUtils.equals(removeType, cacheFavoriteId.type)) {
                                iter.remove();
                            }
                        }
                    }
                }

                List<FavoriteId> mergeResult = CollectionUtils.merge(fdata,
                        remoteFavoriteIds);
                remoteFavoriteIds = mergeResult;
            }

            try {
                // Any exception from the write is caught and ignored here.
                if (!CollectionUtils.isEmpty(remoteFavoriteIds)) {
                    DimenUtil.write(idsFile, gson.toJson(remoteFavoriteIds,
                            CacheConfig.FAVORITE_ID_LIST_TYPE));
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Puts the user id in the path, then adds token, field list, offset, limit and type. lat and
     * lng are added only when a location was given, and ci only when a city provider is
     * configured.
     */
    @Override
    protected String getUrl() {
        CityProvider config = FavoriteConfig.cityProvider;

        final String BASE_METHOD_URL = ApiUrls.BASE_URL;

        final String FAVORITES_PATH_FORMAT = "/v1/user/%1$d/mergeCollections";
        Uri uri = Uri.parse(
                String.format(BASE_METHOD_URL + FAVORITES_PATH_FORMAT, ResponseHandler.getUserId()))
                .buildUpon().build();

        // Comma-separated field names, passed verbatim as the showFields parameter.
        final String SHOW_FIELDS = "bookingphone,channel,id,slug,cate,subcate,dtype,ctype,mlls,solds,status,range,start,end,imgurl,squareimgurl,title,hotelroomname,price,value,mname,brandname,rating,"
                + "rate-count,satisfaction,mealcount,nobooking,attrJson,hotelExt,campaigns,terms,recreason,showtype,deposit,"
                + "securityinfo,optionalattrs,bookinginfo,pricecalendar,isappointonline,couponbegintime,couponendtime,rdploc,"
                + "rdcount,digestion,isAvailableToday,salestag,coupontitle,fakerefund,refund,expireautorefund,voice";

        uri = uri.buildUpon()
                .appendQueryParameter("token", ResponseHandler.getToken())
                .appendQueryParameter("showFields", SHOW_FIELDS)
                .appendQueryParameter("offset", String.valueOf(offset))
                .appendQueryParameter("limit", String.valueOf(limit))
                .appendQueryParameter("type", String.valueOf(type)).build();

        if (location != null) {
            uri = uri.buildUpon()
                    .appendQueryParameter("lat", String.valueOf(location.getLatitude()))
                    .appendQueryParameter("lng", String.valueOf(location.getLongitude()))
                    .build();
        }

        if (config != null) {
            uri = uri.buildUpon()
                    .appendQueryParameter("ci", String.valueOf(config.getCityId()))
                    .build();
        }

        return uri.toString();
    }

    /**
     * Reads the object stored under getDataKey(). display defaults to true and blockName to null
     * when absent, total keeps its previous value when count is missing, and the list is parsed
     * into FavoriteItems. A block that is not an object, or has no list, yields null rather than
     * an error. Without the data key, an error object goes to handleError, and an IOException is
     * thrown if that returns or nothing matched.
     */
    public List<FavoriteItem> parseResponse(JsonElement content) throws IOException {

        // A root that is not an object makes getAsJsonObject throw IllegalStateException.
        JsonObject rootJsonObject = content.getAsJsonObject();
        String blockKey = getDataKey();

        if (rootJsonObject.has(blockKey)) {
            JsonElement array = rootJsonObject.get(blockKey);
            if (array instanceof JsonObject) {
                JsonObject object = array.getAsJsonObject();

                if (object.has("blockname")) {
                    blockName = object.get("blockname").getAsString();
                } else {
                    blockName = null;
                }

                if (object.has("display")) {
                    display = object.get("display").getAsBoolean();
                } else {
                    display = true;
                }

                if (object.has("count")) {
                    total = object.get("count").getAsInt();
                }

                if (object.has("list")) {
                    return gson.fromJson(object.get("list"),
                            new TypeToken<List<FavoriteItem>>() {
                            }.getType());
                }
            }
            return null;
        } else if (rootJsonObject.has("error")) {
            handleError(rootJsonObject.get("error"));
        }
        throw new IOException("Fail to get data");
    }

    @Override
    public HttpUriRequest createRequest() {
        return new HttpGet(getUrl());
    }

    /**
     * Depends on the user id at call time; the constructor calls it once, so the id file matches
     * the user id current when the request was built.
     */
    private String cacheFileName() {
        return Md5Utils.md5(ResponseHandler.getUserId() + "-favorite-id");
    }

    /**
     * 地理位置处理工具类
     */
    public static final PageLoader.ResultMerger<List<FavoriteItem>> locationProcessor =
            new PageLoader.ResultMerger<List<FavoriteItem>>() {
                // Sets distanceText on each deal and poi item from its coordinates and the given
                // location, or to an empty string when location is null. Poi coordinates are
                // joined as "longitude,latitude" before getDistance, while deals pass their own
                // coordinates field, and the two use different formatters. Null items and items
                // missing their object are skipped, and the same list is returned.
                @Override
                public List<FavoriteItem> merge(List<FavoriteItem> result, Location location) {
                    for (FavoriteItem itemData : result) {
                        if (itemData != null) {
                            if (TextUtils.equals("deal", itemData.type) && itemData.deal != null) {
                                itemData.deal.distanceText =
                                        location == null ? "" : DistanceUtils
                                                .formatDealDistance(DistanceUtils.getDistance(
                                                        itemData.deal.coordinates,
                                                        location));
                            } else if (TextUtils.equals("poi", itemData.type)
                                    && itemData.poi != null) {
                                String latlng = itemData.poi.longitude + "," + itemData.poi.latitude;
                                itemData.poi.distanceText =
                                        location == null ? "" : DistanceUtils
                                                .formatPoiDistance(DistanceUtils.getDistance(latlng, location));
                            }
                        }
                    }
                    return result;
                }
            };
}
