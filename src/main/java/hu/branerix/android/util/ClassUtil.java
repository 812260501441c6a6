/*
 * Creates objects, calls methods and reads fields by reflection. Class names resolve through
 * getClassByName, optionally checked against a parent type. newInstance and invokeMethod first
 * look up the member by the exact runtime classes of the arguments. Failing that, they scan for
 * one whose parameter count matches and whose parameter types, with primitives boxed, accept each
 * argument. Field reading walks the superclass chain up to a given bound, and checked reflection
 * exceptions are rethrown as RuntimeException.
 */
package hu.branerix.android.util;

import hu.branerix.android.CreApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ClassUtils;

/**
 * Class util.
 * Simple helper class to create instances, invoke methods and read fields via reflection.
 */
public class ClassUtil {

	public static Object newInstance(String className, Object... params) {
		return newInstance(getClassByName(className), params);
	}

	/**
	 * The resolved class must be parent or a subtype of it, otherwise getClassByName throws.
	 */
	public static Object newInstance(Class<?> parent, String className, Object... params) {
		return newInstance(getClassByName(className, parent), params);
	}

	public static Object newInstance(Class<?> clazz, Object... params) {
		try {
			Object o;
			// With no arguments, the declared no-arg constructor is used directly.
			if (params.length > 0) {
				Constructor constructor = null;
				try {
					// The exact lookup uses each argument's runtime class, so it misses
					// constructors that take supertypes, interfaces or primitives. A null argument
					// throws NullPointerException in getArgsClasses, which ends in the "No Such
					// Method" exception.
					constructor = clazz.getDeclaredConstructor(getArgsClasses(params));
				}
				catch (NoSuchMethodException e) {
					final Constructor<?>[] consturctors = clazz.getDeclaredConstructors();
					for (Constructor c : consturctors) {
						final Class<?>[] paramClasses = c.getParameterTypes();
						int argsMatch = 0;

						if (paramClasses.length != params.length) {
							continue;
						}

						// Primitive parameter types are boxed before the check because arguments
						// always arrive boxed. For example, a constructor (int, CharSequence)
						// called with (5, "x") fails the exact lookup for (Integer, String). Here
						// int becomes Integer, both arguments are assignable, argsMatch reaches 2
						// and that constructor is chosen. The first match in
						// getDeclaredConstructors order wins.
						for (int j = 0; j < paramClasses.length; j++) {
							if (ClassUtils.isPrimitiveOrWrapper(paramClasses[j])) {
								paramClasses[j] = ClassUtils.primitiveToWrapper(paramClasses[j]);
							}
							argsMatch += paramClasses[j].isAssignableFrom(params[j].getClass()) ? 1 : 0;
						}

						if (argsMatch == paramClasses.length) {
							constructor = c;
							break;
						}
					}
				}
				// If nothing matched, constructor is still null, and the NullPointerException from
				// this call becomes the "No Such Method" RuntimeException.
				o = constructor.newInstance(params);
			} else {
				o = clazz.getDeclaredConstructor().newInstance();
			}
			return o;
		}
		catch (NullPointerException e) {
			throw new RuntimeException("No Such Method (wrong parameter count or not matching types)");
		}
		catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	public static Object invokeMethod(Object receiver, String method, Object... params) {
		return invokeMethod(receiver, receiver.getClass(), method, params);
	}

	public static Object invokeMethod(Object receiver, String className, String method, Object... params) {
		return invokeMethod(receiver, getClassByName(className), method, params);
	}

	public static Object invokeMethod(Object receiver, Class<?> parent, String className, String method, Object... params) {
		return invokeMethod(receiver, getClassByName(className, parent), method, params);
	}
	public static Object invokeMethod(Object receiver, Class<?> clazz, String method, Object... params) {
		try {
			Object o;
			if (params.length > 0) {
				Method _method = null;
				try {
					// Unlike newInstance, only public methods are searched here, inherited ones
					// included, through getMethod and getMethods. The fallback uses the same
					// count-and-assignability test, and the first match wins.
					_method = clazz.getMethod(method, getArgsClasses(params));
				}
				catch (NoSuchMethodException e) {
					for (Method m : clazz.getMethods()) {
						if (m.getName().equals(method)) {
							final Class<?>[] paramClasses = m.getParameterTypes();
							if (paramClasses.length == params.length) {
								int argsMatch = 0;

								for (int j = 0; j < paramClasses.length; j++) {
									if (ClassUtils.isPrimitiveOrWrapper(paramClasses[j])) {
										paramClasses[j] = ClassUtils.primitiveToWrapper(paramClasses[j]);
									}
									argsMatch += paramClasses[j].isAssignableFrom(params[j].getClass()) ? 1 : 0;
								}

								if (argsMatch == paramClasses.length) {
									_method = m;
									break;
								}
							}
						}
					}
				}
				// A missing match leaves _method null and surfaces as "No Such Method:
				// Class.name()". A null receiver works only for static methods and only through
				// the overloads that name the class, because the receiver-only overload calls
				// receiver.getClass().
				o = _method.invoke(receiver, params);
			} else {
				o = clazz.getMethod(method).invoke(receiver);
			}
			return o;
		}
		catch (NullPointerException e) {
			throw new RuntimeException(String.format("No Such Method: %s.%s()", clazz.getSimpleName(), method));
		}
		catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	public static Class getClassByName(String className) {
		return getClassByName(className, null);
	}

	public static Class getClassByName(String className, Class<?> parent) {
		Class c = null;
		try {
			// A fully qualified name is tried first. On failure the application's package name is
			// prefixed with no separator, so a relative name must start with '.', as in
			// ".ui.Main".
			c = Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			try {
				c = Class.forName(CreApplication.getContext().getPackageName() + className);
			} catch (ClassNotFoundException e1) {
				throw new RuntimeException(e1);
			}
		}
		catch (NullPointerException e) {
			// A null className lands here and returns null, skipping the parent check.
			return c;
		}

		// A class outside parent's hierarchy is rejected; with parent null, any class passes.
		if (c != null && parent != null && !parent.isAssignableFrom(c)) {
			throw new RuntimeException(String.format("%s not assignable from %s", parent, c));
		}

		return c;
	}

	private static Class[] getArgsClasses(Object[] params) {
		final Class[] paramClasses = new Class[params.length];
		for (int i = 0; i < params.length; i++) {
			paramClasses[i] = params[i].getClass();
		}
		return paramClasses;
	}

	public static Object get(Class<?> objClass, String fieldName) {
		try {
			// The class needs an accessible no-arg constructor. A fresh instance is built just to
			// read the field, so the result is the field's value right after construction.
			return get(objClass.newInstance(), fieldName, Object.class);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static Object get(Object object, String fieldName) {
		return get(object, fieldName, Object.class);
	}

	public static Object get(Object object, String fieldName, Class superClass) {
		Field f;
		Class clazz = object.getClass();

		// The runtime class is searched first, then each superclass in turn. When a step lands on
		// superClass, that class is searched too and the loop ends; a field not found by then
		// gives null. With the default Object.class, a field declared anywhere in the chain is
		// found.
		do {
			try {
				f = clazz.getDeclaredField(fieldName);
				f.setAccessible(true);
				try {
					return f.get(object);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
				if (clazz == superClass) {
					try {
						f = clazz.getDeclaredField(fieldName);
						f.setAccessible(true);
						try {
							return f.get(object);
						} catch (IllegalAccessException e2) {
							throw new RuntimeException(e2);
						}
					} catch (NoSuchFieldException e2) {
						break;
					}
				}
			}
		} while (clazz != superClass);
		return null;
	}

	public static Field[] getAllDeclaredFields(Class clazz) {
		return getAllDeclaredFields(clazz, Object.class);
	}

	public static Field[] getAllDeclaredFields(Class objClass, Class superClass) {
		Class clazz = objClass;
		final List<Field> fields = new ArrayList<>();
		// superClass must be objClass or one of its ancestors. Fields are gathered subclass first,
		// and superClass's own fields are included.
		while (!clazz.equals(superClass)) {
			fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
			clazz = clazz.getSuperclass();
		}
		fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
		return fields.toArray(new Field[0]);
	}
}
