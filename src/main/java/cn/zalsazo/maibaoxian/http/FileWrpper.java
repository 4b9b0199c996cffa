/*
 * Pairs a local file with the name used when uploading it. It can read the whole file into a byte
 * array and guess the file's MIME type from the on-disk name.
 */
package cn.zalsazo.maibaoxian.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;

public class FileWrpper {
    private File mFile;

    private String mName;

    public FileWrpper(File file) {
        // Uses the file's own name as the upload name. The file must not be null.
        this(file, file.getName());
    }

    public FileWrpper(File file, String name) {
        mFile = file;
        mName = name;
    }

    /**
     * 获取文件名
     */
    public String getFileName() {
        // Returns the on-disk name, which can differ from the upload name set by setUploadName.
        return mFile.getName();
    }

    /**
     * 获取上传时使用的名字
     */
    public String getUploadName() {
        return mName;
    }

    /**
     * 修改上传时使用的名字
     */
    public void setUploadName(String name) {
        mName = name;
    }

    /**
     * 获取字节数组
     */
    public byte[] getValue() {
        // Reads the whole file into memory. If any read fails, the empty array set here is
        // returned, so a failed read and an empty file both give zero bytes.
        byte[] buffer = new byte[0];

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        FileInputStream in = null;
        try {
            in = new FileInputStream(mFile);

            byte[] tmp = new byte[2048];
            int length;
            while ((length = in.read(tmp)) != -1) {
                bos.write(tmp, 0, length);
            }

            buffer = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return buffer;
    }

    /**
     * 获取文件的 mime 类型
     */
    public String getMime() {
        // Based on the on-disk name, not the upload name, so renaming for upload does not change
        // the type.
        return getMimeType(mFile.getName());
    }

    /**
     * 获取指定 url 的文件类型
     */
    public String getMimeType(String url) {
        String mimeType = "";

        // Looks the type up from the name's extension. An unknown or missing extension gives null,
        // which the fallback below replaces.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        mimeType = fileNameMap.getContentTypeFor(url);

        //如果仍未获取到文件类型 则以二进制流的方式处理
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "application/octet-stream";
        }

        return mimeType;
    }

    public void delete() {
        // The wrapper still points at the removed path afterwards, so getValue then fails to open
        // it and returns an empty array.
        mFile.delete();
    }
}
