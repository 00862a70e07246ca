// Stand-in for the looping banner pager (com.asksira.loopingviewpager.LoopingViewPager), which is
// not served here. A ViewPager that starts in the middle of a LoopingPagerAdapter's rounds, turns
// the page on its own every few seconds while auto-scroll runs, and tells an indicator listener
// which list position is shown.
package com.asksira.loopingviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class LoopingViewPager extends ViewPager {

    private static final long INTERVAL_MS = 5000L;

    public interface IndicatorPageChangeListener {
        void onIndicatorProgress(int selectingPosition, float progress);

        void onIndicatorPageChange(int newIndicatorPosition);
    }

    private IndicatorPageChangeListener indicatorListener;
    private boolean autoScrolling;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    /**
     * Unlike the library, which reads isInfinite, autoScroll, interval and related XML attributes
     * here, this stub only passes attrs on to ViewPager. The interval is fixed, and auto-scroll
     * runs only after resumeAutoScroll is called.
     */
    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (indicatorListener != null && getAdapter() instanceof LoopingPagerAdapter) {
                    indicatorListener.onIndicatorProgress(
                            ((LoopingPagerAdapter<?>) getAdapter()).toListPosition(position), positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (indicatorListener != null && getAdapter() instanceof LoopingPagerAdapter) {
                    indicatorListener.onIndicatorPageChange(
                            ((LoopingPagerAdapter<?>) getAdapter()).toListPosition(position));
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof LoopingPagerAdapter && ((LoopingPagerAdapter<?>) adapter).isLooping()) {
            LoopingPagerAdapter<?> looping = (LoopingPagerAdapter<?>) adapter;
            setCurrentItem(looping.getListCount() * (LoopingPagerAdapter.ROUNDS / 2), false);
        }
    }

    public void setIndicatorPageChangeListener(IndicatorPageChangeListener listener) {
        this.indicatorListener = listener;
    }

    public void resumeAutoScroll() {
        if (!autoScrolling) {
            autoScrolling = true;
            handler.postDelayed(autoScroll, INTERVAL_MS);
        }
    }

    public void pauseAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(autoScroll);
    }

    @Override
    protected void onDetachedFromWindow() {
        pauseAutoScroll();
        super.onDetachedFromWindow();
    }
}
