/*
 * Drives the group red-packet screen under Robolectric against a loopback AppServer that is
 * started fresh for each test. The tests cover tab switching, the live total, each input refusal,
 * the pay-password gate and the full pay round trip. Each test signs in user 10001 with the
 * server's base address, so the screen posts to that server. pay() takes the equal page through
 * the pay dialog and waits for the loading dialog to close. Only then do the asserts read the
 * server's accepted list and the activity's result.
 */
package com.ll.chuangxinuu.ui.me.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import appserver.AppServer;

import com.ll.chuangxinuu.R;
import com.ll.chuangxinuu.bean.redpacket.RedPacket;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MucSendRedPacketActivityTest {
    /**
     * Passed to the screen as the "userId" extra; the paid test expects it back as roomJid.
     */
    private static final String ROOM = "8a8b@muc.im.example";
    private AppServer server;

    @Before
    public void signIn() throws Exception {
        // Port 0 lets the system pick a free port, which getPort reads back. The server accepts
        // only secrets keyed by pay password 123456.
        server = new AppServer(0, "123456");
        // The base address ends with a slash because signIn appends "redPacket/sendMucRedPacket"
        // directly, and that is the path the server listens on.
        AccountManager.signIn("10001", "http://127.0.0.1:" + server.getPort() + "/");
    }

    @After
    public void stopServer() {
        // Frees the port after each test.
        server.stop();
    }

    private MucSendRedPacketActivity open() {
        // MemberNum 60 is the group size that the count check compares against, so 61 is the first
        // count refused.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MucSendRedPacketActivity.class)
                .putExtra("userId", ROOM).putExtra("MemberNum", 60);
        // setup takes the activity through create, start, resume and visible, so its views can be
        // found and clicked.
        return Robolectric.buildActivity(MucSendRedPacketActivity.class, intent).setup().get();
    }

    /** Tab 0 is the random-amount page, tab 1 the equal-amount page. */
    private View page(Activity activity, int tab) {
        // Pages are matched by their heading in R.id.zje rather than by child index. The lookup
        // therefore does not depend on the order in which the pager added its pages.
        String title = tab == 0 ? activity.getString(R.string.total_amount) : "单个金额";
        ViewGroup pager = activity.findViewById(R.id.muc_viewpagert_redpacket);
        // Both pages must already be pager children, since the loop stops only on a match.
        for (int i = 0; ; i++) {
            View page = pager.getChildAt(i);
            if (title.contentEquals(((TextView) page.findViewById(R.id.zje)).getText())) {
                return page;
            }
        }
    }

    private static EditText field(View page, int id) {
        return page.findViewById(id);
    }

    private static String send(View page, String amount, String count) {
        // A null amount leaves the money field as it is, which lets a test send with no amount
        // typed.
        if (amount != null) {
            field(page, R.id.edit_money).setText(amount);
        }
        field(page, R.id.edit_redcount).setText(count);
        page.findViewById(R.id.btn_sendRed).performClick();
        // Returns the latest toast of the whole test, which is an older one if this click showed
        // none.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, which is about 5 seconds in all. Each round idles
        // the main looper so work posted to the main thread runs. On timeout it returns quietly,
        // and the test's asserts report the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void tabTapShowsItsPage() {
        MucSendRedPacketActivity activity = open();
        SmartTabLayout tabs = activity.findViewById(R.id.muc_smarttablayout_redpacket);
        ViewPager pager = activity.findViewById(R.id.muc_viewpagert_redpacket);

        // Tapping a tab must move the pager to the same index.
        tabs.getTabAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        tabs.getTabAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("发红包", ((TextView) activity.findViewById(R.id.tv_title_center)).getText().toString());
    }

    /** German writes 3,3; the total must still read 3.3 for the send checks to parse it. */
    @Test
    @Config(qualifiers = "de")
    public void totalFollowsAmountAndCount() {
        MucSendRedPacketActivity activity = open();
        View equal = page(activity, 1);
        // Equal page: 1.10 per packet times 3 packets gives a total of 3.3.
        field(equal, R.id.edit_money).setText("1.10");
        field(equal, R.id.edit_redcount).setText("03");
        // The leading zero of "03" is expected to be stripped, leaving 3.
        assertEquals("3", field(equal, R.id.edit_redcount).getText().toString());
        assertEquals("3.3", ((TextView) equal.findViewById(R.id.tv_amount_of_money)).getText().toString());
        // Alpha 1 is the send button's ready look once both fields hold values.
        assertEquals(1f, equal.findViewById(R.id.btn_sendRed).getAlpha(), 0);

        View random = page(activity, 0);
        // 1.234 has three decimals, so the field is expected to refuse it and stay empty.
        field(random, R.id.edit_money).setText("1.234");
        assertEquals("", field(random, R.id.edit_money).getText().toString());
        field(random, R.id.edit_money).setText("5.5");
        field(random, R.id.edit_redcount).setText("2");
        // On the random page the total is the amount itself, 5.5 for 2 packets, not the amount
        // times the count.
        assertEquals("5.5", ((TextView) random.findViewById(R.id.tv_amount_of_money)).getText().toString());
        field(random, R.id.edit_money).setText("");
        // Clearing the amount is expected to dim the button to 0.6.
        assertEquals(0.6f, random.findViewById(R.id.btn_sendRed).getAlpha(), 0);
    }

    @Test
    public void checksRefuseBadInputWithTheirToasts() {
        MucSendRedPacketActivity activity = open();
        View random = page(activity, 0);
        View equal = page(activity, 1);

        // With no amount typed, the missing-amount toast comes first.
        assertEquals("请输入金额", send(random, null, "1"));
        // A lone 0 is stripped from the count, which leaves no count.
        assertEquals("请输入红包个数", send(random, "5", "0"));
        // 61 is one more than MemberNum 60.
        assertEquals("红包个数不能超过群成员数", send(random, "5", "61"));
        // 0.01 over 2 packets is 0.005 each, under the one-cent minimum.
        assertEquals("单个红包金额不能少于0.01元", send(random, "0.01", "2"));
        // 20001 is above the 20000 ceiling.
        assertEquals("红包金额须大于0且不超过20000元", send(random, "20001", "1"));
        // The equal page always shows a total that splits evenly, so the uneven one is set here.
        field(equal, R.id.edit_redcount).setText("2");
        ((TextView) equal.findViewById(R.id.tv_amount_of_money)).setText("0.03");
        // 0.03 over 2 packets is 0.015 each, which does not split into whole cents.
        equal.findViewById(R.id.btn_sendRed).performClick();
        assertEquals("普通红包的金额须能平分给每个红包", ShadowToast.getTextOfLatestToast());
        // The refusal must stop before the pay dialog, so no AlertDialog has been shown yet.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // 57 cents in double is just below 57 whole cents, and a cent each is just below 0.01.
        send(equal, "0.01", "57");
        // The total of 0.01 times 57 must pass the checks, so the pay dialog opens.
        AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("红包", shadowOf(pay).getTitle().toString());
        // PayDialogHelper shows the yuan sign followed by the amount the screen passes, here with
        // two decimals.
        assertEquals("￥0.57", shadowOf(pay).getMessage().toString());
    }

    @Test
    public void userWithoutPayPasswordIsSentToSetOne() {
        // The key is "isPayPasswordSet" followed by the signed-in user id 10001. commit writes it
        // synchronously, before the activity opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isPayPasswordSet10001", false).commit();
        MucSendRedPacketActivity activity = open();

        // Without a pay password, the screen is expected to toast, start ChangePayPasswordActivity
        // and finish itself.
        assertEquals("请先设置支付密码", ShadowToast.getTextOfLatestToast());
        assertEquals(ChangePayPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private MucSendRedPacketActivity pay(String payPassword) throws InterruptedException {
        MucSendRedPacketActivity activity = open();
        SmartTabLayout tabs = activity.findViewById(R.id.muc_smarttablayout_redpacket);
        // Switches to the equal page, where 1.10 for 2 packets gives a total of 2.20.
        tabs.getTabAt(1).performClick();
        send(page(activity, 1), "1.10", "2");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(payPassword);
        // Confirming hands the typed password to the screen, which signs and sends the request.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is now the loading ProgressDialog. JsonResultCallback dismisses it
        // both on an answer and on an error, so its closing marks the end of the request.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    @Test
    public void paidRedPacketIsSentAndHandedBack() throws InterruptedException {
        MucSendRedPacketActivity activity = pay("123456");

        // One accepted packet means the server matched the secret made with the right password.
        assertEquals(1, server.getAccepted().size());
        Map<String, String> sent = server.getAccepted().get(0);
        // The test expects type "1" for a packet sent from the equal page.
        assertEquals("1", sent.get("type"));
        // 2.20 is 1.10 times 2, written with two decimals.
        assertEquals("2.20", sent.get("moneyStr"));
        assertEquals("2", sent.get("count"));
        // The greeting field was never filled, so this is the screen's default greeting.
        assertEquals("恭喜发财，大吉大利", sent.get("greetings"));
        assertEquals(ROOM, sent.get("roomJid"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // JsonResultCallback turned the server's data into a RedPacket under "data"; its id must
        // be the UUID the server assigned.
        RedPacket redPacket = (RedPacket) shadowOf(activity).getResultIntent().getSerializableExtra("data");
        assertEquals(sent.get("id"), redPacket.getId());
        assertEquals("2.20", redPacket.getMoneyStr());
    }

    @Test
    public void wrongPayPasswordIsRefused() throws InterruptedException {
        // 654321 differs from the server's 123456, so the secrets do not match and the server
        // answers with resultCode 0 and its refusal message.
        MucSendRedPacketActivity activity = pay("654321");

        Dialog loading = ShadowDialog.getLatestDialog();
        // The latest dialog is still the loading dialog, which the callback has closed.
        assertTrue(loading instanceof ProgressDialog);
        assertFalse(loading.isShowing());
        // The server's message is toasted, nothing is accepted, and the screen stays open for
        // another try.
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(server.getAccepted().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unreachableServerIsToasted() throws InterruptedException {
        // Stopping the server first means the request is expected to take the error path: the
        // network toast, and the screen stays open.
        server.stop();
        MucSendRedPacketActivity activity = pay("123456");

        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
