/*
 * Holds shared constants: integer codes for screens that edit profile fields, Intent extra keys,
 * and string keys for cached data. Some keys have a special role in CacheUtils. update() keeps the
 * uid, aid, id card, company, skey, alias, city and guide flag across a cache wipe, and
 * getPersonalKey appends the alias to MESSAGE and the uid to every other key. Changing a key's
 * text leaves data saved under the old text unreachable.
 */
package cn.zalsazo.maibaoxian.utils;

public class Constans {


    /*
     *ActivityResult响应类型
     */
    public static final int INTENT_MODIFY_USER_NAME = 150;
    /**
     * The profile codes are distinct ints from 150 to 159, with 152 and 153 unassigned. A new code
     * must not reuse one of them, or two results could not be told apart.
     */
    public static final int INTENT_MODIFY_USER_PHONE = 151;
    public static final int INTENT_MODIFY_COMPANCY_LOCATION = 154;
    public static final int INTENT_MODIFY_QQ = 155;
    public static final int INTENT_MODIFY_WX = 156;
    public static final int INTENT_MODIFY_MY_POSITION = 157;
    public static final int INTENT_MODIFY_USER_COMPANCY = 158;
    public static final  int INTENT_MODIFY_USER_IDCARD = 159;


    /**
     * 升级更新
     */
    public static final String UPDATE_DIALOG_LASTED_SHOWED_TIME = "updateDialogLastShowedTime";
    /**
     * Names under which the update prompt's last display time and display count are stored.
     */
    public static final String UPDATE_DIALOG_SHOWED_TIMES = "updateDialogShowedTimes";
    /* Intent 传参键值 */
    public static final String INTENT_PARAMS = "intent_params";
    /**
     * Keys for values passed between screens as Intent extras.
     */
    public static final String INTENT_MODIFY = "intent_modify";
    public static final String PUSH_EXTRA = "push_extra";
    public static final String INTENT_MODIFY_RESPONSE = "modify_response";
    /*
     * 本地键值
     */
    public static final String ECONOMYCOMPANY_LIST = "economyCompanyList";
    public static final String ALL_PRODUCT_LIST = "allProductList";
    public static final String PRODUCT_LIST = "productList";
    public static final String PRODUCT_COMPANY_LIST = "productCompanyList";
    public static final String MY_COMPANY_ICON = "myCompancy";
    public static final String PLAN_BOOK_RECEIPT = "planbookReceipt";
    public static final String PRODUCT_LIST_GROUP = "groupProductList";
    public static final String PRODUCT_LIST_HISTORY = "productListHistory";
    public static final String COMPANY_PRODUCT = "company_product";
    public static final String H_VERSION = "h_version";
    public static final String ASSETS = "assets";
    public static final String HEAD_IMG = "head_img";
    public static final String HEAD_IMG_SERVER = "head_imgServer";
    public static final String ASSETS_SERVER = "assetsServer";
    public static final String HOT_SEARCH_PRODUCT_ID = "hot_search_product_id";
    public static final String MEMBER_CONSUMER = "member_consumer";
    //最后一次登录状态
    public static final String LAST_LOGIN_STATUS = "last_login_status";
    public static final String CERTIFICATE_INFO = "cetificate_info";//缓存证书审核状态

    /**
     * CacheUtils.update reads this flag before clearing the cache and writes it back, so its value
     * survives an update.
     */
    public static final String GUIDE_PAGE_SHOWED = "guidePageShowed";

    /*
     * 登录后的持久化数据 Cache
     */
    public static final String CURRENT_MOBILE = "current_mobile";
    //用户唯一ID
    public static final String CURRENT_UID = "current_uid";
    //用户AID
    public static final String CURRENT_AID = "current_aid";
    //用户身份证号
    public static final String CURRENT_IDCARD = "current_idcard";
    //用户公司名称
    public static final String CURRENT_COMPANY = "current_company";
    //用户当前登录的版本号
    public static final String CURRENT_VERSION = "current_version";
    /**
     * 缓存更新所需要的最新数据
     */
    public static final String CURRENT_SKEY = "current_skey";//登录后返回的用户标识
    /**
     * getPersonalKey appends the stored alias, not the uid, to the MESSAGE key.
     */
    public static final String CURRENT_ALIAS = "current_alias";//用户别名
    /**
     * Kept across CacheUtils.update together with skey and alias, and left alone by
     * clearPersonalInfo.
     */
    public static final String CURRENT_CITY = "current_city";//缓存当前的地区
    // * 经纬度数据Cache*//
    public static final String CURRENT_LATITUDE = "current_latitude";
    public static final String CURRENT_LONGITUDE = "current_longitude";
    //定位获得的城市
    public static final String CURRENT_GPS_CITY = "current_gps_city";
    public static final String CURRENT_WEATHER = "current_weather";

    /**
     * Computed once when the class is first loaded, so it stays fixed for the life of the process
     * even if the year changes.
     */
    public static final String currentYear = Utils.getCurrentYear(0);//当前时间年

    /*
     * 登录信息
     */
    public static final String LOGIN_INFO = "login_info";


    /**
     * 第一级目录
     */
    public static final String CUSTOMER = "customer";//客户信息

    /**
     * Differs from CUSTOMER only by a final s, so the two name separate entries.
     */
    public static final String CUSTOMERS = "customers";//客户信息
    //保单信息
    public static final String CUSTOMER_POLICY = "customer_policy";
    //保单续保信息
    public static final String CUSTOMER_RENEWS = "customer_renews";
    //活动
    public static final String PROMOTION = "promotion";
    //方案书
    public static final String PLAN_BOOK = "planbook";
    //我的待办信息
    public static final String TO_DO = "todo";
    //consumer列表
    public static final String CONSUMER_SERVER = "consumerServer";
    //方案书列表
    public static final String PLAN_BOOK_SERVER = "planbookServer";
    //我的待办列表
    public static final String TO_DO_SERVER = "todoServer";
    //我的收到活动列表
    public static final String PROMOTION_SERVER = "openServer";
    //我的团队
    public static final String TEAM_MEMBER = "teamMember";
    //渠道ID
    public static final String CHANNEL_ID = "";

    //审核产品缓存数据
    public static final String REVIEW_CACHE_DATA = "review_cache_data";

    /**
     * With the alias suffix from getPersonalKey, message data is stored per alias; an alias "a1"
     * gives the key "messagea1".
     */
    public static final String MESSAGE = "message";

    //消息历史搜索记录
    public static final String MESSAGE_SEARCH_HISTORY_LIST = "message_search_history_list";

    //历史搜索记录
    public static final String CITY_SEARCH_HISTORY_LIST = "city_search_history_list";
    /**
     * Each kind of search history has its own key, so lists of different kinds never mix.
     */
    public static final String COMPANY_SEARCH_HISTORY_LIST = "company_search_history_list";
    public static final String ECONOMY_SEARCH_HISTORY_LIST = "economy_search_history_list";
    public static final String PRODUCT_SEARCH_HISTORY_LIST = "product_search_history_list";
    public static final String CONSUMER_SEARCH_HISTORY_LIST = "consumer_search_history_list";
    public static final String PLAN_BOOK_SEARCH_HISTORY_LIST = "plan_book_search_history_list";

    //event
    public static final String RX_EVENT_UPDATE_PRODUCT_LIST = "rx.updateProductList";
}
