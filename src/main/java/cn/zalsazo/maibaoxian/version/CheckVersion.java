package cn.zalsazo.maibaoxian.version;

import cn.zalsazo.maibaoxian.bean.CheckVersionBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.utils.JsonUtil;
import cn.zalsazo.maibaoxian.version.module.CheckAssets;
import cn.zalsazo.maibaoxian.version.module.CheckBase;
import cn.zalsazo.maibaoxian.version.module.CheckEconomyCompanySearch;
import cn.zalsazo.maibaoxian.version.module.CheckHeadImage;
import cn.zalsazo.maibaoxian.version.module.CheckHijackInfo;
import cn.zalsazo.maibaoxian.version.module.CheckMessage;
import cn.zalsazo.maibaoxian.version.module.CheckOpen;
import cn.zalsazo.maibaoxian.version.module.CheckPlanBook;
import cn.zalsazo.maibaoxian.version.module.CheckProductHotSearch;
import cn.zalsazo.maibaoxian.version.module.CheckProductList;
import cn.zalsazo.maibaoxian.version.module.CheckTodo;
import cn.zalsazo.maibaoxian.version.module.CheckUserInfo;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查版本相关操作
 */
public class CheckVersion {

    /**
     * Relative request path handed to BrokerJsonRequest.setUrl.
     */
    private static final String CHECK_VERSION = "user/checkVersion";

    /**
     * Created lazily by getInstance; every field below lives in this one shared instance.
     */
    private static CheckVersion mInstance;

    /** 资产文件夹里面的资源是否已经检查过 */
    private boolean mCheckAssetsCompelete = false;


    private Gson mGson = new Gson();

    private CheckBase mCheckAssets = new CheckAssets();
    private CheckBase mCheckMessage = new CheckMessage();
    private CheckBase mCheckOpen = new CheckOpen();
    private CheckBase mCheckHeadImg = new CheckHeadImage();
    private CheckBase mCheckUserInfo = new CheckUserInfo();
    private CheckBase mCheckHijack = new CheckHijackInfo();
    private CheckBase mCheckBrokerFirm = new CheckEconomyCompanySearch();
    private CheckBase mCheckAsset;
    private CheckBase mCheckProductList = new CheckProductList();
    private CheckBase mCheckProductHotSearch = new CheckProductHotSearch();
    private CheckBase mCheckTodo = new CheckTodo();
    private CheckBase mCheckPlanBook = new CheckPlanBook();

    /**
     * The second null check inside the lock stops a thread that waited on the lock from creating
     * another instance.
     */
    public static CheckVersion getInstance() {
        if (mInstance == null) {
            synchronized (CheckVersion.class) {
                if (mInstance == null) {
                    mInstance = new CheckVersion();
                }
            }
        }
        return mInstance;
    }

    public void checkVersion() {
        //检查资源文件，只检查一次
        if (!mCheckAssetsCompelete) {
            // Set before startCheck, so later calls skip the assets check even if this run does
            // not finish.
            mCheckAssetsCompelete = true;
            mCheckAssets.startCheck();
        }
        //检查消息
        mCheckMessage.startCheck();
        //检查用户个人信息
        mCheckUserInfo.startCheck();
        //检查劫持信息
        mCheckHijack.startCheck();
        //经纪公司搜索
        mCheckBrokerFirm.startCheck();
        mCheckProductList.startCheck();
        mCheckProductHotSearch.startCheck();
        mCheckPlanBook.startCheck();
        new BrokerJsonRequest(null)
                .setUrl(CHECK_VERSION)
                .setMsg("检查版本中，请稍候...")
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String result) {
                        // Gets the raw response text before any parsing.
                        handleMessage(result);
                        try {
                            // A missing or non-object "data" skips the versioned checks. Text that
                            // is not JSON throws JSONException and is only printed.
                            JSONObject object = JsonUtil.getObject(new JSONObject(result), "data");
                            if (object != null) {
                                // Parses the whole response into the bean, then reads its data
                                // part for the version fields.
                                CheckVersionBean checkVersionBean = mGson.fromJson(result, CheckVersionBean.class);
                                CheckVersionBean.Version resultData = checkVersionBean.data;
                                //检查头像
                                mCheckHeadImg.startCheck(resultData.H_version);
                                mCheckOpen.startCheck(resultData.B_open_version);
                                mCheckTodo.startCheck(resultData.B_todo_version);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        String errorMsg = null;
                        // Only the three listed codes get a message; any other code passes null to
                        // handleMessage.
                        switch (code) {
                            case 10001:
                                errorMsg = "客户端校验失败";
                                break;
                            case 10002:
                                errorMsg = "登录校验失败";
                                break;
                            case 10003:
                                errorMsg = "无效经纪人";
                                break;
                        }
                        handleMessage(errorMsg);
                    }
                }).request();
    }

    /**
     * Exposes the shared module instance so other code can work with the same check state.
     */
    public CheckBase getCheckMessage() {
        return mCheckMessage;
    }

    public CheckBase getCheckOpen() {
        return mCheckOpen;
    }

    /**
     * 消息处理，目前为空实现
     */
    private void handleMessage(String msg) {

    }
}
