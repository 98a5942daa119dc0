/*
 * Exposes this app's UUID to other apps through a content provider whose authority is the package
 * name plus ".UUIDprovider". getUri builds the URI a client uses for a numeric code, and onCreate
 * registers the matching paths and codes in the shared UriMatcher. query and update then dispatch
 * on the matched code. Reads return a one-row cursor from createCursor holding the UUID, while
 * updates store a caller-supplied UUID only after checking both the value and the calling package.
 * Matching depends on onCreate having run, since the matcher starts empty.
 */
package com.meituan.uuid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.util.List;

public class MTCommonDataProvider extends ContentProvider {

    /**
     * Shared by every instance of the class. onCreate fills it, query and update read it, and an
     * unregistered path matches as NO_MATCH (-1), which no case handles.
     */
    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Appended to a package name to form the authority, so each app's provider lives at its own
     * authority, e.g. com.example.app.UUIDprovider.
     */
    private static final String AUTHORITY = ".UUIDprovider";

    public static final Uri getUri(String packageName, int Code) {
        String targetAuth;
        switch (Code) {
            case 0:
                targetAuth = "/uuid";
                break;
            case 1:
                targetAuth = "/query";
                break;
            case 2:
                targetAuth = "/save";
                break;
            case 3:
                targetAuth = "/saveself";
                break;
            case 4:
                targetAuth = "/saveall";
                break;
            case 6:
                targetAuth = "/uuid_new";
                break;
            case 10:
                targetAuth = "/delegate";
                break;
            default:
                targetAuth = "/query";
                break;
        }
        return Uri.parse("content://" + (packageName + AUTHORITY) + targetAuth);
    }

    /**
     * Wraps one value in a one-column, one-row cursor whose column is named "uuid". Every
     * successful query returns this shape.
     */
    static Cursor createCursor(String uuid) {
        String[] name = {"uuid"};
        MatrixCursor matrixCursor = new MatrixCursor(name);
        Object[] value = new Object[]{uuid};
        matrixCursor.addRow(value);
        return matrixCursor;
    }

