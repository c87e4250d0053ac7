/*
 * Stand-in for AndroidEventBus (org.simple.eventbus), which no registry serves.
 * register() finds the object's @Subcriber methods, private ones and those of its superclasses
 * included; post() calls, on the main thread, each registered method whose parameter type takes
 * the event and whose tag matches the posted one (no tag = the default tag).
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {

    public static final String DEFAULT_TAG = "default_tag";

    private static final EventBus sDefault = new EventBus();

    private final List<Object> mSubscribers = new CopyOnWriteArrayList<Object>();

    public static EventBus getDefault() {
        return sDefault;
    }

    public void register(Object subscriber) {
        if (!mSubscribers.contains(subscriber)) {
            mSubscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        mSubscribers.remove(subscriber);
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    public void post(final Object event, final String tag) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, tag);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(event, tag);
                }
            });
        }
    }

    private void deliver(Object event, String tag) {
        for (Object subscriber : mSubscribers) {
            for (Method method : subscriberMethods(subscriber.getClass())) {
                Class<?>[] params = method.getParameterTypes();
                if (mSubscribers.contains(subscriber) && params.length == 1
                        && params[0].isInstance(event)
                        && method.getAnnotation(Subcriber.class).tag().equals(tag)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(subscriber, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    }
                }
            }
        }
    }

    /** The @Subcriber methods of a class and its superclasses; an overridden one counts once. */
    private static List<Method> subscriberMethods(Class<?> type) {
        List<Method> methods = new ArrayList<Method>();
        Set<String> seen = new HashSet<String>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                String signature = method.getName() + method.getParameterTypes().length
                        + (method.getParameterTypes().length == 1 ? method.getParameterTypes()[0].getName() : "");
                if (method.isAnnotationPresent(Subcriber.class) && seen.add(signature)) {
                    methods.add(method);
                }
            }
        }
        return methods;
    }
}
