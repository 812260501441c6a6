/*
 * Runtime-retained annotation for fields, holding one required string value that reflection can
 * read at run time.
 */
package hu.branerix.android.model.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldComparator {
	public String value();
}
