package cn.zalsazo.maibaoxian.appcommon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.bean.LoginBean;

/**
 * Base of the app's fragments. Subclasses put their inflated view in mView; once the activity is
 * created the common header is looked up and onInitViews, onInitListeners, onInitData run once for
 * that view.
 * Status-bar calls go to the host activity.
 */
public abstract class BaseFragment extends Fragment implements InitializationInterface {
    protected View mView;
    protected View mBackImgBtn;
    protected TextView mRightTv;
    /** The view the init hooks last ran for; a page rebuilt by a pager gets them again. */
    private View mInitializedView;

    public BaseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mView != null && mView != mInitializedView) {
            mInitializedView = mView;
            mBackImgBtn = findViewById(R.id.header_back_ib);
            if (mBackImgBtn != null) {
                mBackImgBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
            }
            // header_right_text goes to this fragment's onClick unless given another listener
            mRightTv = (TextView) findViewById(R.id.header_right_text);
            if (mRightTv != null) {
                mRightTv.setOnClickListener(this);
            }
            onInitViews();
            onInitListeners();
            onInitData();
        }
    }

    public View findViewById(int id) {
        return mView == null ? null : mView.findViewById(id);
    }

    /** Hook for an activity result meant for this fragment; empty by default. */
    public void handleResult(int requestCode, int resultCode, Intent intent) {
    }

    /** New user info from the host activity. */
    protected void onUserInfoUpdate(LoginBean loginBean) {
    }

    public void setTitle(String title) {
        TextView titleTv = (TextView) findViewById(R.id.header_title_tv);
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    public void setTitle(String title, View.OnClickListener backListener) {
        setTitle(title);
        if (mBackImgBtn != null) {
            mBackImgBtn.setOnClickListener(backListener);
        }
    }

    public void disableBack() {
        if (mBackImgBtn != null) {
            mBackImgBtn.setOnClickListener(null);
            mBackImgBtn.setVisibility(View.INVISIBLE);
        }
    }

    public void setRightText(String text, View.OnClickListener listener) {
        mRightTv = (TextView) findViewById(R.id.header_right_text);
        if (mRightTv != null) {
            mRightTv.setText(text);
            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setOnClickListener(listener);
        }
    }

    public void setRightImg(int res, View.OnClickListener listener) {
        ImageView iv = (ImageView) findViewById(R.id.header_right_iv);
        if (iv != null) {
            iv.setImageResource(res);
            iv.setVisibility(View.VISIBLE);
            iv.setOnClickListener(listener);
        }
    }

    public void setViewVisibility(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setViewGone(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void setStatusBarTintColor(int color) {
        if (getActivity() != null) {
            BrokerFragmentActivity.tintStatusBar(getActivity(), color);
        }
    }

    public void setStatusBarTintResource(int res) {
        if (getActivity() != null) {
            BrokerFragmentActivity.tintStatusBarResource(getActivity(), res);
        }
    }

    protected void t(String msg) {
        if (!TextUtils.isEmpty(msg) && getActivity() != null) {
            Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    protected void v(String msg) {
        if (BrokerApplication.DEBUG && msg != null) {
            Log.d(getClass().getSimpleName(), msg);
        }
    }
}
