package com.jalmelio.downloader.util;

/**
 * 网络状态工具, 与公共库的NetUtils相同
 */
public class NetUtils extends com.jalmelio.common.utils.NetUtils {
}
