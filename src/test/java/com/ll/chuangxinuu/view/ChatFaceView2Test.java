/*
 * Checks the chat emoticon panel ChatFaceView2 inside a bare AppCompatActivity. It covers the
 * emoji tab, the tab of the user's own emoticons, one tab per emoticon package, taps on grid
 * cells, the two buttons that open emoticon screens, and package tabs added and removed by
 * broadcast. The test acts as the panel's listener and records the last url or span it gets, which
 * the asserts then read. The panel's content comes from static collections in MyApplication, so
 * tests fill them before open() and clear them before each test.
 */
package com.ll.chuangxinuu.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ll.chuangxinuu.MyApplication;
import com.ll.chuangxinuu.R;
import com.ll.chuangxinuu.bean.MyEmotBean;
import com.ll.chuangxinuu.ui.me.emot.EmotPackageActivity;
import com.ll.chuangxinuu.ui.me.emot.MyEmotPackageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChatFaceView2Test implements ChatFaceView2.ChatFaceListener {
    private static final String STICKER = "http://127.0.0.1:9/sticker/1.png";
    private AppCompatActivity activity;
    private ChatFaceView2 face;
    /**
     * Last url handed to onStickerSelected or onEmotSelected.
     */
    private String selected;
    /**
     * Last span handed to onSpanSelected.
     */
    private SpannableString span;

    /**
     * Left empty: the emoji test reads its result from onSpanSelected.
     */
    @Override
    public void onEmojiSelected(String key) {
    }

    @Override
    public void onGifSelected(String key) {
    }

    @Override
    public void onStickerSelected(String url) {
        selected = url;
    }

    @Override
    public void onEmotSelected(String url) {
        selected = url;
    }

    @Override
    public void onSpanSelected(SpannableString span) {
        this.span = span;
    }

    @Before
    public void clearEmoticons() {
        // MyApplication's collections are static, so without clearing, entries would carry over
        // between tests.
        MyApplication.emotPackages.clear();
        MyApplication.myEmotList.clear();
    }

    private void open() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The panel is built only after a test has filled MyApplication's collections, and the
        // package test expects its tab at this point.
        face = new ChatFaceView2(activity);
        face.setEmotionClickListener(this);
        activity.setContentView(face);
        // Runs posted main-thread work so the tabs and pages exist before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TabLayout tabs() {
        return face.findViewById(R.id.tabLayout);
    }

    /** Selects the tab and taps the cell at position on the page that it shows. */
    private void tap(int tab, int position) {
        tabs().getTabAt(tab).select();
        // Lets the tab selection reach the pager before its page is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = face.findViewById(R.id.view_pager);
        // Takes child 0 as the grid that is shown.
        GridView grid = (GridView) pager.getChildAt(0);
        // The position doubles as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static MyEmotBean emot(String url) {
        MyEmotBean emot = new MyEmotBean();
        emot.setUrl(url);
        return emot;
    }

    @Test
    public void emojiTapHandsOnItsLabelAsAnImage() {
        open();
        // Tab 0, cell 1 is expected to be the second emoji of the first page, whose label in
        // EmojiResourceSet is "[大笑]".
        tap(0, 1);

        assertEquals("[大笑]", span.toString());
        // The span's text is the label, and exactly one ImageSpan draws the picture over it up to
        // the label's end.
        ImageSpan[] images = span.getSpans(0, span.length(), ImageSpan.class);
        assertEquals(1, images.length);
        assertEquals(span.length(), span.getSpanEnd(images[0]));
    }

    @Test
    public void customTabShowsTheUsersEmoticons() {
        MyApplication.myEmotList.addAll(Arrays.asList(emot("http://127.0.0.1:9/a.png"), emot("http://127.0.0.1:9/b.gif")));
        open();
        // Tab 1 shows the user's own emoticons; cell 1 is the second one, the .gif.
        tap(1, 1);

        assertEquals(2, ((GridView) ((ViewPager) face.findViewById(R.id.view_pager)).getChildAt(0)).getCount());
        assertEquals("http://127.0.0.1:9/b.gif", selected);
    }

    @Test
    public void packageTabShowsItsStickers() {
        MyApplication.emotPackages.put("小猫", Arrays.asList(STICKER, "http://127.0.0.1:9/sticker/2.gif"));
        open();
        // Package tabs follow the emoji tab and the custom tab, so the first package is tab 2.
        assertEquals("小猫", tabs().getTabAt(2).getText().toString());
        tap(2, 0);

        assertEquals(STICKER, selected);
    }

    @Test
    public void buttonsOpenTheEmoticonScreens() {
        open();
        face.findViewById(R.id.ivAddEmot).performClick();
        // getNextStartedActivity consumes each started intent, so the second check sees only the
        // second button's intent.
        assertEquals(EmotPackageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        face.findViewById(R.id.ivSetEmot).performClick();
        assertEquals(MyEmotPackageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private void broadcast(String action, String name) {
        // The action is the fixed prefix plus "add" or "remove", with the package name in the
        // extra "name"; idling delivers it to the panel.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.ll.chuangxinuusync_emot_package_" + action).putExtra("name", name));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void broadcastsAddAndRemovePackageTabs() {
        open();
        broadcast("add", "小狗");
        // The two fixed tabs plus the added package make 3.
        assertEquals(3, tabs().getTabCount());
        assertEquals("小狗", tabs().getTabAt(2).getText().toString());
        // An empty name is expected to change nothing, neither adding nor removing a tab.
        broadcast("add", "");
        broadcast("remove", "");
        assertEquals(3, tabs().getTabCount());
        broadcast("remove", "小狗");
        // Removing by name drops that tab, leaving the two fixed tabs.
        assertEquals(2, tabs().getTabCount());
    }

    @Test
    public void twoPanelsEachShowTheirOwnEmojiPage() {
        open();
        ViewPager first = face.findViewById(R.id.view_pager);
        // Opening again builds a second activity and panel, and face now points at the second one.
        open();
        ViewPager second = face.findViewById(R.id.view_pager);

        // Each pager's first page must have that pager as its parent, so the two panels do not
        // share a page view, since a view has only one parent.
        assertEquals(first, first.getChildAt(0).getParent());
        assertEquals(second, second.getChildAt(0).getParent());
    }
}
