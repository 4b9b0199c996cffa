/*
 * Builds the rows of editable conditions for one product combination on a comparison screen, one
 * row per condition type such as cover amount, premium or plan. setData fills the type list from
 * the bean's available conditions, and compare then adds placeholder types that only another
 * product has, so both sides show the same rows. getView turns each type into a text, input or
 * drop-down row through loadView. A user edit is first stored by getValueStr in static fields
 * shared by every instance, then reported through OnTextCompositionChangedListener, and
 * isCompositionInfoChanged later writes that stored edit back into a bean. Every data change also
 * refreshes the ProductCompareLayout passed to the constructor.
 */
package cn.zalsazo.maibaoxian.main.productcompare.newproductcompare;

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
import android.widget.TextView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ProductInfoBean.ConditionBean;
import cn.zalsazo.maibaoxian.bean.ProductInfoBean.ProductCombineBean;
import cn.zalsazo.maibaoxian.main.productcompare.ProductConditionWindow;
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

/**
 * 修改可变因子
 */
public class ProductCompositionLayoutAdapter extends BaseAdapter {

    /**
     * Keys into mCacheViewMap, one per row layout kind. Each names a map from a row label (or, for
     * blanks, the type number as text) to the View inflated for it.
     */
    private static final String CACHE_MAP = "cacheMap";
    private static final String CACHE_LIST = "cacheList";
    private static final String CACHE_TEXT = "cacheText";
    private static final String CACHE_EDIT = "cacheEdit";
    private static final String CACHE_CHECK = "cacheCheck";
    private static final String CACHE_BLANK = "cacheBlank";

    private Activity mActivity;
    private LayoutInflater mInflater;
    private List<Integer> mTypeList;
    /**
     * A false value comes only from compare and marks a type this bean lacks, which getView draws
     * as a blank placeholder; setData clears such entries.
     */
    private Map<Integer, Boolean> mTypeMap; //数据类型和数据准备情况 Key：类型    value：是否准备完毕

    //ViewMap
    /*
     * Key:ViewType
     * Key:Tag     Value:View
     */
    private Map<String, Map<Object, View>> mCacheViewMap;
    /**
     * Told after an edit has already been stored in the static value fields, so it can read the
     * getters or call isCompositionInfoChanged.
     */
    private OnTextCompositionChangedListener mListener;
    private boolean changeStrType = false;
    /**
     * Refreshed on every notifyDataSetChanged, so changes from setData and compare reach this
     * layout.
     */
    private ProductCompareLayout mView;
    private String mTag = "";
    /**
     * Replaced by each setData call and read by getView for titles, values and the blank-row
     * checks.
     */
    private ProductCombineBean mProductCombineBean;
    /**
     * Row type ids. mTypeList is sorted by these numbers, so rows always appear in the order 2, 3,
     * 4, 5, 6, 7, 8, 11, 12, 13, 14, 15, which puts TYPE_GET_WAY before TYPE_GET_AGE.
     */
    private static final int TYPE_COVERAGE = 2;
    private static final int TYPE_PREMIUM = 3;
    private static final int TYPE_NUM = 4;
    private static final int TYPE_PLAN = 5;
    private static final int TYPE_GET_AGE = 7;
    private static final int TYPE_OPTION = 11;
    private static final int TYPE_OPTION_LIABILITY = 12;
    private static final int TYPE_GET_LIFE = 8;
    private static final int TYPE_GRADE = 13;
    private static final int TYPE_LIABILITY_INSURANCE = 14;
    private static final int TYPE_GET_WAY = 6;
    private static final int TYPE_GET_LIST = 15;
    /**
     * Last edit per type, written by getValueStr and read by isCompositionInfoChanged and the
     * getters. Being static, they are shared by every adapter instance, and they stay null until a
     * row of that type is edited. List drop-downs store an index as text, map drop-downs a key,
     * and input rows the typed text.
     */
    private static String coverageValue;
    private static String premiumValue;
    private static String numValue;
    private static String planValue;
    private static String getAgeValue;
    private static String liaInsuranceValue;
    private static String gradeValue;
    private static String optionLiaValue;
    private static String keepValue;
    private static String payValue;
    private static String optionValue;
    private static String getLifeValue;
    private static String pensionValue;
    private static String pensionGetWayValue;
    private static String getWayValue;
    private static String getListValue;
    /**
     * Seeded with the row's current value when loadView builds it, then replaced by each edit
     * before being passed to getValueStr.
     */
    private String changeStr;

