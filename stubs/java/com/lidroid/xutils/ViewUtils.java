// Stand-in for xUtils 2 (com.lidroid.xutils), not served: fills @ViewInject fields and wires @OnClick/@OnItemClick/@OnKey methods.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnKey;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class ViewUtils {

	/** Sets the @ContentView layout, then injects from the window. */
	public static void inject(Activity activity) {
		ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
		if (contentView != null) {
			activity.setContentView(contentView.value());
		}
		inject(activity, activity.getWindow().getDecorView());
	}

	/** Looks up the ids in root, for the handler's class and its own superclasses (not the framework's). */
	public static void inject(Object handler, View root) {
		for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android.")
				&& !c.getName().startsWith("java."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				View view = viewInject == null ? null : root.findViewById(viewInject.value());
				if (view != null) {
					try {
						field.setAccessible(true);
						field.set(handler, view);
					} catch (Exception e) {
						Log.e("ViewUtils", "cannot inject " + c.getName() + "." + field.getName(), e);
					}
				}
			}
			// Only @OnClick, @OnItemClick and @OnKey are wired, where xUtils also handles others
			// such as @OnLongClick and @OnTouch.
			for (Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
				OnKey onKey = method.getAnnotation(OnKey.class);
				if (onClick == null && onItemClick == null && onKey == null) {
					continue;
				}
				method.setAccessible(true);
				Listener listener = new Listener(handler, method);
				for (int id : onClick == null ? new int[0] : onClick.value()) {
					View view = root.findViewById(id);
					if (view != null) {
						view.setOnClickListener(listener);
					}
				}
				for (int id : onItemClick == null ? new int[0] : onItemClick.value()) {
					View view = root.findViewById(id);
					if (view instanceof AdapterView) {
						((AdapterView<?>) view).setOnItemClickListener(listener);
					}
				}
				for (int id : onKey == null ? new int[0] : onKey.value()) {
					View view = root.findViewById(id);
					if (view != null) {
						view.setOnKeyListener(listener);
					}
				}
			}
		}
	}

	/** Calls the method with the listener's arguments (as many as it declares). */
	private static class Listener implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnKeyListener {

		private final Object handler;

		private final Method method;

		Listener(Object handler, Method method) {
			this.handler = handler;
			this.method = method;
		}

		@Override
		public void onClick(View v) {
			call(v);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			call(parent, view, position, id);
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			return Boolean.TRUE.equals(call(v, keyCode, event));
		}

		private Object call(Object... args) {
			try {
				// Extra listener arguments are dropped to fit the method's parameter count, so an
				// @OnClick method may take none, where xUtils passes every argument and the method
				// must declare them all.
				return method.invoke(handler, Arrays.copyOf(args, method.getParameterTypes().length));
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
