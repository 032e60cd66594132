// Stand-in for the Weex page engine's marker of methods a page may call (Weex is not served here);
// uiThread says whether the call runs on the main thread.
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    /**
     * Weex's alias member is absent here.
     */
    boolean uiThread() default true;
}
