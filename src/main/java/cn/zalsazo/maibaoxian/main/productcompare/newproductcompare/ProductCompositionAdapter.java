/*
 * Lays out the insurance components of two products side by side, one left/right pair per row, for
 * comparison. setData pads the shorter list so both lists have equal length, using beans built by
 * ProductInfoBean.getProductComposition. getView gives each side its own fresh
 * ProductCompositionLayoutAdapter and sets the checkboxes from checkedStr. It also wires the
 * checkbox and inner-option callbacks. Each change is turned into a parameter map by getParams and
 * sent to OnSelectedStrChangedListener; compositionChangeOnType decides whether the opposite
 * side's map goes along too. notifyDataSetChanged also refreshes the host ProductInsuranceLayout,
 * which rebuilds every row by calling getView.
 */
package cn.zalsazo.maibaoxian.main.productcompare.newproductcompare;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ProductInfoBean;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;
import cn.zalsazo.maibaoxian.view.ProductCompareLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 险种
public class ProductCompositionAdapter extends BaseAdapter {
    /**
     * Field ids checked in compositionChangeOnType against the id reported by an inner adapter's
     * change callback, and handed back unchanged to isCompositionInfoChanged.
     */
    private final static int TYPE_COVERAGE = 2;
    private final static int TYPE_PREMIUM = 3;
    private final static int TYPE_NUM = 4;
    private final static int TYPE_PLAN = 5;
    private final static int TYPE_GET_WAY = 6;
    private final static int TYPE_GET_AGE = 7;
    private final static int TYPE_GET_LIFE = 8;
    private final static int TYPE_OPTION = 11;
    private final static int TYPE_OPTION_LIABILITY = 12;
    private final static int TYPE_GRADE = 13;
    private final static int TYPE_LIABILITY_INSURANCE = 14;
    private final static int TYPE_GET_LIST = 15;

    private Activity mActivity;
    private LayoutInflater mInflater;

    /**
     * Host layout; notifyDataSetChanged calls its refresh, so every notification rebuilds all rows
     * from scratch.
     */
    private ProductInsuranceLayout mView;
    private List<ProductInfoBean.ProductCombineBean> mProductCombineBeanListRight;//被比较
    private List<ProductInfoBean.ProductCombineBean> mProductCombineBeanListLeft;//比较
    /**
     * The inner-option callbacks skip notifying when this is null, but the checkbox callbacks call
     * it directly, so it must be set before a row can be toggled.
     */
    public OnSelectedStrChangedListener mListener;

    /**
     * The given view is stored only so that notifyDataSetChanged can refresh it.
     */
    public ProductCompositionAdapter(Activity activity, ProductInsuranceLayout view) {
        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        mView = view;
    }

