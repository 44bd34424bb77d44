/*
 * Runtime-retained parameter annotation; SWSService reads its value as the name for that parameter
 * position.
 */
package com.lansavel.sws.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PARAMETER })
public @interface Param {
	public String value();
}
