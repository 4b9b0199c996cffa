/*
 * Builds and tracks the rows of conditions (sex, age, insurance and payment terms, social
 * security, smoking, occupation, address, pension) that one product offers in a side-by-side
 * product comparison. setData reads a product's condition beans into mTypeMap and a sorted
 * mTypeList of row types. compare then adds blank placeholder rows for conditions that only the
 * other product has, so this list gets a row for every condition either product offers. getView
 * builds each row from per-kind view caches, stores the row's current key in a selection field as
 * it binds, and reports user changes through OnSelectChangedListener. The getters return those
 * keys with their display text, and the is...ChangeEnable methods decide whether a proposed value
 * may be applied.
 */
package cn.zalsazo.maibaoxian.main.productcompare;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ProductInfoBean;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;
import cn.zalsazo.maibaoxian.utils.Utils;
import cn.zalsazo.maibaoxian.view.ProductCompareLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProductCompareConditionAdapter extends BaseAdapter{
    public String mDebugTag;
    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * Row types in ascending order, one per row; setData and compare rebuild it from mTypeMap's
     * keys.
     */
    private List<Integer> mTypeList;
    /**
     * Maps a row type to whether the bound product has data for it. True rows show the condition;
     * false rows are placeholders that compare adds for conditions only the compared product has.
     */
    private Map<Integer, Boolean> mTypeMap;
    private static final int TYPE_SEX = 0;
    private static final int TYPE_AGE = 1;
    private static final int TYPE_KEEP= 2;
    private static final int TYPE_PAY = 3;
    private static final int TYPE_SOCIAL_SECURITY = 4;
    private static final int TYPE_SMOKING = 5;
    private static final int TYPE_OCCUPATION = 6;
    private static final int TYPE_ADDR = 7;
    private static final int TYPE_PENSION = 8;
    private static final int TYPE_PENSION_GET_WAY = 9;
    /**
     * Keys of mCacheViewMap, one per row kind. Each names an inner map from a label, type or id to
     * the row view built for it.
     */
    private static final String CACHE_MAP = "cacheMap";
    private static final String CACHE_LIST = "cacheList";
    private static final String CACHE_TEXT = "cacheText";
    private static final String CACHE_EDIT = "cacheEdit";
    private static final String CACHE_SEX = "cacheSex";
    private static final String CACHE_BLANK = "cacheBlank";
    /**
     * Rows are stored here after their first inflation and handed back on every bind, so each
     * row's view, and whatever listeners were set on it, outlives a single getView call.
     */
    private Map<String, Map<Object, View>> mCacheViewMap;
    private OnSelectChangedListener mListener;
    /**
     * The product bound by setData; never null after setData, which substitutes an empty
     * ProductInfo.
     */
    private ProductInfoBean.ProductInfo mProductInfo;
    /**
     * Extend of the product passed to compare; only read inside compare.
     */
    private ProductInfoBean.ExtendBean proExtend;
    /**
     * Extend of the bound product, set alongside mProductInfo by setData.
     */
    private ProductInfoBean.ExtendBean productExtend;

    public void setTag(String tag){
        mDebugTag = tag+"/ProductCompare";
    }

    /**
     * All six caches are created up front, so the loaders can call mCacheViewMap.get(...) without
     * a null check. The layout passed in is refreshed after every notifyDataSetChanged.
     */
    public ProductCompareConditionAdapter(Activity activity, ProductCompareLayout view){
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mTypeList = new ArrayList<Integer>();
        mTypeMap = new HashMap<Integer, Boolean>(1);
        mCacheViewMap = new HashMap<String, Map<Object, View>>(1);
        mCacheViewMap.put(CACHE_MAP, new HashMap<Object, View>());
        mCacheViewMap.put(CACHE_LIST, new HashMap<Object, View>());
        mCacheViewMap.put(CACHE_TEXT, new HashMap<Object, View>());
        mCacheViewMap.put(CACHE_EDIT, new HashMap<Object, View>());
        mCacheViewMap.put(CACHE_SEX, new HashMap<Object, View>());
        mCacheViewMap.put(CACHE_BLANK, new HashMap<Object, View>());
        mView = view;
    }

    @Override
    public int getViewTypeCount(){
        // One view type per TYPE_ constant, 0 to 9, which is the range getItemViewType returns.
        return 10;
    }

    @Override
    public int getItemViewType(int position){
        // The row type is the item itself: it serves both as the view type and as the key into
        // mTypeMap.
        return mTypeList.get(position);
    }

    @Override
    public int getCount() {
        return mTypeList == null ? 0 : mTypeList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Rows come from the per-kind caches in mCacheViewMap, not from convertView. Unboxing
     * mTypeMap.get relies on every type in mTypeList being a key of mTypeMap. This holds because
     * setData and compare build mTypeList from that key set. A false entry yields the blank
     * placeholder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int viewType = getItemViewType(position);
        boolean hasData = mTypeMap.get(viewType);
        if (!hasData) {
            view = loadBlankLayout(viewType);
        } else {
            switch (viewType) {
                case TYPE_SEX:
                    view = loadSexLayout();
                    break;

                case TYPE_AGE:
                    view = loadBaseConditionLayout(TYPE_AGE);
                    break;

                case TYPE_KEEP:
                    view = loadBaseConditionLayout(TYPE_KEEP);
                    break;

                case TYPE_PAY:
                    view = loadBaseConditionLayout(TYPE_PAY);
                    break;

                case TYPE_SOCIAL_SECURITY:
                    view = loadSmokeOrSocialSecurityLayout(TYPE_SOCIAL_SECURITY);
                    break;

                case TYPE_SMOKING:
                    view = loadSmokeOrSocialSecurityLayout(TYPE_SMOKING);
                    break;

                case TYPE_OCCUPATION:
                    view = loadBaseConditionLayout(TYPE_OCCUPATION);
                    break;

                case TYPE_ADDR:
                    view = loadBaseConditionLayout(TYPE_ADDR);
                    break;

                case TYPE_PENSION:
                    view = loadBaseConditionLayout(TYPE_PENSION);
                    break;

                case TYPE_PENSION_GET_WAY:
                    view = loadBaseConditionLayout(TYPE_PENSION_GET_WAY);
                    break;
            }
        }
        return view;
    }

    /**
     * Binds the single sex row, cached under key 0 of CACHE_SEX; the yes/no rows use keys 4 and 5
     * of the same map. sexList's first value labels the man button and its second the woman
     * button, and keys are taken from the same positions, so at least two entries are expected.
     */
    private View loadSexLayout(){
        View view = mCacheViewMap.get(CACHE_SEX).get(0);
        if (view == null){
            view = mInflater.inflate(R.layout.product_compare_condition_sex_layout, null);
            mCacheViewMap.get(CACHE_SEX).put(0, view);
        }

        final List<String> keyList = mProductInfo.sexList.getKeys();
        final List<String> valueList = mProductInfo.sexList.getValues();
        RadioButton manRb = (RadioButton) view.findViewById(R.id.product_compare_condition_sex_man_rb);
        RadioButton womanRb = (RadioButton) view.findViewById(R.id.product_compare_condition_sex_woman_rb);
        manRb.setText(valueList.get(0));
        womanRb.setText(valueList.get(1));

        // mSexStr is empty only after setData, so the key is derived from val once per product,
        // and later binds keep the key the user picked. Example: values [男, 女] with val 女 give
        // index 1 and mSexStr = keys[1]. A val not among the values falls back to index 0.
        if (TextUtils.isEmpty(mSexStr) ) {
            int index = valueList.indexOf(mProductInfo.sexList.val);
            index = index == -1 ? 0 : index;
            mSexStr = keyList.get(index);
        }
        // The index is computed again here because the block above runs only on the first bind,
        // while the buttons must follow val on every bind.
        int index = valueList.indexOf(mProductInfo.sexList.val);
        index = index == -1 ? 0 : index;

        //对方能改时，默认的性别是可以随便改的
        if (mProductInfo.sexList.editable()) {
            if (!womanRb.isEnabled())
                womanRb.setEnabled(true);
            if (!manRb.isEnabled())
                manRb.setEnabled(true);
        }

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.product_compare_condition_sex_rg);
        // The cached row still holds the last bind's listener: checking the button from the data
        // is not the user's choice.
        radioGroup.setOnCheckedChangeListener(null);
        // Only indexes 0 and 1 check a button; the fallback above keeps -1 from reaching here.
        switch (index) {
            case 0: //男
                if (!manRb.isChecked())
                    manRb.setChecked(true);

                //对方只能是这种性别时，另一个置灰
                if (mProductInfo.sexList.unEditable()) {
                    if (womanRb.isEnabled())
                        womanRb.setEnabled(false);
                    if (!manRb.isEnabled())
                        manRb.setEnabled(true);
                }
                break;
            case 1: //女
                if (!womanRb.isChecked())
                    womanRb.setChecked(true);

                //对方只能是这种性别时，另一个置灰
                if (mProductInfo.sexList.unEditable()) {
                    if (manRb.isEnabled())
                        manRb.setEnabled(false);
                    if (!womanRb.isEnabled())
                        womanRb.setEnabled(true);
                }
                break;
        }

        // Fires only on user taps, since it is attached after the buttons were set from the data.
        // The man button maps to key 0 and the woman button to key 1. The key is turned back into
        // its value so that val, which the next bind and isSexChangeEnable read, follows the
        // choice.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                boolean isMan = checkedId == R.id.product_compare_condition_sex_man_rb;
                mSexStr = isMan ? keyList.get(0) : keyList.get(1);

                // Looking the key up again gives the button's position unless keys repeat. -1
                // cannot occur here, since mSexStr was just taken from keyList.
                int temp = keyList.indexOf(mSexStr);
                temp = temp == -1 ? 0 : temp;
                mProductInfo.sexList.val = valueList.get(temp);
                //对方只能是这种性别时，不需要重新拉产品
                if (!mProductInfo.sexList.unEditable() && mListener != null)
                    mListener.onSelectChanged(ProductCompareConditionAdapter.this, TYPE_SEX);
            }
        });
        return view;
    }

    /**
     * Builds the row for a list-, map- or text-based condition. getType() TYPE_INPUT gives an editable
     * field, TYPE_DROP_DOWN gives a drop-down, and anything else gives read-only text. For a drop-down, the
     * initial selection is stored through getValueStr right away. The edit branch stores nothing
     * until the user presses Done.
     */
    private View loadBaseConditionLayout(final int id){
        View view;
        // A fresh bean stands in when the type matches no case, or when no occupation source is
        // available; the label then stays empty.
        ProductInfoBean.ConditionBean conditionBean = new ProductInfoBean.ConditionBean();
        String label = "";

        switch (id) {
            case TYPE_AGE:
                conditionBean = mProductInfo.ageList;
                label = "年龄";
                break;

            case TYPE_KEEP:
                conditionBean = mProductInfo.keepList;
                label = "保险期间";
                break;

            case TYPE_PAY:
                conditionBean = mProductInfo.payList;
                label = "缴费期间";
                break;

            case TYPE_PENSION:
                conditionBean = productExtend.pension;
                label  = conditionBean.title;
                break;

            case TYPE_PENSION_GET_WAY:
                conditionBean = productExtend.pensionGetWay;
                label  = conditionBean.title;
                break;

            // Occupation options come from the product's extend when available. Otherwise they
            // come from the last available additional risk. Only when additionalRisk is null or
            // empty are they taken from the last available main risk. A non-empty additionalRisk
            // with none available leaves the fresh bean in place.
            case TYPE_OCCUPATION:
                if (productExtend.occupationCate != null && productExtend.occupationCate.available()) {
                    conditionBean = productExtend.occupationCate;
                    label = conditionBean.title;
                    break;
                } else if (mProductInfo.additionalRisk != null && mProductInfo.additionalRisk.size() > 0) {
                    for (int i = 0; i < mProductInfo.additionalRisk.size(); i++) {
                        ProductInfoBean.InsuranceCompositionBean insuranceCompositionBean = mProductInfo.additionalRisk.get(i);
                        if (insuranceCompositionBean.extend.occupationCate != null && insuranceCompositionBean.extend.occupationCate.available()){
                            conditionBean = insuranceCompositionBean.extend.occupationCate;
                            label = conditionBean.title;
                        }
                    }
                    break;
                } else if (mProductInfo.mainRisk != null && mProductInfo.mainRisk.size() > 0) {
                    for (int i = 0; i < mProductInfo.mainRisk.size(); i++) {
                        ProductInfoBean.InsuranceCompositionBean insuranceCompositionBean = mProductInfo.mainRisk.get(i);
                        if (insuranceCompositionBean.extend.occupationCate != null && insuranceCompositionBean.extend.occupationCate.available()){
                            conditionBean = insuranceCompositionBean.extend.occupationCate;
                            label = conditionBean.title;
                        }
                    }
                }
                break;

            case TYPE_ADDR:
                conditionBean = productExtend.addr;
                label  = conditionBean.title;
                break;
        }
        String value = conditionBean.val;

        int type = conditionBean.getType();
        switch (type) {
            case ProductInfoBean.ConditionBean.TYPE_INPUT:
                // Typed text becomes the stored key as it stands. A change is reported whenever a
                // listener is set, without checking that the text differs.
                view = loadEditLayout(label, value, new OnTextChangeListener() {
                    @Override
                    public void onTextChange(String text) {
                        changeStr = text;
                        getValueStr(id, changeStr);
                        if (mListener != null)
                            mListener.onSelectChanged(ProductCompareConditionAdapter.this,id);
                    }
                });
                break;

            case ProductInfoBean.ConditionBean.TYPE_DROP_DOWN:
                // Receives a key, not display text. loadDropDownList passes the chosen position as
                // a string, and loadDropDownMap passes the key at the chosen position.
                ProductConditionWindow.OnItemClickListener onItemClickListener = new ProductConditionWindow.OnItemClickListener() {
                    @Override
                    public void onItemClick(String item) {
                        changeStr = item;
                        getValueStr(id, changeStr);
                        if (mListener != null)
                            mListener.onSelectChanged(ProductCompareConditionAdapter.this,id);
                    }
                };
                //list有值时以下标为key，否则取mapList的key
                if (conditionBean.list.size() > 0) {
                    // For a plain list the key is the option's position. Example: list [10年, 20年,
                    // 30年] with val 20年 stores "1"; a val missing from the list stores "0".
                    view = loadDropDownList(label, value, conditionBean.list, onItemClickListener);
                    int index = conditionBean.list.indexOf(value);
                    index = index == -1 ? 0 : index;
                    changeStr = index + "";
                } else {
                    final List<String> keyList = conditionBean.getKeys();
                    final List<String> valueList = conditionBean.getValues();
                    // For a map the key is the one at the same position as val among the values,
                    // again falling back to position 0.
                    view = loadDropDownMap(label, value, keyList, valueList, onItemClickListener);
                    int index = valueList.indexOf(value);
                    index = index == -1 ? 0 : index;
                    changeStr = keyList.get(index);
                }
                // Storing at bind time lets the getters report the shown option even if the user
                // never opens the window. Each rebind stores it again from val.
                getValueStr(id, changeStr);
                break;
            default:
                // Read-only rows store nothing, so their field keeps the empty string set by
                // setData.
                view = loadTextLayout(label, value);
                break;
        }
        return view;
    }

    /**
     * Binds the yes/no row for social security or smoking, cached in CACHE_SEX under the type id.
     * The key stored at bind is "1" for yes and "0" for no, whatever the source. Button texts come
     * from valueList: its second entry labels yes and its first labels no, so at least two entries
     * are needed.
     */
    private View loadSmokeOrSocialSecurityLayout(final int id){
        View view = mCacheViewMap.get(CACHE_SEX).get(id);
        if (view == null){
            view = mInflater.inflate(R.layout.product_compare_check_layout, null);
            mCacheViewMap.get(CACHE_SEX).put(id, view);
        }

        String label = "";
        ProductInfoBean.ConditionBean conditionBean = new ProductInfoBean.ConditionBean();

        final List<String> keyList = new ArrayList<>(1);
        final List<String> valueList = new ArrayList<>(1);

        switch (id){
            case TYPE_SOCIAL_SECURITY:

                // The product-level list is used when its list exists and is available; its keys
                // are expected to be "0" then "1", shown as 否 and 是. Otherwise the extend list is
                // used, and its keys double as the shown text.
                if (mProductInfo.socialSecurityList.list != null && mProductInfo.socialSecurityList.available()){
                    conditionBean = mProductInfo.socialSecurityList;
                    keyList.addAll(conditionBean.list);
                    if (keyList.get(0).equals("0")){
                        valueList.add("否");
                    }
                    if (keyList.get(1).equals("1")){
                        valueList.add("是");
                    }
                } else if (productExtend.socialSecurityList != null && productExtend.socialSecurityList.available()) {
                    conditionBean = productExtend.socialSecurityList;
                    keyList.addAll(conditionBean.list);
                    valueList.add(keyList.get(0));
                    valueList.add(keyList.get(1));
                }
                label = "是否有社保";
                break;

            case TYPE_SMOKING:
                // Smoking always comes from the extend; its first two keys serve as both key and
                // text.
                conditionBean = productExtend.smoke;
                keyList.addAll(conditionBean.list);
                valueList.add(keyList.get(0));
                valueList.add(keyList.get(1));
                label = "是否吸烟";
                break;

        }

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.product_compare_check_rg);
        // As for sex: the data's choice must not reach the last bind's listener.
        radioGroup.setOnCheckedChangeListener(null);
        RadioButton yesRb = (RadioButton) view.findViewById(R.id.product_compare_check_yes_rb);
        RadioButton noRb = (RadioButton) view.findViewById(R.id.product_compare_check_no_rb);
        TextView mLabelTv = (TextView) view.findViewById(R.id.product_compare_title);
        mLabelTv.setText(String.format("%s：", label));
        yesRb.setText(valueList.get(1));
        noRb.setText(valueList.get(0));

        // Identity, not equality, tells which source was picked. For the product-level list val is
        // compared with "1"; for the others it is compared with 是.
        if (conditionBean == mProductInfo.socialSecurityList){
            if (TextUtils.equals(conditionBean.val, "1")){
                if (!yesRb.isChecked()){
                    yesRb.setChecked(true);
                }
                changeStr = "1";
            } else {
                if (!noRb.isChecked()){
                    noRb.setChecked(true);
                }
                changeStr = "0";
            }
        } else {
            if (TextUtils.equals(conditionBean.val, "是")){
                if (!yesRb.isChecked()){
                    yesRb.setChecked(true);
                }
                changeStr = "1";
            } else {
                if (!noRb.isChecked()){
                    noRb.setChecked(true);
                }
                changeStr = "0";
            }
        }

        // Stores the checked state as "1" or "0" on every bind, so getSocialSecurity and
        // getSmokeStr match the buttons without a tap.
        getValueStr(id, changeStr);

        final ProductInfoBean.ConditionBean finalConditionBean = conditionBean;
        // Writes the choice back into val in the same form the bind above reads: the product-level
        // list gets the key itself, the others get 是 or 否. An uneditable condition still updates
        // val and the stored key, but reports nothing.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                boolean isYes = checkedId == R.id.product_compare_check_yes_rb;
                if (finalConditionBean == mProductInfo.socialSecurityList) {
                    changeStr = isYes ? keyList.get(1) : keyList.get(0);
                    finalConditionBean.val = changeStr;

                } else if (isYes) {
                    changeStr = "1";
                    finalConditionBean.val = "是";
                } else {
                    changeStr = "0";
                    finalConditionBean.val = "否";
                }
                getValueStr(id, changeStr);
                if (!finalConditionBean.unEditable() && mListener != null)
                    mListener.onSelectChanged(ProductCompareConditionAdapter.this,id);
            }
        });
        return view;
   }

    /**
     * Routes a key to the selection field of a row type. Sex has no case here, because
     * loadSexLayout alone keeps its key in mSexStr; an unknown id is ignored.
     */
    private void getValueStr(int id, String value){
        switch (id){
            case TYPE_AGE:
                mAgeStr = value;
                break;

            case TYPE_KEEP:
                mKeepStr = value;
                break;

            case TYPE_PAY:
                mPayStr = value;
                break;

            case TYPE_SOCIAL_SECURITY:
                mSocialSecurity = value;
                break;

            case TYPE_SMOKING:
                mSmoking = value;
                break;

            case TYPE_OCCUPATION:
                mOccupationcate = value;
                break;

            case TYPE_ADDR:
                mAddr = value;
                break;

            case TYPE_PENSION:
                mPensionStr = value;
                break;

            case TYPE_PENSION_GET_WAY:
                mPensionGetWayStr = value;
                break;
        }
    }

    /**
     * Read-only row cached by label, so conditions sharing a label share one view. An empty value
     * shows 无.
     */
    private View loadTextLayout(String label, String text){
        View view = mCacheViewMap.get(CACHE_TEXT).get(label);
        if (view == null) {
            view = mInflater.inflate(R.layout.product_compare_condition_text_layout, null);
            mCacheViewMap.get(CACHE_TEXT).put(label, view);
        }

        TextView textView = (TextView) view.findViewById(R.id.product_compare_condition_label_tv);
        textView.setText(String.format("%s：%s", label, TextUtils.isEmpty(text) ? "无" : text));
        textView.setTextColor(AndroidUtils.getColor(mActivity, R.color.text_color));
        return view;
    }

    /**
     * Placeholder for a condition the bound product lacks. It is cached per type, so blank rows of
     * different types keep separate views.
     */
    private View loadBlankLayout(int type){
        String label = type+"";
        View view = mCacheViewMap.get(CACHE_BLANK).get(label);
        if (view == null) {
            view = mInflater.inflate(R.layout.product_compare_condition_text_layout, null);
            mCacheViewMap.get(CACHE_BLANK).put(label, view);
        }

        TextView textView = (TextView) view.findViewById(R.id.product_compare_condition_label_tv);
        textView.setText("————");
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(AndroidUtils.getColor(mActivity, R.color.text_color));
        return view;
    }

    /**
     * Drop-down row whose options are the list entries themselves, cached by label. A new
     * ProductConditionWindow is made on every bind and the row's click handler is replaced to open
     * it, so only the latest window is reachable. When value is not among the entries, nothing is
     * attached in this bind and the row is returned as it stands.
     */
    private View loadDropDownList(final String label, String value, final List<String> list, final ProductConditionWindow.OnItemClickListener listener){
       final View view;
        if (mCacheViewMap.get(CACHE_LIST).get(label) == null) {
            view = mInflater.inflate(R.layout.product_compare_condition_text_layout, null);
            mCacheViewMap.get(CACHE_LIST).put(label, view);
        } else
            view = mCacheViewMap.get(CACHE_LIST).get(label);

        final ProductConditionWindow mConditionWindow = new ProductConditionWindow(mActivity);
        if (list.contains(value)) {
            mConditionWindow.setData(list, value);
            final TextView textView = (TextView) view.findViewById(R.id.product_compare_condition_label_tv);
            textView.setText(String.format("%s：%s", label, value));
            Log.i("loadDropDownList","value="+value);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mConditionWindow.show(view);
                }
            });

            // The chosen text is shown at once, and its position becomes the key passed on; an
            // item absent from the list would map to "0".
            mConditionWindow.setOnItemClickListener(new ProductConditionWindow.OnItemClickListener() {
                @Override
                public void onItemClick(String item) {
                    textView.setText(String.format("%s：%s", label, item));
                    int index = list.indexOf(item);
                    index = index == -1 ? 0 : index;
                    String key =  index+"";
                    listener.onItemClick(key);
                }
            });
        }
        return view;
    }

    /**
     * Works like loadDropDownList, but the window lists the values, and the key passed on is the
     * one at the chosen value's position. Example: keys [k1, k2] with values [A, B]: picking B
     * passes k2.
     */
    private View loadDropDownMap(final String label, String value, final List<String> keyList, final List<String> valueList, final ProductConditionWindow.OnItemClickListener listener){
        final View view;
        if (mCacheViewMap.get(CACHE_MAP).get(label) == null) {
            view = mInflater.inflate(R.layout.product_compare_condition_text_layout, null);
            mCacheViewMap.get(CACHE_MAP).put(label, view);
        } else
            view = mCacheViewMap.get(CACHE_MAP).get(label);

        final ProductConditionWindow mConditionWindow = new ProductConditionWindow(mActivity);
        if (valueList.contains(value)) {
            mConditionWindow.setData(valueList, value);
            final TextView textView = (TextView) view.findViewById(R.id.product_compare_condition_label_tv);
            textView.setText(String.format("%s：%s", label, value));
            Log.i("loadDropDownMap","value="+value);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mConditionWindow.show(view);
                }
            });

            mConditionWindow.setOnItemClickListener(new ProductConditionWindow.OnItemClickListener() {
                @Override
                public void onItemClick(String item) {
                    textView.setText(String.format("%s：%s", label, item));
                    int index = valueList.indexOf(item);
                    index = index == -1 ? 0 : index;
                    String key = keyList.get(index);
                    listener.onItemClick(key);
                }
            });
        }
        return view;
    }

    /**
     * Editable row cached by label. setText puts the bean's value back on every bind, replacing
     * any text that was typed but not confirmed.
     */
    private View loadEditLayout(String label, String value, final OnTextChangeListener listener){
        View view = mCacheViewMap.get(CACHE_EDIT).get(label);
        if (view == null) {
            view = mInflater.inflate(R.layout.product_compare_condition_edit_layout, null);
            mCacheViewMap.get(CACHE_EDIT).put(label, view);
        }

        TextView textView = (TextView) view.findViewById(R.id.product_compare_condition_edit_label_tv);
        textView.setText(String.format("%s：", label));

        EditText editText = (EditText) view.findViewById(R.id.product_compare_condition_edit);
        editText.setText(value);

        // Only the Done action commits: the text is passed on, the keyboard is hidden, and
        // returning true marks the action consumed. Other actions return false and get the default
        // handling.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (listener != null)
                        listener.onTextChange(v.getText().toString());
                    AndroidUtils.hideInputMethodManager(mActivity, v);
                    handled =  true;
                }
                return handled;
            }
        });

        return view;
    }

    /**
     * Refuses any change when smoke cannot be edited. Otherwise key 0 (否) is refused while val is
     * already "否", and any other key (是) while val is already "是", since nothing would change.
     */
    public boolean isSmokeChangeEnable(String key){
        if (productExtend.smoke.unEditable())
            return false;
        if (Utils.String2Int(key) == 0){
            if (productExtend.smoke.val.equals("否"))
               return false;
        } else {
            if (productExtend.smoke.val.equals("是"))
                return false;
        }
        return true;
    }


    /**
     * When the extend list is editable it decides: key 0 (否) is refused while val is already "否",
     * and any other key (是) while val is already "是", as for smoke. Otherwise the product-level
     * list decides and refuses only the key already selected. If neither list is editable, no
     * change is allowed.
     */
    public boolean isSocialSecurityChangeEnable(String key){
        if (mProductInfo.extend.socialSecurityList.editable()){
            if (Utils.String2Int(key) == 0){
                if (mProductInfo.extend.socialSecurityList.val.equals("否"))
                    return false;
            } else {
                if (mProductInfo.extend.socialSecurityList.val.equals("是"))
                    return false;
            }
        } else if (mProductInfo.socialSecurityList.editable()){
            // mSocialSecurity holds the key the social security row last stored for this list, "0"
            // or "1".
            if (key.equals(mSocialSecurity)){
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Decides whether comparedStr, a display text, may replace the current val of a base
     * condition. It must be non-empty, must differ from a non-empty val, must belong to an
     * editable bean and, for a drop-down, must be one of the offered texts (list entries or map
     * values). Example: list [10年, 20年] with val 10年 accepts 20年 and refuses both 10年 and 30年.
     * Types with no case here, such as sex, leave the bean null and are refused.
     */
    public boolean isConditionChangeEnable(int id, String comparedStr){
        ProductInfoBean.ConditionBean conditionBean = null;
        String oldValue = "";
        switch (id){
            case TYPE_AGE:
                conditionBean = mProductInfo.ageList;
                oldValue = mProductInfo.ageList.val;
                break;

            case TYPE_KEEP:
                conditionBean = mProductInfo.keepList;
                oldValue = mProductInfo.keepList.val;
                break;

            case TYPE_PAY:
                conditionBean = mProductInfo.payList;
                oldValue = mProductInfo.payList.val;
                break;

            case TYPE_PENSION:
                conditionBean = productExtend.pension;
                oldValue = productExtend.pension.val;
                break;

            case TYPE_PENSION_GET_WAY:
                conditionBean = productExtend.pensionGetWay;
                oldValue = productExtend.pensionGetWay.val;
                break;

            // As in the occupation row: the product's own extend wins, else the last available
            // risk, additionalRisk over mainRisk.
            case TYPE_OCCUPATION:
                if (mProductInfo.mainRisk != null && mProductInfo.mainRisk.size() > 0) {
                    for (int i = 0; i < mProductInfo.mainRisk.size(); i++) {
                        ProductInfoBean.InsuranceCompositionBean insuranceCompositionBean = mProductInfo.mainRisk.get(i);
                        if (insuranceCompositionBean.extend.occupationCate != null && insuranceCompositionBean.extend.occupationCate.available()){
                            conditionBean = insuranceCompositionBean.extend.occupationCate;
                            oldValue = insuranceCompositionBean.extend.occupationCate.val;
                        }
                    }
                }
                if (mProductInfo.additionalRisk != null && mProductInfo.additionalRisk.size() > 0) {
                    for (int i = 0; i < mProductInfo.additionalRisk.size(); i++) {
                        ProductInfoBean.InsuranceCompositionBean insuranceCompositionBean = mProductInfo.additionalRisk.get(i);
                        if (insuranceCompositionBean.extend.occupationCate != null && insuranceCompositionBean.extend.occupationCate.available()){
                            conditionBean = insuranceCompositionBean.extend.occupationCate;
                            oldValue = insuranceCompositionBean.extend.occupationCate.val;
                        }
                    }
                }
                if (productExtend.occupationCate != null && productExtend.occupationCate.available()) {
                    conditionBean = productExtend.occupationCate;
                    oldValue = productExtend.occupationCate.val;
                }
                break;

            case TYPE_ADDR:
                conditionBean = productExtend.addr;
                oldValue = productExtend.addr.val;
                break;
        }

        if (TextUtils.isEmpty(oldValue) || conditionBean == null || TextUtils.isEmpty(comparedStr) || conditionBean.unEditable())
            return false;

        if (!TextUtils.equals(comparedStr, oldValue)) {

            // Input and read-only beans accept any differing text. Only drop-downs are checked
            // against their options, and a drop-down with neither list nor map entries accepts
            // anything.
            if (conditionBean.getType() == ProductInfoBean.ConditionBean.TYPE_DROP_DOWN) {
                if (conditionBean.list.size() > 0) {
                    if (!conditionBean.list.contains(comparedStr)){
                        return false;
                    }
                } else if (conditionBean.mapList.size() > 0) {
                    conditionBean.getKeys();
                    List<String> valueList = conditionBean.getValues();
                    if (!valueList.contains(comparedStr)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Layout that owns this list; it is refreshed after every notifyDataSetChanged.
     */
    private ProductCompareLayout mView;
    /**
     * Lines this list up with another product's conditions. Placeholders from an earlier compare
     * are dropped first. Then a false entry is added for each condition the other product offers
     * and the bound product lacks, while true rows are kept. Example: the bound product has sex
     * and age and the other has age and smoking; mTypeMap becomes {0:true, 1:true, 5:false},
     * mTypeList [0, 1, 5], and the smoking row is blank. Needs setData first, since only setData
     * adds true entries.
     */
    public void compare(ProductInfoBean.ProductInfo productInfo){
        ProductInfoBean.ProductInfo proInfo = productInfo;
        if (proInfo == null)
            proInfo = new ProductInfoBean.ProductInfo();

        proExtend = proInfo.extend;
        //只保留自身有数据的条件，再为对比产品独有的条件补空白占位
        Set<Integer> keySet = mTypeMap.keySet();
        Iterator<Integer> iterator = keySet.iterator();
        while (iterator.hasNext()){
            Integer integer = iterator.next();
            boolean flag = mTypeMap.get(integer);
            if (!flag)
                iterator.remove();
        }

        // A condition already present, true or false, is never overwritten, so a row the bound
        // product has stays a real row.
        if (proInfo.sexList.available() && !keySet.contains(TYPE_SEX))
            mTypeMap.put(TYPE_SEX, false);
        if (proInfo.ageList.available() && !keySet.contains(TYPE_AGE))
            mTypeMap.put(TYPE_AGE, false);
        if (proInfo.keepList.available() && !keySet.contains(TYPE_KEEP))
            mTypeMap.put(TYPE_KEEP, false);
        if (proInfo.payList.available() && !keySet.contains(TYPE_PAY))
            mTypeMap.put(TYPE_PAY, false);
        // Social security counts as offered when either the product-level list or the extend list
        // is available.
        if (proInfo.socialSecurityList.available() && !keySet.contains(TYPE_SOCIAL_SECURITY))
            mTypeMap.put(TYPE_SOCIAL_SECURITY, false);

        if (proExtend != null) {
            if (proExtend.smoke.available() && !keySet.contains(TYPE_SMOKING))
                mTypeMap.put(TYPE_SMOKING, false);
            if (proExtend.occupationCate.available() && !keySet.contains(TYPE_OCCUPATION))
                mTypeMap.put(TYPE_OCCUPATION, false);
            if (proExtend.addr.available() && !keySet.contains(TYPE_ADDR))
                mTypeMap.put(TYPE_ADDR, false);
            if (proExtend.socialSecurityList.available() && !keySet.contains(TYPE_SOCIAL_SECURITY))
                mTypeMap.put(TYPE_SOCIAL_SECURITY, false);
            if (proExtend.pension.available() && !keySet.contains(TYPE_PENSION))
                mTypeMap.put(TYPE_PENSION, false);
            if (proExtend.pensionGetWay.available() && !keySet.contains(TYPE_PENSION_GET_WAY))
                mTypeMap.put(TYPE_PENSION_GET_WAY, false);
        }

        // Occupation may also come from any main or additional risk; the map keeps one entry
        // however many risks match.
        if (proInfo.mainRisk != null && proInfo.mainRisk.size() > 0) {
            for (int i = 0; i < proInfo.mainRisk.size(); i++) {
                if (proInfo.mainRisk.get(i).extend.occupationCate.available() && !keySet.contains(TYPE_OCCUPATION)){
                    mTypeMap.put(TYPE_OCCUPATION, false);
                }
            }
        }

        if (proInfo.additionalRisk != null && proInfo.additionalRisk.size() > 0) {
            for (int i = 0; i < proInfo.additionalRisk.size(); i++) {
                if (proInfo.additionalRisk.get(i).extend.occupationCate.available() && !keySet.contains(TYPE_OCCUPATION)){
                    mTypeMap.put(TYPE_OCCUPATION, false);
                }
            }
        }

        // HashMap key order is not guaranteed, hence the sort; rows appear in TYPE_ order, with
        // sex first.
        mTypeList.clear();
        for (Integer integer:keySet) {
            mTypeList.add(integer);
        }

        Collections.sort(mTypeList, new Comparator<Integer>(){

            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs-rhs;
            }
        });
        // Also refreshes mView through the override below.
        notifyDataSetChanged();
    }

    /**
     * Binds a product: clears every selection key, then marks each condition the product offers as
     * a true row. The keys are cleared so the rows derive them again from val when they bind;
     * mSexStr in particular is only derived while empty. The list is rebuilt and sorted but not
     * announced, so nothing redraws until notifyDataSetChanged, which compare calls.
     */
    public void setData(ProductInfoBean.ProductInfo productInfo){
        mSexStr = "";
        mSmoking = "";
        mSocialSecurity = "";
        mAgeStr = "";
        mKeepStr = "";
        mPayStr = "";
        mOccupationcate = "";
        mAddr = "";
        mPensionStr = "";
        mPensionGetWayStr = "";

        mProductInfo = productInfo;
        // A null product becomes an empty ProductInfo, so later calls can read mProductInfo
        // unconditionally.
        if (mProductInfo == null)
            mProductInfo = new ProductInfoBean.ProductInfo();
        productExtend = mProductInfo.extend;
        mTypeList.clear();
        mTypeMap.clear();
        if (mProductInfo.sexList.available())
            mTypeMap.put(TYPE_SEX, true);
        if (mProductInfo.ageList.available())
            mTypeMap.put(TYPE_AGE, true);
        if (mProductInfo.keepList.available())
            mTypeMap.put(TYPE_KEEP, true);
        if (mProductInfo.payList.available())
            mTypeMap.put(TYPE_PAY, true);
        if (mProductInfo.socialSecurityList.available())
            mTypeMap.put(TYPE_SOCIAL_SECURITY, true);

        if (productExtend != null) {
            if (productExtend.smoke.available())
                mTypeMap.put(TYPE_SMOKING, true);
            if (productExtend.occupationCate.available())
                mTypeMap.put(TYPE_OCCUPATION, true);
            if (productExtend.addr.available())
                mTypeMap.put(TYPE_ADDR, true);
            // Extend social security marks the same row as the product-level list; the map keeps
            // one entry.
            if (productExtend.socialSecurityList.available())
                mTypeMap.put(TYPE_SOCIAL_SECURITY, true);
            if (productExtend.pension.available())
                mTypeMap.put(TYPE_PENSION, true);
            if (productExtend.pensionGetWay.available())
                mTypeMap.put(TYPE_PENSION_GET_WAY, true);
        }

        // Occupation is a row when the extend, or any main or additional risk, has it available.
        if (mProductInfo.mainRisk != null && mProductInfo.mainRisk.size() > 0) {
            for (int i = 0; i < mProductInfo.mainRisk.size(); i++) {
                if (mProductInfo.mainRisk.get(i).extend.occupationCate.available()){
                    mTypeMap.put(TYPE_OCCUPATION, true);
                }
            }
        }

        if (mProductInfo.additionalRisk != null && mProductInfo.additionalRisk.size() > 0) {
            for (int i = 0; i < mProductInfo.additionalRisk.size(); i++) {
                if (mProductInfo.additionalRisk.get(i).extend.occupationCate.available()){
                    mTypeMap.put(TYPE_OCCUPATION, true);
                }
            }
        }

        Set<Integer> keySet = mTypeMap.keySet();
        for (Integer integer : keySet) {
            mTypeList.add(integer);
        }

        Collections.sort(mTypeList, new Comparator<Integer>(){

            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs-rhs;
            }
        });
    }

    /**
     * "1" stands for 男 and anything else for 女. The change is allowed only when sexList is not
     * uneditable and the named sex differs from val. Example: with val 男, sex "1" is refused and
     * "2" is allowed.
     */
    public boolean isSexChangeEnable(String sex){
        String sexName = TextUtils.equals("1", sex) ? "男" : "女";
        return !mProductInfo.sexList.unEditable() && !sexName.equals(mProductInfo.sexList.val);
    }

    @Override
    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();
        mView.refresh();
    }

    /**
     * Fired after a user changes a row, with that row's TYPE_ id; binding a row never fires it.
     * The sex and yes/no rows stay silent when their condition is uneditable.
     */
    public interface OnSelectChangedListener{
        void onSelectChanged(ProductCompareConditionAdapter adapter, int id);
    }

    public void setOnSelectChangedListener(final OnSelectChangedListener listener){
        mListener = listener;
    }

    /**
     * Selection keys per row type. They are filled as rows bind and when the user changes them,
     * and cleared by setData. They hold keys, not display text.
     */
    private String mSexStr;
    private String mAgeStr;
    private String mKeepStr;
    private String mPayStr;
    private String mSmoking;
    private String mOccupationcate;
    private String mAddr;
    private String mSocialSecurity;
    private String mPensionStr;
    private String mPensionGetWayStr;
    /**
     * Scratch value shared by all rows for the key being stored. Each use passes it straight to
     * getValueStr, so its content between calls means nothing.
     */
    private String changeStr;

    public String getSexStr() {
        return mSexStr;
    }

    /**
     * Returns the stored key with its display text, read from ageList. Example: list [18, 19, 20]
     * with key "2" gives {"2", "20"}.
     */
    public String[] getAgeStr() {
        return new String[]{mAgeStr ,getValueByKey(mProductInfo.ageList, mAgeStr)};
    }

    public String[] getKeepStr() {
        return new String[]{mKeepStr ,getValueByKey(mProductInfo.keepList, mKeepStr)};
    }

    public String[] getPayStr() {
        return new String[]{mPayStr ,getValueByKey(mProductInfo.payList, mPayStr)};
    }

    /**
     * Resolves a key to display text. With a non-empty list, the key is read as a position in it.
     * When the list is empty or the position is past its end, the key is looked up among the map
     * keys and the value at the same position is returned. An unmatched key gives the empty
     * string. Example: keys [k1, k2] with values [A, B]: key k2 gives B.
     */
    private String getValueByKey(ProductInfoBean.ConditionBean bean, String key){
        if ((bean.list.size() > 0 && bean.list.size() > Utils.String2Int(key))) {
            return bean.list.get(Utils.String2Int(key));
        } else {
            String result = "";
            if (bean.mapList.size() > 0) {
                int index = bean.getKeys().indexOf(key);
                if (index >= 0) {
                    result = bean.getValues().get(index);
                    return result;
                }
            }
            return result;
        }
    }

    /**
     * "1" for yes and "0" for no, as stored by the smoking row.
     */
    public String getSmokeStr(){
        return mSmoking;
    }

    /**
     * The key is looked up where the occupation row took its options: the product's own extend
     * when it offers them, else the last available risk, additionalRisk over mainRisk.
     */
    public String[] getOccupationcate(){
        ProductInfoBean.ConditionBean bean = new ProductInfoBean.ConditionBean();
        if (mProductInfo.mainRisk != null && mProductInfo.mainRisk.size() > 0) {
            for (int i = 0; i < mProductInfo.mainRisk.size(); i++) {
                if (mProductInfo.mainRisk.get(i).extend.occupationCate.available()){
                    bean = mProductInfo.mainRisk.get(i).extend.occupationCate;
                }
            }
        }
        if (mProductInfo.additionalRisk != null && mProductInfo.additionalRisk.size() > 0) {
            for (int i = 0; i < mProductInfo.additionalRisk.size(); i++) {
                if (mProductInfo.additionalRisk.get(i).extend.occupationCate.available()){
                    bean = mProductInfo.additionalRisk.get(i).extend.occupationCate;
                }
            }
        }
        if (productExtend.occupationCate != null && productExtend.occupationCate.available()) {
            bean = productExtend.occupationCate;
        }
        return new String[]{mOccupationcate, getValueByKey(bean, mOccupationcate)};
    }

    /**
     * Address, pension and pension-way keys resolve against the bound product's extend, the same
     * beans their rows read.
     */
    public String[] getAddress(){
        return new String[]{mAddr ,getValueByKey(mProductInfo.extend.addr, mAddr)};
    }

    public String[] getPension(){
        return new String[]{mPensionStr ,getValueByKey(mProductInfo.extend.pension, mPensionStr)};
    }

    public String[] getPensionGetWay(){
        return new String[]{mPensionGetWayStr ,getValueByKey(mProductInfo.extend.pensionGetWay, mPensionGetWayStr)};
    }

    /**
     * The key last stored by the social security row.
     */
    public String getSocialSecurity(){
        return mSocialSecurity;
    }


    /**
     * Carries the text confirmed with Done in an editable row.
     */
    private interface OnTextChangeListener{
        void onTextChange(String text);
    }
}
