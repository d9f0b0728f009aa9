package com.jallerex.bsyjhnsitd.utils;

/**
 * 功能：脚布局弹窗回调
 *
 */

public interface IFootDialog {
    /**
     * 尾部弹窗 需要获取按钮id
     * @param btId 按钮id
     */
    public void dialogCallback(int btId);
}
