package cn.zalsazo.maibaoxian.behavior;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatisticsHelper {

    private List<StatisticsInterface> mTask;

    public static final StatisticsHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    private StatisticsHelper() {

    }

    public void start(Context context) {
        prepare(context);
        upload();
    }

    private void prepare(Context context) {
        mTask = new ArrayList<>();
        for (StatisticsInterface task : new StatisticsInterface[]{new BehaviorInfo(context), new DeviceInfo(context)}) {
            if (task.prepare()) {
                mTask.add(task);
            }
        }
    }

    private void upload() {
        for (StatisticsInterface task : mTask) {
            task.upload();
        }
    }

    private static class LazyHolder {
        private static final StatisticsHelper INSTANCE = new StatisticsHelper();
    }
}