    @Override
    public boolean onCreate() {
        // Authorities are per package, so the matcher is keyed on this app's own package name.
        // Returning false on any exception reports a failed start.
        String packageName = getContext().getPackageName();
        try {
            mUriMatcher.addURI(packageName + AUTHORITY, "uuid_new", 6);
            mUriMatcher.addURI(packageName + AUTHORITY, "uuid", 0);
            mUriMatcher.addURI(packageName + AUTHORITY, "query", 1);
            mUriMatcher.addURI(packageName + AUTHORITY, "save", 2);
            mUriMatcher.addURI(packageName + AUTHORITY, "saveself", 3);
            mUriMatcher.addURI(packageName + AUTHORITY, "saveall", 4);
            mUriMatcher.addURI(packageName + AUTHORITY, "register", 5);
            mUriMatcher.addURI(packageName + AUTHORITY, "delegate", 10);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Synchronized, so concurrent callers run the lookup chain and any server registration one at
     * a time. Returns null when the matcher throws, when the URI matches no handled code
     * (including save, saveself and saveall), or when no UUID is found.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Context context = UUIDUtils.getAppContext(getContext());
        int status;
        try {
            status = mUriMatcher.match(uri);
        } catch (Exception e) {
            return null;
        }

        switch (status) {
            case 0:
            case 1:
            case 6: {
                // Codes 0, 1 and 6 only read the locally stored UUID and never register. An empty
                // value falls through to the null result.
                String uuid = UUIDHelper.getUUIDFromLocal(context);
                if (!TextUtils.isEmpty(uuid)) {
                    return createCursor(uuid);
                }
            }
            break;
            case 5: {
                // Code 5 always asks the server for a new UUID, stores it in this app, then
                // returns it.
                Pair<String, String> pair = UUIDHelper.registerFromServer(context, null);
                if (pair != null && !TextUtils.isEmpty(pair.first)) {
                    UUIDSaveManager.getInstance().saveToCurrentApp(context, pair.first);
                    return createCursor(pair.first);
                }
            }
            break;
            // Code 10 tries sources from cheapest to costliest: preferences, this package's global
            // read-only file, other packages' files, other apps' providers, encrypted external
            // storage, then the server. It stops at the first UUID that passes checkUUIDValid and
            // saves it into this app first, so later local reads find it.
            case 10: {
                String uuid = UUIDHelper.getFromPreference(context);
                if (UUIDHelper.checkUUIDValid(uuid)) {
                    UUIDSaveManager.getInstance().saveToCurrentApp(context, uuid);
                    return createCursor(uuid);
                }
                uuid = UUIDHelper.getFromGlobalReadOnlyFile(getContext().getPackageName());
                if (UUIDHelper.checkUUIDValid(uuid)) {
                    UUIDSaveManager.getInstance().saveToCurrentApp(context, uuid);
                    return createCursor(uuid);
                }
                // Other packages are ranked by priority and this app is removed, so it never asks
                // itself. If nothing remains, the default list is used instead, again without this
                // app.
                List<String> pkgList = PackageHelper.sortPackagesByPriority(context,
                        PackageHelper.getPackageNameList(getContext()));
                String myPackage = context.getPackageName();
                pkgList.remove(myPackage);
                if (pkgList.size() == 0) {
                    pkgList.addAll(PackageHelper.DEFAULT_PACKAGES);
                    pkgList.remove(myPackage);
                }

                for (String packageName : pkgList) {
                    uuid = UUIDHelper.getFromGlobalReadOnlyFile(packageName);
                    if (UUIDHelper.checkUUIDValid(uuid)) {
                        UUIDSaveManager.getInstance().saveToCurrentApp(context, uuid);
                        return createCursor(uuid);
                    }
                }
                // Every package's file is scanned before any provider is queried, so cross-app
                // provider calls happen only when no file holds a valid UUID.
                for (String packageName : pkgList) {
                    uuid = UUIDHelper.getFromOtherAppByContentProvider(context, packageName);
                    if (UUIDHelper.checkUUIDValid(uuid)) {
                        UUIDSaveManager.getInstance().saveToCurrentApp(context, uuid);
                        return createCursor(uuid);
                    }
                }

                uuid = UUIDHelper.getFromSdcardEncrypted(context);
                if (UUIDHelper.checkUUIDValid(uuid)) {
                    UUIDSaveManager.getInstance().saveToCurrentApp(context, uuid);
                    return createCursor(uuid);
                }

                Pair<String, String> registerPair = UUIDHelper.registerFromServer(context, null);
                if (registerPair != null && UUIDHelper.checkUUIDValid(registerPair.first)) {
                    UUIDSaveManager.getInstance().saveToCurrentApp(context, registerPair.first);
                    return createCursor(registerPair.first);
                }

                // This second registration is accepted when it is merely non-empty, without the
                // checkUUIDValid test that the first attempt required.
                registerPair = UUIDHelper.registerFromServer(context, null);
                if (registerPair != null && !TextUtils.isEmpty(registerPair.first)) {
                    UUIDSaveManager.getInstance().saveToCurrentApp(context, registerPair.first);
                    return createCursor(registerPair.first);
                }
            }
            break;
        }
        return null;
    }

    /**
     * getType, insert and delete do nothing, so writes reach this provider only through update.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Context context = UUIDUtils.getAppContext(getContext());
        boolean result = true;
        // Only saveself (3) and saveall (4) write. Each needs a valid UUID under the "uuid" key
        // and a calling package that passes checkCallingPackageValid. The method returns 1 when a
        // save was made and 0 otherwise, including for every other path.
        switch (mUriMatcher.match(uri)) {
            case 3:
                String uuid = values.getAsString("uuid");
                if (UUIDHelper.checkUUIDValid(uuid) && UUIDHelper.checkCallingPackageValid(this)) {
                    UUIDHelper.saveToSelf(context, uuid);
                } else {
                    result = false;
                }
                break;
            case 4:
                String uuidString = values.getAsString("uuid");
                if (UUIDHelper.checkUUIDValid(uuidString) && UUIDHelper.checkCallingPackageValid(this)) {
                    UUIDHelper.saveToAll(context, uuidString);
                } else {
                    result = false;
                }
                break;
            default:
                result = false;
        }
        return result ? 1 : 0;
    }
}
