/*
 * Shows a chat input panel of emoji, custom emoticons and sticker packages as a TabLayout above a
 * ViewPager of paged grids. Tab positions 0 and 1 swap in an emoji or custom-emoticon pager
 * adapter, and any later tab swaps in a sticker pager built from the MyApplication.emotPackages
 * list stored under the tab's text. Each pager adapter slices its data into pages and gives each
 * page a FitGridView whose grid adapter shows the images. A tapped item goes through a small
 * internal listener, which the outer view relays to the ChatFaceListener set by
 * setEmotionClickListener. While the view is attached to a window, a broadcast receiver refreshes
 * the custom-emoticon pager and adds or removes package tabs.
 */
package com.ll.chuangxinuu.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.ceryle.fitgridview.FitGridAdapter;
import co.ceryle.fitgridview.FitGridView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;
import com.ll.chuangxinuu.MyApplication;
import com.ll.chuangxinuu.R;
import com.ll.chuangxinuu.bean.MyEmotBean;
import com.ll.chuangxinuu.bean.collection.Collectiion;
import com.ll.chuangxinuu.ui.me.emot.EmotPackageActivity;
import com.ll.chuangxinuu.ui.me.emot.MyEmotPackageActivity;
import com.ll.chuangxinuu.util.EmojiResources;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every constructor inflates the layout into this view before doing anything else, so the tab bar,
 * pager and buttons exist before any other method runs.
 */
public class ChatFaceView2 extends RelativeLayout {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Receives every selection relayed from the pages; the page callbacks dereference it without a
     * null check, so setEmotionClickListener must be called before the user taps an item.
     */
    private ChatFaceListener listener;
    /**
     * Kept so the refresh broadcast can call notifyDataSetChanged; it keeps pointing at the last
     * custom-emoticon adapter even after another tab's adapter has replaced it in the pager.
     */
    private EmotPagerAdapter emotAdapter;
    private Context context;
    private ImageView addEmotButton;
    private ImageView setEmotButton;

    /**
     * Host callbacks; in this class emoji taps arrive through onSpanSelected, custom emoticons
     * through onEmotSelected with their URL, and package stickers through onStickerSelected with
     * the sticker string.
     */
    public interface ChatFaceListener {
        public void onEmojiSelected(String key);

        public void onGifSelected(String key);

        public void onStickerSelected(String url);

        public void onEmotSelected(String url);

        public void onSpanSelected(SpannableString span);
    }

    /**
     * These internal listeners let each pager adapter report a tap without knowing about
     * ChatFaceListener; the show methods supply implementations that forward to it.
     */
    interface StickerSelectListener {
        public void onSelected(String url);
    }

    interface EmotSelectListener {
        public void onSelected(MyEmotBean emot);
    }

    interface EmojiSelectListener {
        public void onSelected(String label);
    }

    interface SpanSelectListener {
        public void onSelected(SpannableString span);
    }

    /**
     * The constructors share one order: initView first, because it inflates the layout that all
     * later lookups read, then initAttributes for the attribute-taking variants.
     */
    public ChatFaceView2(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ChatFaceView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initAttributes(attrs);
    }

    public ChatFaceView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initAttributes(attrs);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast; for example 5 dp at density
     * 1.5 gives 7.5 + 0.5 = 8 px.
     */
    private static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private void initView(Context context) {
        // Stored first so the getString calls below and the grid adapters created later can use
        // it.
        this.context = context;
        // Inflates with this view as root and attaches the layout's children to it, so the
        // findViewById calls that follow search the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.chat_face_view2, this);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.view_pager);
        // The two fixed tabs are added first so they hold positions 0 and 1, which the selection
        // handler depends on.
        tabLayout.addTab(tabLayout.newTab().setText(this.context.getString(R.string.emoji)));
        tabLayout.addTab(tabLayout.newTab().setText(this.context.getString(R.string.custom_emoticons)));

        // One tab per emotPackages entry, in the map's iteration order, each also recorded in tabs
        // for later removal; tabs is already initialized here because field initializers run as
        // soon as the superclass constructor returns.
        if (MyApplication.emotPackages.size() > 0) {
            for (Map.Entry<String, List<String>> packageEntry : MyApplication.emotPackages.entrySet()) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(packageEntry.getKey());
                tabs.add(tab);
                tabLayout.addTab(tab);
            }
        }

