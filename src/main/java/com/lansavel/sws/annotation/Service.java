/*
 * Runtime-retained method annotation holding a required value string and an optional desc that
 * defaults to empty.
 */
package com.lansavel.sws.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface Service {
	public String value();

	public String desc() default "";
}
