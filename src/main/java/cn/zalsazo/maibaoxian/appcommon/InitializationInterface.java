/*
 * Contract for screens that set up views, listeners and data in three separate hooks and also
 * handle clicks as a View.OnClickListener.
 */
package cn.zalsazo.maibaoxian.appcommon;

import android.view.View;

public interface InitializationInterface extends View.OnClickListener
{
    /**
     * 初始化视图
     */
    void onInitViews();

    /**
     * 初始化监听器
     */
    void onInitListeners();

    /**
     * 初始化数据
     */
    void onInitData();
}
