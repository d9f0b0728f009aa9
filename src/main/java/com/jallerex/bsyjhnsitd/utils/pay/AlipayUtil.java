package com.jallerex.bsyjhnsitd.utils.pay;

/**
 * 功能：支付宝通道
 *
 */

public class AlipayUtil {
}
