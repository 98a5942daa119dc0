/*
 * Builds the customer-service chat screen: a message list backed by the messages field, an input
 * box with a send button, a function grid and an emoji pager. onCreate wires up the views and
 * listeners, registers the IM listeners, connects, and then loads the last stored messages.
 * Received and locally sent messages both go through appendMessage. Send-status callbacks find the
 * matching row by message id and set its status. Customer-service events switch the function grid
 * between robot and agent modes. When the screen closes, onDestroy updates the unread state.
 */
package com.synovia.yi.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synovia.yi.AppTools;
import com.synovia.yi.ChatInterface;
import com.synovia.yi.EditViewOnTouchListener;
import com.synovia.yi.EvaluationLogic;
import com.synovia.yi.FaceConversionUtil;
import com.synovia.yi.FaceLayout;
import com.synovia.yi.ListViewOnScrollListener;
import com.synovia.yi.R;
import com.synovia.yi.adapter.ChatMessageAdapter;
import com.synovia.yi.adapter.FunctionAdapter;
import com.synovia.yiconnect.im.api.YIRequestion;
import com.synovia.yiconnect.im.api.YISubmitForEvaluationsCallback;
import com.synovia.yiconnect.im.api.YISubmitForYiBotEvaluationsCallback;
import com.synovia.yiconnect.im.bean.YIBotEvaluation;
import com.synovia.yiconnect.im.bean.YIConnectServiceConfig;
import com.synovia.yiconnect.im.bean.YINewsBean;
import com.synovia.yiconnect.im.bean.YIServiceInfoBean;
import com.synovia.yiconnect.im.common.YIException;
import com.synovia.yiconnect.im.manager.YIClient;
import com.synovia.yiconnect.im.manager.YIConnectCustomerServiceCallback;
import com.synovia.yiconnect.im.manager.YIConnectCustomerServiceStatusListener;
import com.synovia.yiconnect.im.manager.YIMessage;
import com.synovia.yiconnect.im.manager.YIMessageListener;
import com.synovia.yiconnect.im.manager.YIMessageStatusCallback;
import com.synovia.yiconnect.im.manager.YIService;
import com.synovia.yiconnect.im.manager.YIServiceCallback;
import com.synovia.yiconnect.im.message.YIImImageMessage;
import com.synovia.yiconnect.im.message.YIImMessage;
import com.synovia.yiconnect.im.message.YIImTextMessage;
import com.zallerex.android.app.AndroidActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer-service chat: the robot answers first, a human agent on request. Messages come
 * from the local store and from the IM connection; sent ones show their send status.
 */
public class ChatActivity extends AndroidActivity implements ChatInterface, ChatMessageAdapter.OnItemClickListener {

    /** Routing group of the customer-service robot. */
    private static final int ROBOT_GROUP = 1;
    private static final int HISTORY_PAGE = 10;

    /**
     * The one list that the adapter and the scroll listener both read; every change to it must be
     * followed by notifyDataSetChanged on the adapter.
     */
    private final List<YINewsBean> messages = new ArrayList<>();
    private ChatMessageAdapter adapter;
    private FunctionAdapter functionAdapter;
    private EvaluationLogic evaluationLogic;

