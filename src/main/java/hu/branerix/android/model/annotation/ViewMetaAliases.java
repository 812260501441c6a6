/*
 * Runtime-retained annotation for fields or methods that holds a required array of alias strings.
 */
package hu.branerix.android.model.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewMetaAliases {
	public String[] value();
}
