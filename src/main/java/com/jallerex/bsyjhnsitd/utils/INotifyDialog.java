package com.jallerex.bsyjhnsitd.utils;

/**
 * 功能：activity 和fragment 与弹窗之间的回调
 *
 */

public interface INotifyDialog {

    /**
     *
     * @param dialogId 弹窗id，识别是哪个弹窗
     * @param bean 弹窗返回的数据
     */
    public void dialogCallback(int dialogId, DialogBean bean);
}
