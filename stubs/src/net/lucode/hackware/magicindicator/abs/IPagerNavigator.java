// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, hackware1993): the library is
// not served by any Maven registry. Written from its callers with only the members they use.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void notifyDataSetChanged();
}
