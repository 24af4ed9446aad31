// Stand-in for com.nshmura.recyclertablayout.RecyclerTabLayout (library not served by the registry):
// a horizontal RecyclerView of tabs bound to a ViewPager. Tab i shows item i's page title, the
// current item's tab is marked and underlined, and tapping a tab switches the pager to its page.
package com.nshmura.recyclertablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Only the binding to a ViewPager is imitated. Layout attributes that set the indicator or tab
 * look are not read. The underline always uses the theme's colorAccent, or blue if that does not
 * resolve, and is 2dp high. Once the view has a width, each tab's width is that width divided by
 * the page count.
 */
public class RecyclerTabLayout extends RecyclerView {

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int accentColor;
    private ViewPager viewPager;

    public RecyclerTabLayout(@NonNull Context context) {
        this(context, null);
    }

    public RecyclerTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setWillNotDraw(false);
        TypedValue value = new TypedValue();
        accentColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                ? value.data : Color.BLUE;
        indicatorPaint.setColor(accentColor);
        indicatorHeight = Math.round(2 * getResources().getDisplayMetrics().density);
    }

    public void setUpWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Only page selection is followed. The library's indicator slides along while the pager
        // scrolls, but here the underline jumps to the new tab only once a page is selected.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (getAdapter() != null) getAdapter().notifyDataSetChanged();
                scrollToPosition(position);
                invalidate();
            }
        });
        setAdapter(new TabAdapter());
        scrollToPosition(viewPager.getCurrentItem());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || getLayoutManager() == null) return;
        View tab = getLayoutManager().findViewByPosition(viewPager.getCurrentItem());
        if (tab != null) {
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
    }

    private class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabHolder> {

        class TabHolder extends RecyclerView.ViewHolder {
            final TextView title;

            TabHolder(TextView title) {
                super(title);
                this.title = title;
                title.setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    if (position != NO_POSITION) viewPager.setCurrentItem(position, true);
                });
            }
        }

        @NonNull
        @Override
        public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView title = new TextView(parent.getContext());
            title.setGravity(Gravity.CENTER);
            int padding = Math.round(12 * getResources().getDisplayMetrics().density);
            title.setPadding(padding, 0, padding, 0);
            title.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return new TabHolder(title);
        }

        @Override
        public void onBindViewHolder(@NonNull TabHolder holder, int position) {
            PagerAdapter pages = viewPager.getAdapter();
            holder.title.setText(pages != null ? pages.getPageTitle(position) : null);
            boolean selected = position == viewPager.getCurrentItem();
            holder.title.setSelected(selected);
            holder.title.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            holder.title.setTextColor(selected ? accentColor : Color.GRAY);
            ViewGroup.LayoutParams params = holder.title.getLayoutParams();
            params.width = getWidth() > 0 ? getWidth() / getItemCount() : ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.title.setLayoutParams(params);
        }

        @Override
        public int getItemCount() {
            PagerAdapter pages = viewPager.getAdapter();
            return pages != null ? pages.getCount() : 0;
        }
    }
}
