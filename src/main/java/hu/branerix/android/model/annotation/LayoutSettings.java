/*
 * Runtime-retained annotation for classes, holding a layout name, a postfix and a default-layout
 * flag, which reflection can read at run time.
 */
package hu.branerix.android.model.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface LayoutSettings {
	/**
	 * The string defaults are the literal "none", not null, so readers compare against that text
	 * to detect an unset value.
	 */
	public String name() 		default "none";
	public String postfix() 	default "none";
	public boolean defaultLayout()		default false;

	
}
