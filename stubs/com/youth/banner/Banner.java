// Stand-in for the youth Banner library (a small working replacement): a FrameLayout with a
// ViewPager of images (each made and filled by the ImageLoader), a title line and an indicator
// ("2/5" for the number styles, dots otherwise) at the bottom. It turns to the next page every
// delay time while playing, wraps round, and tells the OnBannerListener the tapped position.
// Styles: 0 none, 1 dots, 2 number, 3 number + title, 4 dots + title, 5 dots + title inside;
// indicator gravity: 5 left, 6 centre, 7 right (other values: centre).
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private static final int NOT_INDICATOR = 0;
    private static final int NUM_INDICATOR = 2;
    private static final int NUM_INDICATOR_TITLE = 3;
    private static final int CIRCLE_INDICATOR_TITLE = 4;
    private static final int CIRCLE_INDICATOR_TITLE_INSIDE = 5;
    private static final int LEFT = 5;
    private static final int RIGHT = 7;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ViewPager viewPager;
    private final LinearLayout bottomBar;
    private final TextView titleView;
    private final TextView indicatorView;

    private int bannerStyle = 1;
    private int indicatorGravity = 6;
    private int delayTime = 2000;
    private boolean autoPlay = true;
    private boolean playing;
    private final List<Object> images = new ArrayList<Object>();
    private final List<String> titles = new ArrayList<String>();
    private final List<ImageView> imageViews = new ArrayList<ImageView>();
    private ImageLoader imageLoader;
    private OnBannerListener listener;

    /**
     * Turns keep running while the user is touching the pager, unlike the youth Banner library,
     * which stops auto play on touch down and restarts it on release.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (!playing || imageViews.size() <= 1) {
                return;
            }
            // From the last page this scrolls back across every page to the first, whereas the
            // library's looping adapter moves straight on to a copy of the first image.
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size(), true);
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setBackgroundColor(Color.argb(0x44, 0, 0, 0));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        bottomBar.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        indicatorView = new TextView(context);
        indicatorView.setTextColor(Color.WHITE);
        bottomBar.addView(indicatorView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    public Banner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    public Banner setIndicatorGravity(int indicatorGravity) {
        this.indicatorGravity = indicatorGravity;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) {
            images.addAll(imageUrls);
        }
        return this;
    }

    public Banner setBannerTitles(List<String> titles) {
        this.titles.clear();
        if (titles != null) {
            this.titles.addAll(titles);
        }
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /** Makes a page for each image, loads them through the ImageLoader, and starts playing. */
    public Banner start() {
        imageViews.clear();
        for (int i = 0; i < images.size(); i++) {
            ImageView imageView = imageLoader != null ? imageLoader.createImageView(getContext())
                    : new ImageView(getContext());
            final int position = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnBannerClick(position);
                    }
                }
            });
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), images.get(i), imageView);
            }
            imageViews.add(imageView);
        }
        viewPager.setAdapter(new ImagesAdapter());
        viewPager.setCurrentItem(0, false);
        layoutBottomBar();
        showPage(0);
        if (autoPlay) {
            startAutoPlay();
        }
        return this;
    }

    public void startAutoPlay() {
        playing = true;
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, delayTime);
    }

    public void stopAutoPlay() {
        playing = false;
        handler.removeCallbacks(turn);
    }

    private void layoutBottomBar() {
        boolean withTitle = bannerStyle == NUM_INDICATOR_TITLE || bannerStyle == CIRCLE_INDICATOR_TITLE
                || bannerStyle == CIRCLE_INDICATOR_TITLE_INSIDE;
        titleView.setVisibility(withTitle ? VISIBLE : GONE);
        indicatorView.setVisibility(bannerStyle == NOT_INDICATOR || images.isEmpty() ? GONE : VISIBLE);
        int gravity = indicatorGravity == LEFT ? Gravity.LEFT
                : indicatorGravity == RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        bottomBar.setGravity(gravity | Gravity.CENTER_VERTICAL);
        bottomBar.setVisibility(withTitle || indicatorView.getVisibility() == VISIBLE ? VISIBLE : GONE);
    }

    private void showPage(int position) {
        int count = imageViews.size();
        if (count == 0) {
            titleView.setText("");
            indicatorView.setText("");
            return;
        }
        titleView.setText(position < titles.size() ? titles.get(position) : "");
        if (bannerStyle == NUM_INDICATOR || bannerStyle == NUM_INDICATOR_TITLE) {
            indicatorView.setText((position + 1) + "/" + count);
        } else {
            StringBuilder dots = new StringBuilder();
            for (int i = 0; i < count; i++) {
                dots.append(i == position ? '●' : '○');
            }
            indicatorView.setText(dots);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private class ImagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = imageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