    /**
     * All six cache maps are created up front, so each loader can call get(kind).put(...) without
     * a null check.
     */
    public ProductCompositionLayoutAdapter(Activity activity, ProductCompareLayout view) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mTypeList = new ArrayList<>();
        mTypeMap = new HashMap<>(1);
        mCacheViewMap = new HashMap<>(1);
        mCacheViewMap.put(CACHE_MAP, new HashMap<Object, View>());
        mCacheViewMap.put(CACHE_LIST, new HashMap<Object, View>());
        mCacheViewMap.put(CACHE_TEXT, new HashMap<Object, View>());
        mCacheViewMap.put(CACHE_EDIT, new HashMap<Object, View>());
        mCacheViewMap.put(CACHE_CHECK, new HashMap<Object, View>());
        mCacheViewMap.put(CACHE_BLANK, new HashMap<Object, View>());
        mView = view;
    }

    /**
     * Only the log tag changes: for example, "left" becomes "myDebug_left".
     */
    public void setTag(String tag) {
        mTag = "myDebug_" + tag;
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * The row's type constant itself is the view type, and getView switches on it.
     */
    @Override
    public int getItemViewType(int position) {
        return mTypeList.get(position);
    }

    @Override
    public int getCount() {
        return mTypeList == null ? 0 : mTypeList.size();
    }

    /**
     * Rows carry no item object; getView reads mProductCombineBean directly.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored. Each row's View comes from the label-keyed caches, so a given title
     * gets the same View instance back on every bind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View view = convertView;
        // Placeholder only; every case below replaces it with the bean's condition for that type.
        ConditionBean conditionType = new ConditionBean();
        // Unboxing cannot meet null here, because setData and compare rebuild mTypeList from
        // mTypeMap's key set.
        boolean hasData = mTypeMap.get(viewType);
        // The || chain stops at !hasData, so a placeholder row is drawn without reading
        // mProductCombineBean. The other tests make every row a "————" blank when the bean is not
        // real data, not checked, or has no product name, while the row count still follows
        // mTypeList.
        if (!hasData || !mProductCombineBean.isTrueData || !mProductCombineBean.isChecked || TextUtils.isEmpty(mProductCombineBean.productName)) {
            Log.d(mTag, "loadBlank,position = " + position + ",hasData = " + hasData);
            view = loadBlankLayout(viewType);
            return view;
        }
        Log.d(mTag, "getView -- >" + viewType);
        // Each case pairs the type with its ConditionBean. Types 5 to 14 come from extendStr, and
        // the rest from top-level fields.
        switch (viewType) {
            case TYPE_COVERAGE:
                conditionType = mProductCombineBean.coverageStr;
                view = loadView(mProductCombineBean, conditionType, viewType);
                break;
            case TYPE_PREMIUM:
                conditionType = mProductCombineBean.premiumStr;
                view = loadView(mProductCombineBean, conditionType, viewType);
                break;
            case TYPE_NUM:
                conditionType = mProductCombineBean.numStr;
                view = loadView(mProductCombineBean, conditionType, viewType);
                break;
            case TYPE_PLAN:
                conditionType = mProductCombineBean.extendStr.plan;
                view = loadView(mProductCombineBean, conditionType, viewType);
                break;
            case TYPE_GET_AGE:
                conditionType = mProductCombineBean.extendStr.getAge;
                view = loadView(mProductCombineBean, conditionType, viewType);
                break;
            case TYPE_OPTION:
                conditionType = mProductCombineBean.extendStr.option;
                view = loadView(mProductCombineBean, conditionType, viewType);
                break;
            case TYPE_OPTION_LIABILITY:
                conditionType = mProductCombineBean.extendStr.optionalLia;
                view = loadView(mProductCombineBean, conditionType, viewType);
                break;
            case TYPE_GET_WAY:
                conditionType = mProductCombineBean.extendStr.getWay;
                view = loadView(mProductCombineBean, conditionType, viewType);
                break;
            case TYPE_GET_LIFE:
                conditionType = mProductCombineBean.extendStr.getLife;
                view = loadView(mProductCombineBean, conditionType, viewType);
                break;
            case TYPE_GRADE:
                conditionType = mProductCombineBean.extendStr.grade;
                view = loadView(mProductCombineBean, conditionType, viewType);
                break;
            case TYPE_LIABILITY_INSURANCE:
                conditionType = mProductCombineBean.extendStr.liaInsurance;
                view = loadView(mProductCombineBean, conditionType, viewType);
                break;
            case TYPE_GET_LIST:
                conditionType = mProductCombineBean.getListStr;
                view = loadView(mProductCombineBean, conditionType, viewType);
                break;
        }
        return view;
    }

    /**
     * Picks the row title, then builds the layout chosen by the condition's own type. Both edit
     * callbacks capture id and combineBean, so an edit is stored under this row's type and
     * reported with this bean.
     */
    private View loadView(final ProductCombineBean combineBean, ConditionBean conditionBean, final int id) {
        View view = null;
        String title = null;
        // Coverage, premium, count and the get list row have fixed titles. The others take the
        // condition's title and fall back to a default only when it is empty.
        switch (id) {
            case TYPE_COVERAGE:
                title = "保额";
                break;
            case TYPE_PREMIUM:
                title = "保费";
                break;
            case TYPE_NUM:
                title = "份数";
                break;
            case TYPE_PLAN:
                title = combineBean.extendStr.plan.title;
                if (TextUtils.isEmpty(title)) {
                    title = "套餐";
                }
                break;
            case TYPE_GET_WAY:
                title = combineBean.extendStr.getWay.title;
                if (TextUtils.isEmpty(title)) {
                    title = "领取方式";
                }
                break;
            case TYPE_GET_AGE:
                title = combineBean.extendStr.getAge.title;
                if (TextUtils.isEmpty(title)) {
                    title = "领取年龄";
                }
                break;
            case TYPE_GET_LIFE:
                title = combineBean.extendStr.getLife.title;
                if (TextUtils.isEmpty(title)) {
                    title = "领取年限";
                }
                break;
            case TYPE_OPTION:
                title = combineBean.extendStr.option.title;
                if (TextUtils.isEmpty(title)) {
                    title = "是否含癌症关爱金";
                }
                break;
            case TYPE_OPTION_LIABILITY:
                title = combineBean.extendStr.optionalLia.title;
                if (TextUtils.isEmpty(title)) {
                    title = "是否包含可选责任";
                }
                break;
            case TYPE_GRADE:
                title = combineBean.extendStr.grade.title;
                if (TextUtils.isEmpty(title)) {
                    title = "档次";
                }
                break;
            case TYPE_LIABILITY_INSURANCE:
                title = combineBean.extendStr.liaInsurance.title;
                if (TextUtils.isEmpty(title)) {
                    title = "保险责任";
                }
                break;
            case TYPE_GET_LIST:
                title = "领取祝寿金年龄";
                break;
        }
        // A type without a case below leaves view null.
        int type = conditionBean.getType();
        String value = conditionBean.val;
        // Seeded with the current value, so the drop-down log line shows the previous selection
        // next to the new one.
        changeStr = value;
        switch (type) {
            case ConditionBean.TYPE_UN_EDITABLE:
                view = loadTextLayout(title, value);
                break;
            case ConditionBean.TYPE_INPUT:
                // On Done, the typed text is stored first and the listener is called second. A
                // listener that reads getters or calls isCompositionInfoChanged depends on this
                // order.
                view = loadEditLayout(title, value, new OnTextChangeListener() {
                    @Override
                    public void onTextChange(String str) {
                        changeStr = str;
                        getValueStr(id, changeStr);
                        if (mListener != null)
                            mListener.onTextCompositionChanged(ProductCompositionLayoutAdapter.this, combineBean, id);
                    }
                });
                break;
            case ConditionBean.TYPE_DROP_DOWN:
                // Shared by both drop-down forms. The item it receives is not display text: it is
                // an index such as "2" from the list form, or a key from the map form.
                ProductConditionWindow.OnItemClickListener onItemClickListener = new ProductConditionWindow.OnItemClickListener() {
                    @Override
                    public void onItemClick(String item) {
                        Log.i("ProduceCompare/DEBUG", "changeStr =" + changeStr + ",item = " + item);
                        changeStr = item;
                        getValueStr(id, changeStr);
                        if (mListener != null)
                            mListener.onTextCompositionChanged(ProductCompositionLayoutAdapter.this, combineBean, id);
                    }
                };
                // A non-empty list selects the plain list form. Otherwise the condition's
                // key/value pairs drive a map drop-down.
                if (conditionBean.list.size() > 0) {
                    view = loadDropDownList(title, value, conditionBean.list, onItemClickListener);
                } else {
                    List<String> keyList = conditionBean.getKeys();
                    List<String> valueList = conditionBean.getValues();
                    // Values are sorted with String.compareTo and keys are reordered to match, only
                    // when the first value is not Chinese. This is string order, so "10" comes
                    // before "9". getValues must not be empty here, or get(0) throws.
                    if (!Utils.isChineseChar(valueList.get(0))) {
                        // Copies are taken before sorting, so each sorted value can still find the
                        // key it was paired with.
                        List<String> originalKeys = new ArrayList<>(keyList);
                        List<String> originalValues = new ArrayList<>(valueList);
                        Collections.sort(valueList, new Comparator<String>() {
                            @Override
                            public int compare(String lhs, String rhs) {
                                return lhs.compareTo(rhs);
                            }
                        });
                        keyList.clear();
                        for (String sortedValue : valueList) {
                            // Each matched original is nulled, so duplicate values take distinct
                            // keys. With values ["30","20","20"] and keys ["a","b","c"], sorting
                            // gives ["20","20","30"], and the keys become ["b","c","a"].
                            int originalIndex = originalValues.indexOf(sortedValue);
                            keyList.add(originalKeys.get(originalIndex));
                            originalValues.set(originalIndex, null);
                        }
                    }
                    // keyList and valueList stay index-aligned, which loadDropDownMap relies on
                    // when it maps a picked value back to its key.
                    view = loadDropDownMap(title, value, keyList, valueList, onItemClickListener);
                }
                break;
        }
        return view;
    }

    /**
     * Routes an edit into the static field for its type. An id outside these cases is ignored.
     */
    private void getValueStr(int id, String str) {
        switch (id) {
            case TYPE_COVERAGE:
                coverageValue = str;
                break;
            case TYPE_PREMIUM:
                premiumValue = str;
                break;
            case TYPE_NUM:
                numValue = str;
                break;
            case TYPE_PLAN:
                planValue = str;
                break;
            case TYPE_GET_AGE:
                getAgeValue = str;
                break;
            case TYPE_GET_WAY:
                getWayValue = str;
                break;
            case TYPE_OPTION:
                optionValue = str;
                break;
            case TYPE_OPTION_LIABILITY:
                optionLiaValue = str;
                break;
            case TYPE_GET_LIFE:
                getLifeValue = str;
                break;
            case TYPE_GRADE:
                gradeValue = str;
                break;
            case TYPE_LIABILITY_INSURANCE:
                liaInsuranceValue = str;
                break;
            case TYPE_GET_LIST:
                getListValue = str;
                break;
        }
    }


    /**
     * Shows "label：text", with "无" when the text is empty. The text and colour are reset on every
     * bind, because the cached View keeps whatever was last set on it.
     */
    private View loadTextLayout(String label, String text) {
        View view = null;
        view = mCacheViewMap.get(CACHE_TEXT).get(label);
        if (view == null) {
            view = mInflater.inflate(R.layout.product_composition_text_layout, null);
            mCacheViewMap.get(CACHE_TEXT).put(label, view);
        }
        TextView textView = (TextView) view.findViewById(R.id.product_compare_condition_label_tv);
        textView.setText(String.format("%s：%s", label, (TextUtils.isEmpty(text) ? "无" : text)));
        textView.setTextColor(AndroidUtils.getColor(mActivity, R.color.text_color));
        return view;
    }

    /**
     * Keyed by type number, so each type has its own placeholder. Its cache is separate from text
     * rows, so the centred gravity set here never carries over to a text row.
     */
    private View loadBlankLayout(int type) {
        View view = null;
        String label = "" + type;
        view = mCacheViewMap.get(CACHE_BLANK).get(label);
        if (view == null) {
            view = mInflater.inflate(R.layout.product_composition_text_layout, null);
            mCacheViewMap.get(CACHE_BLANK).put(label, view);
        }
        TextView textView = (TextView) view.findViewById(R.id.product_compare_condition_label_tv);
        textView.setText("————");
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(AndroidUtils.getColor(mActivity, R.color.text_color));
        return view;
    }

    /**
     * The list must be non-empty, which loadView checks first. A value missing from the list is
     * displayed as the first entry. A new ProductConditionWindow is created on each bind, and its
     * click listener replaces the one on the cached TextView.
     */
    private View loadDropDownList(final String label, String value, final List<String> list, final ProductConditionWindow.OnItemClickListener listener) {
        View view = null;
        view = mCacheViewMap.get(CACHE_LIST).get(label);
        if (view == null) {
            view = mInflater.inflate(R.layout.product_composition_text_layout, null);
            mCacheViewMap.get(CACHE_LIST).put(label, view);
        }
        final ProductConditionWindow mConditionWindow = new ProductConditionWindow(mActivity);
        if (!list.contains(value)) {
            value = list.get(0);
        }
        mConditionWindow.setData(list, value);
        final TextView textView = (TextView) view.findViewById(R.id.product_compare_condition_label_tv);
        textView.setText(String.format("%s：%s", label, value));
        final View finalView = view;
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConditionWindow.show(finalView);
            }
        });
        mConditionWindow.setOnItemClickListener(new ProductConditionWindow.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                textView.setText(String.format("%s：%s", label, item));
                // The picked item is reported as its position in text form: with the list
                // ["A","B","C"], picking "C" sends "2". An item not found falls back to "0".
                int index = list.indexOf(item);
                if (index == -1) {
                    index = 0;
                }
                String key = "" + index;
                listener.onItemClick(key);
            }
        });
        return view;
    }


    /**
     * Works like loadDropDownList, but reports the key paired with the picked value. Both lists
     * must be non-empty and index-aligned.
     */
    private View loadDropDownMap(final String label, String value, final List<String> keyList, final List<String> valueList, final ProductConditionWindow.OnItemClickListener listener) {
        View view = null;
        view = mCacheViewMap.get(CACHE_MAP).get(label);
        if (view == null) {
            view = mInflater.inflate(R.layout.product_composition_text_layout, null);
            mCacheViewMap.get(CACHE_MAP).put(label, view);
        }
        final ProductConditionWindow mConditionWindow = new ProductConditionWindow(mActivity);
        if (!valueList.contains(value)) {
            value = valueList.get(0);
        }
        mConditionWindow.setData(valueList, value);
        final TextView textView = (TextView) view.findViewById(R.id.product_compare_condition_label_tv);
        textView.setText(String.format("%s：%s", label, value));
        final View finalView = view;
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConditionWindow.show(finalView);
            }
        });
        mConditionWindow.setOnItemClickListener(new ProductConditionWindow.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                textView.setText(String.format("%s：%s", label, item));
                // With values ["V1","V2"] and keys ["k1","k2"], picking "V2" finds index 1 and
                // sends "k2". An unknown item falls back to the first key.
                int index = valueList.indexOf(item);
                if (index == -1) {
                    index = 0;
                }
                String key = keyList.get(index);
                listener.onItemClick(key);
            }
        });
        return view;
    }

    /**
     * The label gets a trailing "：" and the field is filled with the current value. Setting the
     * editor action listener again replaces the one from the previous bind.
     */
    private View loadEditLayout(String label, String value, final OnTextChangeListener listener) {
        View view = null;
        view = mCacheViewMap.get(CACHE_EDIT).get(label);
        if (view == null) {
            view = mInflater.inflate(R.layout.product_composition_edit_layout, null);
            mCacheViewMap.get(CACHE_EDIT).put(label, view);
        }
        TextView textView = (TextView) view.findViewById(R.id.product_compare_condition_edit_label_tv);
        textView.setText(String.format("%s：", label));
        EditText editText = (EditText) view.findViewById(R.id.product_compare_condition_edit);
        editText.setText(value);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_DONE reports the text, hides the keyboard and returns true to
                // consume the action. Any other action returns false and keeps its default
                // handling.
                boolean cancel = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (listener != null) {
                        listener.onTextChange(v.getText().toString());
                        Log.i("ProduceCompare/DEBUG", "textStr=" + v.getText().toString());
                    }
                    AndroidUtils.hideInputMethodManager(mActivity, v);
                    cancel = true;
                }
                return cancel;
            }
        });
        return view;
    }

    /**
     * combineBean must not be null, since its condition fields are read at once. The type map is
     * rebuilt from scratch here, which drops any placeholders from an earlier compare, so compare
     * must be called after setData.
     */
    public void setData(ProductCombineBean combineBean) {
        if (mProductCombineBean == null) {
            mProductCombineBean = new ProductCombineBean();
        }
        this.mProductCombineBean = combineBean;
        mTypeList.clear();
        mTypeMap.clear();
        if (mProductCombineBean.coverageStr.available()) {
            mTypeMap.put(TYPE_COVERAGE, true);
        }
        if (mProductCombineBean.premiumStr.available()) {
            mTypeMap.put(TYPE_PREMIUM, true);
        }
        if (mProductCombineBean.numStr.available()) {
            mTypeMap.put(TYPE_NUM, true);
        }
        if (mProductCombineBean.extendStr.plan.available()) {
            mTypeMap.put(TYPE_PLAN, true);
        }
        if (mProductCombineBean.extendStr.getAge.available()) {
            mTypeMap.put(TYPE_GET_AGE, true);
        }
        if (mProductCombineBean.extendStr.getWay.available()) {
            mTypeMap.put(TYPE_GET_WAY, true);
        }
        if (mProductCombineBean.extendStr.getLife.available()) {
            mTypeMap.put(TYPE_GET_LIFE, true);
        }
        if (mProductCombineBean.extendStr.option.available()) {
            mTypeMap.put(TYPE_OPTION, true);
        }
        if (mProductCombineBean.extendStr.optionalLia.available()) {
            mTypeMap.put(TYPE_OPTION_LIABILITY, true);
        }
        if (mProductCombineBean.extendStr.grade.available()) {
            mTypeMap.put(TYPE_GRADE, true);
        }
        if (mProductCombineBean.extendStr.liaInsurance.available()) {
            mTypeMap.put(TYPE_LIABILITY_INSURANCE, true);
        }
        if (mProductCombineBean.getListStr.available()) {
            mTypeMap.put(TYPE_GET_LIST, true);
        }
        // HashMap promises no iteration order, so the sort fixes rows in ascending type number.
        // The subtraction cannot overflow with these small constants.
        Set<Integer> keySet = mTypeMap.keySet();
        for (Integer integer : keySet) {
            mTypeList.add(integer);
        }
        Collections.sort(mTypeList, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs - rhs;
            }
        });
        Log.d(mTag, "Count -- >" + getCount());
        notifyDataSetChanged();
    }


    /**
     * Also refreshes the ProductCompareLayout, so every setData or compare redraws it.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mView.refresh();
    }


    /**
     * First removes placeholders left by an earlier compare, then adds a false entry for each type
     * the other bean has and this one lacks. With this bean holding {2,3} and the other {2,5}, the
     * result is {2:true,3:true,5:false}, and row 5 shows as a blank. A null argument is replaced
     * by a new bean.
     */
    public void compare(ProductCombineBean productCombineBean) {
        if (productCombineBean == null) {
            productCombineBean = new ProductCombineBean();
        }
        // keySet is a live view of mTypeMap. iterator.remove deletes map entries, and later puts
        // appear in it when mTypeList is rebuilt below.
        final Set<Integer> keySet = mTypeMap.keySet();
        Iterator<Integer> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            Integer next = iterator.next();
            boolean flag = mTypeMap.get(next);
            if (!flag) {
                iterator.remove();
            }
        }

        if (productCombineBean.coverageStr.available() && !keySet.contains(TYPE_COVERAGE)) {
            mTypeMap.put(TYPE_COVERAGE, false);
        }
        if (productCombineBean.premiumStr.available() && !keySet.contains(TYPE_PREMIUM)) {
            mTypeMap.put(TYPE_PREMIUM, false);
        }
        if (productCombineBean.numStr.available() && !keySet.contains(TYPE_NUM)) {
            mTypeMap.put(TYPE_NUM, false);
        }
        if (productCombineBean.extendStr.plan.available() && !keySet.contains(TYPE_PLAN)) {
            mTypeMap.put(TYPE_PLAN, false);
        }
        if (productCombineBean.extendStr.getAge.available() && !keySet.contains(TYPE_GET_AGE)) {
            mTypeMap.put(TYPE_GET_AGE, false);
        }
        if (productCombineBean.extendStr.getWay.available() && !keySet.contains(TYPE_GET_WAY)) {
            mTypeMap.put(TYPE_GET_WAY, false);
        }
        if (productCombineBean.extendStr.getLife.available() && !keySet.contains(TYPE_GET_LIFE)) {
            mTypeMap.put(TYPE_GET_LIFE, false);
        }
        if (productCombineBean.extendStr.option.available() && !keySet.contains(TYPE_OPTION)) {
            mTypeMap.put(TYPE_OPTION, false);
        }
        if (productCombineBean.extendStr.optionalLia.available() && !keySet.contains(TYPE_OPTION_LIABILITY)) {
            mTypeMap.put(TYPE_OPTION_LIABILITY, false);
        }
        if (productCombineBean.extendStr.grade.available() && !keySet.contains(TYPE_GRADE)) {
            mTypeMap.put(TYPE_GRADE, false);
        }
        if (productCombineBean.extendStr.liaInsurance.available() && !keySet.contains(TYPE_LIABILITY_INSURANCE)) {
            mTypeMap.put(TYPE_LIABILITY_INSURANCE, false);
        }
        if (productCombineBean.getListStr.available() && !keySet.contains(TYPE_GET_LIST)) {
            mTypeMap.put(TYPE_GET_LIST, false);
        }
        mTypeList.clear();
        for (Integer integer : keySet) {
            mTypeList.add(integer);
        }
        Collections.sort(mTypeList, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs - rhs;
            }
        });
        Log.d(mTag, "compare      -------    Count -- >" + getCount());
        notifyDataSetChanged();
    }

    /**
     * Returns true and writes the stored edit back into the bean's val when the edit differs from
     * the current value. The bean passed in is modified in place. Returns false when nothing has
     * been stored for this id, when the stored value equals the current one, or when the condition
     * is not editable. TYPE_UN_EDITABLE always returns true.
     */
    public boolean isCompositionInfoChanged(int id, ProductCombineBean productCombineBean) {
        // Placeholder only; the switch replaces it with the bean's condition for id, along with
        // the stored edit for that type.
        ConditionBean conditionBean = new ConditionBean();
        String compareStr = "";
        switch (id) {
            case TYPE_COVERAGE:
                conditionBean = productCombineBean.coverageStr;
                compareStr = coverageValue;
                break;
            case TYPE_PREMIUM:
                conditionBean = productCombineBean.premiumStr;
                compareStr = premiumValue;
                break;
            case TYPE_NUM:
                conditionBean = productCombineBean.numStr;
                compareStr = numValue;
                break;
            case TYPE_PLAN:
                conditionBean = productCombineBean.extendStr.plan;
                compareStr = planValue;
                break;
            case TYPE_GET_AGE:
                conditionBean = productCombineBean.extendStr.getAge;
                compareStr = getAgeValue;
                break;
            case TYPE_OPTION:
                conditionBean = productCombineBean.extendStr.option;
                compareStr = optionValue;
                break;
            case TYPE_OPTION_LIABILITY:
                conditionBean = productCombineBean.extendStr.optionalLia;
                compareStr = optionLiaValue;
                break;
            case TYPE_GET_LIFE:
                conditionBean = productCombineBean.extendStr.getLife;
                compareStr = getLifeValue;
                break;
            case TYPE_GET_WAY:
                conditionBean = productCombineBean.extendStr.getWay;
                compareStr = getWayValue;
                break;
            case TYPE_GRADE:
                conditionBean = productCombineBean.extendStr.grade;
                compareStr = gradeValue;
                break;
            case TYPE_LIABILITY_INSURANCE:
                conditionBean = productCombineBean.extendStr.liaInsurance;
                compareStr = liaInsuranceValue;
                break;
            case TYPE_GET_LIST:
                conditionBean = productCombineBean.getListStr;
                compareStr = getListValue;
                break;
        }
        String value = conditionBean.val;
        int type = conditionBean.getType();
        switch (type) {
            case ConditionBean.TYPE_UN_EDITABLE:
                break;
            case ConditionBean.TYPE_INPUT:
                // Example: the stored value is "100" and val is "50", so val becomes "100" and the
                // method returns true. A null stored value counts as empty and returns false.
                if (TextUtils.isEmpty(compareStr) || TextUtils.equals(compareStr, value) || conditionBean.unEditable()) {
                    return false;
                } else {
                    conditionBean.val = compareStr;
                }
                break;
            case ConditionBean.TYPE_DROP_DOWN:
                // Example: with the list ["A","B","C"] and val "B", the current index is 1. A
                // stored "2" sets val to "C"; a stored "1" matches and returns false; a stored "5"
                // is out of range and returns false.
                if (conditionBean.list.size() > 0) {
                    // In the list form, the stored string is the index of a list entry. The current
                    // val is first turned into its index, falling back to 0.
                    int listIndex = conditionBean.list.indexOf(value);
                    if (listIndex == -1) {
                        listIndex = 0;
                    }
                    if (TextUtils.isEmpty(compareStr) || TextUtils.equals(compareStr, "" + listIndex) || conditionBean.unEditable()) {
                        return false;
                    } else if (TextUtils.isDigitsOnly(compareStr) && Integer.parseInt(compareStr) < conditionBean.list.size()) {
                        conditionBean.val = conditionBean.list.get(Integer.parseInt(compareStr));
                    } else {
                        return false;
                    }
                } else {
                    // Example: with keys ["k1","k2"], values ["V1","V2"] and val "V1", the current
                    // key is "k1". A stored "k2" sets val to "V2"; a key that is not in the list
                    // returns false.
                    List<String> keyList = conditionBean.getKeys();
                    List<String> valueList = conditionBean.getValues();
                    int index = valueList.indexOf(value);
                    if (index == -1) {
                        index = 0;
                    }
                    if (TextUtils.isEmpty(compareStr) || TextUtils.equals(compareStr, keyList.get(index)) || conditionBean.unEditable()) {
                        return false;
                    } else if (keyList.contains(compareStr)) {
                        index = keyList.indexOf(compareStr);
                        conditionBean.val = valueList.get(index);
                    } else {
                        return false;
                    }
                }
                break;
        }
        return true;
    }


    /**
     * Returns the last edit stored for this type by any adapter instance, or null if none has been
     * made. The value is raw text for input rows, an index for list drop-downs and a key for map
     * drop-downs.
     */
    public String getCoverageStr() {
        return coverageValue;
    }

    public String getPremiumStr() {
        return premiumValue;
    }

    public String getNumStr() {
        return numValue;
    }

    public String getPlanStr() {
        return planValue;
    }

    public String getAgeStr() {
        return getAgeValue;
    }

    public String getWayStr() {
        return getWayValue;
    }

    public String getLifeStr() {
        return getLifeValue;
    }

    public String getOptionStr() {
        return optionValue;
    }

    public String getOptionLia() {
        return optionLiaValue;
    }

    public String getGradeStr() {
        return gradeValue;
    }

    public String getLiaInsuranceStr() {
        return liaInsuranceValue;
    }

    public String getListStr() {
        return getListValue;
    }

    /**
     * Only one listener is held; a later call replaces it, and null stops notification.
     */
    public void setOnTextCompositionChangedListener(OnTextCompositionChangedListener listener) {
        mListener = listener;
    }

    /**
     * Called after the edit is stored, with the bean and type id of the edited row.
     */
    public interface OnTextCompositionChangedListener {
        void onTextCompositionChanged(ProductCompositionLayoutAdapter adapter, ProductCombineBean bean, int id);
    }

    /**
     * Used only by input rows to pass the text typed when Done is pressed.
     */
    private interface OnTextChangeListener {
        void onTextChange(String str);
    }

}
