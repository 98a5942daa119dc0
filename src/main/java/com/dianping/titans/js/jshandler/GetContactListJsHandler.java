/*
 * Returns the device's phone contacts to a script, asking for READ_CONTACTS first if it is
 * missing. When permission is granted, the query runs inside KnbEnvironment.execute. It may be
 * paged with "limit" and "index" arguments. Each phone row becomes a {firstName, lastName, phone}
 * entry. A denied or impossible request produces a fixed failure payload instead, and both
 * payloads carry the value from getApiVersion.
 */
package com.dianping.titans.js.jshandler;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;

import com.sankuai.meituan.android.knb.KnbEnvironment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContactListJsHandler extends BaseJsHandler {
    private final int REQUEST_PERMISSION_CODE = 120;

    public int jsHandlerType() {
        return 1;
    }

    public void exec() {
        if (!isPermissionGranted(jsHost().getContext(), Manifest.permission.READ_CONTACTS)) {
            Activity activity = jsHost().getActivity();
            if (activity != null) {
                // The request is asynchronous: exec returns here, and the outcome arrives later in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, 120);
                return;
            }
            // Without an activity there is no way to ask for permission, so the script is told it
            // is not authorized.
            jsFailedCallback();
            return;
        }
        queryAndReturnContacts();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 120:
                // 0 is PackageManager.PERMISSION_GRANTED. An empty results array, as from an
                // interrupted request, counts as a denial.
                if (grantResults.length <= 0 || grantResults[0] != 0) {
                    jsFailedCallback();
                    return;
                } else {
                    queryAndReturnContacts();
                    return;
                }
            default:
                return;
        }
    }

    private void queryAndReturnContacts() {
        KnbEnvironment.getInstance().execute(new Runnable() {
            public void run() {
                int count = 0;
                int offset = 0;
                // "index" is read only when "limit" is present. An offset without a limit is
                // ignored.
                if (GetContactListJsHandler.this.jsBean().argsJson.has("limit")) {
                    count = GetContactListJsHandler.this.jsBean().argsJson.optInt("limit");
                    offset = GetContactListJsHandler.this.jsBean().argsJson.optInt("index");
                }
                // A limit of 0 or less means no paging, so every row is returned.
                boolean hasLimit = count > 0;
                Cursor cursor = null;
                String[] projection = new String[]{"display_name", "data1"};
                String sortOrder = "_id asc ";
                if (hasLimit) {
                    // Paging is done by appending to the sort order. For example, limit 20 and
                    // index 40 give "_id asc LIMIT 20 OFFSET 40".
                    sortOrder = sortOrder + String.format("LIMIT %d OFFSET %d", new Object[]{Integer.valueOf(count), Integer.valueOf(offset)});
                }
                JSONObject result = new JSONObject();
                boolean authorized = false;
                try {
                    // The query runs on phone-number rows, so a contact with two numbers appears
                    // twice in the list.
                    cursor = GetContactListJsHandler.this.jsHost().getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, sortOrder);
                    // authorized becomes true only when the query call itself did not throw, even
                    // if it returned no rows.
                    authorized = true;
                } catch (Exception e) {
                }
                JSONArray array = new JSONArray();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(0);
                        String phone = cursor.getString(1);
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("firstName", name);
                            // The whole display name goes in firstName, and lastName is always
                            // empty.
                            obj.put("lastName", "");
                            obj.put("phone", phone);
                            array.put(obj);
                        } catch (JSONException e) {
                        }
                    }
                    cursor.close();
                }
                try {
                    result.put("authorized", authorized);
                    result.put("contactList", array);
                    result.put("_apiVersion", GetContactListJsHandler.this.getApiVersion());
                } catch (Exception e) {
                }
                GetContactListJsHandler.this.jsCallback(result);
            }
        });
    }

    /**
     * This is the failure payload for missing permission, sent both when the request is refused
     * and when it cannot be made.
     */
    private void jsFailedCallback() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("authorized", false);
            jSONObject.put("errorCode", "-100");
            jSONObject.put("errorMsg", "no auth");
            jSONObject.put("_apiVersion", getApiVersion());
            jSONObject.put("status", "fail");
        } catch (JSONException e) {
        }
        jsCallback(jSONObject);
    }

    /**
     * Protected so that subclasses can report a different API version in both payloads.
     */
    protected String getApiVersion() {
        return "1.1.0";
    }
}
