/*
 * Handles JPush broadcasts by branching on the intent action. Registration and custom-message
 * broadcasts are only logged. A received notification starts a version check. If the app is in the
 * foreground, it also clears the tray and passes the payload and alert text to
 * PushManager.handleOps, which shows a dialog. An opened notification, when the user is logged in,
 * passes only the payload to handleOps one second later, which navigates directly.
 */
package cn.zalsazo.maibaoxian.message;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.zalsazo.maibaoxian.appcommon.BrokerApplication;
import cn.zalsazo.maibaoxian.main.MainActivity;
import cn.zalsazo.maibaoxian.version.CheckVersion;

import java.util.List;

/**
 * JPush 推送广播接收器
 */
public class MessageReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";
	
    private NotificationManager nm;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (null == nm) {
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		
		// The empty Bundle lets the handlers below call getString without a null check; each
		// lookup then yields null.
		Bundle bundle = intent.getExtras();
		if(bundle == null){
			bundle = new Bundle();
		}
		v("onReceive - " + intent.getAction() + ", extras: ");
        
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
        	v("JPush用户注册成功");
  
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
        	v("接受到推送下来的自定义消息");

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
        	v("接受到推送下来的通知");
        	// Only arriving notifications are forwarded here; a tap on one arrives separately as
        	// ACTION_NOTIFICATION_OPENED.
        	receivingNotification(context,bundle);
        	
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
        	v("用户点击打开了通知");
        	openNotification(context, bundle);
        	
        } else {
        	v("Unhandled intent - " + intent.getAction());
        }
	}
  
    private void receivingNotification(Context context, Bundle bundle){
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        v(" title : " + title);
        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        v("message : " + message);
        final String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        v("extras : " + extras);
        
        // The version check starts for every arriving notification, whether the app is in the
        // foreground or not.
        CheckVersion.getInstance().getCheckMessage().startCheck();
        
        // In the foreground, the tray entries are cleared and the non-null alert text makes
        // handleOps ask first through a dialog. In the background, nothing more happens here, and
        // the tray notification is left for the user to open.
        if(!BrokerApplication.getApplication().getRunInBackground()){
        	JPushInterface.clearAllNotifications(context);
        	PushManager.getManager().handleOps(context, extras, message);
        }
  
    }
    
    private void openNotification(final Context context, final Bundle bundle){
    	// 已登录时延迟处理通知附带的操作
    	if (BrokerApplication.IS_LOGIN) {
    		Handler handler = new Handler();
        	
        	// The Handler is bound to the looper of the thread running onReceive, so the Runnable
        	// runs there after 1000 ms. Passing a null message makes handleOps skip its dialog.
        	// When not logged in, a tap does nothing here.
        	handler.postDelayed(new Runnable() {
    			public void run() {
    				final String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
					PushManager.getManager().handleOps(context, extras, null);
    			}
			}, 1000);
		}
    }
    
    private void jump2Activity(Context context, Class<?> activity, int activityCode){
    	String activityName =activity.getName();
    	if (!isForeground(context, activityName)) {
        	Intent gotoIntent = new Intent(context, MainActivity.class);
    		gotoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		gotoIntent.putExtra("targetActivity", activityCode);
    		context.startActivity(gotoIntent);
    	}
    }

	private boolean isForeground(Context context,String className){ 
		boolean isForeground = false;
		if(context == null || TextUtils.isEmpty(className)){  
			return isForeground;
		}
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if(list != null && list.size() > 0){
			ComponentName cpn = list.get(0).topActivity;
			if(className.equals(cpn.getClassName())){
				isForeground = true;
			}
		}
		return isForeground;
	}
	
	public void v(String msg) {
	}
}