    @Override
    public int getCount() {
        // Returns the larger list size, or the size of whichever list is non-null, or 0 when
        // neither exists. After setData both lists are non-null and equal, e.g. left 3 and right 1
        // become 3 and 3.
        int count = 0;
        if (mProductCombineBeanListRight == null && mProductCombineBeanListLeft == null) {
            return 0;
        } else if (mProductCombineBeanListLeft != null && mProductCombineBeanListRight == null) {
            return mProductCombineBeanListLeft.size();
        } else if (mProductCombineBeanListLeft == null && mProductCombineBeanListRight != null) {
            return mProductCombineBeanListRight.size();
        } else if (mProductCombineBeanListRight != null && mProductCombineBeanListLeft != null) {
            // TODO 此处mProductCombineBeanListLeft.size()实际上一定等于mProductCombineBeanListRight.size()
            if (mProductCombineBeanListLeft.size() > mProductCombineBeanListRight.size()) {
                return mProductCombineBeanListLeft.size();
            } else {
                return mProductCombineBeanListRight.size();
            }
        }
        return count;
    }
    @Override
    public Object getItem(int position) {
        // Rows are read straight from the two lists by position, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only one row type exists, so any recycled row view fits any position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // ProductInsuranceLayout.refresh passes a null convertView, so each of its calls inflates
        // a new row; the getTag branch runs only for callers that pass a recycled view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_insurance_composition, null);
            holder = new ViewHolder();
            holder.mCheckSelectedLeft = (CheckBox) convertView.findViewById(R.id.checkbox_left);
            holder.mContainerLayoutLeft = (ProductCompareLayout) convertView.findViewById(R.id.container_layout_left);
            holder.mNameLayoutLeft = (LinearLayout) convertView.findViewById(R.id.product_name_layout_left);

            holder.mCheckSelectedRight = (CheckBox) convertView.findViewById(R.id.checkbox_right);
            holder.mContainerLayoutRight = (ProductCompareLayout) convertView.findViewById(R.id.container_layout_right);
            holder.mNameLayoutRight = (LinearLayout) convertView.findViewById(R.id.product_name_layout_right);

            holder.topLineLeft = convertView.findViewById(R.id.top_line_left);
            holder.topLineRight = convertView.findViewById(R.id.top_line_right);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both lists are read at the same position, which relies on setData having padded them to
        // equal length; otherwise get throws IndexOutOfBoundsException.
        final ProductInfoBean.ProductCombineBean productCombineBeanLeft = mProductCombineBeanListLeft.get(position);
        final ProductInfoBean.ProductCombineBean productCombineBeanRight = mProductCombineBeanListRight.get(position);
        // Effectively-final copy of the holder so the anonymous listeners below can capture it.
        final ViewHolder holder1 = holder;
        // left
        final ProductCompositionLayoutAdapter mLeftAdapter = new ProductCompositionLayoutAdapter(mActivity, holder.mContainerLayoutLeft);
        mLeftAdapter.setTag("Left");
        holder.mContainerLayoutLeft.setAdapter(mLeftAdapter);
        mLeftAdapter.setData(productCombineBeanLeft);
        // Checkbox state is set only when checkedStr is available: "0" means unchecked and any
        // other value means checked. On a freshly inflated row no listener is attached yet, so
        // setChecked here does not fire the callbacks registered below.
        if (productCombineBeanLeft.checkedStr.available()) {
            // 复选框是否选中
            if (productCombineBeanLeft.checkedStr.val.equals("0")) {
                holder.mCheckSelectedLeft.setChecked(false);
            } else {
                holder.mCheckSelectedLeft.setChecked(true);
            }
            // A value that is neither editable nor unEditable leaves the enabled state and
            // drawable as the layout defines them.
            if (productCombineBeanLeft.checkedStr.unEditable()) {
                holder.mCheckSelectedLeft.setEnabled(false);
                holder.mCheckSelectedLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unable, 0, 0, 0);
            } else if(productCombineBeanLeft.checkedStr.editable()){
                holder.mCheckSelectedLeft.setEnabled(true);
                holder.mCheckSelectedLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selector, 0, 0, 0);
            }
        }
        // right
        final ProductCompositionLayoutAdapter mRightAdapter = new ProductCompositionLayoutAdapter(mActivity, holder.mContainerLayoutRight);
        mRightAdapter.setTag("Right");
        holder.mContainerLayoutRight.setAdapter(mRightAdapter);
        mRightAdapter.setData(productCombineBeanRight);
        if (productCombineBeanRight.checkedStr.available()) {
            // 复选框是否选中
            if (productCombineBeanRight.checkedStr.val.equals("0")) {
                holder.mCheckSelectedRight.setChecked(false);
            } else {
                holder.mCheckSelectedRight.setChecked(true);
            }
            if (productCombineBeanRight.checkedStr.unEditable()) {
                holder.mCheckSelectedRight.setEnabled(false);
                holder.mCheckSelectedRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unable, 0, 0, 0);
            } else if (productCombineBeanRight.checkedStr.editable()){
                holder.mCheckSelectedRight.setEnabled(true);
                holder.mCheckSelectedRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selector, 0, 0, 0);
            }
        }
        //判断当被拆分的主险或附加条是否为同一险种时，险种名以比较列为主
        if (mProductCombineBeanListLeft.size() == 1 && mProductCombineBeanListRight.size() == 1) {
            if (productCombineBeanLeft.isTrueData && productCombineBeanRight.isTrueData){
                //TODO 是主险或附加条，且不是为空的，此时应去掉险种名
                holder.mNameLayoutLeft.setVisibility(View.GONE);
                holder.mNameLayoutRight.setVisibility(View.GONE);
                holder.topLineLeft.setVisibility(View.GONE);
                holder.topLineRight.setVisibility(View.GONE);
            }
        } else {
            // TODO productCombineBeanRight.productName为空时认为productCombineBeanRight是空的
            holder.mNameLayoutLeft.setVisibility(View.VISIBLE);
            holder.mNameLayoutRight.setVisibility(View.VISIBLE);
            holder.topLineLeft.setVisibility(View.VISIBLE);
            holder.topLineRight.setVisibility(View.VISIBLE);

            // A non-empty name is shown left-aligned in color_333. An empty name shows a centered
            // run of dashes in text_color.
            if (!TextUtils.isEmpty(productCombineBeanLeft.productName)) {
                holder.mCheckSelectedLeft.setText(productCombineBeanLeft.productName);
                holder.mCheckSelectedLeft.setGravity(Gravity.LEFT);
                holder.mCheckSelectedLeft.setTextColor(AndroidUtils.getColor(mActivity, R.color.color_333));
            }else {
                holder.mCheckSelectedLeft.setText("      \u2014\u2014\u2014\u2014");
                holder.mCheckSelectedLeft.setGravity(Gravity.CENTER);
                holder.mCheckSelectedLeft.setTextColor(AndroidUtils.getColor(mActivity, R.color.text_color));
            }
            if (!TextUtils.isEmpty(productCombineBeanRight.productName)) {
                holder.mCheckSelectedRight.setText(productCombineBeanRight.productName);
                holder.mCheckSelectedRight.setGravity(Gravity.LEFT);
                holder.mCheckSelectedRight.setTextColor(AndroidUtils.getColor(mActivity, R.color.color_333));
            }else {
                holder.mCheckSelectedRight.setText("      \u2014\u2014\u2014\u2014");
                holder.mCheckSelectedRight.setGravity(Gravity.CENTER);
                holder.mCheckSelectedRight.setTextColor(AndroidUtils.getColor(mActivity, R.color.text_color));
            }
        }

        final ProductInfoBean.ProductCombineBean finalProductCombineBeanLeft = productCombineBeanLeft;
        final ProductInfoBean.ProductCombineBean finalProductCombineBeanRight = productCombineBeanRight;
        // 左侧
        holder.mCheckSelectedLeft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    holder1.mContainerLayoutLeft.setVisibility(View.VISIBLE);
                    holder1.mContainerLayoutRight.setVisibility(View.VISIBLE);
                    finalProductCombineBeanLeft.isChecked = true;
                    mLeftAdapter.setData(finalProductCombineBeanLeft);
                    holder1.mContainerLayoutLeft.refresh();
                    //TODO 此处应该修改主要险或附加条的选中状态，并刷新到整个险种列表
                    if (finalProductCombineBeanLeft.hasMainOrAdditionRisk) {
                        //选中状态可编辑
                        if(finalProductCombineBeanLeft.checkedStr.editable()) {
                            // The value must be updated before getParams, because getParams copies
                            // checkedStr.val into the "checked" entry.
                            finalProductCombineBeanLeft.checkedStr.val = "1";
                            Map<String, Object> paramsLeft = getParams(mLeftAdapter, finalProductCombineBeanLeft);
                            mListener.onSelectedStrChanged(true, paramsLeft, null);
                        }
                    }
                } else {
                    //如果右侧险种是空或不被选中，则隐藏左右的险种布局
                    if (!TextUtils.isEmpty(finalProductCombineBeanRight.productName) && finalProductCombineBeanRight.isChecked) {
                        holder1.mContainerLayoutLeft.setVisibility(View.VISIBLE);
                        holder1.mContainerLayoutRight.setVisibility(View.VISIBLE);
                        finalProductCombineBeanLeft.isChecked = false;
                        mLeftAdapter.setData(finalProductCombineBeanLeft);
                        holder1.mContainerLayoutLeft.refresh();
                    } else {
                        // Here the left inner adapter is not reloaded, since both containers are
                        // hidden anyway.
                        holder1.mContainerLayoutLeft.setVisibility(View.GONE);
                        holder1.mContainerLayoutRight.setVisibility(View.GONE);
                        finalProductCombineBeanLeft.isChecked = false;
                    }

                    if (finalProductCombineBeanLeft.hasMainOrAdditionRisk) {
                        //选中状态可编辑
                        if(finalProductCombineBeanLeft.checkedStr.editable()) {
                            finalProductCombineBeanLeft.checkedStr.val = "0";
                            Map<String, Object> paramsLeft = getParams(mLeftAdapter, finalProductCombineBeanLeft);
                            mListener.onSelectedStrChanged(true, paramsLeft, null);
                        }
                    }
                }
                //刷新左边和右边数据（查看价格是否还在区域内）
                mLeftAdapter.compare(finalProductCombineBeanRight);
                mRightAdapter.compare(finalProductCombineBeanLeft);
            }
        });

        // 右侧
        holder.mCheckSelectedRight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    holder1.mContainerLayoutRight.setVisibility(View.VISIBLE);
                    holder1.mContainerLayoutLeft.setVisibility(View.VISIBLE);
                    finalProductCombineBeanRight.isChecked = true;
                    mRightAdapter.setData(finalProductCombineBeanRight);
                    holder1.mContainerLayoutRight.refresh();

                    if (finalProductCombineBeanRight.hasMainOrAdditionRisk) {
                        //选中状态可编辑
                        if(finalProductCombineBeanRight.checkedStr.editable()){
                            finalProductCombineBeanRight.checkedStr.val = "1";
                            Map<String, Object> paramsRight = getParams(mRightAdapter, finalProductCombineBeanRight);
                            mListener.onSelectedStrChanged(false, null, paramsRight);
                        }

                    }
                } else {
                    //如果左侧险种是空或不被选中，则隐藏左右的险种布局
                    if (!TextUtils.isEmpty(finalProductCombineBeanLeft.productName) && finalProductCombineBeanLeft.isChecked) {
                        holder1.mContainerLayoutRight.setVisibility(View.VISIBLE);
                        holder1.mContainerLayoutLeft.setVisibility(View.VISIBLE);
                        finalProductCombineBeanRight.isChecked = false;
                        mRightAdapter.setData(finalProductCombineBeanRight);
                        holder1.mContainerLayoutRight.refresh();
                    } else {
                        holder1.mContainerLayoutRight.setVisibility(View.GONE);
                        holder1.mContainerLayoutLeft.setVisibility(View.GONE);
                        finalProductCombineBeanRight.isChecked = false;
                    }

                    if (finalProductCombineBeanRight.hasMainOrAdditionRisk) {
                        //选中状态可编辑
                        if(finalProductCombineBeanRight.checkedStr.editable()){
                            finalProductCombineBeanRight.checkedStr.val = "0";
                            Map<String, Object> paramsRight = getParams(mRightAdapter, finalProductCombineBeanRight);
                            mListener.onSelectedStrChanged(false, null, paramsRight);
                        }
                    }
                }
                //刷新左边和右边数据（查看价格是否还在区域内）
                mLeftAdapter.compare(finalProductCombineBeanRight);
                mRightAdapter.compare(finalProductCombineBeanLeft);
            }
        });

        // Compares the two sides once at bind time, so each side shows its relation to the other
        // before any user action.
        mLeftAdapter.compare(productCombineBeanRight);
        mRightAdapter.compare(productCombineBeanLeft);

        //接收内部选项改变的回调
        mLeftAdapter.setOnTextCompositionChangedListener(new ProductCompositionLayoutAdapter.OnTextCompositionChangedListener() {
            @Override
            public void onTextCompositionChanged(ProductCompositionLayoutAdapter adapter, ProductInfoBean.ProductCombineBean productCombineBean, int id) {
                if (mListener != null) {
                    //左侧值被修改的时候
                    Map<String, Object> paramsLeft = getParams(adapter, productCombineBean);
                    Map<String, Object> paramsRight = getParams(mRightAdapter, finalProductCombineBeanRight);
                    boolean isOtherUpdate = false;//另一边是否需要更新
                    if (finalProductCombineBeanRight.isTrueData){
                        isOtherUpdate = compositionChangeOnType(id,finalProductCombineBeanRight,mRightAdapter);
                    }
                    mListener.onSelectedStrChanged(true, paramsLeft, isOtherUpdate ? paramsRight : null);
                }
            }
        });

        //接收内部选项改变的回调
        mRightAdapter.setOnTextCompositionChangedListener(new ProductCompositionLayoutAdapter.OnTextCompositionChangedListener() {
            @Override
            public void onTextCompositionChanged(ProductCompositionLayoutAdapter adapter, ProductInfoBean.ProductCombineBean productCombineBean, int id) {
                if (mListener != null) {
                    //右侧值被修改的时候
                    Map<String, Object> paramsRight = getParams(adapter, productCombineBean);
                    Map<String, Object> paramsLeft = getParams(mLeftAdapter, finalProductCombineBeanLeft);
                    boolean isOtherUpdate = false;//另一边是否需要更新
                    if (finalProductCombineBeanLeft.isTrueData){
                        isOtherUpdate = compositionChangeOnType(id,finalProductCombineBeanLeft,mLeftAdapter);
                    }
                    mListener.onSelectedStrChanged(false, isOtherUpdate ? paramsLeft : null, paramsRight);
                }
            }
        });

        return convertView;
    }

    /**
     * A null or empty left list becomes an empty list, but listRight is used as given and must be
     * non-null. The existing lists are cleared and refilled rather than replaced, so the list
     * objects stay the same.
     */
    public void setData(List<ProductInfoBean.ProductCombineBean> listLeft, List<ProductInfoBean.ProductCombineBean> listRight) {
        // 第一个参数为对比的，第二个为被比较的
        if (listLeft == null || listLeft.isEmpty()) {
            listLeft = new ArrayList<ProductInfoBean.ProductCombineBean>(1);
        }
        if (mProductCombineBeanListLeft == null) {
            mProductCombineBeanListLeft = new ArrayList<ProductInfoBean.ProductCombineBean>();
        }
        if (mProductCombineBeanListRight == null) {
            mProductCombineBeanListRight = new ArrayList<ProductInfoBean.ProductCombineBean>();
        }
        mProductCombineBeanListLeft.clear();
        mProductCombineBeanListRight.clear();

        compareInsuranceComposition(listLeft, listRight);
        notifyDataSetChanged();
    }

    // 整理左边列表和右边列表，使得一一对应
    private void compareInsuranceComposition(List<ProductInfoBean.ProductCombineBean> leftCombineBeanList,  List<ProductInfoBean.ProductCombineBean> rightCombineBeanList){
        List<ProductInfoBean.ProductCombineBean> resultLeft = new ArrayList<ProductInfoBean.ProductCombineBean>();
        List<ProductInfoBean.ProductCombineBean> resultRight = new ArrayList<ProductInfoBean.ProductCombineBean>();

        int sizeLeft = leftCombineBeanList.size();
        int sizeRight = rightCombineBeanList.size();
        resultLeft.addAll(leftCombineBeanList);
        resultRight.addAll(rightCombineBeanList);
        ProductInfoBean.ProductCombineBean fakeCombineBean = null;
        if (sizeLeft > sizeRight) {
            for (int i = 0, size = sizeLeft - sizeRight; i < size; i++) {
                ProductInfoBean.ProductCombineBean productCombineBean = leftCombineBeanList.get(sizeRight + i);
                fakeCombineBean = ProductInfoBean.getProductComposition(productCombineBean);
                resultRight.add(fakeCombineBean);
            }
        } else if (sizeLeft < sizeRight) {
            for (int i = 0, size = sizeRight - sizeLeft; i < size; i++) {
                ProductInfoBean.ProductCombineBean productCombineBean = rightCombineBeanList.get(sizeLeft + i);
                fakeCombineBean = ProductInfoBean.getProductComposition(productCombineBean);
                resultLeft.add(fakeCombineBean);
            }
        }

        mProductCombineBeanListLeft.addAll(resultLeft);
        mProductCombineBeanListRight.addAll(resultRight);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Registered observers are notified first; then the host layout is rebuilt by calling
        // getView for every position. This requires mView to have had its adapter set.
        super.notifyDataSetChanged();
        mView.refresh();
    }

    /**
     * 根据险种配置，取出适配器中可编辑项的值组成参数
     *
     * @return
     */
    public Map<String, Object> getParams(ProductCompositionLayoutAdapter adapter, ProductInfoBean.ProductCombineBean productCombineBean) {
        Map<String, Object> params = new HashMap<String, Object>(1);
        Map<String, Object> params2 = new HashMap<String, Object>(1);
        Map<String, Object> realParams = new HashMap<String, Object>(1);
        Map<String, Object> paramsExtend = null;
        ProductInfoBean.ExtendBean extendBean = productCombineBean.extendStr;
        // 保额
        if (productCombineBean.coverageStr.editable()) {
            params.put("coverage", adapter.getCoverageStr());

        }

        // 保费
        if (productCombineBean.premiumStr.editable()) {
            params.put("premium", adapter.getPremiumStr());
        }
        if (productCombineBean.numStr.editable()) {
            params.put("num", adapter.getNumStr());

        }
        // getListStr
        if (productCombineBean.getListStr.editable()) {
            params.put("getYear", adapter.getListStr());
        }
        //是否被选中
        if (productCombineBean.checkedStr.editable()) {
            params.put("checked", productCombineBean.checkedStr.val);

        }
        // 附加信息
        if (extendBean != null) {
            paramsExtend = new HashMap<String, Object>(1);
            if (extendBean.plan.editable()) {
                paramsExtend.put("plan", adapter.getPlanStr());
            }
            // 开始给付日期
            if (extendBean.getAge.editable()) {
                paramsExtend.put("getAge", adapter.getAgeStr());
            }
            // 给付终止年龄
            if (extendBean.getLife.editable()) {
                paramsExtend.put("getLife", adapter.getLifeStr());
            }
            // 给付方式
            if (extendBean.getWay.editable()) {
                paramsExtend.put("getWay", adapter.getWayStr());
            }
            if (extendBean.option.editable()) {
                paramsExtend.put("option", adapter.getOptionStr());
            }
            // 附加责任可选
            if (extendBean.optionalLia.editable()) {
                paramsExtend.put("optionalLia", adapter.getOptionLia());
            }
            // 保障程度
            if (extendBean.grade.editable()) {
                paramsExtend.put("grade", adapter.getGradeStr());
            }
            // 责任保险
            if (extendBean.liaInsurance.editable()) {
                paramsExtend.put("liaInsurance", adapter.getLiaInsuranceStr());
            }
            params.put("extend", paramsExtend);
        }
        // Both branches clear params2 first and then fill it, so the returned map holds exactly
        // one of the two shapes.
        if (productCombineBean.hasMainOrAdditionRisk && !TextUtils.isEmpty(productCombineBean.riskId)) {
            params2.clear();
            realParams.put(productCombineBean.riskId, params);
            params2.put("info", realParams);
        }else {
            params2.clear();
            params2.putAll(params);
        }
        return params2;
    }
    //判断是否是以更改选项及返回结果
    public boolean compositionChangeOnType(int id, ProductInfoBean.ProductCombineBean productCombineBean, ProductCompositionLayoutAdapter mLeftAdapter) {
        switch (id) {
            case TYPE_COVERAGE:
                if (productCombineBean == null) return false;
                if (!productCombineBean.coverageStr.available()) return false;
                return mLeftAdapter.isCompositionInfoChanged(TYPE_COVERAGE,productCombineBean);
            case TYPE_PREMIUM:
                if (productCombineBean == null) return false;
                if (!productCombineBean.premiumStr.available()) return false;//过滤错误数据
                return mLeftAdapter.isCompositionInfoChanged(TYPE_PREMIUM,productCombineBean);
            case TYPE_NUM:
                if (productCombineBean == null) return false;
                if (!productCombineBean.numStr.available()) return false;//过滤错误数据
                return mLeftAdapter.isCompositionInfoChanged(TYPE_NUM,productCombineBean);
            case TYPE_PLAN:
                if (productCombineBean == null) return false;
                // The extend-based cases read extendStr directly, so they expect it to be present
                // on beans that report these ids.
                if (!productCombineBean.extendStr.plan.available()) return false;//过滤错误数据
                return mLeftAdapter.isCompositionInfoChanged(TYPE_PLAN,productCombineBean);
            case TYPE_GET_WAY:
                if (productCombineBean == null) return false;
                if (!productCombineBean.extendStr.getWay.available()) return false;//过滤错误数据
                return mLeftAdapter.isCompositionInfoChanged(TYPE_GET_WAY,productCombineBean);
            case TYPE_GET_AGE:
                if (productCombineBean == null) return false;
                if (!productCombineBean.extendStr.getAge.available()) return false;//过滤错误数据
                return mLeftAdapter.isCompositionInfoChanged(TYPE_GET_AGE,productCombineBean);
            case TYPE_GET_LIFE:
                if (productCombineBean == null) return false;
                if (!productCombineBean.extendStr.getLife.available()) return false;//过滤错误数据
                return mLeftAdapter.isCompositionInfoChanged(TYPE_GET_LIFE,productCombineBean);
            case TYPE_OPTION:   // 第11个ViewHolder
                if (productCombineBean == null) return false;
                if (!productCombineBean.extendStr.option.available()) return false;//过滤错误数据
                return mLeftAdapter.isCompositionInfoChanged(TYPE_OPTION, productCombineBean);
            case TYPE_OPTION_LIABILITY: // 第12个ViewHolder
                if (productCombineBean == null) return false;
                if (!productCombineBean.extendStr.optionalLia.available()) return false;//过滤错误数据
                return mLeftAdapter.isCompositionInfoChanged(TYPE_OPTION_LIABILITY, productCombineBean);
            case TYPE_GRADE:
                if (productCombineBean == null) return false;
                if (!productCombineBean.extendStr.grade.available()) return false;//过滤错误数据
                return mLeftAdapter.isCompositionInfoChanged(TYPE_GRADE, productCombineBean);
            case TYPE_LIABILITY_INSURANCE:
                if (productCombineBean == null) return false;
                if (!productCombineBean.extendStr.liaInsurance.available()) return false;//过滤错误数据
                return mLeftAdapter.isCompositionInfoChanged(TYPE_LIABILITY_INSURANCE, productCombineBean);
            case TYPE_GET_LIST:
                if (productCombineBean == null) return false;
                if (!productCombineBean.getListStr.available()) return false;
                return mLeftAdapter.isCompositionInfoChanged(TYPE_GET_LIST, productCombineBean);
            default:
                break;
        }
        return false;
    }
    /**
     * Replaces any earlier listener; only one is held.
     */
    public void setOnSelectedStrChangedListener(OnSelectedStrChangedListener l) {
        mListener = l;
    }

    /**
     * isLeftChanged tells which side triggered the call. That side's map is never null, since
     * getParams always returns a map. The other side's map is null unless it has to be updated
     * too. Checkbox changes always pass null for it.
     */
    public interface OnSelectedStrChangedListener {
        void onSelectedStrChanged(boolean isLeftChanged, Map<String, Object> leftParams, Map<String, Object> rightParams);
    }

    /**
     * Stored as the row's tag so that a recycled row can skip the findViewById lookups.
     */
    private class ViewHolder {
        CheckBox mCheckSelectedLeft;
        ProductCompareLayout mContainerLayoutLeft;
        LinearLayout mNameLayoutLeft;

        CheckBox mCheckSelectedRight;
        ProductCompareLayout mContainerLayoutRight;
        LinearLayout mNameLayoutRight;

        View topLineLeft, topLineRight;
    }
}
