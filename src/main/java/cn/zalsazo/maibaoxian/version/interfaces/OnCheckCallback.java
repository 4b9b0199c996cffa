/*
 * Receives a version check's response string on success, or an error code.
 */
package cn.zalsazo.maibaoxian.version.interfaces;

public interface OnCheckCallback {
    void onCheckVersionSucceed(String result);

    void onCheckVersionFailed(int errorCode);
}
