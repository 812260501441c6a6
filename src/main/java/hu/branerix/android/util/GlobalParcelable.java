/*
 * Writes the runtime class name into the parcel, then each instance field's value. The shared
 * creator reads the name back, builds the object through its no-argument constructor and sets the
 * fields in the same order. Writer and reader both walk getParcelFields, which leaves out static
 * and transient fields, so the two sides agree on field order.
 */
package hu.branerix.android.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable base for every model: the runtime class and its instance fields travel in the
 * parcel, so an object put in a Bundle comes back as its own class with its values.
 */
public abstract class GlobalParcelable implements Parcelable {

	public static final Parcelable.Creator<GlobalParcelable> CREATOR = new Parcelable.Creator<GlobalParcelable>() {
		@Override
		public GlobalParcelable createFromParcel(Parcel source) {
			try {
				Class<?> clazz = Class.forName(source.readString());
				// Every subclass needs a no-argument constructor; a private one works, as it is
				// made accessible.
				Constructor<?> constructor = clazz.getDeclaredConstructor();
				constructor.setAccessible(true);
				GlobalParcelable object = (GlobalParcelable) constructor.newInstance();
				for (Field f : getParcelFields(clazz)) {
					// Values must be read in the order writeValue wrote them; sharing
					// getParcelFields with writeToParcel keeps the two in step.
					f.set(object, source.readValue(clazz.getClassLoader()));
				}
				return object;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public GlobalParcelable[] newArray(int size) {
			return new GlobalParcelable[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The class name goes first because the creator needs it to choose the class before
		// reading any field.
		dest.writeString(getClass().getName());
		try {
			for (Field f : getParcelFields(getClass())) {
				dest.writeValue(f.get(this));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field[] getParcelFields(Class<?> clazz) {
		Field[] all = ClassUtil.getAllDeclaredFields(clazz, GlobalParcelable.class);
		List<Field> fields = new ArrayList<>();
		for (Field f : all) {
			// Fields are made accessible here, so both reading and writing reach private fields of
			// subclasses.
			if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields.toArray(new Field[0]);
	}
}
