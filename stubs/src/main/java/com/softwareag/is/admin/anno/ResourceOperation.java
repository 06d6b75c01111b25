package com.softwareag.is.admin.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the host server's admin framework: maps an HTTP method and url template onto a
 * resource method. An expandable operation always gets the request's expand flag.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ResourceOperation {
	String description();

	String method();

	String url();

	boolean expandable() default false;
}
