/*
 * Shows an adapter's rows as a plain vertical stack of children instead of recycling them. refresh
 * removes every child, then adds getView(i, null, null) for each position, each followed by a 1dp
 * divider. setAdapter must be called before refresh, which uses the adapter directly.
 */
package cn.zalsazo.maibaoxian.main.productcompare.newproductcompare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.zalsazo.maibaoxian.utils.Utils;

public class ProductInsuranceLayout extends LinearLayout {
    private BaseAdapter mAdapter;
    private Boolean isOnMeasure;

    public ProductInsuranceLayout(Context context) {
        this(context,null);
    }

    public ProductInsuranceLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ProductInsuranceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * 刷新当前View，清空后重新创建
     */
    public void refresh() {
        removeAllViews();
        BaseAdapter adapter = mAdapter;
        int count = adapter.getCount();
        for (int i = 0;i < count;i++) {
            // Null convertView and parent mean each row is built anew, with no recycling.
            View view = adapter.getView(i,null,null);
            addView(view);
            addDiver();//分割线
        }
    }

    // 添加分割线
    private void addDiver() {
        View view = new View(getContext());
        // Full-width divider whose 1dp height is converted to pixels for the screen density.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(getContext(),1.0F));
        addView(view,params);
    }
}
