/*
 * Hosts a two-tab screen that swaps CompanyListFragment and AgentListFragment in the fl_content
 * container, driven by two radio buttons. The company tab is shown first. Each tab click removes
 * whichever fragments exist and puts a new instance of the chosen one in place, so a tab's state
 * is not kept between switches.
 */
package cn.zalsazo.maibaoxian.main.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.appcommon.BaseActivity;

public class CompanyListOrIntermediaryActivity extends BaseActivity {

    /**
     * 中介或公司列表 RadioGroup 对象
     */
    private RadioGroup header;

    /**
     * 中介或公司列表 RadioGroup 中的对象
     */
    private RadioButton companyButton,agentButton;
    /**
     * Fragment管理器
     */
    private FragmentManager manager;

    /**
     * Fragment Transaction对象
     */
    private FragmentTransaction transaction;

    /**
     * 两个Fragment
     */
    private Fragment companyFragment,agentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_company_list_or_intermediary);

    }

    @Override
    public void onInitViews() {
        /* 初始化 RadioButton 对象*/
        companyButton = (RadioButton) findViewById(R.id.companyid);
        agentButton = (RadioButton) findViewById(R.id.agentid);
        header = (RadioGroup) findViewById(R.id.company_list_header);

        // The manager and transaction fields serve only this first commit; onClick uses its own
        // local ones.
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        // Checks the company button so the header matches the fragment added just below.
        header.check(R.id.companyid);
        companyFragment = new CompanyListFragment();
        transaction.replace(R.id.fl_content, companyFragment);
        transaction.commit();

        companyButton.setOnClickListener(this);
        agentButton.setOnClickListener(this);
    }

    @Override
    public void onInitListeners() {

    }

    @Override
    public void onInitData() {
        setTitle("公司名称");
    }

    @Override
    public void onClick(View v) {
        // A new transaction is made per click because a committed one cannot be reused. It is
        // committed at the end for every clicked view, including the back button after finish().
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        switch (v.getId())
        {
            case R.id.header_back_ib:
                finish();
                break;
            case R.id.companyid:
                hideFragment(transaction);
                // A new fragment each time, so tapping the current tab again reloads its list from
                // scratch.
                companyFragment = new CompanyListFragment();
                transaction.replace(R.id.fl_content,companyFragment);
                break;
            case R.id.agentid:
                hideFragment(transaction);
                agentFragment = new AgentListFragment();
                transaction.replace(R.id.fl_content,agentFragment);
                break;
        }
        transaction.commit();
    }

    /**
     * 隐藏 Fragment
     *
     * @param transaction
     */
    private void hideFragment(FragmentTransaction transaction) {
        // The null checks cover the agent fragment, which stays null until its tab is first
        // chosen.
        if (companyFragment != null) {
            transaction.remove(companyFragment);
        }
        if (agentFragment != null) {
            transaction.remove(agentFragment);
        }
    }
}
