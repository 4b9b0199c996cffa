/*
 * Process-wide cache of BaseFragment instances keyed by each target class's simple name, with
 * missing ones created by reflection. getFragments reuses a cached instance only while it still
 * belongs to the same Activity, or to the same parent Fragment. Otherwise it drops the entry,
 * creates a new instance and stores it unless add is false. The application clears the cache on
 * start, and callers can remove single entries, look them up by simple name or take the last entry
 * in map order.
 */
package cn.zalsazo.maibaoxian.appcommon;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FragmentFactory
{
    /**
     * Keys are Class.getSimpleName() values, so findFragment must be given that same form of the
     * name.
     */
    private Map<String, BaseFragment> mFragments = new HashMap<>(1);
    private static FragmentFactory mFactory;

    private FragmentFactory() {
    }

    // 单例
    public static FragmentFactory getFactory() {
        // Checks once without the lock for the common case, then again inside it, so two threads
        // racing on first use do not each create an instance.
        if (mFactory == null)
        {
            synchronized (FragmentFactory.class)
            {
                if (mFactory == null)
                {
                    mFactory = new FragmentFactory();
                }
            }
        }
        return mFactory;
    }

    /**
     * 获取特定Fragment实例
     *
     * @param activity
     * @param targetFragment Fragment类型，eg: x.class
     * @return x 实例
     */
    public BaseFragment getFragments(Activity activity, Class<?> targetFragment) {
        return getFragments(activity, targetFragment, true);
    }

    /**
     * 获取特定Fragment实例
     *
     * @param activity
     * @param targetFragment
     * @param add            是否将该fragment放到map中进行缓存
     *
     * @return
     */
    public BaseFragment getFragments(Activity activity, Class<?> targetFragment, boolean add) {

        // Example: a cached HomeFragment created under activity A is requested by a recreated
        // activity B. getActivity() != B, so the entry is removed and a fresh HomeFragment is
        // loaded. A cached fragment that is detached returns null from getActivity(), never
        // matches, and is replaced.
        String tFragmentSimpleName = targetFragment.getSimpleName();
        // 判断该Fragment是否已经存在
        BaseFragment tFragment;
        Map<String, BaseFragment> fragments = mFragments;
        if (fragments.containsKey(tFragmentSimpleName))
        {
            tFragment = fragments.get(tFragmentSimpleName);
            // 判断两个activity 是否一样
            if (activity == tFragment.getActivity()) // 相同，可以直接返回
            {
                return tFragment;
            } else
            {
                // 不同（是否已经有相应fragment)
                removeFragment(targetFragment);
            }
        }
        // 加载新的fragment
        tFragment = loadFragment(targetFragment.getCanonicalName());
        // With add false, the new instance is returned uncached, and any mismatched old entry was
        // already removed above, so the map is left with no entry for that name.
        if (add)
        {
            fragments.put(tFragmentSimpleName, tFragment);
        }
        return tFragment;
    }

    public BaseFragment getFragments(Fragment fragment, Class<?> targetFragment) {
        return getFragments(fragment, targetFragment, true);
    }

    /**
     * Same lookup as the Activity overload, for nested child fragments: a cached instance is
     * reused only if getParentFragment() is the given fragment.
     */
    public BaseFragment getFragments(Fragment fragment, Class<?> targetFragment, boolean add) {
        String tFragmentSimpleName = targetFragment.getSimpleName();
        // 判断该Fragment是否已经存在
        BaseFragment tFragment;
        Map<String, BaseFragment> fragments = mFragments;
        if (fragments.containsKey(tFragmentSimpleName))
        {
            tFragment = fragments.get(tFragmentSimpleName);
            // 判断两个parentFragment 是否一样
            if (fragment == tFragment.getParentFragment()) // 相同，可以直接返回
            {
                return tFragment;
            } else
            {
                // 不同（是否已经有相应fragment)
                removeFragment(targetFragment);
            }
        }
        // 加载新的fragment
        tFragment = loadFragment(targetFragment.getCanonicalName());
        if (add)
        {
            fragments.put(tFragmentSimpleName, tFragment);
        }
        return tFragment;
    }

    /**
     * 加载特定的fragment
     *
     * @param fragmentName fragment全名
     *
     * @return x instance
     */
    private BaseFragment loadFragment(String fragmentName) {
        BaseFragment fragment = null;
        Class<?> tFragment = null;
        Object obj = null;
        try
        {
            // Class.newInstance needs a public no-argument constructor. Lookup or construction
            // failures are printed and return null, as does a class that is not a BaseFragment.
            tFragment = Class.forName(fragmentName);
            obj = tFragment.newInstance();
            if (BaseFragment.class.isAssignableFrom(obj.getClass()))
            {
                fragment = (BaseFragment) obj;
                v(String.format("%s has been loaded", fragmentName));
            } else
            {
                // 实例化出来不属于BaseFragment类型
                v(String.format("%s is not a fragment", fragmentName));
            }
        } catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        } catch (InstantiationException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return fragment;
    }

    /**
     * 从工厂类中清除特定fragment
     *
     * @param targetFragment
     */
    public void removeFragment(Class<?> targetFragment) {
        String tFragmentSimpleName = targetFragment.getSimpleName();
        Map<String, BaseFragment> fragments = mFragments;
        if (fragments.containsKey(tFragmentSimpleName))
        {
            fragments.remove(tFragmentSimpleName);
            v(String.format("%s has been removed", tFragmentSimpleName));
        }
    }

    /**
     * 根据名字获取对应的fragment
     *
     * @param tag
     *
     * @return BaseFragment
     */
    public BaseFragment findFragment(String tag) {
        Map<String, BaseFragment> fragments = mFragments;
        return fragments.get(tag);
    }

    /**
     * 获取map中最后一个key对应的fragment
     *
     * @return BaseFragment
     */
    public BaseFragment getLastFragment() {
        // Takes the last key in the HashMap's iteration order, which follows key hashes rather
        // than insertion order. Returns null when the map is empty.
        Map<String, BaseFragment> fragments = mFragments;
        Set<String> keys = fragments.keySet();
        String[] temp = new String[keys.size()];
        keys.toArray(temp);
        if (temp.length == 0)
        {
            return null;
        }
        String name = temp[temp.length - 1];
        if (fragments.containsKey(name))
        {
            return fragments.get(name);
        } else
        {
            return null;
        }
    }

    /**
     * 获取fragment简单类名
     *
     * @param cls x.class
     *
     * @return x simple name
     */
    public String getFragmentName(Class cls) {
        // A null class yields an empty string rather than throwing.
        if (cls == null)
        {
            return "";
        } else
        {
            return cls.getSimpleName();
        }
    }

    /**
     * 清空Fragment
     */
    public void clear() {
        if (mFragments != null)
        {
            mFragments.clear();
        }
    }

    /**
     * Receives the load and removal messages above; its body is empty, so they produce no output.
     */
    public void v(String msg) {
    }
}
