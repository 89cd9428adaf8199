// Stand-in for xUtils 2.x ViewUtils: fills @ViewInject fields with views found by id and binds
// @OnClick / @OnLongClick / @OnItemSelected methods as listeners, by reflection over the handler's
// class and its superclasses (up to the android.* / java.* ones). Ids not found in the layout are skipped.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemSelected;
import com.lidroid.xutils.view.annotation.event.OnLongClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class ViewUtils {
    private static final String TAG = "ViewUtils";

    public static void inject(Activity activity) {
        injectInto(activity, activity);
    }

    public static void inject(View view) {
        injectInto(view, view);
    }

    public static void inject(Object handler, View root) {
        injectInto(handler, root);
    }

    private static View find(Object root, int id) {
        return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
    }

    private static void injectInto(Object handler, Object root) {
        for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                if (vi == null) continue;
                View v = find(root, vi.value());
                if (v == null) {
                    Log.w(TAG, "no view " + vi.value() + " for " + c.getName() + "." + f.getName());
                    continue;
                }
                try {
                    f.setAccessible(true);
                    f.set(handler, v);
                } catch (Exception e) {
                    Log.e(TAG, "cannot set " + c.getName() + "." + f.getName(), e);
                }
            }
            for (Method m : c.getDeclaredMethods()) {
                OnClick click = m.getAnnotation(OnClick.class);
                OnLongClick longClick = m.getAnnotation(OnLongClick.class);
                OnItemSelected selected = m.getAnnotation(OnItemSelected.class);
                if (click == null && longClick == null && selected == null) continue;
                m.setAccessible(true);
                Listener l = new Listener(handler, m);
                for (int id : click != null ? click.value() : new int[0]) {
                    View v = find(root, id);
                    if (v != null) v.setOnClickListener(l);
                }
                for (int id : longClick != null ? longClick.value() : new int[0]) {
                    View v = find(root, id);
                    if (v != null) v.setOnLongClickListener(l);
                }
                for (int id : selected != null ? selected.value() : new int[0]) {
                    View v = find(root, id);
                    if (v instanceof AdapterView) ((AdapterView<?>) v).setOnItemSelectedListener(l);
                }
            }
        }
    }

    private static boolean isFramework(Class<?> c) {
        String n = c.getName();
        return n.startsWith("android.") || n.startsWith("androidx.") || n.startsWith("java.") || n.startsWith("javax.");
    }

    /** Calls the handler method with as many of the listener's arguments as it declares. */
    private static final class Listener implements View.OnClickListener, View.OnLongClickListener,
            AdapterView.OnItemSelectedListener {
        private final Object handler;
        private final Method method;

        Listener(Object handler, Method method) {
            this.handler = handler;
            this.method = method;
        }

        private Object call(Object... args) {
            try {
                // Arguments past the handler method's parameter count are dropped, so a handler
                // may declare fewer parameters than the listener passes, unlike xUtils, which
                // invokes the handler with the listener's full argument list.
                return method.invoke(handler, Arrays.copyOf(args, method.getParameterTypes().length));
            } catch (InvocationTargetException e) {
                Throwable t = e.getCause();
                if (t instanceof RuntimeException) throw (RuntimeException) t;
                if (t instanceof Error) throw (Error) t;
                throw new RuntimeException(t);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onClick(View v) {
            call(v);
        }

        @Override
        public boolean onLongClick(View v) {
            Object r = call(v);
            return r instanceof Boolean && (Boolean) r;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            call(parent, view, position, id);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
