/*
 * Runtime-retained annotation for fields or methods carrying view metadata: an id, meta strings, a
 * getter name, a renderer name and an image flag, each with a default.
 */
package hu.branerix.android.model.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewMeta {
	public String id() 			default "auto";
	public String[] meta() 		default {"none"};	
	public String getter() 		default "toString";
	public String renderer() 	default "setViewValue";
	public boolean image() 		default false;
}
