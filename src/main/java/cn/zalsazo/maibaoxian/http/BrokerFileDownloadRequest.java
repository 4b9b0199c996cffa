/*
 * Downloads a URL to a local file on a shared pool of three worker threads, then hands the result
 * to an optional listener: the File, or null on failure. Callers chain the setters and then call
 * start. Before queuing the work, start fills in a default directory and a file name taken from
 * the URL. The listener runs on the pool thread, not on the caller's thread, so any UI work inside
 * it has to be posted back.
 */
package cn.zalsazo.maibaoxian.http;

import android.text.TextUtils;

import cn.zalsazo.maibaoxian.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BrokerFileDownloadRequest {

    /**
     * Static, so every instance shares it: at most three downloads run at once, and any more wait
     * in the pool's queue.
     */
    private static Executor mExecutor = Executors.newFixedThreadPool(3);

    private String mUrl;

    private String mFileDir;

    private String mFileName;

    private OnDownloadCompletedListener mListener;

    public BrokerFileDownloadRequest setUrl(String url) {
        mUrl = url;

        return this;
    }

    public BrokerFileDownloadRequest setFileName(String name) {
        mFileName = name;

        return this;
    }

    public BrokerFileDownloadRequest setFileDir(String dir) {
        mFileDir = dir;

        return this;
    }

    public BrokerFileDownloadRequest setOnDownloadCompletedListener(OnDownloadCompletedListener listener) {
        mListener = listener;

        return this;
    }

    public void start() {
        if (TextUtils.isEmpty(mFileDir)) {
            mFileDir = FileUtils.DOWNLOAD_PATH;
        }

        // With no name given, the text after the last slash becomes the name. For example, a URL
        // ending in /files/report.pdf gives report.pdf. With no slash, lastIndexOf returns -1 and
        // the whole URL is used.
        if (TextUtils.isEmpty(mFileName)) {
            int index = mUrl.lastIndexOf("/");
            mFileName = mUrl.substring(index + 1, mUrl.length());
        }

        // The runnable reads the fields when it runs, not when start is called, so setter calls
        // made between start and the task's execution affect this download.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = download(mUrl, mFileName, mFileDir);
                if (mListener != null) {
                    mListener.onDownloadCompleted(file);
                }
            }
        });
    }

    /**
     * Returns the File object when the content was read completely, or null when connecting or
     * reading failed.
     */
    private File download(String urlStr, String fileName, String fileDir) {
        File file = null;
        //响应的输入流
        InputStream inputStream = null;
        //文件输出流
        FileOutputStream fileOutputStream = null;
        //连接对象
        HttpURLConnection conn = null;

        try {
            // An existing file is kept here, but the FileOutputStream opened below does not
            // append, so the file's old content is replaced.
            file = new File(fileDir, fileName);

            //若不存在目标文件，则进行创建
            if (!file.exists()) {
                //若不存在父级文件夹 则创建
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("GET");
            //连接超时时间
            conn.setConnectTimeout(30000);
            //读取超时时间
            conn.setReadTimeout(30000);
            //允许输入数据
            conn.setDoInput(true);
            //是否使用缓存
            conn.setUseCaches(false);
            //接收所有类型数据
            conn.setRequestProperty("accept", "*/*");
            //保持连接
            conn.setRequestProperty("connection", "Keep-Alive");

            //获取响应内容的输入流
            inputStream = conn.getInputStream();
            //实例化文件输出流
            fileOutputStream = new FileOutputStream(file);

            // Copies in 2048-byte chunks. read returns -1 only at end of stream and may fill less
            // than the buffer, so only the first length bytes are written each time.
            byte[] buffer = new byte[2048];
            int length;
            while (-1 != (length = inputStream.read(buffer))) {
                fileOutputStream.write(buffer, 0, length);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Every failure path returns null, so the listener receives null. A file created or
            // partly written before the failure stays on disk.
            file = null;
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            //关闭链接
            try {
                // Runs whether or not the copy succeeded, releasing the connection and any stream
                // that was opened.
                if (conn != null) {
                    conn.disconnect();

                }

                if (inputStream != null) {
                    inputStream.close();
                }

                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    /**
     * 下载执行完毕后的回调接口
     */
    public interface OnDownloadCompletedListener {
        void onDownloadCompleted(File outputFile);
    }
}
