// Stand-in for AndroidAutoSize (me.jessyan.autosize): which units (dp, sp) the adaptation changes.
package me.jessyan.autosize;

public class UnitsManager {
    boolean supportDP = true;
    boolean supportSP = true;

    public UnitsManager setSupportDP(boolean support) {
        supportDP = support;
        return this;
    }

    public UnitsManager setSupportSP(boolean support) {
        supportSP = support;
        return this;
    }
}
