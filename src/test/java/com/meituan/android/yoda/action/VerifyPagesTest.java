/*
 * Each test registers the expected answer for request code rc-5 on a local YodaServer and shows
 * one page through FragmentAction or DialogAction. It then fills in views found by id and polls
 * the main looper until RecordingCallback reports an answer. setUp starts the server, stores its
 * address under YodaServer.SETTING and initializes NetworkHelper with a new FragmentActivity.
 * tearDown clears the property, stops the server and drops rc-5 from DataCache. The polling gives
 * up after 500 rounds of 10 ms, so a missing answer shows up as a failed assertion rather than a
 * hang.
 */
package com.meituan.android.yoda.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.RecordingCallback;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.data.DataCache;
import com.meituan.android.yoda.data.ResultHolder;
import com.meituan.android.yoda.fragment.BaseDialogFragment;
import com.meituan.android.yoda.fragment.BaseFragment;
import com.meituan.android.yoda.fragment.CaptchaDialogFragment;
import com.meituan.android.yoda.fragment.CompleteBankCardFragment;
import com.meituan.android.yoda.fragment.CompleteBirthdayFragment;
import com.meituan.android.yoda.fragment.CompleteIDCardFragment;
import com.meituan.android.yoda.fragment.CompletePhoneFragment;
import com.meituan.android.yoda.fragment.ConfirmListFragment;
import com.meituan.android.yoda.fragment.HistoryAddressFragment;
import com.meituan.android.yoda.fragment.HistoryBoughtFragment;
import com.meituan.android.yoda.fragment.MerchantTradeNumber;
import com.meituan.android.yoda.fragment.SmsFragment;
import com.meituan.android.yoda.fragment.PwdFragment;
import com.meituan.android.yoda.interfaces.FragmentProvider;
import com.meituan.android.yoda.network.NetworkHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stubs.yoda.YodaServer;

