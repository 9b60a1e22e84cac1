// Stand-in for xUtils 2 (com.lidroid.xutils), not served: the views whose key events call the method (View, int, KeyEvent).
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnKey {
	int[] value();
}
