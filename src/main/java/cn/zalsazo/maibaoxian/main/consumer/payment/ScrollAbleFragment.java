/*
 * Abstract fragment type joining BaseFragment with ScrollableHelper.ScrollableContainer;
 * subclasses supply that interface's methods.
 */
package cn.zalsazo.maibaoxian.main.consumer.payment;

import cn.zalsazo.maibaoxian.appcommon.BaseFragment;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;

public abstract class ScrollAbleFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {

}
