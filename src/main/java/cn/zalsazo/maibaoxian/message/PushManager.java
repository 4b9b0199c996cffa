/*
 * A singleton that keeps this device's JPush alias and turns push payloads into navigation. An
 * alias is "03_" plus the user id while logged in, or "04_" plus the device id otherwise. Each new
 * alias is set with JPush and also posted to the broker server. A failed JPush result is retried
 * after 60 s as long as that alias is still current. init must supply a Context before any alias
 * call. handleOps parses a payload's JSON, makes sure an activity exists, and hands off to
 * gotoDetail, which routes on its "op" code.
 */
package cn.zalsazo.maibaoxian.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.zalsazo.maibaoxian.http.BrokerBaseRequest;
import cn.zalsazo.maibaoxian.http.BrokerJsonRequest;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.utils.ActivityStack;
import cn.zalsazo.maibaoxian.utils.AndroidUtils;
import cn.zalsazo.maibaoxian.utils.BrokerPageDealUtil;
import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.view.CommonDialogView;
import cn.zalsazo.maibaoxian.web.WebActivity;

import java.util.Set;

import org.json.JSONObject;

public class PushManager {
	
	private static PushManager mManager;
	
	private static final String ADD_ALIAS = "http://p.broker-app.example/index.php?c=Broker&a=addAlias";
			
	private Context mContext;
	
	/**
	 * Becomes true only on a JPush success code, and false on a JPush failure or a failed server
	 * request. A server success leaves it unchanged.
	 */
	private boolean mRegistComplete = false;
	
	private Handler mHandler = new Handler();
	
	/**
	 * Loaded from the cache when the singleton is created, so an alias from an earlier run is not
	 * registered again.
	 */
	private String mCurrentAlias = CacheUtils.getString("current_alias");
	
