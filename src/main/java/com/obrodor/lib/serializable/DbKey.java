/*
 * Gives a field a column name that DatabaseParser uses instead of the field name when reading and
 * saving.
 */
package com.obrodor.lib.serializable;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD })
public @interface DbKey {
	/** 指定了数据库映射的列名 */
	public abstract String name();
}