    private ListView lvChat;
    private EditText etInput;
    private GridView gvMore;
    private View layoutFace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_chat);

        lvChat = findViewById(R.id.lv_chat);
        etInput = findViewById(R.id.et_input_message);
        gvMore = findViewById(R.id.gv_more);
        layoutFace = findViewById(R.id.layout_face);
        Button btnSend = findViewById(R.id.btn_send_message);
        ProgressBar pbHistory = findViewById(R.id.pb_load_history);
        TextView tvUnread = findViewById(R.id.tv_no_read_msg_num);

        evaluationLogic = new EvaluationLogic(this);
        // The activity is passed as the row click listener, so taps on resend, transfer and rating
        // buttons come back to onClick.
        adapter = new ChatMessageAdapter(this, messages, this);
        lvChat.setAdapter(adapter);
        lvChat.setOnScrollListener(new ListViewOnScrollListener(adapter, pbHistory, lvChat, tvUnread, messages));
        etInput.setOnTouchListener(new EditViewOnTouchListener(this, lvChat));

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etInput.getText().toString();
                // Whitespace-only input is ignored, but the untrimmed text is what gets sent, and
                // the box is cleared only after a send.
                if (!AppTools.isEmptyString(text.trim())) {
                    sendTextMessage(text);
                    etInput.setText("");
                }
            }
        });

        // "yibot" puts the grid in robot mode at start; the customer-service listener switches it
        // to "service" and back.
        functionAdapter = new FunctionAdapter(this, "yibot");
        gvMore.setAdapter(functionAdapter);
        gvMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setMoreGone();
                // Any grid item asks for a human agent while in robot mode; the tapped position is
                // not looked at.
                if (!functionAdapter.isService()) {
                    connectToCustomerService();
                }
            }
        });
        findViewById(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel's state is read before setMoreGone hides both panels, so a second tap
                // closes it and opening one panel closes the other.
                boolean show = gvMore.getVisibility() != View.VISIBLE;
                setMoreGone();
                gvMore.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

        FaceConversionUtil faces = FaceConversionUtil.getInstace();
        // Parsed only while the shared table is still empty, so reopening the screen reuses the
        // pages already built.
        if (faces.getPageFaceList().isEmpty()) {
            faces.ParseData(this);
        }
        new FaceLayout(this, (ViewPager) findViewById(R.id.vp_face), faces.getPageFaceList(), etInput,
                (LinearLayout) findViewById(R.id.layout_point));
        findViewById(R.id.iv_face_toggle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = layoutFace.getVisibility() != View.VISIBLE;
                setMoreGone();
                layoutFace.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

        registerImListeners();
        connect();
        // The stored history fills the list first; live messages later go on the end through
        // appendMessage.
        messages.addAll(YIMessage.getInstance().getMessageForLast());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        YIClient.getInstance().removeMessageListener(null);
        YIClient.getInstance().addConnectToCustomerServiceStatusListener(null);
        YIMessage.getInstance().updateUnReadMessage();
        super.onDestroy();
    }

    /**
     * Hides the extra panels (functions and emoji) below the input box.
     */
    public void setMoreGone() {
        gvMore.setVisibility(View.GONE);
        layoutFace.setVisibility(View.GONE);
    }

    private void connect() {
        YIConnectServiceConfig config = new YIConnectServiceConfig();
        // The same ROBOT_GROUP goes into every robot rating in onClick, so both refer to one
        // group.
        config.setGroupWithCustomerServiceRobot(ROBOT_GROUP);
        config.setLabelForRobot("android");
        // The service is keyed by this device's UUID; a failure only shows a toast, and none at
        // all once the screen is finishing.
        YIService.getInstance(AppTools.getUuid(this)).connectWithService(config, new YIServiceCallback() {
            @Override
            public void done(YIException exception) {
                if (exception != null && !isFinishing()) {
                    AppTools.showToast(ChatActivity.this, exception.getMessage());
                }
            }
        });
    }

    private void registerImListeners() {
        YIClient.getInstance().addMessageListener(new YIMessageListener() {
            @Override
            public void onMessageReceived(YINewsBean message, YIException e) {
                // Events without a message are dropped, and their error is not shown.
                if (message != null) {
                    appendMessage(message);
                }
            }
        });
        YIMessage.getInstance().addYIMessageStatusCallback(new YIMessageStatusCallback() {
            @Override
            public void done(YIImMessage message, YIException exception) {
                if (message == null) {
                    return;
                }
                // Every row with the same id is updated: "1" on success, "2" on failure, while "0"
                // is set during sending in sendTextMessageUpdateUI and resend.
                for (YINewsBean bean : messages) {
                    if (message.getMessageId().equals(bean.getMessageId())) {
                        bean.setSendStatus(exception == null ? "1" : "2");
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        YIClient.getInstance().addConnectToCustomerServiceStatusListener(new YIConnectCustomerServiceStatusListener() {
            @Override
            public void onConnectSuccessReceived(YIServiceInfoBean serviceStatusBean) {
                // In service mode the grid's taps no longer request a connection, as onItemClick
                // checks isService.
                functionAdapter.changeStatus("service");
                functionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequireComment(YIServiceInfoBean serviceStatusBean) {
                // The agent session asks for a rating, and EvaluationLogic shows its selection
                // sheet for it.
                evaluationLogic.showResolveSelectSheet(serviceStatusBean);
            }

            @Override
            public void onConnectClosed(YIServiceInfoBean serviceStatusBean) {
                // Back to robot mode, so grid taps ask for an agent again.
                functionAdapter.changeStatus("yibot");
                functionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onConnectServiceStatus(YIServiceInfoBean serviceStatusBean) {
                // Status text is shown only when it is non-empty.
                if (!TextUtils.isEmpty(serviceStatusBean.getStatusDescription())) {
                    AppTools.showToast(ChatActivity.this, serviceStatusBean.getStatusDescription());
                }
            }
        });
    }

    private void appendMessage(YINewsBean bean) {
        messages.add(bean);
        adapter.notifyDataSetChanged();
        // Scrolls to the new last row; the list cannot be empty here because an item was just
        // added.
        lvChat.setSelection(messages.size() - 1);
    }

    @Override
    public void connectToCustomerService() {
        YIClient.getInstance().connectToCustomerService(new YIConnectCustomerServiceCallback() {
            @Override
            public void done(YIException exception) {
                if (exception != null && !isFinishing()) {
                    AppTools.showToast(ChatActivity.this, exception.getMessage());
                }
            }
        });
    }

    @Override
    public void sendTextMessage(String msg) {
        sendTextMessageUpdateUI(msg);
    }

    @Override
    public YIImTextMessage sendTextMessageUpdateUI(String text) {
        YIImTextMessage message = new YIImTextMessage();
        message.setWord(text);
        // The message is sent before its row is built, and the row copies its id so the status
        // callback can find it.
        YIMessage.getInstance().createMessage(message).send();

        YINewsBean bean = new YINewsBean();
        bean.setIdentity("user");
        bean.setMessageType("word");
        // "0" marks the row as sending until the status callback sets "1" or "2".
        bean.setSendStatus("0");
        bean.setMessageId(message.getMessageId());
        // Milliseconds since the epoch, stored as text.
        bean.setMessageDate(String.valueOf(System.currentTimeMillis()));
        bean.setYIImTextMessage(message);
        appendMessage(bean);
        return message;
    }

    @Override
    public void reportEvaluationContent(YIServiceInfoBean serviceInfoBean) {
        YIRequestion.requestPostForEvaluations(serviceInfoBean, new YISubmitForEvaluationsCallback() {
            @Override
            public void done(YIServiceInfoBean yiServiceInfoBean, YIException e) {
                if (e != null && !isFinishing()) {
                    AppTools.showToast(ChatActivity.this, e.getMessage());
                }
            }
        });
    }

    @Override
    public void headOnLongClick(String iconUrl, int position) {
        // A long press on an avatar scrolls the list to that row.
        lvChat.setSelection(position);
    }

    @Override
    public void onClick(View view, int position, final YINewsBean newsBean, View views) {
        int id = view.getId();
        // Chooses the action by which view in the row was tapped.
        if (id == R.id.re_sending) {
            resend(newsBean);
        } else if (id == R.id.tv_turn_customer_service) {
            connectToCustomerService();
        } else if (id == R.id.tv_solved || id == R.id.tv_unsolved) {
            YIBotEvaluation evaluation = new YIBotEvaluation();
            evaluation.setEvaluationType(YIBotEvaluation.CHECK);
            // "1" rates the robot's answer as solved and "0" as unsolved, sent with the row's
            // session and text message.
            evaluation.setIsGood(id == R.id.tv_solved ? "1" : "0");
            evaluation.setGroupWithCustomerServiceRobot(ROBOT_GROUP);
            evaluation.setSessionId(newsBean.getSessionId());
            evaluation.setYIImTextMessage(newsBean.getYIImTextMessage());
            YIRequestion.requestPostForYiBotEvaluations(evaluation, new YISubmitForYiBotEvaluationsCallback() {
                @Override
                public void done(YIException e) {
                    if (e == null) {
                        // On success the row's type changes so the adapter draws it as already
                        // rated; a failure leaves the row as it is and shows nothing.
                        newsBean.setMessageType("zallerex_robot_evaluation_ok");
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void resend(YINewsBean bean) {
        YIImMessage message;
        // Image rows reuse their stored image message with the row's id. Text rows are rebuilt
        // with the same word and id, so the status callback updates this same row.
        if ("image".equals(bean.getMessageType()) && bean.getYIImImageMessage() != null) {
            YIImImageMessage image = bean.getYIImImageMessage();
            image.setMessageId(bean.getMessageId());
            message = image;
        } else if (bean.getYIImTextMessage() != null) {
            YIImTextMessage text = new YIImTextMessage();
            text.setWord(bean.getYIImTextMessage().getWord());
            text.setMessageId(bean.getMessageId());
            message = text;
        } else {
            // A row with neither payload cannot be resent and keeps its status.
            return;
        }
        // The status goes back to "0" before resending, so the row shows as sending again.
        bean.setSendStatus("0");
        adapter.notifyDataSetChanged();
        YIMessage.getInstance().reSendMessage(message);
    }

    @Override
    public boolean onLongClick(View view, int position) {
        // Long presses on rows are not consumed.
        return false;
    }
}
