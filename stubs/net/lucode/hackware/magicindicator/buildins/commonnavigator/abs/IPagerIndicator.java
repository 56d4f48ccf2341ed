// Stand-in for MagicIndicator (not served by any registry): titles that follow and switch a ViewPager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * The library's onPageSelected takes no count, and the interface adds scroll callbacks.
 */
public interface IPagerIndicator {
    void onPageSelected(int position, int totalCount);
}
