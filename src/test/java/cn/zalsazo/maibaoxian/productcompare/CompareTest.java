package cn.zalsazo.maibaoxian.productcompare;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.Consumer;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.ProductInfoBean;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.main.productcompare.AddProductCompareActivity;
import cn.zalsazo.maibaoxian.main.productcompare.ProductCompareConditionAdapter;
import cn.zalsazo.maibaoxian.planbook.PlanBookBase;
import cn.zalsazo.maibaoxian.version.LruCacheHelper;
import cn.zalsazo.maibaoxian.view.LineGraphicView;
import cn.zalsazo.maibaoxian.view.ProductCompareLayout;
import cn.zalsazo.maibaoxian.view.datepicker.LoopView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompareTest extends PlanBookBase {

    static final int LEFT = R.id.product_compare_icon_civ_left, RIGHT = R.id.product_compare_icon_civ_right;

    @Test
    public void picksAProductForEachSlotFromTheCatalogueOrSearchAndLoadsItsComparison() {
        MainActivity main = openTab("13612300101", R.id.main_bottom_compare_rb);
        View page = page(main);
        pick(main, page, LEFT, add -> {
            assertEquals("全部保险公司", ((TextView) add.findViewById(R.id.header_right_tv)).getText().toString());
            add.findViewById(R.id.header_right_tv).performClick();
            tapRow((AdapterView<?>) shown(R.id.compancy_gridview), "平安保险");
            add.findViewById(R.id.product_severe_illness_rb).performClick();
            AdapterView<?> list = add.findViewById(R.id.product_list);
            assertEquals(rows(list), 1, list.getAdapter().getCount());
            tapIn(list, "平安福终身寿险", R.id.tv_compare);
        });
        pick(main, page, RIGHT, add -> {
            add.findViewById(R.id.layout_search).performClick();
            ((TextView) shown(R.id.et_content)).setText("金佑");
            tapRow((AdapterView<?>) shown(R.id.search_list), "金佑人生终身寿险");
        });
        waitFor(() -> side(page, false).contains("轻症疾病 90000.00"));
        assertEquals("平安福终身寿险", name(page, true));
        assertEquals("金佑人生终身寿险", name(page, false));
        assertTrue(side(page, true), side(page, true).contains("年龄：30岁") && side(page, true).contains("缴费期间：20年"));
        assertTrue(side(page, true).contains("重大疾病 300000.00") && side(page, true).contains("身故保障 300000.00"));
        String risks = text(in(page, R.id.product_compare_insurance_product_lv));
        assertTrue(risks, risks.contains("保费：7200") && risks.contains("保费：6600"));
        assertTrue(LruCacheHelper.getInstance().get("product_search_history_list").contains("金佑人生终身寿险"));
    }

    @Test
    public void clearsASlotAndRefusesTheProductOfTheOtherSlotOnly() {
        MainActivity main = openTab("13612300102", R.id.main_bottom_compare_rb);
        View page = page(main);
        pick(main, page, LEFT, add -> tapIn(add.findViewById(R.id.product_list), "平安福终身寿险", R.id.tv_compare));
        pick(main, page, RIGHT, add -> tapIn(add.findViewById(R.id.product_list), "金佑人生终身寿险", R.id.tv_compare));
        waitFor(() -> side(page, false).contains("轻症疾病"));

        in(page, R.id.product_compare_delete_iv_left).performClick();
        idle();
        assertEquals("添加对比产品1", name(page, true));
        assertFalse(side(page, true).contains("重大疾病"));
        assertTrue(side(page, false).contains("轻症疾病 90000.00"));
        pick(main, page, LEFT, add -> tapIn(add.findViewById(R.id.product_list), "金佑人生终身寿险", R.id.tv_compare));
        assertEquals("请选择不同的产品比较!", ((TextView) shown(R.id.request_error_msg_tv)).getText().toString());
        shown(R.id.request_error_ok_tv).performClick();
        assertEquals("添加对比产品1", name(page, true));

        in(page, R.id.product_compare_delete_iv_right).performClick();
        idle();
        assertTrue(in(page, R.id.empty_view).isShown());
        pick(main, page, RIGHT, add -> tapIn(add.findViewById(R.id.product_list), "金佑人生终身寿险", R.id.tv_compare));
        assertEquals("金佑人生终身寿险", name(page, false));
        waitFor(() -> side(page, false).contains("轻症疾病 90000.00"));
    }

    @Test
    public void changesAnInsuredConditionAndCopiesItWhereTheOtherProductOffersIt() {
        MainActivity main = openTab("13612300103", R.id.main_bottom_compare_rb);
        View page = page(main);
        both(main, page);
        choose(page.findViewById(R.id.product_compare_condition_lv_left), "年龄：", "40岁");
        waitFor(() -> risks(page).contains("保费：10440") && risks(page).contains("保费：9900"));
        assertTrue(side(page, false).contains("年龄：40岁"));
        // 10 years is not a term of the right product: only the left one changes.
        choose(page.findViewById(R.id.product_compare_condition_lv_left), "缴费期间：", "10年");
        waitFor(() -> risks(page).contains("保费：18177"));
        assertTrue(side(page, false).contains("缴费期间：20年") && risks(page).contains("保费：9900"));
        in(page.findViewById(R.id.product_compare_condition_lv_left), R.id.product_compare_condition_sex_woman_rb).performClick();
        waitFor(() -> risks(page).contains("保费：16723") && risks(page).contains("保费：8910"));
    }

    @Test
    public void smokingChangedOnOneSideIsCopiedToTheOther() {
        MainActivity main = openTab("13612300108", R.id.main_bottom_compare_rb);
        View page = page(main);
        pick(main, page, LEFT, add -> tapIn(add.findViewById(R.id.product_list), "平安福终身寿险", R.id.tv_compare));
        pick(main, page, RIGHT, add -> tapIn(add.findViewById(R.id.product_list), "泰康乐享定期寿险", R.id.tv_compare));
        View right = page.findViewById(R.id.product_compare_condition_lv_right);
        waitFor(() -> risks(page).contains("保费：7200") && risks(page).contains("保费：1280"));
        in(page.findViewById(R.id.product_compare_condition_lv_left), R.id.product_compare_check_yes_rb).performClick();
        waitFor(() -> risks(page).contains("保费：8640") && risks(page).contains("保费：1792")); // 7200 and 1280, smoker rates
        assertTrue(((CompoundButton) in(right, R.id.product_compare_check_yes_rb)).isChecked());
    }

    /**
     * Occupation and social security as the page copies them to the other product: each product's
     * choice is read from the list its own row shows (extend before a risk's occupation list), and
     * switching 是 to 否 is a change the other product takes.
     */
    @Test
    public void occupationAndSocialSecurityAreCopiedFromTheListsTheRowsShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String occupation = "\"occupationCate\":{\"editable\":\"2\",\"val\":\"%s\",\"title\":\"职业类别\",\"list\":{\"1\":\"%s\",\"2\":\"%s\"}}";
        String product = "{\"data\":{\"premium\":100,\"extend\":{" + occupation + ",\"socialSecurityList\":{\"editable\":\"2\",\"val\":\"是\","
                + "\"list\":[\"否\",\"是\"]}},\"mainRisk\":[{\"extend\":{" + String.format(occupation, "1类", "1类", "2类") + "}}]}}";
        ProductCompareLayout leftRows = new ProductCompareLayout(activity), rightRows = new ProductCompareLayout(activity);
        ProductCompareConditionAdapter left = new ProductCompareConditionAdapter(activity, leftRows);
        ProductCompareConditionAdapter right = new ProductCompareConditionAdapter(activity, rightRows);
        leftRows.setAdapter(left);
        rightRows.setAdapter(right);
        left.setData(ProductInfoBean.parseProductInfo(String.format(product, "4类", "1-3类", "4类")).data);
        right.setData(ProductInfoBean.parseProductInfo(String.format(product, "1-3类", "1-3类", "4类")).data);
        left.compare(null);
        right.compare(null);
        assertTrue(text(leftRows), text(leftRows).contains("职业类别：4类"));
        assertEquals("4类", left.getOccupationcate()[1]);
        assertTrue(right.isConditionChangeEnable(6, left.getOccupationcate()[1]));

        in(leftRows, R.id.product_compare_check_no_rb).performClick();
        assertTrue(right.isSocialSecurityChangeEnable(left.getSocialSecurity()));
        assertFalse(right.isSocialSecurityChangeEnable("1"));
    }

    @Test
    public void tickingARiderOnAndOffAddsAndTakesAwayItsPremium() {
        MainActivity main = openTab("13612300109", R.id.main_bottom_compare_rb);
        View page = page(main);
        both(main, page);
        LineGraphicView chart = in(page, R.id.line_graphic1);
        ViewGroup rows = in(page, R.id.product_compare_insurance_product_lv);
        assertTrue(text(rows.getChildAt(2)), text(rows.getChildAt(2)).startsWith("附加投保人豁免保费 保费：0 "));
        ((CompoundButton) in(rows.getChildAt(2), R.id.checkbox_left)).performClick();
        waitFor(() -> text(rows.getChildAt(2)).contains("保费：360"));
        assertTrue(((CompoundButton) in(rows.getChildAt(2), R.id.checkbox_left)).isChecked());
        List<LineGraphicView.DataPoint> left = ReflectionHelpers.getField(chart, "mData1List");
        assertEquals(300000f / 7560, left.get(0).yData, 0.001);
        ((CompoundButton) in(rows.getChildAt(2), R.id.checkbox_left)).performClick();
        waitFor(() -> text(rows.getChildAt(2)).contains("保费：0"));
        left = ReflectionHelpers.getField(chart, "mData1List");
        assertEquals(300000f / 7200, left.get(0).yData, 0.001);
    }

    @Test
    public void editsARiskFactorAndKeepsItWhenAConditionChanges() {
        MainActivity main = openTab("13612300104", R.id.main_bottom_compare_rb);
        View page = page(main);
        both(main, page);
        View risk = in(page, R.id.product_compare_insurance_product_lv);
        assertTrue(((android.widget.CheckBox) in(risk, R.id.checkbox_left)).isChecked());
        EditText coverage = firstEdit(in(risk, R.id.container_layout_left));
        coverage.setText("500000");
        coverage.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> risks(page).contains("保费：12000") && risks(page).contains("保费：11000"));
        choose(page.findViewById(R.id.product_compare_condition_lv_left), "年龄：", "40岁");
        waitFor(() -> risks(page).contains("保费：17400") && risks(page).contains("保费：16500"));
    }

    @Test
    public void ratioChartPointsAreEachAgesBenefitOverThePremium() {
        MainActivity main = openTab("13612300105", R.id.main_bottom_compare_rb);
        View page = page(main);
        both(main, page);
        LineGraphicView chart = in(page, R.id.line_graphic1);
        List<LineGraphicView.DataPoint> left = ReflectionHelpers.getField(chart, "mData1List");
        List<LineGraphicView.DataPoint> right = ReflectionHelpers.getField(chart, "mData2List");
        assertEquals(15, left.size()); // ages 30, 35 ... 100 of a whole-life product
        assertEquals(30, left.get(0).xData);
        assertEquals(300000f / 7200, left.get(0).yData, 0.001);
        assertEquals(315000f / 7200, left.get(1).yData, 0.001);
        assertEquals(300000f / 6600, right.get(0).yData, 0.001);
        in(page, R.id.product_compare_delete_iv_right).performClick();
        idle();
        assertTrue(((List<?>) ReflectionHelpers.getField(chart, "mData2List")).isEmpty());
    }

    @Test
    public void aPickMadeOfflineLeavesTheComparisonWorkingAndASearchWithoutMatchSaysSo() {
        MainActivity main = openTab("13612300107", R.id.main_bottom_compare_rb);
        View page = page(main);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        pick(main, page, LEFT, add -> tapIn(add.findViewById(R.id.product_list), "平安福终身寿险", R.id.tv_compare));
        assertFalse(side(page, true).contains("重大疾病"));
        shadowOf(cm).setActiveNetworkInfo(online);
        in(page, R.id.product_compare_delete_iv_left).performClick();
        pick(main, page, LEFT, add -> tapIn(add.findViewById(R.id.product_list), "平安福终身寿险", R.id.tv_compare));
        waitFor(() -> side(page, true).contains("重大疾病") && risks(page).contains("保费：7200"));

        pick(main, page, RIGHT, add -> {
            add.findViewById(R.id.layout_search).performClick();
            ((TextView) shown(R.id.et_content)).setText("没有这种产品");
            assertTrue(shown(R.id.empty_view) != null && shown(R.id.search_list) == null);
            assertEquals("未搜索到您要找的产品", ((TextView) shown(R.id.search_none_tv)).getText().toString());
            ((TextView) shown(R.id.et_content)).setText("");
            find(shown(R.id.flow_tag), "金佑人生终身寿险").performClick(); // a hot tag
        });
        waitFor(() -> side(page, false).contains("轻症疾病 90000.00"));
        assertFalse(LruCacheHelper.getInstance().get("product_search_history_list").contains("金佑"));
    }

    /** Loads 平安福终身寿险 on the left and 金佑人生终身寿险 on the right. */
    static void both(MainActivity main, View page) {
        pick(main, page, LEFT, add -> tapIn(add.findViewById(R.id.product_list), "平安福终身寿险", R.id.tv_compare));
        pick(main, page, RIGHT, add -> tapIn(add.findViewById(R.id.product_list), "金佑人生终身寿险", R.id.tv_compare));
        waitFor(() -> risks(page).contains("保费：7200") && risks(page).contains("保费：6600"));
    }

    static String risks(View page) {
        return text(page.findViewById(R.id.product_compare_insurance_product_lv));
    }

    /** Opens a condition's drop-down by its label, turns the wheel to the option and confirms. */
    static void choose(View conditions, String label, String option) {
        TextView row = find(conditions, label);
        row.performClick();
        idle();
        LoopView wheel = (LoopView) shown(R.id.product_condition_content_lv);
        for (int i = 0; !wheel.getSelectedString().equals(option); i++) {
            wheel.setInitPosition(i);
            assertEquals(option + " not offered", i, wheel.getSelectedItem());
        }
        shown(R.id.product_condition_compelete_tv).performClick();
        idle();
    }

    static TextView find(View v, String startsWith) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(startsWith)) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), startsWith);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    static EditText firstEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText t = firstEdit(((ViewGroup) v).getChildAt(i));
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Picks a product for a slot on the picker screen, returns the pick to the tab and lets it load. */
    static void pick(MainActivity main, View page, int icon, Consumer<AddProductCompareActivity> how) {
        page.findViewById(icon).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).peekNextStartedActivityForResult();
        AddProductCompareActivity add = next(main);
        how.accept(add);
        idle();
        assertTrue(add.isFinishing());
        shadowOf(main).receiveResult(asked.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle();
    }

    static String name(View page, boolean left) {
        return ((TextView) page.findViewById(left ? R.id.product_compare_name_tv_left : R.id.product_compare_name_tv_right)).getText().toString();
    }

    /** Conditions and benefits shown for one slot. */
    static String side(View page, boolean left) {
        return text(page.findViewById(left ? R.id.product_compare_condition_lv_left : R.id.product_compare_condition_lv_right))
                + text(page.findViewById(left ? R.id.product_compare_protect_ruls_lv_left : R.id.product_compare_protect_ruls_lv_right));
    }
}