    private TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, final String alias, Set<String> tags) {
            // Code 0 is success, and only then is the alias stored in the cache. Any other code
            // schedules a fresh attempt.
            switch (code) {
            case 0:
            	mRegistComplete = true;
                CacheUtils.putString("current_alias", alias);
                log("jpush 注册成功" + alias);
                break;
            default:
                log("alias 注册失败，错误码：" + code);
            	mRegistComplete = false;
            	retry(new Runnable() {
					@Override
					public void run() {
						// A retry is dropped when the alias changed during the 60 s wait, so a
						// stale alias cannot replace the newer one.
						if (TextUtils.equals(alias, mCurrentAlias)) {
							JPushInterface.setAlias(mContext, alias, mAliasCallback);
						}
					}
				});
                break;
            }
        }
    };
	private PushManager(){
		
	}
	
	public static PushManager getManager(){
		if (null == mManager) {
			synchronized (PushManager.class) {
				mManager = new PushManager();
			}
		}
		
		return mManager;
	}
	
	/**
	 * The stored Context is used for setAlias, for the device id and for the retried setAlias
	 * calls.
	 */
	public void init(Context context) {
		mContext = context;
	}
	
	public void registerAlias(final String uid){
		// For example, uid "42" gives "03_42". If it equals the current alias, neither JPush nor
		// the server is contacted again. Otherwise the alias is stored in memory and in the cache
		// before any result is known.
		final String alias = String.format("03_%s", uid);
		
		if (TextUtils.equals(mCurrentAlias, alias)) {
			return;
		}
		else {
			mCurrentAlias = alias;
			CacheUtils.putString("current_alias", alias);
		}
		
        JPushInterface.setAlias(mContext, alias, mAliasCallback);
        
        BrokerBaseRequest request = new BrokerJsonRequest(null){
        	 // The request's success code is overridden to "0".
        	 protected CharSequence getSuccessedCode() { return "0"; }; 
        };
        request.setUrl(ADD_ALIAS)
        	.addParams("alias", alias)
	        .setListener(new BrokerBaseRequest.OnRequestListener() {
				@Override
				public void onSucceed(String response) {
					log("broker 别名注册成功" + alias);
				}
				
				@Override
				public void onFailed(int errorCode) {
					// A server failure clears the flag even if JPush has already reported success.
					mRegistComplete = false;
					log(errorCode+"");
				}
			})
	        .request();
        
	}
	
	/**
	 * A stored login with a non-empty uid registers the user alias. Any other case registers the
	 * device alias. When the login flag was true but the uid is empty, the flag is also reset to
	 * false.
	 */
	public void registerAliasWhenFirstStart() {
		boolean isLogin = CacheUtils.getBoolean("last_login_status");
		String Uid = CacheUtils.getString("current_uid");
		if (isLogin && !TextUtils.isEmpty(Uid)) {
			PushManager.getManager().registerAlias(Uid);
		}
		else {
			registerAliasWhenExit();
			if (isLogin) {
				CacheUtils.putBoolean("last_login_status", false);
			}
		}
	}
	
	/**
	 * 退出登录注册的别名
	 */
    public void registerAliasWhenExit(){
    	String deviceId = AndroidUtils.getDeviceId(mContext);

    	// For example, device id "abc" gives "04_abc". Unlike registerAlias, the cache is written
    	// only by the JPush success callback.
    	final String alias = String.format("04_%s", deviceId);
    	
    	if (TextUtils.equals(mCurrentAlias, alias)) {
    		return;
    	}
    	else {
    		mCurrentAlias = alias;
    	}
    	
        JPushInterface.setAlias(mContext, alias, mAliasCallback);
 
        BrokerBaseRequest request = new BrokerJsonRequest(null){
        	 protected CharSequence getSuccessedCode() { return "0"; }; 
        };
        request.setUrl(ADD_ALIAS)
        	.addParams("alias", alias)
	        .setListener(new BrokerBaseRequest.OnRequestListener() {
				@Override
				public void onSucceed(String response) {
					log("别名注册成功" + alias);
				}
				
				@Override
				public void onFailed(int errorCode) {
					mRegistComplete = false;
					log(errorCode+"");
				}
			})
	        .request();
	}
    
    public String getCurrentAlias () {
    	return mCurrentAlias;
    }
    
    /**
     * If parsing throws, for example for extras that are not a JSON object, the call returns
     * silently. An empty object "{}" is ignored as well.
     */
    public void handleOps(Context context, String extras, String message){
    	final JSONObject temp;
    	try {
    		temp = new JSONObject(extras);
		} catch (Exception e) {
			return;
		}
    	
    	if (temp == null || temp.length() == 0) {
			return;
		}
    	
    	// With no activity on the stack, MainActivity is started in a new task, as a non-activity
    	// Context requires. After 500 ms, the top of the stack is taken as the host for
    	// navigation.
    	if (ActivityStack.getStack().size() == 0) {
    		Intent i = new Intent(context, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Activity main = ActivityStack.getStack().top();
					gotoDetail(temp, main);
				}
			}, 500);
		}
		else{
			final Activity activity = ActivityStack.getStack().top();
			// A non-null message, which comes from a notification arriving in the foreground, asks
			// through a dialog first. Confirming dismisses it and navigates, while cancelling does
			// nothing. A null message navigates at once.
			if (message != null) {
				final CommonDialogView tipsDialog = new  CommonDialogView (activity);
				tipsDialog.setCallback(new CommonDialogView.OnCallback() {
					@Override
					public void onDone() {
						tipsDialog.dismiss();
						
						gotoDetail(temp, activity);
					}

					@Override
					public void onCancel() {
					}
				});
				tipsDialog.show();
				tipsDialog.setTitleText("消息通知");
				tipsDialog.setContentText(message);
				tipsDialog.setOkTitle("去看看");
			}
			else{
				gotoDetail(temp, activity);
			}
		}
    	
    }
    
    /**
     * Both values start at -1, and a key that is missing or not an int throws, which leaves the
     * rest unread. For example, {"op":0} sets op to 0, then fails on pageid, which stays -1, and
     * still opens MessageActivity. A negative op or one above 100 does nothing.
     */
    private void gotoDetail(JSONObject info, final Activity activity){
    	int op = -1;
    	int pageid = -1;
    	try {
			op = info.getInt("op");
			pageid = info.getInt("pageid");
		} catch (Exception e) {
		}
    	
    	if (op == 0) {
    		Intent intent =new Intent(activity,MessageActivity.class);
    		activity.startActivity(intent);
		}
    	else if(op == 100) {// url
    		BrokerBaseRequest request = new BrokerJsonRequest(){
    			@Override
    			protected void networkErrorCallback() {
    				super.networkErrorCallback();
					Toast.makeText(activity.getApplicationContext(), "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
    			}
    		};
    		// The page id is sent so the server can return the address to open.
    		request.setUrl("https://fw.broker-app.example/ToUrl/getToUrl")
    			.addParams("pageid", pageid);
    		
    		request.setListener(new BrokerBaseRequest.OnRequestListener() {
    			
				@Override
				public void onSucceed(String result) {
					try {
						// The response's "url" field is opened in WebActivity with the action bar
						// shown, the title "消息详情" and hijack checking on. A missing field ends in
						// the same toast as a network error.
						String url = new JSONObject(result).getString("url");
						Intent intent = new Intent(activity, WebActivity.class);
						intent.putExtra("hideActionBar", false);
						intent.putExtra("title", "消息详情");
						intent.putExtra("url", url);
						intent.putExtra("checkHijack", true);
						activity.startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(activity.getApplicationContext(), "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
					}
					
				}
				
				@Override
				public void onFailed(int errorCode) {
					Toast.makeText(activity.getApplicationContext(), "错误码：" + errorCode, Toast.LENGTH_SHORT).show();
				}
    		}).request();
    		
    	}
    	else if(op > 0 && op < 100) {
    		// Codes 1 to 99 go to BrokerPageDealUtil, and only the constructor call is relied on;
    		// the object is not kept.
    		new BrokerPageDealUtil(activity, op, "MainActivity");
    	}
    }
    
    public boolean getRigisterCompelete() {
    	return mRegistComplete;
    }
    
    private void retry(final Runnable runnable) {
    	// Posts to mHandler, which is bound to the looper of the thread that created the
    	// singleton, with a 60000 ms delay.
    	mHandler.postDelayed(runnable, 60000);
    }
    
    private void log(String msg) {
    }
}
