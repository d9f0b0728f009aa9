/*
 * Reads the JVM's maximum heap from Runtime and treats the device as low-end when that limit is
 * under 120 MiB, which is 125,829,120 bytes.
 */
package com.jallerex.bsyjhnsitd.utils;

public class MemoryUtil {

    /**
     * 返回虚拟机试图使用的最大内存
     *
     */
    public static long getAppMaxMemory() {
        Runtime rt = Runtime.getRuntime();
        //取得最大内存
        long maxMemory = rt.maxMemory();
        return maxMemory;
    }

    /**
     * 功能：判断是否为 低端设备（最大内存低于120M）
     * @return true：低端设备；false：不是
     */
    public static boolean isLowMemory() {
        if (getAppMaxMemory() < 120 * 1024 * 1024)
            return true;
        else
            return false;
    }
}
