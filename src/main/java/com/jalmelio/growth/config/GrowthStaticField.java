/*
 * Holds the string constants the growth module shares. These are the activity tags, the name of
 * the preferences file that records the current uid, the base name of the task-list backup file,
 * the intent types a task entry may carry, and the aliases of tasks and medals. These values are
 * combined into keys and file names or compared elsewhere, so changing one changes which stored
 * data is found.
 */
package com.jalmelio.growth.config;

public class GrowthStaticField {
    public static final String GROWTH_ACTIVITY_TAG = "growth";
    public static final String MEDAL_ACTIVITY_TAG = "medal";

    /**
     * GrowthTaskPreference opens this file directly, with no uid suffix, to keep the uid of the
     * current user.
     */
    public static final String GROWTH_SP_FILE = "growth_preference";

    /**
     * GrowthUtils joins this base with "_" and a caller-chosen name, then appends ".txt" when
     * writing. For example, the name "42" gives the file "credites_tasklist_42.txt".
     */
    public static final String GROWTH_TASKLIST_BACKUP_FILE = "credites_tasklist";

    /**
     * 任务列表所有intent_type
     */
    public static final String GROWTH_INTENTTYPE_GORECEIVE = "goReceive";
    public static final String GROWTH_INTENTTYPE_GOCOMPLETE = "goComplete";
    public static final String GROWTH_INTENTTYPE_GOREAD = "goRead";
    public static final String GROWTH_INTENTTYPE_GOWEBVIEW = "goWebview";

    /**
     * 任务列表所有alias
     */
    // 签到
    public static final String GROWTH_TASK_SIGNIN = "sign";
    // 分享桌面
    public static final String GROWTH_TASK_SHARELAUNCHER = "shareLauncher";
    // 安装vlocker
    public static final String GROWTH_TASK_INSTALLVLOCKER = "useVlocker";
    // 分享主题
    public static final String GROWTH_TASK_SHARETHEME = "shareTheme";
    // 收藏主题
    public static final String GROWTH_TASK_COLLECT = "collectTheme";
    // 设置默认主题
    public static final String GROWTH_TASK_SETDEFAULT = "useSetDefault";
    // 赞主题
    public static final String GROWTH_TASK_DIGTHEME = "digTheme";
    // 下载主题
    public static final String GROWTH_TASK_DOWNLOADTHEME = "downloadTheme";
    // 评论主题
    public static final String GROWTH_TASK_COMMITTHEME = "commentTheme";
    // 制作主题
    public static final String GROWTH_TASK_MAKETHEME = "makeTheme";
    // 搜索主题
    public static final String GROWTH_TASK_SEARCHTHEME = "searchTheme";
    // 关注作者
    public static final String GROWTH_TASK_FOLLOWAUTHOR = "followAuthor";
    // 使用加速
    public static final String GROWTH_TASK_USEBOOST = "useBoost";
    // 主题使用diy功能
    public static final String GROWTH_TASK_USEDIYTHEME = "useDiy";
    // diy五星质量主题
    public static final String GROWTH_TASK_USEDIYTHEMEFIVE = "diyQualityFiveStarsTheme";
    // 使用搜索栏
    public static final String GROWTH_TASK_USESEARCHBAR = "useSearchBar";
    // 使用注册功能
    public static final String GROWTH_TASK_USEREGISTER = "useRegister";
    // 绑定手机号
    public static final String GROWTH_TASK_BINDPHONENUM = "bindPhone";
    // 放弃
    public static final String GROWTH_TASK_GIVEUP = "digTheme";
    // 其他类别任务
    public static final String GROWTH_TASK_OTHER = "otherTasks";
    // 定时任务
    public static final String GROWTH_TASK_TIMETASK = "timedTask";

    /**
     * 勋章所有alias
     */
    public static final String MEDAL_TASK_LOGIN = "login";
    public static final String MEDAL_TASK_DOWNLOAD = "download";
    public static final String MEDAL_TASK_DIY = "diy";
    public static final String MEDAL_TASK_ACTIVITY = "act";

}
