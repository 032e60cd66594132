// Stand-in for the Weex page engine's component marker (Weex is not served here); lazyload says
// whether the component's view may wait until it is shown.
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Component {
    boolean lazyload() default true;
}
