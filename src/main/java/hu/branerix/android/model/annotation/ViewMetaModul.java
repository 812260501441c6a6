/*
 * Runtime-retained class annotation holding a list of delegated names, which defaults to the
 * single entry "none".
 */
package hu.branerix.android.model.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewMetaModul {
	public String[] delegated() 		default {"none"};
}
