package cn.zalsazo.maibaoxian.version.interfaces;

public interface CheckVersionInterface {

    /**
     * 获取本地数据的版本信息
     * @return
     */
    String getLocalVersion();

    /**
     * 获取服务端版本
     * @return
     */
    String getServerVersion();

    /**
     * 发起请求获得数据
     */
    void request();

    /**
     * 比较版本
     * @param version 待比较的版本
     */
    void startCheck(String version);
}