/**
 * Pages that send what the user typed to the server; the right answer brings the server's
 * response code to the flow's listener. The image captcha (type 1), a dialog over the caller's
 * screen, loads its image, closes on the right answer and stays open on a wrong one. In the
 * verification screen's container: the payment password (type 18; a wrong one clears the input),
 * the date of birth (type 89), the end of the ID number (type 110, sent once its six boxes are
 * filled, in capitals), the bank card (type 111, showing the card asked about first) and the
 * mobile number (type 87, asking only for the digits the server masked). The SMS code page (type
 * 4) asks for a code, then sends the one typed; the merchant trade number page (type 97) sends
 * the number; the list of ways to verify goes on to the first type of the group picked; the
 * history pages send the address (type 79) or order (type 69) picked from the server's list.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyPagesTest {

    private YodaServer server;
    private FragmentActivity activity;
    /**
     * Records response, error, request code and next type. The tests compare its response with
     * server.responseCode("rc-5") for the same request code.
     */
    private final RecordingCallback listener = new RecordingCallback();

    @Before
    public void setUp() throws Exception {
        server = new YodaServer();
        System.setProperty(YodaServer.SETTING, server.start());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // NetworkHelper is reached through getInstance, so it is shared, and init is repeated with
        // each test's new activity.
        NetworkHelper.getInstance().init(activity);
    }

    @After
    public void tearDown() {
        System.clearProperty(YodaServer.SETTING);
        server.stop();
        // DataCache is static state keyed by request code. Removing rc-5 keeps the entry put by
        // pickedWayGoesOnToTheFirstTypeOfItsGroup from reaching later tests.
        DataCache.remove("rc-5");
    }

    /**
     * Wraps the given page in a provider, so FragmentAction shows this exact instance under tag
     * "page" in android.R.id.content, with request code rc-5. The idle afterwards runs the queued
     * fragment transaction, so the page's views can then be found on the activity.
     */
    private void show(int type, BaseFragment page) {
        new FragmentAction(new FragmentProvider<BaseFragment>() {
            @Override
            public int getType() {
                return type;
            }

            @Override
            public BaseFragment createFragment() {
                return page;
            }

            @Override
            public String getTag() {
                return "page";
            }
        }).show(0, "rc-5", activity, android.R.id.content, listener, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void enter(int inputId, int buttonId, String text) throws InterruptedException {
        // A button id of 0 means there is no button. Pages that send by themselves once the input
        // is full are driven this way.
        enter(activity.findViewById(inputId), buttonId == 0 ? null : activity.findViewById(buttonId), text);
    }

    /** Types the text, presses the button (if any) and waits for the answer or another try. */
    private void enter(EditText input, View button, String text) throws InterruptedException {
        input.setText(text);
        if (button != null) {
            button.performClick();
        }
        // Stops early when the listener has an answer, when the button is enabled again (a wrong
        // answer handed back for another try) or when the input was emptied (as a wrong password
        // does). Otherwise it waits up to 500 × 10 ms = 5 s. Without a button, only an answer or
        // an emptied input ends the wait early.
        for (int i = 0; i < 500 && !listener.answered() && (button == null || !button.isEnabled())
                && input.length() > 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Shows the image captcha dialog (type 1), waits for its image and confirms the answer. */
    private View captcha(String answer) throws InterruptedException {
        // The answer is registered before the dialog opens, because the test waits for the
        // dialog's image right after showing it.
        server.addVerification("rc-5", "1", "captchacode", "K7P2");
        // A dialog is not placed in a container view, so -1 is passed where the pages pass
        // android.R.id.content.
        new DialogAction(new FragmentProvider<BaseDialogFragment>() {
            @Override
            public int getType() {
                return 1;
            }

            @Override
            public BaseDialogFragment createFragment() {
                return new CaptchaDialogFragment();
            }

            @Override
            public String getTag() {
                return "captcha";
            }
        }).show(0, "rc-5", activity, -1, listener, null);
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getSupportFragmentManager().findFragmentByTag("captcha").getView();
        // The image view turns visible once the image has loaded. The loop waits at most 5 s for
        // that and then checks the title.
        for (int i = 0; i < 500 && view.findViewById(R.id.yoda_captcha_image).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Enter the characters shown", ((TextView) view.findViewById(R.id.yoda_captcha_title)).getText().toString());
        // The input and button are looked up inside the dialog's own view, not on the activity.
        enter(view.findViewById(R.id.yoda_captcha_input), view.findViewById(R.id.yoda_captcha_right_btn), answer);
        // One more idle, so that a dialog closed by the right answer is gone before the caller
        // looks it up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void rightCaptchaClosesTheDialogWithTheResponseCode() throws Exception {
        captcha("K7P2");
        assertEquals(server.responseCode("rc-5"), listener.response);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("captcha"));
    }

    @Test
    public void wrongCaptchaKeepsTheDialogOpen() throws Exception {
        // A wrong answer brings neither a response nor an error: it is handled inside the dialog
        // and not reported to the listener.
        captcha("XXXX");
        assertNull(listener.response);
        assertNull(listener.error);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("captcha"));
    }


    @Test
    public void rightPasswordBringsTheResponseCode() throws Exception {
        server.addVerification("rc-5", "18", "payhash", "135790");
        show(18, new PwdFragment());
        enter(R.id.yoda_pwd_textInputView, R.id.yoda_pwd_btn_next, "135790");
        assertEquals(server.responseCode("rc-5"), listener.response);
        // The request code is checked too, so the page must hand back the code it was shown with.
        assertEquals("rc-5", listener.requestCode);
    }

    @Test
    public void anEarlierPageKeepsItsRequestCode() {
        // Builds two pages from one action and checks that building the second, for rc-2, leaves
        // the first page's request_code argument at rc-1.
        FragmentAction action = (FragmentAction) YodaActionFactory.createFragment(18);
        BaseFragment first = (BaseFragment) action.buildFragment("rc-1", listener, null);
        action.buildFragment("rc-2", listener, null);
        assertEquals("rc-1", first.getArguments().getString("request_code"));
    }

    @Test
    public void wrongPasswordClearsTheInput() throws Exception {
        server.addVerification("rc-5", "18", "payhash", "135790");
        show(18, new PwdFragment());
        enter(R.id.yoda_pwd_textInputView, R.id.yoda_pwd_btn_next, "000000");
        assertNull(listener.response);
        assertNull(listener.error);
        // After a wrong password the input is empty and the next button stays disabled until
        // something is typed again.
        assertEquals(0, ((EditText) activity.findViewById(R.id.yoda_pwd_textInputView)).length());
        assertFalse(activity.findViewById(R.id.yoda_pwd_btn_next).isEnabled());
    }

    @Test
    public void rightBirthdayBringsTheResponseCode() throws Exception {
        server.addVerification("rc-5", "89", "birthday", "19900101");
        show(89, new CompleteBirthdayFragment());
        enter(R.id.yoda_completebirthday_editText, R.id.yoda_completebirthday_verify_next, "19900101");
        assertEquals(server.responseCode("rc-5"), listener.response);
    }

    @Test
    public void completeIdNumberIsSentOnceAllBoxesAreFilled() throws Exception {
        server.addVerification("rc-5", "110", "identity", "12345X");
        show(110, new CompleteIDCardFragment());
        // "12345x" is typed while "12345X" is registered, so the letter must go out in capitals.
        // There is no button: filling the boxes sends the number.
        enter(R.id.text_input_enter_id, 0, "12345x");
        assertEquals(server.responseCode("rc-5"), listener.response);
    }

    @Test
    public void bankCardPageShowsTheCardItAsksAbout() throws Exception {
        server.addVerification("rc-5", "111", "bankCardNumber", "246810");
        Map<String, String> prompt = new HashMap<>();
        prompt.put("name", "L*");
        prompt.put("bankName", "Test Bank");
        prompt.put("bankCard", "62220000");
        server.setPrompt("rc-5", prompt);
        show(111, new CompleteBankCardFragment());
        // The card block turns visible only once the prompt has been loaded, so its texts are read
        // after this wait.
        for (int i = 0; i < 500 && activity.findViewById(R.id.yoda_complete_bank_block_view).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Test Bank", ((TextView) activity.findViewById(R.id.yoda_bank_card_name)).getText().toString());
        assertEquals("L*", ((TextView) activity.findViewById(R.id.yoda_bank_card_user_name)).getText().toString());
        // The card number 62220000 is shown in groups of four, each followed by a space: "6222
        // 0000 ".
        assertEquals("6222 0000 ", ((TextView) activity.findViewById(R.id.yoda_bank_card_number)).getText().toString());
        // There is no button here: typing the six digits is enough to send them.
        enter(R.id.yoda_bank_card_input_text_view, 0, "246810");
        assertEquals(server.responseCode("rc-5"), listener.response);
    }

    @Test
    public void maskedMobileIsCompletedFromTheHiddenDigits() throws Exception {
        server.addVerification("rc-5", "87", "filledMobile", "13812345678");
        server.setPrompt("rc-5", java.util.Collections.singletonMap("mobile", "138****5678"));
        show(87, new CompletePhoneFragment());
        EditText input = activity.findViewById(R.id.yoda_cp_textInputView);
        // The hint stays null until the prompt has arrived, so the loop polls for it for up to 5
        // s.
        for (int i = 0; i < 500 && input.getHint() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("138****5678", input.getHint().toString());
        // Only the four masked digits are typed: "138" + "1234" + "5678" makes the registered
        // 13812345678.
        enter(R.id.yoda_cp_textInputView, R.id.yoda_cPhone_btn_next, "1234");
        assertEquals(server.responseCode("rc-5"), listener.response);
    }

    /**
     * Works like the loop in enter, but for any condition: up to 500 rounds of 10 ms, idling the
     * main looper each round. On timeout it returns silently, so the assertion after it reports
     * the failure.
     */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void smsCodeIsAskedForThenTheRightOneBringsTheResponseCode() throws Exception {
        server.addVerification("rc-5", "4", "smscode", "482913");
        show(4, new SmsFragment());
        ((EditText) activity.findViewById(R.id.yoda_sms_voice_editText_phone)).setText("13800138000");
        View send = activity.findViewById(R.id.yoda_sms_voice_btn_send_code);
        // Sending needs the phone number filled in first. After sending, the tip appears and the
        // send button stays disabled, which is checked below.
        send.performClick();
        View tip = activity.findViewById(R.id.yoda_sms_voice_tip_after_send);
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertFalse(send.isEnabled());
        ((EditText) activity.findViewById(R.id.yoda_sms_voice_editText_code)).setText("482913");
        activity.findViewById(R.id.yoda_sms_voice_btn_verify).performClick();
        waitFor(listener::answered);
        assertEquals(server.responseCode("rc-5"), listener.response);
    }

    @Test
    public void merchantTradeNumberBringsTheResponseCode() throws Exception {
        server.addVerification("rc-5", "97", "tradeNumber", "2024061812345");
        show(97, new MerchantTradeNumber());
        View next = activity.findViewById(R.id.yoda_merchant_btn_next);
        // Next starts disabled and is enabled as soon as setText fills the input, with no looper
        // idling in between.
        assertFalse(next.isEnabled());
        ((EditText) activity.findViewById(R.id.yoda_merchant_textInputView)).setText("2024061812345");
        assertTrue(next.isEnabled());
        next.performClick();
        waitFor(listener::answered);
        assertEquals(server.responseCode("rc-5"), listener.response);
    }

    @Test
    public void pickedWayGoesOnToTheFirstTypeOfItsGroup() {
        ResultHolder holder = new ResultHolder();
        holder.result = new YodaResult();
        holder.result.data = new HashMap<>();
        // "4|97,100" holds two groups split at "|": [4] and [97, 100]. Two cards appear, and
        // picking the second goes on to 97, the first type of that group.
        holder.result.data.put("type", "4|97,100");
        // The result is put straight into DataCache, so no server answer is needed for this page;
        // tearDown removes it again.
        DataCache.put("rc-5", holder);
        // Integer.MAX_VALUE is only the provider's type here. The cards come from the DataCache
        // entry for rc-5.
        show(Integer.MAX_VALUE, new ConfirmListFragment());
        ViewGroup cards = activity.findViewById(R.id.yoda_confirm_list_cards);
        assertEquals(2, cards.getChildCount());
        View second = cards.getChildAt(1);
        assertEquals("Merchant trade number + Name", ((TextView) ((ViewGroup) second).getChildAt(0)).getText().toString());
        second.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(97, listener.nextType);
        assertEquals("rc-5", listener.requestCode);
    }

    /**
     * Builds a map from alternating key and value arguments. Keys must be Strings. An odd count
     * throws ArrayIndexOutOfBoundsException when the last key has no value.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Shows the history page, picks the second row of its list and goes on. */
    private void pickSecondRow(BaseFragment page, int type) throws InterruptedException {
        show(type, page);
        // Both history pages use the same yoda_address ids, so one helper drives both the address
        // page and the order page.
        RecyclerView list = activity.findViewById(R.id.yoda_address_recyclerView);
        // Waits until both rows from the prompt are laid out, so the prompt must hold exactly two
        // items.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Pick one", ((TextView) activity.findViewById(R.id.yoda_address_tip)).getText().toString());
        list.getChildAt(1).performClick();
        View next = activity.findViewById(R.id.yoda_address_verify_next);
        assertTrue(next.isEnabled());
        next.performClick();
        waitFor(listener::answered);
        assertEquals(server.responseCode("rc-5"), listener.response);
    }

    @Test
    public void pickedAddressBringsTheResponseCode() throws Exception {
        // The expected answer is a JSON array holding the picked row's geohash: wx4g1, from the
        // second item.
        server.addVerification("rc-5", "79", "geolocation", "[\"wx4g1\"]");
        server.setPrompt("rc-5", map("geolocation", map("hint", "Pick one", "selectcnt", 1, "items", Arrays.asList(
                map("locationDesc", "North Gate", "geohash", "wx4g0"), map("locationDesc", "Station", "geohash", "wx4g1")))));
        pickSecondRow(new HistoryAddressFragment(), 79);
    }

    @Test
    public void pickedOrderBringsTheResponseCode() throws Exception {
        // The expected answer is the second order's dealid, 12, as a string inside a JSON array.
        server.addVerification("rc-5", "69", "purchaseddeal", "[\"12\"]");
        server.setPrompt("rc-5", map("purchaseddeal", map("hint", "Pick one", "selectcnt", 1, "items", Arrays.asList(
                map("dealid", 11, "couponTitle", "Day pass", "imageUrl", ""),
                map("dealid", 12, "couponTitle", "Month pass", "imageUrl", "")))));
        pickSecondRow(new HistoryBoughtFragment(), 69);
    }
}
