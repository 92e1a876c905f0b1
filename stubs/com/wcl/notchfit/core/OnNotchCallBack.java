package com.wcl.notchfit.core;

import com.wcl.notchfit.args.NotchProperty;

/**
 * Stand-in for NotchFit's callback (no registry reached here serves it).
 */
public interface OnNotchCallBack {
    void onNotchReady(NotchProperty notchProperty);
}
