/*
 * Opens ChatActivity under Robolectric with the replacement IM server running and inspects the
 * rows ChatMessageAdapter draws in the chat list. One test sends typed text through the send
 * button. The other replaces the adapter's data directly and renders rows by sender identity and
 * message type.
 */
package com.synovia.yi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synovia.yi.R;
import com.synovia.yi.adapter.ChatMessageAdapter;
import com.synovia.yiconnect.LocalImServer;
import com.synovia.yiconnect.im.bean.YINewsBean;
import com.synovia.yiconnect.im.message.YIImTextMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The chat screen as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Runs once, before any activity is built, so the IM SDK that the app configures reads the
     * local server's settings.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        LocalImServer.start();
    }

    @Test
    public void typedTextIsSentAndShownAsTheUsersRow() {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_chat);
        // Counted before sending, because the list may already hold rows when the activity opens.
        int before = list.getAdapter().getCount();

        ((EditText) activity.findViewById(R.id.et_input_message)).setText("my bike won't unlock");
        activity.findViewById(R.id.btn_send_message).performClick();

        ListAdapter adapter = list.getAdapter();
        assertEquals(before + 1, adapter.getCount());
        // The new row is the last one; a null convertView makes the adapter build it fresh.
        View row = adapter.getView(adapter.getCount() - 1, null, list);
        assertEquals("my bike won't unlock", ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString());
        // The user's own row contains re_sending, unlike the agent row checked below.
        assertNotNull(row.findViewById(R.id.re_sending));
        // Sending also empties the input box.
        assertEquals("", ((EditText) activity.findViewById(R.id.et_input_message)).getText().toString());
    }

    @Test
    public void rowsAreDrawnBySenderAndType() {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_chat);
        @SuppressWarnings("unchecked")
        List<YINewsBean> data = ((ChatMessageAdapter) list.getAdapter()).getDatas();
        // getView reads this backing list directly, so the rows can be rendered after changing it
        // without notifying the adapter.
        data.clear();
        // Identity "service" with type "word" is drawn as an agent text row; type "remind" is
        // drawn with its text in tv_single_message.
        data.add(bean("service", "word", "hello from the agent"));
        data.add(bean("service", "remind", "agent joined"));

        View agentRow = list.getAdapter().getView(0, null, list);
        assertEquals("hello from the agent", ((TextView) agentRow.findViewById(R.id.tv_chatcontent)).getText().toString());
        // Agent rows have no re_sending view.
        assertNull(agentRow.findViewById(R.id.re_sending));
        View remindRow = list.getAdapter().getView(1, null, list);
        assertEquals("agent joined", ((TextView) remindRow.findViewById(R.id.tv_single_message)).getText().toString());
    }

    /**
     * The message id is built from identity and type, e.g. "serviceword", so the two rows get
     * distinct ids; send status is set to "1".
     */
    private static YINewsBean bean(String identity, String type, String word) {
        YINewsBean bean = new YINewsBean();
        bean.setIdentity(identity);
        bean.setMessageType(type);
        bean.setMessageId(identity + type);
        bean.setSendStatus("1");
        YIImTextMessage text = new YIImTextMessage();
        text.setWord(word);
        bean.setYIImTextMessage(text);
        return bean;
    }
}
