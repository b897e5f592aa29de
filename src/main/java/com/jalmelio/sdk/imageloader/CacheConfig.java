package com.jalmelio.sdk.imageloader;

import android.os.Environment;

/**
 * 图片加载配置：日志开关、硬盘缓存目录、加载类型和显示类型
 */
public class CacheConfig {

	public static boolean LOG_ENABLE = false;

	/**
	 * Folder of the disk LRU cache, evaluated once when the class loads.
	 */
	public static String JALMELIO_PIC_CACHE_FOLDER = Environment
			.getExternalStorageDirectory().toString() + "/jalmelio/cache/pic/";

	public enum LoadType {
		NET, LOCAL, UNINSTALL_APK, INSTALL_APK, RESOURCE, NET_ZIP
	}

	public enum ShowType {
		NORMAL, ROUND, ROUND_CORNER
	}

}
