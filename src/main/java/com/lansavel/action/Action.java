/*
 * Runtime method annotation: value is the path ActionManager.register maps the method to; desc is
 * optional free text.
 */
package com.lansavel.action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface Action{
	public String value();
	public String desc() default "";
}
