/*
 * Keeps downloadable data packages up to date. request() posts the cached version of each package
 * to startup/check. For each package the reply includes, download() fetches a zip, and unZipFile()
 * extracts it into a temporary folder once isEntriesInsideDir() has approved every entry. That
 * folder then replaces the live one, and only after that is the new version cached. getFilePath()
 * lets readers prefer a downloaded file and fall back to the packaged assets. One string per
 * package serves as both its version cache key and its folder name.
 */
package cn.zalsazo.maibaoxian.version.module;

import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.bean.AssetsBean;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerFileDownloadRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.json.JSONObject;

public class CheckAssets extends CheckBase {



    private static final String START_UP = "startup/check";

    /**
     * Both page constants name the same file; the folder passed to getFilePath tells them apart.
     */
    public static final String POLICY_ANALYSIS = "page.html";
    public static final String POLICY_DETAIL = "page.html";
    public static final String PRODUCT_COMPANY_LIST = "data.json";
    public static final String COMPANY_INFO = "companies.json";

    /**
     * 获取数据的路径的，优先使用下载的，如果不存在,从本地获取,html文件需要以file://开头引用
     * @param folderName 指定文件夹名称
     * @param fileName 指定文件名
     * @return 文件路径
     */
    public static String getFilePath(String folderName,String fileName){
        String path = FileUtils.getFileName("data/")+folderName + "/" + fileName;
        File file = new File(path);
        if (file.exists() && file.canRead()){
            if (path.contains(".html")){
                path = "file:///"+path;
            }
            return path;
        }else{
            return FileUtils.getAssetsFileName(folderName + "/" + fileName);
        }
    }


    @Override
    public String getLocalVersion() {
        // Read only when startCheck gets a real version; startCheck() passes JUST_CHECK, which
        // requests without comparing.
        return CacheUtils.getPeronalStr("assets");
    }

    @Override
    public String getServerVersion() {
        return JUST_CHECK;
    }

    @Override
    public void request() {
        Map<String, Object> params = new HashMap<>();
        params.put("cKey", "YOUR_CKEY");
        params.put("appVersion", BrokerApplication.VERSION_INFO);
        params.put("deviceType", "1");
        // The cache keys policyAnalyze and label differ from the request keys but match the dir
        // names compareVersion passes to download, so a finished download updates exactly the
        // value sent next time.
        Map<String,String> items = new HashMap<>();
        items.put("companyIcons", CacheUtils.getString("companyIcons"));
        items.put("companies", CacheUtils.getString("companies"));
        items.put("policyDetail", CacheUtils.getString("policyDetail"));
        items.put("policyAnalysis", CacheUtils.getString("policyAnalyze"));
        items.put("policyCardIcons", CacheUtils.getString("label"));
        params.put("items", new JSONObject(items));
        new BrokerJsonRequest(null) {
            @Override
            protected CharSequence getSuccessedCode() {
                return "borker";
            }
        }.setUrl(START_UP)
                .setParams(params)
                .setListener(new BrokerBaseRequest.OnRequestListener() {
                    @Override
                    public void onSucceed(String string) {
                        // Downloads are started before the callback runs, and the callback
                        // receives the raw check response rather than download results.
                        AssetsBean assetsBean = mGson.fromJson(string,AssetsBean.class);
                        compareVersion(assetsBean);
                        if (mCheckCallback !=null){
                            mCheckCallback.onCheckVersionSucceed(string);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        if (mCheckCallback!=null){
                            mCheckCallback.onCheckVersionFailed(errorCode);
                        }
                    }
                }).request();
    }

    /**
     * Packages missing (null) from the reply are left untouched.
     */
    private void compareVersion(final AssetsBean assetsBean) {
        if (assetsBean.companies != null){
            download(assetsBean.companies.url,"companies",assetsBean.companies.version);
        }
        if (assetsBean.companyIcons != null){
            download(assetsBean.companyIcons.url,"companyIcons",assetsBean.companyIcons.version);
        }
        if (assetsBean.policyDetail != null){
            download(assetsBean.policyDetail.url,"policyDetail",assetsBean.policyDetail.version);
        }
        if (assetsBean.policyAnalysis != null){
            download(assetsBean.policyAnalysis.url,"policyAnalyze",assetsBean.policyAnalysis.version);
        }
        if (assetsBean.policyCardIcons != null){
            download(assetsBean.policyCardIcons.url,"label",assetsBean.policyCardIcons.version);
        }
    }

    private void download(String url, final String dir, final String version) {
        new BrokerFileDownloadRequest()
                .setUrl(url)
                .setOnDownloadCompletedListener(new BrokerFileDownloadRequest.OnDownloadCompletedListener() {
            @Override
            public void onDownloadCompleted(File file) {
                if (file!=null){
                    String fileName = FileUtils.getFileName("data/",dir);
                    // Extraction targets a sibling folder ending in _tmp, cleared first so
                    // leftovers from an earlier run cannot mix in.
                    String tempName = new File(fileName).getPath() + "_tmp";
                    FileUtils.deleteDir(tempName);
                    unZipFile(file,tempName);
                    File tempDir = new File(tempName);
                    // Only a successfully extracted folder replaces the live one; an invalid or
                    // rejected zip leaves the old data in place.
                    if (tempDir.isDirectory()) {
                        FileUtils.deleteDir(fileName);
                        if (tempDir.renameTo(new File(fileName))) {
                            // Caching the version only after the rename means a failed swap keeps
                            // reporting the old version.
                            CacheUtils.putString(dir, version);
                        }
                    }
                }
            }
        }).start();
    }

    private void unZipFile(File zipFile,String fileName){
        try {
            ZipFile zFile = new ZipFile(zipFile);
            zFile.setFileNameCharset("GBK");
            if (!zFile.isValidZipFile()) {
                return;
            }
            File destDir = new File(fileName);
            if (destDir.isDirectory() && !destDir.exists()) {
                destDir.mkdir();
            }
            // Any entry pointing outside the destination cancels the whole extraction.
            if (!isEntriesInsideDir(zFile, destDir)) {
                return;
            }
            zFile.extractAll(fileName);
        } catch (ZipException e) {
            e.printStackTrace();
            // The partial temp folder is removed so download() does not swap it in.
            FileUtils.deleteDir(fileName);
        }
    }

    /**
     * Returns true only if every entry's canonical path lies inside destDir. With destDir
     * /d/x_tmp, a/b.json passes while ../y resolves to /d/y and fails. The trailing separator
     * keeps a sibling like /d/x_tmp2 from matching by prefix. Null headers count as inside, and an
     * IOException counts as outside.
     */
    private static boolean isEntriesInsideDir(ZipFile zFile, File destDir) throws ZipException {
        try {
            String destPath = destDir.getCanonicalPath() + File.separator;
            List headers = zFile.getFileHeaders();
            if (headers == null) {
                return true;
            }
            for (Object header : headers) {
                String entryName = ((FileHeader) header).getFileName();
                String entryPath = new File(destDir, entryName).getCanonicalPath();
                if (!entryPath.startsWith(destPath) && !(entryPath + File.separator).equals(destPath)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

}
