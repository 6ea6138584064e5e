// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, hackware1993): the library is
// not served by any Maven registry. Written from its callers with only the members they use.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/** Where a title sits in the navigator, and where its text sits inside it. */
public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
    public int mContentLeft;
    public int mContentRight;
}
