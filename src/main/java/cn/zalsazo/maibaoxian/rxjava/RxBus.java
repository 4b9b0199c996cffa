package cn.zalsazo.maibaoxian.rxjava;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Event bus on RxJava 1 subjects: post(tag, content) reaches every Observable registered for the
 * tag and not yet unregistered.
 */
public class RxBus {
    private static RxBus mInstance;
    private final ConcurrentHashMap<Object, List<Subject>> mSubjects = new ConcurrentHashMap<>();

    public static synchronized RxBus get() {
        if (mInstance == null) {
            mInstance = new RxBus();
        }
        return mInstance;
    }

    public synchronized <T> Observable<T> register(Object tag, Class<T> clazz) {
        List<Subject> list = mSubjects.get(tag);
        if (list == null) {
            list = new ArrayList<>();
            mSubjects.put(tag, list);
        }
        Subject<T, T> subject = new SerializedSubject<T, T>(PublishSubject.<T>create());
        list.add(subject);
        return subject;
    }

    public synchronized void unregister(Object tag, Observable<?> observable) {
        List<Subject> list = mSubjects.get(tag);
        if (list != null) {
            list.remove(observable);
            if (list.isEmpty()) {
                mSubjects.remove(tag);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void post(Object tag, Object content) {
        List<Subject> list;
        synchronized (this) {
            list = mSubjects.get(tag) == null ? null : new ArrayList<>(mSubjects.get(tag));
        }
        if (list != null) {
            for (Subject subject : list) {
                subject.onNext(content);
            }
        }
    }
}
