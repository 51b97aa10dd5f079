/*
 * Shared constants for the member module: shop package and activity names, month labels, cache
 * directory paths and a few settings assigned at runtime. Every cache path hangs off the kangs
 * cache root plus "/Member".
 */
package com.evralio.memberpublic;

import com.evralio.kangs.KangsCachePathConstants;

public class PublicConstants {

    public static final long IMAGE_MAX_SIZE = 300;
    public static final String TAO_BAO_PACKAGE = "com.taobao.taobao";
    public static final String KANGS_100_TAO_BAO_SHOP_URL = "https://shop.example";
    public static final String TAO_BAO_SHOP_ACTIVITY = "com.taobao.tao.shop.router.ShopUrlRouterActivity";

    /**
     * Month labels indexed from 0, so MONTH[0] is the label for the first month.
     */
    public static String[] MONTH = {"一","二","三","四","五","六","七","八","九","十","十一","十二"};

    /**
     * app 缓存路径
     */
    public static final String CUSTOMER_SERVICE_CACHE_ROOT_PATH = KangsCachePathConstants.KANGS_CACHE_ROOT_PATH + "/Member";
    /**
     * The three paths below read this value when the class initializes. Assigning it later does
     * not change them.
     */
    public static   String CHILD_CUSTOMER_SERVICE_CACHE_ROOT_PATH = null;
    /**
     * These are final and computed once by string concatenation at class initialization.
     * CACHE_FILE_TMP_PATH and its siblings inherit whatever this prefix resolved to.
     */
    public static final String CACHE_FILE_PATH = CUSTOMER_SERVICE_CACHE_ROOT_PATH + CHILD_CUSTOMER_SERVICE_CACHE_ROOT_PATH + "/file";
    public static final String CACHE_LOG_CACHE = CUSTOMER_SERVICE_CACHE_ROOT_PATH + CHILD_CUSTOMER_SERVICE_CACHE_ROOT_PATH + "/log";
    public static final String CACHE_REQUEST_CACHE = CUSTOMER_SERVICE_CACHE_ROOT_PATH + CHILD_CUSTOMER_SERVICE_CACHE_ROOT_PATH + "/request";
    /**
     * Temp directory handed to the image picker as its cache directory in
     * AddInspectionReportActivity.
     */
    public static final String CACHE_FILE_TMP_PATH = CACHE_FILE_PATH + "/tmp";
    public static final String CACHE_FILE_IMAGE_PATH = CACHE_FILE_PATH + "/image";
    public static final String CACHE_FILE_VOICE_PATH = CACHE_FILE_PATH + "/voice";
    public static final String CACHE_FILE_VIDEO_PATH = CACHE_FILE_PATH + "/video";

    /**
     * Non-final statics left empty here. They stay null or 0 until some other code assigns them.
     */
    public static String SHARED_PREFERENCES = null;
    public static String USER_FILE_NAME = null;
    public static int CUSTOMER_SERVICE_ICON = 0;
    public static String CUSTOMER_SERVICE_IM_ID = null;
}
