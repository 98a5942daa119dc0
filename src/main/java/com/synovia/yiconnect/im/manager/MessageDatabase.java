/*
 * Keeps chat messages in one SQLite table and reads them back as YINewsBean objects. Most methods
 * take the class lock and call openDatabase, which borrows the shared database from
 * DatabaseManager through the helper MessageDbManager returns for the stored serviceId preference.
 * Each then runs one query, insert, update or delete and calls closeDatabase. Plain fields go into
 * their own columns, while each of the five message kinds is serialized by CommonUtil into its own
 * blob column and rebuilt by readNewsBean. Queries are built from the column constants, so
 * renaming one changes the SQL every method sends.
 */
package com.synovia.yiconnect.im.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.synovia.yiconnect.im.bean.YIMessageBean;
import com.synovia.yiconnect.im.bean.YINewsBean;
import com.synovia.yiconnect.im.common.AppPreferences;
import com.synovia.yiconnect.im.common.CommonUtil;
import com.synovia.yiconnect.im.message.YIImFileMessage;
import com.synovia.yiconnect.im.message.YIImImageMessage;
import com.synovia.yiconnect.im.message.YIImLocationMessage;
import com.synovia.yiconnect.im.message.YIImTextMessage;
import com.synovia.yiconnect.im.message.YIImVideoMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageDatabase {
    public static final String ID_COLUMN = "_ID";
    public static final String MESSAGE_ID_COLUMN = "messageId";
    /**
     * Holds the sender side as text; the queries below compare it with "user" and "service".
     */
    public static final String IDENTITY_COLUMN = "identity";
    public static final String SERVICE_ID_COLUMN = "serviceId";
    public static final String SESSION_ID_COLUMN = "sessionId";
    public static final String USER_ID_COLUMN = "userId";
    public static final String MESSAGE_DATE_COLUMN = "messageDate";
    /**
     * Stored as text: getUnreadNews returns rows holding "0", and markAllUnread rewrites every "0"
     * to "1".
     */
    public static final String UN_READ_MSG_COLUMN = "unReadMsg";
    public static final String MESSAGE_TYPE_COLUMN = "messageType";
    /**
     * getUnsentMessages treats "0" on a "user" row as not yet sent; the writers store whatever
     * status string they are given.
     */
    public static final String SEND_STATUS_COLUMN = "sendStatus";

    /**
     * Each of these five columns holds one serialized message object as a blob. insertMessages
     * writes SQL NULL for a missing object, while insertMessage stores whatever
     * CommonUtil.serialize returns for null.
     */
    public static final String TEXT_MESSAGE_COLUMN = "YIImTextMessage";

    public static final String IMAGE_MESSAGE_COLUMN = "YIImImageMessage";

    public static final String VIDEO_MESSAGE_COLUMN = "YIImVideoMessage";

    public static final String LOCATION_MESSAGE_COLUMN = "YIImLocationMessage";

    public static final String FILE_MESSAGE_COLUMN = "YIImFileMessage";

    public static final String TABLE_NAME = "YI_MSG";

    /**
     * Reassigned by every openDatabase call and shared by all methods. getServiceMessage reads it
     * without opening, so it depends on its caller having opened first.
     */
    private static SQLiteDatabase database;

    /**
     * Returns every row ordered by messageDate descending, newest first; an empty table or a null
     * cursor gives an empty list.
     */
    protected static synchronized ArrayList<YINewsBean> getAllNews() {
        openDatabase();
        ArrayList<YINewsBean> yiTalktoNews = new ArrayList<YINewsBean>();
        Cursor cursor = database.query(TABLE_NAME, null, null,
                null, null, null, MESSAGE_DATE_COLUMN + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    YINewsBean yiTalktoNewsBean = new YINewsBean();
                    readNewsBean(cursor, yiTalktoNewsBean);
                    yiTalktoNews.add(yiTalktoNewsBean);
                } while (cursor.moveToNext());
            }
        }
        if ((cursor != null) && (!cursor.isClosed())) {
            cursor.close();
        }
        // Only lowers the DatabaseManager open count; the database object is not closed here and
        // is reused by the next call.
        closeDatabase();
        return yiTalktoNews;
    }

    /**
     * page is 1-based, pageSize the number of rows in a page: page 3 of 20 gives limit "40,20". Rows are
     * inserted at index 0, so the returned page is oldest first.
     */
    @Deprecated
    protected static synchronized ArrayList<YINewsBean> getNewsPage(int page,
                                                                    int pageSize) {
        openDatabase();
        ArrayList<YINewsBean> yiTalktoNews = new ArrayList<YINewsBean>();
        Cursor cursor = database.query(TABLE_NAME, null, null,
                null, null, null, MESSAGE_DATE_COLUMN + " DESC", String.valueOf((page - 1) * pageSize) + "," + String.valueOf(pageSize));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    YINewsBean yiTalktoNewsBean = new YINewsBean();
                    readNewsBean(cursor, yiTalktoNewsBean);
                    yiTalktoNews.add(0, yiTalktoNewsBean);
                } while (cursor.moveToNext());
            }
        }
        if ((cursor != null) && (!cursor.isClosed())) {
            cursor.close();
        }
        closeDatabase();
        return yiTalktoNews;
    }

    /**
     * A null messageId returns an empty list without touching the database. Otherwise up to count
     * rows dated strictly before the anchor message are returned oldest first: count 20 gives the
     * 20 rows just before it. Rows sharing the anchor's date are left out.
     */
    protected static synchronized ArrayList<YINewsBean> getNewsBefore(String messageId, int count) {
        ArrayList<YINewsBean> yiTalktoNews = new ArrayList<YINewsBean>();
        if (messageId != null) {
            openDatabase();
            // "-1" marks that the anchor message was not found; then the latest count messages are
            // returned instead.
            String beforeDate = "-1";
           Cursor anchorCursor = database.query(TABLE_NAME, null, MESSAGE_ID_COLUMN + " = ?", new String[]{messageId}, null,
                    null, null);
            if ((anchorCursor != null) && (anchorCursor.moveToFirst())) {
                do {
                    // If several rows share this messageId, the date of the last row read is kept.
                    beforeDate = anchorCursor.getString(anchorCursor.getColumnIndexOrThrow(MESSAGE_DATE_COLUMN));
                } while (anchorCursor.moveToNext());
            }
            if ((anchorCursor != null) && (!anchorCursor.isClosed())) {
                anchorCursor.close();
            }
            Cursor cursor;
            if ("-1".equals(beforeDate)) {
                cursor = database.query(TABLE_NAME, null, null,
                        null, null, null, MESSAGE_DATE_COLUMN + " DESC", String.valueOf(count));
            } else {
                cursor = database.query(TABLE_NAME, null, MESSAGE_DATE_COLUMN + " < ?"
                        , new String[]{beforeDate}, null,
                        null, MESSAGE_DATE_COLUMN + " DESC", String.valueOf(count));
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        YINewsBean yiTalktoNewsBean = new YINewsBean();
                        readNewsBean(cursor, yiTalktoNewsBean);
                        // Inserting at index 0 reverses the descending cursor, so the list ends
                        // with the row closest to the anchor.
                        yiTalktoNews.add(0, yiTalktoNewsBean);
                    } while (cursor.moveToNext());
                }
            }
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
            closeDatabase();
        }

        return yiTalktoNews;
    }

    /**
     * Returns at most one row, the newest by messageDate. With the flag true it may have any
     * identity; otherwise its identity must differ from "user". Under SQL rules a row with a NULL
     * identity fails the != test and is skipped.
     */
    protected static synchronized ArrayList<YINewsBean> getLatestNews(
            boolean newsOrUserFlag) {
        openDatabase();
        ArrayList<YINewsBean> yiTalktoNews = new ArrayList<YINewsBean>();
        Cursor cursor0 = database
                .query(TABLE_NAME, null,
                                newsOrUserFlag ? null
                                        : IDENTITY_COLUMN + " != ?",
                                newsOrUserFlag ? null : new String[]{"user"},
                                null, null, MESSAGE_DATE_COLUMN + " DESC",
                        "0,1");
        if ((cursor0 != null) && (cursor0.moveToFirst())) {
            do {
                YINewsBean yiTalktoNewsBean = new YINewsBean();
                readNewsBean(cursor0, yiTalktoNewsBean);
                yiTalktoNews.add(0, yiTalktoNewsBean);
            } while (cursor0.moveToNext());
        }
        if ((cursor0 != null) && (!cursor0.isClosed())) {
            cursor0.close();
        }
        closeDatabase();
        return yiTalktoNews;
    }

    /**
     * Fills the bean from the current cursor row. Every column named here must be in the result
     * set or getColumnIndexOrThrow throws. The userId and unReadMsg columns are not read back.
     */
    private static void readNewsBean(Cursor cursor0, YINewsBean bean) {
        bean.setIdentity(cursor0.getString(cursor0
                .getColumnIndexOrThrow(IDENTITY_COLUMN)));
        bean.setMessageType(cursor0.getString(cursor0
                .getColumnIndexOrThrow(MESSAGE_TYPE_COLUMN)));
        bean.setSendStatus(cursor0.getString(cursor0
                .getColumnIndexOrThrow(SEND_STATUS_COLUMN)));
        bean.setMessageDate(cursor0.getString(cursor0
                .getColumnIndexOrThrow(MESSAGE_DATE_COLUMN)));

        bean.setMessageId(cursor0.getString(cursor0.getColumnIndexOrThrow(MESSAGE_ID_COLUMN)));
        bean.setServiceId(cursor0.getString(cursor0.getColumnIndexOrThrow(SERVICE_ID_COLUMN)));
        bean.setSessionId(cursor0.getString(cursor0.getColumnIndexOrThrow(SESSION_ID_COLUMN)));
        // Each blob is deserialized and cast to its own message class, so a blob holding another
        // type fails here with ClassCastException.
        YIImTextMessage userMsg = (YIImTextMessage) CommonUtil.deserialize(cursor0.getBlob(cursor0
                .getColumnIndexOrThrow(TEXT_MESSAGE_COLUMN)));
        bean.setYIImTextMessage(userMsg);

        YIImImageMessage imageMessage = (YIImImageMessage) CommonUtil.deserialize(cursor0.getBlob(cursor0
                .getColumnIndexOrThrow(IMAGE_MESSAGE_COLUMN)));
        bean.setYIImImageMessage(imageMessage);

        YIImVideoMessage videoMessage = (YIImVideoMessage) CommonUtil.deserialize(cursor0.getBlob(cursor0
                .getColumnIndexOrThrow(VIDEO_MESSAGE_COLUMN)));
        bean.setYIImVideoMessage(videoMessage);

        YIImLocationMessage locationMessage = (YIImLocationMessage) CommonUtil.deserialize(cursor0.getBlob(cursor0
                .getColumnIndexOrThrow(LOCATION_MESSAGE_COLUMN)));
        bean.setYIImLocationMessage(locationMessage);

        YIImFileMessage fileMessage = (YIImFileMessage) CommonUtil.deserialize(cursor0.getBlob(cursor0
                .getColumnIndexOrThrow(FILE_MESSAGE_COLUMN)));
        bean.setYIImFileMessage(fileMessage);
    }

    /**
     * Replaces the image blob and send status on every row with this messageId; when none matches,
     * nothing changes and no error is reported.
     */
    protected static synchronized void updateImageMessage(String messageId,
                                                          YIImImageMessage imageMessage, String sendStatus) {
        openDatabase();
        ContentValues cv = new ContentValues();
        cv.put(IMAGE_MESSAGE_COLUMN, CommonUtil.serialize(imageMessage));
        cv.put(SEND_STATUS_COLUMN, sendStatus);
        database.update(TABLE_NAME, cv, MESSAGE_ID_COLUMN + " = ?",
                new String[]{messageId});
        closeDatabase();
    }

    /**
     * Same update as updateImageMessage, but for the video blob column.
     */
    protected static synchronized void updateVideoMessage(String messageId,
                                                          YIImVideoMessage videoMessage, String sendStatus) {
        openDatabase();
        ContentValues cv = new ContentValues();
        cv.put(VIDEO_MESSAGE_COLUMN, CommonUtil.serialize(videoMessage));
        cv.put(SEND_STATUS_COLUMN, sendStatus);
        database.update(TABLE_NAME, cv, MESSAGE_ID_COLUMN + " = ?",
                new String[]{messageId});
        closeDatabase();
    }

    /**
     * Changes only the send status; setting "0" on a "user" row makes getUnsentMessages return it
     * again.
     */
    protected static synchronized void updateSendStatus(String messageId,
                                                        String status) {
        openDatabase();
        ContentValues cv = new ContentValues();
        cv.put(SEND_STATUS_COLUMN, status);
        database.update(TABLE_NAME, cv, MESSAGE_ID_COLUMN + " = ?",
                new String[]{messageId});
        closeDatabase();
    }

    /**
     * Unlike insertMessages, null string fields are stored as SQL NULL rather than empty strings,
     * so queries comparing with "user" or "0" never match them.
     */
    protected static boolean insertMessage(YIMessageBean message) {
        openDatabase();
        ContentValues cv = new ContentValues();
        cv.put(IDENTITY_COLUMN, message.getIdentity());
        cv.put(MESSAGE_TYPE_COLUMN, message.getMessageType());
        cv.put(SEND_STATUS_COLUMN, message.getSendStatus());
        cv.put(UN_READ_MSG_COLUMN, message.getUnReadMsg());
        cv.put(MESSAGE_DATE_COLUMN, message.getMessageDate());

        cv.put(MESSAGE_ID_COLUMN, message.getMessageId());
        cv.put(USER_ID_COLUMN, message.getUserId());
        cv.put(SERVICE_ID_COLUMN, message.getServiceId());
        cv.put(SESSION_ID_COLUMN, message.getSessionId());

        cv.put(TEXT_MESSAGE_COLUMN, CommonUtil.serialize(message.getYIImTextMessage()));
        cv.put(IMAGE_MESSAGE_COLUMN, CommonUtil.serialize(message.getYIImImageMessage()));
        cv.put(VIDEO_MESSAGE_COLUMN, CommonUtil.serialize(message.getYIImVideoMessage()));
        cv.put(LOCATION_MESSAGE_COLUMN, CommonUtil.serialize(message.getYIImLocationMessage()));
        cv.put(FILE_MESSAGE_COLUMN, CommonUtil.serialize(message.getYIImFileMessage()));
        long id = database.insert(TABLE_NAME, null, cv);
        closeDatabase();
        // SQLiteDatabase.insert reports a failed insert as -1 instead of throwing, and that is the
        // case returned as false.
        return id != -1;
    }

    /**
     * True as soon as the cursor has a first row, so several rows with the same messageId still
     * give true.
     */
    protected static synchronized boolean existsMessage(String messageId) {
        openDatabase();
        boolean exists = false;
        Cursor cursor = database.query(TABLE_NAME, null, MESSAGE_ID_COLUMN + " = ?", new String[]{messageId}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            exists = true;
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        closeDatabase();
        return exists;
    }

    /**
     * Batch insert in one transaction. Null string fields are stored as "".
     */
    protected static synchronized boolean insertMessages(List<YIMessageBean> messages) {
        openDatabase();
        SQLiteStatement statement = null;
        try {
            // Compiled once and reused for each message. The placeholders follow this column list,
            // where the file column comes before video, so bind indexes 12 and 13 must keep that
            // order.
            statement = database
                    .compileStatement("insert into " + TABLE_NAME + " ("
                            + IDENTITY_COLUMN + ","
                            + MESSAGE_TYPE_COLUMN + ","
                            + SEND_STATUS_COLUMN + ","
                            + UN_READ_MSG_COLUMN + ","
                            + MESSAGE_DATE_COLUMN + ","
                            + MESSAGE_ID_COLUMN + ","
                            + USER_ID_COLUMN + ","
                            + SERVICE_ID_COLUMN + ","
                            + SESSION_ID_COLUMN + ","
                            + TEXT_MESSAGE_COLUMN + ","
                            + IMAGE_MESSAGE_COLUMN + ","
                            + FILE_MESSAGE_COLUMN + ","
                            + VIDEO_MESSAGE_COLUMN + ","
                            + LOCATION_MESSAGE_COLUMN
                            + ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            database.beginTransaction();
            // All 14 slots are bound on each pass, so no value from the previous message carries
            // over into the next insert.
            for (YIMessageBean entity : messages) {
                statement.bindString(1, entity.getIdentity() == null ? "" : entity.getIdentity());
                statement.bindString(2, entity.getMessageType() == null ? "" : entity.getMessageType());
                statement.bindString(3, entity.getSendStatus() == null ? "" : entity.getSendStatus());
                statement.bindString(4, entity.getUnReadMsg() == null ? "" : entity.getUnReadMsg());
                statement.bindString(5, entity.getMessageDate() == null ? "" : entity.getMessageDate());
                statement.bindString(6, entity.getMessageId() == null ? "" : entity.getMessageId());
                statement.bindString(7, entity.getUserId() == null ? "" : entity.getUserId());
                statement.bindString(8, entity.getServiceId() == null ? "" : entity.getServiceId());
                statement.bindString(9, entity.getSessionId() == null ? "" : entity.getSessionId());
                if (entity.getYIImTextMessage() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindBlob(10, CommonUtil
                            .serialize(entity.getYIImTextMessage()));
                }
                if (entity.getYIImImageMessage() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindBlob(11, CommonUtil
                            .serialize(entity.getYIImImageMessage()));
                }
                if (entity.getYIImFileMessage() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindBlob(12, CommonUtil
                            .serialize(entity.getYIImFileMessage()));
                }
                if (entity.getYIImVideoMessage() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindBlob(13, CommonUtil
                            .serialize(entity.getYIImVideoMessage()));
                }
                if (entity.getYIImLocationMessage() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindBlob(14, CommonUtil
                            .serialize(entity.getYIImLocationMessage()));
                }
                long id = statement.executeInsert();
                // Returning here skips setTransactionSuccessful, so endTransaction in the finally
                // block rolls back every row already inserted in this batch.
                if (id < 0)
                    return false;
            }
            // An empty list reaches here at once, commits an empty transaction and returns true.
            database.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            // Only SQLException is turned into false; any other runtime exception propagates once
            // the finally block has run.
            e.printStackTrace();
            return false;
        } finally {
            if (statement != null)
                statement.close();
            // The catch around endTransaction also covers the path where compileStatement threw
            // before beginTransaction ran; closeDatabase runs in either case.
            try {
                if (database != null) {
                    database.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            closeDatabase();
        }
    }

    /**
     * Returns rows whose unReadMsg is "0", newest first.
     */
    protected static synchronized ArrayList<YINewsBean> getUnreadNews() {
        openDatabase();
        ArrayList<YINewsBean> yiTalktoNews = new ArrayList<YINewsBean>();
        Cursor cursor0 = database
                .query(TABLE_NAME, null, UN_READ_MSG_COLUMN + " = ?", new String[]{"0"},
                        null, null, MESSAGE_DATE_COLUMN + " DESC");
        if ((cursor0 != null) && (cursor0.moveToFirst())) {
            do {
                YINewsBean yiTalktoNewsBean = new YINewsBean();
                readNewsBean(cursor0, yiTalktoNewsBean);
                yiTalktoNews.add(yiTalktoNewsBean);
            } while (cursor0.moveToNext());
        }
        if ((cursor0 != null) && (!cursor0.isClosed())) {
            cursor0.close();
        }
        closeDatabase();
        return yiTalktoNews;
    }

    /**
     * Changing the date moves the row in every messageDate-ordered query and in the anchor
     * comparison of getNewsBefore.
     */
    protected static synchronized void updateMessageDate(String messageId, String messageDate) {
        openDatabase();
        ContentValues cv = new ContentValues();
        cv.put(MESSAGE_DATE_COLUMN, messageDate);
        database.update(TABLE_NAME, cv, MESSAGE_ID_COLUMN + " = ?", new String[]{messageId});
        closeDatabase();
    }

    protected static synchronized boolean clearMessageText(String messageId) {
        // Opened before getServiceMessage because that helper reads the shared database field
        // without opening it.
        openDatabase();
        // Reads the row only when its identity is "service"; otherwise the bean has no text
        // message and false is returned.
        YINewsBean yiTalktoNewsBean = getServiceMessage(messageId);
        YIImTextMessage yiImTextMessage = yiTalktoNewsBean.getYIImTextMessage();
        if (yiImTextMessage == null) {
            closeDatabase();
            return false;
        }
        // Blanks the text of the deserialized copy, stores it back and sets the row's type to
        // "remind". The update matches by messageId alone, since the service identity was checked
        // only in the read.
        yiImTextMessage.setWord("");
        ContentValues cv = new ContentValues();
        cv.put(TEXT_MESSAGE_COLUMN, CommonUtil.serialize(yiImTextMessage));
        cv.put(MESSAGE_TYPE_COLUMN, "remind");
        int update = database.update(TABLE_NAME, cv, MESSAGE_ID_COLUMN + " = ?", new String[]{messageId});
        closeDatabase();
        return update != -1;
    }

    /**
     * Returns "user" rows whose send status is "0". The query has no ORDER BY, so the rows come in
     * whatever order SQLite yields.
     */
    protected static synchronized ArrayList<YINewsBean> getUnsentMessages() {
        openDatabase();
        ArrayList<YINewsBean> yiTalktoNews = new ArrayList<YINewsBean>();
        Cursor cursor0 = database.query(TABLE_NAME, null, IDENTITY_COLUMN + " = ? and " + SEND_STATUS_COLUMN + " = ?", new String[]{"user", "0"},
                null, null, null);
        if ((cursor0 != null) && (cursor0.moveToFirst())) {
            do {
                YINewsBean yiTalktoNewsBean = new YINewsBean();
                readNewsBean(cursor0, yiTalktoNewsBean);
                yiTalktoNews.add(yiTalktoNewsBean);
            } while (cursor0.moveToNext());
        }
        if ((cursor0 != null) && (!cursor0.isClosed())) {
            cursor0.close();
        }
        closeDatabase();
        return yiTalktoNews;
    }

    protected static synchronized boolean deleteMessage(String messageId) {
        openDatabase();
        int i = database.delete(TABLE_NAME, MESSAGE_ID_COLUMN + " = ?", new String[]{messageId});
        closeDatabase();
        // True when at least one row was removed; all rows sharing the messageId are deleted
        // together.
        return i != 0;
    }

    /**
     * Does not open or close the database itself. With no matching row it returns a fresh bean
     * that readNewsBean never filled. With several matches, each later row overwrites the same
     * bean.
     */
    private static synchronized YINewsBean getServiceMessage(String messageId) {
        YINewsBean yiTalktoNewsBean = new YINewsBean();
        Cursor cursor0 = database.query(TABLE_NAME, null, IDENTITY_COLUMN + " = ? and " + MESSAGE_ID_COLUMN + " = ?", new String[]{"service", messageId},
                null, null, null);
        if (cursor0 != null) {
            if (cursor0.moveToFirst()) {
                do {
                    readNewsBean(cursor0, yiTalktoNewsBean);
                } while (cursor0.moveToNext());
            }
        }

        if ((cursor0 != null) && (!cursor0.isClosed())) {
            cursor0.close();
        }

        return yiTalktoNewsBean;
    }

    /**
     * Changes every unReadMsg of "0" to "1" in one update; rows holding other values are left as
     * they are.
     */
    protected static synchronized void markAllUnread() {
        openDatabase();

        ContentValues cv = new ContentValues();

        cv.put(UN_READ_MSG_COLUMN, "1");

        database.update(TABLE_NAME, cv, UN_READ_MSG_COLUMN + " = ?", new String[]{"0"});
        closeDatabase();
    }

    /**
     * Returns false when the table was already empty, since delete then reports zero rows.
     */
    protected static synchronized boolean deleteAllMessages() {
        openDatabase();
        int i = database.delete(TABLE_NAME, null, null);
        closeDatabase();
        return i != 0;
    }

    /**
     * Looks up the helper on every call from the current serviceId preference, defaulting to an
     * empty string. If it differs from the stored one, DatabaseManager switches helpers, but while
     * its open count is above zero it keeps returning the database it already holds.
     */
    private static void openDatabase() {
        database = DatabaseManager.getInstance(MessageDbManager.getInstance(AppPreferences.getInstance().getString("serviceId","")).helper).openDatabase();
    }

    /**
     * Resolves the same helper chain again and only decrements the DatabaseManager count, so each
     * openDatabase needs exactly one matching call here.
     */
    private static void closeDatabase() {
        DatabaseManager.getInstance(MessageDbManager.getInstance(AppPreferences.getInstance().getString("serviceId","")).helper).closeDatabase();
    }
}
