/*
 * Lets the user send a red packet into a group chat from two ViewPager pages built from the same
 * layout: a total-amount page (type 2) and a per-packet amount page (type 1). On each page, text
 * watchers keep a running total and the send button's opacity in step with what is typed, and the
 * send button passes the shown total, count and blessing to trySendRedPacket. That method checks
 * the count, the member limit and the cent-level split rules, then validateInput, then opens the
 * pay dialog, whose password callback calls submitRedPacket to build the request and run the
 * payment. onCreate reads the group id and member count from the intent before building the pages.
 */
package com.ll.chuangxinuu.ui.me.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ll.chuangxinuu.R;
import com.ll.chuangxinuu.bean.redpacket.RedPacket;
import com.ll.chuangxinuu.helper.PayDialogHelper;
import com.ll.chuangxinuu.helper.LoadingHelper;
import com.ll.chuangxinuu.ui.base.BaseActivity;
import com.ll.chuangxinuu.util.PreferenceUtil;
import com.ll.chuangxinuu.util.money.MoneyUtil;
import com.ll.chuangxinuu.util.MoneyInputFilter;
import com.ll.chuangxinuu.util.ToastUtil;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import net.http.client.request.HttpRequest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 群组发红包
 */
public class MucSendRedPacketActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Page order fixes the tab indexes: index 0 is the total-amount page and index 1 the
     * per-packet page, as added in initViewPager.
     */
    private List<PageItem> pages = new ArrayList<>();

    /**
     * Group id from the "userId" extra, sent as roomJid and made part of the payment key.
     */
    private String userId;

    /**
     * Starts at 0, matching the first page, so the keyboard is hidden only when a different tab is
     * chosen.
     */
    private int selectedTab;
    ViewPager pager;
    LayoutInflater inflater;
    /**
     * Upper bound for the packet count, from the "MemberNum" extra; when the extra is absent it is
     * 0 and every positive count fails the member check.
     */
    private int memberCount;

    /**
     * View lookups for one inflated page; both pages use the same layout, so the same ids are
     * found in each.
     */
    private static class PageViews {
        TextView titleText;
        EditText amountInput;
        TextView hintText;
        EditText countInput;
        EditText blessingInput;
        TextView totalText;
        Button sendButton;

        PageViews(View root) {
            titleText = root.findViewById(R.id.zje);
            amountInput = root.findViewById(R.id.edit_money);
            hintText = root.findViewById(R.id.textviewtishi);
            countInput = root.findViewById(R.id.edit_redcount);
            blessingInput = root.findViewById(R.id.edit_blessing);
            totalText = root.findViewById(R.id.tv_amount_of_money);
            sendButton = root.findViewById(R.id.btn_sendRed);
        }
    }

    private static class PageItem {
        String title;

        View pageView;
    }

    /**
     * Recomputes the total shown on a page after either watched field changes and dims the send
     * button while that total is not positive.
     */
    private static class AmountWatcher implements TextWatcher {
        public AmountWatcher(TextView amountInput, TextView countInput, TextView totalText, View sendButton) {
            this.amountInput = amountInput;
            this.countInput = countInput;
            this.totalText = totalText;
            this.sendButton = sendButton;
        }

        TextView amountInput;
        TextView countInput;
        TextView totalText;
        View sendButton;

        /**
         * Uses at most two decimals and a '.' separator whatever the device locale, because the
         * shown total is later parsed back with Double.parseDouble as the amount to send; trailing
         * zeros are dropped, so 4.50 shows as "4.5".
         */
        DecimalFormat formatter = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            double total = 0;

            String amountString = amountInput.getText().toString();

            if (!TextUtils.isEmpty(amountString)) {
                double amount = Double.parseDouble(amountString);

                if (amount > 0) {
                    // With no count field (the total-amount page) the total is the amount itself;
                    // an empty count field gives 0 and so a total of 0. For example, amount 1.5
                    // with count 3 shows 4.5.
                    int count = 1;

                    if (countInput != null) {
                        String countString = countInput.getText().toString();

                        count = TextUtils.isEmpty(countString) ? 0 : Integer.parseInt(countString);
                    }

                    total = amount * count;
                }
            }

            // Opacity is only a visual cue; the button stays clickable and trySendRedPacket does
            // the real checks.
            sendButton.setAlpha(total > 0 ? 1 : 0.6f);

            totalText.setText(formatter.format(total));
        }
    }

    /**
     * Strips leading zeros from the count field, so "007" becomes "7" and a lone "0" becomes
     * empty.
     */
    private static class ZeroStripWatcher implements TextWatcher {
        private EditText editText;

        ZeroStripWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int i = 0;

            while (i < s.length() && s.charAt(i) == '0') {
                i++;
            }

            if (i > 0) {
                s.delete(0, i);
                // Writing the text back fires this watcher again; that second pass finds no
                // leading zero and stops.
                editText.setText(s);
            }
        }
    }

    /**
     * Serves the prebuilt page views from pages instead of inflating on demand, so typed values
     * live as long as the activity.
     */
    private class RedPacketPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the right test here.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position).pageView);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewGroup) container).addView(pages.get(position).pageView);

            return pages.get(position).pageView;
        }

        /**
         * Returns no saved state; the pages are rebuilt in onCreate.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            return pages.get(pos).title;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muc_redpacket);
        userId = getIntent().getStringExtra("userId");
        // Defaults to 0 when the caller sends no member number.
        memberCount = getIntent().getIntExtra("MemberNum", 0);
        inflater = LayoutInflater.from(this);
        initTitleBar();
        initViewPager();
        // Runs after the pages are built, so when the stored flag says no pay password is set the
        // activity finishes straight away.
        checkPayPassword();
    }

    private PageItem createSingleAmountPage() {
        View page = inflater.inflate(R.layout.muc_redpacket_pager_pt, null);

        final PageViews views = new PageViews(page);

        views.titleText.setText("单个金额");
        views.amountInput.setHint(getString(R.string.input_amount));
        views.amountInput.setFilters(new InputFilter[]{new MoneyInputFilter()});
        views.amountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        views.hintText.setText(getString(R.string.same_amount));
        // Registered before the amount watcher, so the zero stripping runs first for the count
        // field.
        views.countInput.addTextChangedListener(new ZeroStripWatcher(views.countInput));
        views.blessingInput.setHint(getString(R.string.auspicious));

        // The same watcher listens to both fields, so the total here is per-packet amount times
        // count.
        TextWatcher amountWatcher = new AmountWatcher(views.amountInput, views.countInput, views.totalText, views.sendButton);
        views.amountInput.addTextChangedListener(amountWatcher);
        views.countInput.addTextChangedListener(amountWatcher);

        views.sendButton.setAlpha(0.6f);

        views.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String blessing;

                // An empty blessing falls back to the hint text, the default greeting.
                if (TextUtils.isEmpty(views.blessingInput.getText())) {
                    blessing = views.blessingInput.getHint().toString();
                } else {
                    blessing = views.blessingInput.getText().toString();
                }

                int type = 1;

                // The shown total, not the typed per-packet amount, is sent as the money value, so
                // the send checks work on amount times count.
                trySendRedPacket(views.totalText.getText().toString(), views.countInput.getText().toString(), blessing, type);
            }
        });

        PageItem pageItem = new PageItem();
        pageItem.pageView = page;
        pageItem.title = getString(R.string.Usual_Gift);

        return pageItem;
    }

    /**
     * Same layout as the per-packet page, but only the amount is watched, so the total equals the
     * typed amount and the count is split by the server rules.
     */
    private PageItem createTotalAmountPage() {
        View page = inflater.inflate(R.layout.muc_redpacket_pager_pt, null);

        final PageViews views = new PageViews(page);

        views.titleText.setText(getString(R.string.total_amount));
        views.amountInput.setHint(getString(R.string.input_amount));
        views.amountInput.setFilters(new InputFilter[]{new MoneyInputFilter()});
        views.amountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        views.hintText.setText(getString(R.string.rondom_amount));
        views.countInput.addTextChangedListener(new ZeroStripWatcher(views.countInput));
        views.blessingInput.setHint(getString(R.string.auspicious));

        // A null count field makes AmountWatcher use a count of 1.
        TextWatcher amountWatcher = new AmountWatcher(views.amountInput, null, views.totalText, views.sendButton);
        views.amountInput.addTextChangedListener(amountWatcher);

        views.sendButton.setAlpha(0.6f);

        views.sendButton.setOnClickListener(v -> {
            String blessing;

            if (TextUtils.isEmpty(views.blessingInput.getText())) {
                blessing = views.blessingInput.getHint().toString();
            } else {
                blessing = views.blessingInput.getText().toString();
            }

            int type = 2;

            trySendRedPacket(views.totalText.getText().toString(), views.countInput.getText().toString(), blessing, type);
        });

        PageItem pageItem = new PageItem();
        pageItem.pageView = page;
        pageItem.title = getString(R.string.red_envelope);

        return pageItem;
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        // Asks for the soft keyboard to be shown when the window opens, ready for amount entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        findViewById(R.id.mergerStatus).setBackgroundColor(getResources().getColor(R.color.redpacket_bg));
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.send_red_packet));
    }

    private void initViewPager() {
        SmartTabLayout tabLayout = findViewById(R.id.muc_smarttablayout_redpacket);
        pager = findViewById(R.id.muc_viewpagert_redpacket);

        // Adding the total-amount page first makes it the page shown at start.
        pages.add(createTotalAmountPage());
        pages.add(createSingleAmountPage());

        pager.setAdapter(new RedPacketPagerAdapter());

        tabLayout.setViewPager(pager);

        // Each tab is tagged with its index as a string, which onClick parses back; the activity
        // handles tab clicks itself so it can hide the keyboard on a switch.
        for (int index=0; index<pages.size(); ++index) {
            View tab = tabLayout.getTabAt(index);
            tab.setTag(""+index);
            tab.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_sendRed) { // the sending button
            return;
        }

        // Any view other than the send button reaching here must be a tab, so its tag must be a
        // number string.
        int tab = Integer.parseInt(view.getTag().toString());
        if (selectedTab != tab) {
            selectedTab = tab;
            hideKeyboard();
        }
        // Jumps to the page without the smooth scroll.
        pager.setCurrentItem(tab, false);
    }

    /**
     * Does nothing if there is no input service, no focused view or no window token.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (imm != null) {
            if (imm.isActive() && getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    private void checkPayPassword() {
        // The flag is stored per user and defaults to true, so only an explicit false sends the
        // user to set a pay password.
        if (!PreferenceUtil.getBoolean(this, "isPayPasswordSet" + AccountManager.getSelf().getUserId(), true)) {
            ToastUtil.showToastRes(this, R.string.tip_no_pay_password);

            startActivity(new Intent(this, ChangePayPasswordActivity.class));

            finish();
        }
    }

    /**
     * Runs after the split checks in trySendRedPacket; an empty blessing fails with no toast.
     */
    private boolean validateInput(String smoney, String scount, String sbless) {
        if (TextUtils.isEmpty(smoney)) {
            ToastUtil.showToast(mContext, getString(R.string.need_input_money));

            return false;
        }

        // Accepts totals in the range (0, 20000]: 20000 passes and 20000.01 fails.
        if (Double.parseDouble(smoney) > 20000 || Double.parseDouble(smoney) <= 0) {
            ToastUtil.showToast(mContext, getString(R.string.red_packet_range));

            return false;
        }

        if (TextUtils.isEmpty(scount)) {
            ToastUtil.showToast(mContext, getString(R.string.need_red_packet_count));

            return false;
        }

        if (TextUtils.isEmpty(sbless)) {
            return false;
        }

        return true;
    }

    private void trySendRedPacket(final String smoney, final String scount, final String sbless,
                                   final int type) {
        // Zero is refused here even though the zero-strip watcher normally empties a lone "0".
        if (!TextUtils.isEmpty(scount) && Integer.parseInt(scount) == 0){
            Toast.makeText(this, R.string.tip_red_packet_too_slow, Toast.LENGTH_SHORT).show();
            return;
        }

        // A count above the group's member number is refused.
        if (!TextUtils.isEmpty(scount) && Integer.parseInt(scount) > memberCount){
            Toast.makeText(this, R.string.tip_red_packet_than_member, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!TextUtils.isEmpty(smoney) && !TextUtils.isEmpty(scount)){
            // This is the per-packet share of the total in cents. For example, 0.05 over 10 packets
            // gives 0.5, which is below the one-cent floor and is refused.
            double onemoney = (double) Math.round(Double.parseDouble(smoney)*100)/Integer.parseInt(scount);

            if (onemoney < 1){
                Toast.makeText(this, R.string.tip_money_too_less, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Only per-packet (type 1) packets must split evenly: the total in whole cents must divide
        // by the count. For example, 1.00 over 3 gives 100 % 3 = 1 and is refused, while 1.50 over
        // 3 passes.
        if (!TextUtils.isEmpty(smoney) && !TextUtils.isEmpty(scount) && type== 1){
            double remainder = Math.round(Double.parseDouble(smoney)*100)%Integer.parseInt(scount);
            if (remainder != 0){
                Toast.makeText(this, R.string.normal_red_money_need_peace, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The pay dialog opens only after every check passes; the entered password goes straight
        // into submitRedPacket with the type turned into a string.
        if (validateInput(smoney, scount, sbless)) {
            String sum_formated = MoneyUtil.formatMoney(smoney);

            PayDialogHelper.showPayDialog(this, getString(R.string.chat_redpacket), sum_formated,
                    pass -> submitRedPacket("" + type, sum_formated, scount, sbless, pass));
        }
    }

    /**
     * The pay password is the one entered in the pay dialog; it signs the request.
     */
    public void submitRedPacket(String packetType, String sum_formated, String scount,
                                String sbless, String payPassword) {
        // Returns before the loading spinner is shown, so a logged-out user gets nothing on
        // screen.
        if (!AccountManager.isLoggedIn()) {
            return;
        }

        LoadingHelper.showLoading(mContext);

        // The already formatted total is run through MoneyUtil again, and this result is used both
        // in the parameters and in the key.
        String finalMoneyStr = MoneyUtil.formatMoney(sum_formated);

        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("type", packetType);

        requestParams.put("moneyStr", finalMoneyStr);

        requestParams.put("count", scount);

        requestParams.put("greetings", sbless);

        requestParams.put("roomJid", userId);

        // Joins the same values put in the map, in a fixed order, so any change to a request value
        // should be made in both places.
        String key = packetType + finalMoneyStr + scount + sbless + userId;

        // executePay gets the password, parameters and key; its error callback clears the spinner
        // and shows the error message, and its last callback sends the parameters it hands back as
        // a GET to the group red packet URL, with the reply read as a RedPacket.
        PayDialogHelper.executePay(this
                , payPassword
                , requestParams
                , key
                , e -> {
                    LoadingHelper.dismissLoading();

                    ToastUtil.showToast(this, getString(R.string.tip_pay_secure_place_holder, e.getMessage()));
                }
                , (params, bytes) -> HttpRequest.get().url(AccountManager.getConfig().sendMucRedPacketUrl)
                        .params(params)
                        .build()
                        .execute(new JsonResultCallback(this, RedPacket.class)));
    }
}
