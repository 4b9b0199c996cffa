/*
 * IntentService that, on a request carrying TYPE_LOAD_RESOURCE_FOR_INIT, copies bundled asset
 * files into the app's local data directory on its worker thread. onCreate loads the recorded
 * asset versions from config/version.json and takes the asset manager. loadAssetsFiles then walks
 * a fixed set of asset directories and hands each entry to loadFile. loadFile copies only real
 * files whose local copy is absent or flagged for update, and records the version after a
 * successful save. loadAssetsDirectory is a recursive walk limited to the directories listed in
 * mAvailableDir.
 */
package cn.zalsazo.maibaoxian.startup;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;

import cn.zalsazo.maibaoxian.bean.AssetsVersionBean;
import cn.zalsazo.maibaoxian.utils.FileUtils;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 后台将assets中的资源文件复制到本地数据目录
 */

public class BrokerService extends IntentService{

    public static final String ACTION_NAME = "com.baobeikeji.broker.service.INIT";
    public static final String TYPE = "type";
    public static final int TYPE_LOAD_RESOURCE_FOR_INIT = 10000;
    public static final String FILE_DIRECTORY="data/";
    private AssetManager mAssetManager;
    private List<String> mAvailableDir;
    private Gson mGson;
    private AssetsVersionBean mAssetsVersionBean;

    public BrokerService() {
        this("BrokerService");
    }

    public BrokerService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without TYPE are ignored. An unknown type matches no case and does nothing.
        if(intent==null || !intent.hasExtra(TYPE)){
            return ;
        }
        int type = intent.getIntExtra(TYPE, 0);
        switch (type){
            case TYPE_LOAD_RESOURCE_FOR_INIT:
                LruCacheHelper.getInstance().get("customer");
                loadAssetsFiles();
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mGson = new Gson();
        String result = FileUtils.readAssertsFile(this, "config/version.json");
        mAssetsVersionBean = mGson.fromJson(result,AssetsVersionBean.class);
        // Gson yields null for empty input, so an empty bean takes its place and later needUpdate
        // and saveVersion calls never see null.
        if(mAssetsVersionBean==null){
            mAssetsVersionBean = new AssetsVersionBean();
        }
        mAssetManager = getAssets();
        mAvailableDir = new ArrayList<>();
        // The empty entry lets loadAssetsDirectory start its walk at the asset root.
        mAvailableDir.add("");
        mAvailableDir.add("acquisition");
        mAvailableDir.add("cities");
        mAvailableDir.add("companies");
        mAvailableDir.add("companyIcons");
        mAvailableDir.add("planbook");
        mAvailableDir.add("policyDetail");
        mAvailableDir.add("policyAnalyze");
        mAvailableDir.add("label");
    }

    private void loadAssetsFiles(){
        // This walk is not recursive. Nested folders such as planbook/img and planbook/img/A are
        // listed explicitly, and any subfolder entry is dropped by the isFile check in loadFile.
        List<String> dictoryList = new ArrayList<>();
        dictoryList.add("acquisition");
        dictoryList.add("cities");
        dictoryList.add("companies");
        dictoryList.add("companyIcons");
        dictoryList.add("planbook");
        dictoryList.add("planbook/img");
        dictoryList.add("planbook/img/A");
        dictoryList.add("policyDetail");
        dictoryList.add("policyAnalyze");
        dictoryList.add("label");

        for(String dictory:dictoryList){
            // Each directory has its own try, so a failure in one is logged and the remaining
            // directories are still copied.
            try {
                String[] fileArr = mAssetManager.list(dictory);
                for(String file:fileArr){
                    String path;
                    // Example: dictory planbook/img and file a.png give planbook/img/a.png.
                    if(dictory.endsWith("/")){
                        path = dictory + file;
                    }else{
                        path = dictory + "/" +file;
                    }
                    loadFile(path);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void loadFile(String filename) throws IOException {
        if(isFile(filename)){
            InputStream in;
            String path = FileUtils.getFileName(FILE_DIRECTORY+filename);
            // Copies when there is no local file or the version bean asks for an update. The
            // version is saved only after saveFile reports success, so a failed copy is tried
            // again on a later run.
            if(!new File(path).exists() || mAssetsVersionBean.needUpdate(path)){
                in = mAssetManager.open(filename);
                boolean isCompeleted = FileUtils.saveFile(in,path);
                if(isCompeleted){
                    mAssetsVersionBean.saveVersion(path);
                }
            }
        }
    }

    /**
     * 递归复制允许的assets目录中的文件
     */
    private void loadAssetsDirectory(String dir){
        // Example: from dir "" the entry planbook is not a file and is in the list, so it is
        // walked. Its child planbook/img is not listed, so recursion stops there.
        if(mAvailableDir.contains(dir)){
            String[] fileList;
            try {
                fileList = mAssetManager.list(dir);
                for(String file:fileList){
                    String path ;
                    if(TextUtils.isEmpty(dir)){
                        path = file;
                    }else{
                        path = dir+"/"+file;
                    }
                    if(!isFile(path)){
                        loadAssetsDirectory(path);
                    }else{
                        InputStream in;
                        String fileName = FileUtils.getFileName(FILE_DIRECTORY+path);
                        if(!new File(fileName).exists() || mAssetsVersionBean.needUpdate(fileName)){
                            in = mAssetManager.open(path);
                            boolean isCompeleted = FileUtils.saveFile(in,fileName);
                            if(isCompeleted){
                                mAssetsVersionBean.saveVersion(fileName);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isFile(String path){
        // Tells files from folders by trying to open the path. AssetManager.open throws on a
        // directory, so false means a folder or a missing asset. The stream is closed in finally
        // because only the answer is used.
        InputStream in = null;
        try {
            in = mAssetManager.open(path);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if(in != null){
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