        // Called directly because the selection listener is attached only after the tabs are
        // added, so selections made while adding them raise no callback.
        showEmojiPage();
        // The handler treats getPosition() values 0 and 1 as the emoji and custom-emoticon pages. Any
        // other value shows the stickers of the package keyed by getText().
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    showEmojiPage();
                } else if (tab.getPosition() == 1) {
                    showEmotPage();
                } else {
                    // The package list is looked up when the tab is selected, so the tab's
                    // getText() must still be a key in emotPackages at that moment.
                    List<String> stickers = MyApplication.emotPackages.get(tab.getText());
                    showStickerPage(stickers);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // No result is awaited from the opened screen; tab changes reach this view only through
        // the broadcasts handled by packageReceiver.
        addEmotButton = findViewById(R.id.ivAddEmot);
        addEmotButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EmotPackageActivity.class);
                context.startActivity(intent);
            }
        });

        // Also started without waiting for a result, like the add button above.
        setEmotButton = findViewById(R.id.ivSetEmot);
        setEmotButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyEmotPackageActivity.class);
                context.startActivity(intent);
            }
        });
    }


    /**
     * Replaces any earlier listener; pages already built read this field when tapped, so they use
     * the new listener from their next tap.
     */
    public void setEmotionClickListener(ChatFaceListener listener) {
        this.listener = listener;
    }

    private void initAttributes(AttributeSet attrs) {

    }

    /**
     * Holds package tabs only, never the two fixed ones; removePackageTab searches this list, and
     * entries stay in it after their tab leaves the bar.
     */
    private List<TabLayout.Tab> tabs = new ArrayList<>();

    /**
     * Builds a fresh emoji pager from the EmojiResources page arrays and installs it, discarding
     * the pages the previous adapter built; a tap arrives as a SpannableString whose label carries
     * the emoji image.
     */
    private void showEmojiPage() {
        EmojiPagerAdapter adapter = new EmojiPagerAdapter(
                getContext(),
                EmojiResources.EmojiResourceSet.getResourceIds(),
                EmojiResources.EmojiResourceSet.getLabels(),
                new SpanSelectListener() {
                    @Override
                    public void onSelected(SpannableString span) {
                        listener.onSpanSelected(span);
                    }
                }
        );
        viewPager.setAdapter(adapter);
    }

    /**
     * Wraps the MyApplication.myEmotList object itself, so a later notifyDataSetChanged recomputes
     * the page count from the list's current size; each tap forwards only the emoticon's URL.
     */
    public void showEmotPage() {
        emotAdapter = new EmotPagerAdapter(
                getContext(),
                MyApplication.myEmotList,
                new EmotSelectListener() {
                    @Override
                    public void onSelected(MyEmotBean emotBean) {
                        listener.onEmotSelected(emotBean.getUrl());
                    }
                }
        );
        viewPager.setAdapter(emotAdapter);
    }

    /**
     * stickers must be non-null, because the adapter's getCount reads its size as soon as the
     * pager asks; taps forward the sticker string unchanged.
     */
    public void showStickerPage(List<String> stickers) {
        StickerPagerAdapter adapter = new StickerPagerAdapter(
                getContext(),
                stickers,
                new StickerSelectListener() {
                    @Override
                    public void onSelected(String url) {
                        listener.onStickerSelected(url);
                    }
                }
        );
        viewPager.setAdapter(adapter);
    }


    /**
     * Dispatches on the intent action: refresh only redraws the custom-emoticon pager if one has
     * been built, while add and remove need a non-empty name extra and otherwise do nothing.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // getAction() is dereferenced directly, so each delivered intent must carry an action;
            // the filter registered in onAttachedToWindow admits only these three.
            if (action.equals("com.ll.chuangxinuusync_emot_refresh")) {
                if (emotAdapter != null) {
                    emotAdapter.notifyDataSetChanged();
                }
            } else if (action.equals("com.ll.chuangxinuusync_emot_package_add")) {
                String name = intent.getStringExtra("name");
                if (!TextUtils.isEmpty(name)) {
                    addPackageTab(name);
                }
            } else if (action.equals("com.ll.chuangxinuusync_emot_package_remove")) {
                String name = intent.getStringExtra("name");
                if (!TextUtils.isEmpty(name)) {
                    removePackageTab(name);
                }
            }
        }

    };

    /**
     * Registration follows window attachment and is undone on detach; unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so the two calls depend on
     * attach and detach alternating.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ll.chuangxinuusync_emot_refresh");
        intentFilter.addAction("com.ll.chuangxinuusync_emot_package_add");
        intentFilter.addAction("com.ll.chuangxinuusync_emot_package_remove");
        getContext().registerReceiver(packageReceiver, intentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(packageReceiver);
    }

    /**
     * Appends at the end of the bar and records the tab in tabs; names are not checked for
     * duplicates, so one name can yield several tabs, and removePackageTab then removes them
     * together.
     */
    public void addPackageTab(String name) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(name);
        tabs.add(tab);
        tabLayout.addTab(tab);
    }

    /**
     * Only tabs recorded in tabs are searched, so the emoji and custom-emoticon tabs can never be
     * removed by name. Every tab whose getText() equals name is removed.
     */
    public void removePackageTab(String name) {
        if (TextUtils.isEmpty(name)) return;
        for (TabLayout.Tab tab : tabs) {
            if (name.equals(tab.getText())) tabLayout.removeTab(tab);
        }
    }

    /**
     * Pages a list of Collectiion items ten per grid and reports the tapped item to the given
     * click listener.
     */
    class CollectionPagerAdapter extends PagerAdapter {

        private static final int PAGE_SIZE = 10;
        private ChatFaceView.CollectionClickListener listener;
        private Context context;
        private List<Collectiion> items;

        CollectionPagerAdapter(Context context, List<Collectiion> items, ChatFaceView.CollectionClickListener listener) {
            this.context = context;
            this.items = items;
            this.listener = listener;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Ceiling division: 23 items give (23 + 9) / 10 = 3 pages, exactly 10 give 1, and an
            // empty list gives 0.
            return (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            FitGridView itemView;
            List<Collectiion> pageItems = items.subList(position * PAGE_SIZE, Math.min((position + 1) * PAGE_SIZE, items.size()));
            // With more than one item the grid shows this page's slice; with one or zero items the
            // init layout with an empty-collection grid adapter is used instead.
            if (items.size() > 1) {
                FitGridView gridView = (FitGridView) LayoutInflater.from(context).inflate(
                        R.layout.collections_gridview, container, false);
                gridView.setFitGridAdapter(new ChatFaceView.CollectionGridAdapter(ChatFaceView2.this.context, pageItems));
                itemView = gridView;
            } else {
                FitGridView gridView = (FitGridView) LayoutInflater.from(context).inflate(
                        R.layout.collections_gridview_init, container, false);
                gridView.setFitGridAdapter(new ChatFaceView.EmptyCollectionGridAdapter(ChatFaceView2.this.context));
                itemView = gridView;
            }

            container.addView(itemView);

            itemView.setSelector(R.drawable.chat_face_bg);
            // itemPosition is relative to the page slice, so on page 2 position 0 is
            // items.get(20).
            itemView.setOnItemClickListener((parent, view, itemPosition, id) -> {
                if (listener != null) {
                    Collectiion item = pageItems.get(itemPosition);
                    listener.onItemClick(item);
                }
            });

            return itemView;
        }

        /**
         * instantiateItem returns the grid view itself as the page key, so identity comparison is
         * enough; the other pager adapters follow the same rule.
         */
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }

    /**
     * Same ten-per-page slicing as the collection pager but with no special empty case: an empty
     * list gives zero pages and the pager shows nothing.
     */
    class StickerPagerAdapter extends PagerAdapter {

        private static final int PAGE_SIZE = 10;
        private StickerSelectListener listener;
        private Context context;
        private List<String> items;

        StickerPagerAdapter(Context context, List<String> items, StickerSelectListener listener) {
            this.context = context;
            this.items = items;
            this.listener = listener;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            FitGridView gridView = (FitGridView) LayoutInflater.from(context).inflate(
                    R.layout.collections_gridview, container, false);
            container.addView(gridView);
            gridView.setSelector(R.drawable.chat_face_bg);
            // subList gives a view over items from position * 10 up to the smaller of the next
            // boundary and the size; with 23 stickers, page 2 covers indices 20 to 22.
            List<String> pageItems = items.subList(position * PAGE_SIZE, Math.min((position + 1) * PAGE_SIZE, items.size()));
            gridView.setFitGridAdapter(new StickerGridAdapter(ChatFaceView2.this.context, pageItems));
            gridView.setOnItemClickListener((parent, view, itemPosition, id) -> {
                if (listener != null) {
                    String item = pageItems.get(itemPosition);
                    listener.onSelected(item);
                }
            });

            return gridView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }

    /**
     * Pages MyEmotBean entries ten per grid; the list is read on every getCount call, so 10
     * emoticons give 1 page and an eleventh gives 2 after notifyDataSetChanged.
     */
    class EmotPagerAdapter extends PagerAdapter {

        private static final int PAGE_SIZE = 10;
        private EmotSelectListener listener;
        private Context context;
        private List<MyEmotBean> emots;

        EmotPagerAdapter(Context context, List<MyEmotBean> items, EmotSelectListener listener) {
            this.context = context;
            this.emots = items;
            this.listener = listener;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return (emots.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            FitGridView gridView = (FitGridView) LayoutInflater.from(context).inflate(
                    R.layout.collections_gridview, container, false);
            container.addView(gridView);
            gridView.setSelector(R.drawable.chat_face_bg);
            // The page slice is taken when the page is built, so the click handler below indexes
            // the entries this grid shows.
            List<MyEmotBean> pageItems = emots.subList(position * PAGE_SIZE, Math.min((position + 1) * PAGE_SIZE, emots.size()));
            gridView.setFitGridAdapter(new EmotGridAdapter(ChatFaceView2.this.context, pageItems));
            gridView.setOnItemClickListener((parent, view, itemPosition, id) -> {
                if (listener != null) {
                    MyEmotBean item = pageItems.get(itemPosition);
                    listener.onSelected(item);
                }
            });

            return gridView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }

    /**
     * Binds each cell by casting it to ImageView, so the root view of item_face_collection must be
     * an ImageView.
     */
    static class StickerGridAdapter extends FitGridAdapter {

        private final Context context;
        private final List<String> stickers;

        StickerGridAdapter(Context context, List<String> stickers) {
            super(context, R.layout.item_face_collection);
            this.context = context;
            this.stickers = stickers;
        }

        @Override
        public void onBindView(int position, View view) {
            ImageView imageView = (ImageView) view;
            String sticker = stickers.get(position);
            // The suffix test is case-sensitive: only names ending in lowercase .gif load as
            // animations with their source data cached on disk, and all others load as still
            // images with placeholder, error drawable and no cross-fade.
            if (sticker.endsWith(".gif")) {
                Glide.with(context).load(sticker)
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imageView);
            } else {
                Glide.with(context).load(sticker)
                        .placeholder(R.drawable.ffb)
                        .error(R.drawable.fez)
                        .dontAnimate()
                        .into(imageView);
            }
        }

        @Override
        public int getCount() {
            return stickers.size();
        }

        @Override
        public Object getItem(int position) {
            return stickers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Binds each cell to the URL of its MyEmotBean, casting the cell to ImageView like the sticker
     * adapter.
     */
    static class EmotGridAdapter extends FitGridAdapter {

        private final Context context;
        private final List<MyEmotBean> emots;

        EmotGridAdapter(Context context, List<MyEmotBean> emots) {
            super(context, R.layout.item_face_collection);
            this.context = context;
            this.emots = emots;
        }

        @Override
        public int getCount() {
            return emots.size();
        }

        @Override
        public Object getItem(int position) {
            return emots.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindView(int position, final View view) {
            ImageView imageView = (ImageView) view;
            String url = emots.get(position).getUrl();
            // GIF URLs are first tried as animations; returning false from onResourceReady leaves
            // the successful result for Glide to show.
            if (url.endsWith(".gif")) {
                Glide.with(context).load(url)
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .listener(new RequestListener<String, GifDrawable>() {
                            @Override
                            public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                                // GIF decoding failed: fall back to loading it as a plain image
                                Glide.with(context).load(url)
                                        .placeholder(R.drawable.ffb)
                                        .error(R.drawable.fez)
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .dontAnimate()
                                        .into(imageView);
                                // Returning true tells Glide the failure has been handled, so it
                                // skips its own failure handling for the target and the fallback
                                // request owns the ImageView.
                                return true;
                            }
                        })
                        .into(imageView);
            } else {
                Glide.with(context).load(url)
                        .placeholder(R.drawable.ffb)
                        .error(R.drawable.fez)
                        .dontAnimate()
                        .into(imageView);
            }

        }
    }

    /**
     * One page per row of resourceIds, shown through GifGridAdapter; resourceIds and labels must
     * have matching shapes, since a tap at itemPosition on page p reads labels[p][itemPosition].
     */
    static class EmotionPagerAdapter extends PagerAdapter {


        private Context context;
        private int[][] resourceIds;
        private EmojiSelectListener listener;
        private String[][] labels;

        EmotionPagerAdapter(Context context, int[][] resourceIds, String[][] labels, EmojiSelectListener listener) {
            this.context = context;
            this.resourceIds = resourceIds;
            this.labels = labels;
            this.listener = listener;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return resourceIds.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final int[] resIds = resourceIds[position];
            final String[] pageLabels = labels[position];
            FitGridView gridView = (FitGridView) LayoutInflater.from(context).inflate(
                    R.layout.chat_face_gridview, container, false);
            container.addView(gridView);
            gridView.setSelector(R.drawable.chat_face_bg);
            gridView.setFitGridAdapter(new GifGridAdapter(context, resIds));
            gridView.setOnItemClickListener((parent, view, itemPosition, id) -> {
                if (listener != null) {
                    String item = pageLabels[itemPosition];
                    listener.onSelected(item);
                }
            });

            return gridView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }

    /**
     * Shows each cell straight from its drawable resource ID without Glide, with one cell per
     * entry in the page array.
     */
    static class GifGridAdapter extends FitGridAdapter {

        private final Context context;
        private final int[] resourceIds;

        GifGridAdapter(Context context, int[] resourceIds) {
            super(context, R.layout.item_face_gif);
            this.context = context;
            this.resourceIds = resourceIds;
        }

        @Override
        public void onBindView(int position, View view) {
            ImageView imageView = (ImageView) view;
            imageView.setImageResource(resourceIds[position]);
        }

        @Override
        public int getCount() {
            return resourceIds.length;
        }

        @Override
        public Object getItem(int position) {
            return resourceIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    static class EmojiGridAdapter extends FitGridAdapter {

        private final Context context;
        private final int[] resourceIds;

        public EmojiGridAdapter(Context context, int[] resourceIds) {
            super(context, R.layout.item_face_emotion);
            this.context = context;
            this.resourceIds = resourceIds;
        }

        @Override
        public void onBindView(int position, View view) {
            ImageView imageView = (ImageView) view;
            // Positions past the end of the array clear the cell rather than throwing.
            if (position >= resourceIds.length) {
                imageView.setImageDrawable(null);
                return;
            }
            imageView.setImageResource(resourceIds[position]);
        }


        @Override
        public int getCount() {
            return resourceIds.length;
        }


        /**
         * IDs are the positions themselves, for example cell 7 has ID 7, which stays consistent as
         * long as the page's array stays the same.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public Object getItem(int position) {
            return resourceIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Builds emoji pages as grids of resource images; a tap yields a SpannableString of the
     * emoji's label with the image attached, passed to the SpanSelectListener.
     */
    static class EmojiPagerAdapter extends PagerAdapter {

        private Context context;
        private int[][] resourceIds;
        private SpanSelectListener listener;
        private String[][] labels;
        // The first emoji page is kept and reused when this adapter shows it again
        private SoftReference<FitGridView> cachedFirstPage = new SoftReference<>(null);

        EmojiPagerAdapter(Context context, int[][] resourceIds, String[][] labels, SpanSelectListener listener) {
            this.context = context;
            this.resourceIds = resourceIds;
            this.labels = labels;
            this.listener = listener;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return resourceIds.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // resIds and pageLabels are captured by the click handler and indexed with the same
            // itemPosition, so each page's two arrays must have equal length.
            int[] resIds = resourceIds[position];
            final String[] pageLabels = labels[position];
            FitGridView gridView = null;
            // Only page 0 is read from and written to the cache. Every other page is inflated
            // fresh each time.
            if (position == 0) {
                gridView = cachedFirstPage.get();
            }
            if (gridView == null) {
                gridView = (FitGridView) LayoutInflater.from(context).inflate(
                        R.layout.emotion_gridview, container, false);
                gridView.setSelector(R.drawable.chat_face_bg);
                gridView.setFitGridAdapter(new EmojiGridAdapter(context, resIds));

                if (position == 0) {
                    // A SoftReference lets the garbage collector drop the cached grid under memory
                    // pressure; get() then returns null and page 0 is inflated again.
                    cachedFirstPage = new SoftReference<>(gridView);
                }
            }
            // Re-adding a cached grid depends on destroyItem having removed it from its previous
            // parent, because addView throws IllegalStateException for a view that still has one.
            container.addView(gridView);
            // The click listener is set on every call, even when the grid came from the cache.
            gridView.setOnItemClickListener((parent, view, itemPosition, id) -> {
                if (listener != null) {
                    final int resId = resIds[itemPosition];
                    final String label = pageLabels[itemPosition];
                    // The span text is the label itself, so the message keeps the label's
                    // characters while the ImageSpan draws the picture over all of them.
                    final SpannableString span = new SpannableString(label);
                    Drawable drawable = this.context.getResources().getDrawable(resId);
                    // Scales the image to about half its intrinsic size: a 96 px wide drawable
                    // becomes (int) (96 / 1.95) = 49 px wide.
                    drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() / 1.95), (int) (drawable.getIntrinsicHeight() / 1.95));
                    // ALIGN_BOTTOM lines the image up with the bottom of the text line, and the
                    // exclusive flags keep text typed just before or after the label from joining
                    // the span.
                    span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    listener.onSelected(span);
                }
            });

            return gridView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }

}
