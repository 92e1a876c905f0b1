package com.ralvenor.channel.ralvenor.module.floatview;

/**
 * 拖动悬浮球时底部隐藏栏的状态
 */
public interface IBottomViewStatus {

    void hide();

    void show();

    /** @param haveIn 球是否在隐藏栏上 */
    void status(boolean haveIn);
}
