package cn.zalsazo.maibaoxian.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the app. Relative names live under BrokerApplication.ROOT_PATH; asset names may come
 * in the "file:///android_asset/" form.
 */
public class FileUtils {
    public static final String ASSETS_PREFIX = "file:///android_asset/";
    /** Set in BrokerApplication.onCreate before this class is first used. */
    public static String ROOT_PATH = BrokerApplication.ROOT_PATH;
    public static String DOWNLOAD_PATH = ROOT_PATH + "download/";
    /** Folder (under ROOT_PATH) of the usage statistics files. */
    public static final String STATISTICS = "statistics";
    /** Largest picture that may be uploaded. */
    private static final long MAX_UPLOAD_SIZE = 10 * 1024 * 1024;

    private static FileUtils mInstance;

    public static FileUtils getInstance() {
        if (mInstance == null) {
            mInstance = new FileUtils();
        }
        return mInstance;
    }

    /** Full path of a name under ROOT_PATH; a full path is returned as it is. */
    public static String getFileName(String name) {
        if (name.startsWith("/")) {
            return name;
        }
        return ROOT_PATH + name;
    }

    public static String getFileName(String dir, String name) {
        return getFileName(dir + "/" + name);
    }

    public static String getAssetsFileName(String name) {
        return ASSETS_PREFIX + name;
    }

    /** Text of an asset (plain or "file:///android_asset/" name); "" when it cannot be read. */
    public static String readAssertsFile(Context context, String name) {
        if (name.startsWith(ASSETS_PREFIX)) {
            name = name.substring(ASSETS_PREFIX.length());
        }
        try {
            return File2String(context.getAssets().open(name));
        } catch (IOException e) {
            return "";
        }
    }

    public boolean saveText2Sdcard(String content, String fileName) {
        try {
            return saveFile(new java.io.ByteArrayInputStream(
                    (content == null ? "" : content).getBytes("UTF-8")), getFileName(fileName));
        } catch (IOException e) {
            return false;
        }
    }

    /** Text of a file (relative names under ROOT_PATH); "" when missing. */
    public static String readTextFromSDcard(String fileName) {
        File file = new File(getFileName(fileName));
        if (!file.isFile()) {
            return "";
        }
        try {
            return File2String(new FileInputStream(file));
        } catch (IOException e) {
            return "";
        }
    }

    /** Writes the stream to the path (creating folders) and closes it. */
    public static boolean saveFile(InputStream in, String path) {
        OutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /** Reads the stream as UTF-8 text and closes it. */
    public static String File2String(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            close(in);
        }
    }

    /** Deletes a file or a folder with all it holds. */
    public static void deleteAll(String path) {
        delete(new File(path));
    }

    public static void deleteDir(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** New picture file path for the camera. */
    public static String getImagePath() {
        File dir = new File(BrokerApplication.SDCARD_PATH, "maibaoxian/image");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /** File path behind a file:// or content:// uri, null when unknown. */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (index > -1) {
                    path = cursor.getString(index);
                }
            }
            cursor.close();
        }
        return path;
    }

    /** An existing file no larger than the upload limit (10 MB). */
    public static boolean isEnableFile(File file) {
        return file != null && file.isFile() && file.length() <= MAX_UPLOAD_SIZE;
    }

    public static File getFileFromBytes(byte[] bytes, String path) {
        File file = new File(path);
        return saveFile(new java.io.ByteArrayInputStream(bytes), path) ? file : null;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
