// Stand-in for MagicIndicator (not served by any registry): titles that follow and switch a ViewPager.
package net.lucode.hackware.magicindicator;

import androidx.viewpager.widget.ViewPager;

public final class ViewPagerHelper {
    public static void bind(final MagicIndicator indicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }
        });
        // The library's bind makes no such first call.
        indicator.onPageSelected(viewPager.getCurrentItem());
    }
}
