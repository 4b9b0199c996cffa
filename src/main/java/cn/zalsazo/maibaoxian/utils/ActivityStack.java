/*
 * Keeps one process-wide list of open activities, oldest first, so code can read or remove the
 * newest one and finish all of them at once. The single instance comes from getStack(), which
 * builds it lazily under a class lock. Activities are added and removed one by one, while pop and
 * top work on the list's tail. exit(true) finishes every listed activity and then ends the
 * process.
 */
package cn.zalsazo.maibaoxian.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class ActivityStack {

    private static List<Activity> mStack;

    private static ActivityStack mInstance;

    private Context mContext;

    private ActivityStack() {
        mStack = new LinkedList<Activity>();
    }


    /**
     * Checks mInstance once without the lock as a fast path and again inside it, so two threads
     * racing on the first call still build only one instance.
     */
    public static ActivityStack getStack() {

        if (mInstance == null) {
            synchronized (ActivityStack.class) {
                if (mInstance == null) {
                    mInstance = new ActivityStack();
                }
            }
        }

        return mInstance;
    }


    public void init(Context context) {

        mContext = context;

    }

    public void add(Activity activity) {
        if (activity != null) {
            mStack.add(activity);
            v(activity.getComponentName() + " has been added.");
        }
    }

    /**
     * Returns the given activity whether or not it was listed; null or an unlisted activity leaves
     * the list unchanged.
     */
    public Activity remove(Activity activity) {
        if (activity != null && mStack.contains(activity)) {
            mStack.remove(activity);
            v(activity.getComponentName() + " has been removed.");
        }
        return activity;
    }

    /**
     * The newest entry is the last one added; on an empty list get(-1) throws
     * IndexOutOfBoundsException, so call size() first when the list may be empty.
     */
    public Activity pop() {

        int index = mStack.size();
        Activity activity = mStack.get(index - 1);

        mStack.remove(activity);
        v(activity.getComponentName() + " has been removed.");
        return activity;
    }


    /**
     * Same tail read as pop, but the entry stays listed; it also throws on an empty list.
     */
    public Activity top() {
        int index = mStack.size();
        return mStack.get(index - 1);

    }


    public void exit() {
        exit(true);
    }

    public void exit(boolean exitProcess) {


        v("application exited.");
        // Removes through the iterator, because calling mStack.remove inside this loop would throw
        // ConcurrentModificationException; activities already finishing are dropped without a
        // second finish().
        Iterator iterator = mStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = (Activity) iterator.next();
            if (activity != null && mStack.contains(activity)) {
                iterator.remove();
                if (!activity.isFinishing()) {
                    activity.finish();
                }

            }
        }

        // killProcess ends the app's own process by its pid, and System.exit(1) follows as a
        // second stop.
        if (exitProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }

    }

    public int size() {
        return mStack.size();
    }


    public void v(String msg) {
    }

}
