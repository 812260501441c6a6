/*
 * Binds model members marked with ViewMeta to child views of one container view. The constructor
 * that takes a model class scans it once by reflection into ViewMetaDefinition entries, each
 * holding a view id, getter, renderer, delegator and meta keys. It caches them per class in
 * sParsedClass and registers each target view as a ViewMetaData tagged onto that view.
 * bindModelToView then walks the definitions, reads each value through its getter (first through a
 * delegating getter when one is set) and passes it in a Params copy to ViewBinder. Image values
 * only load if setImageLoader was called before binding.
 */
package hu.branerix.android.model.view;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import hu.branerix.android.CreApplication;
import hu.branerix.android.R;
import hu.branerix.android.model.SpiceImageLoader;
import hu.branerix.android.model.abstracts.AbstractModel;
import hu.branerix.android.model.annotation.ViewMeta;
import hu.branerix.android.model.annotation.ViewMetaAliases;
import hu.branerix.android.model.annotation.ViewMetaModul;
import hu.branerix.android.util.ClassUtil;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.droidparts.util.L;

public class MetaContainer {
	private final static int METADATA = R.id.branerix__viewmeta;
	private final static int METACNTNR = R.id.branerix__metacontainer;
	private final static int VIEWCNTNR = R.id.branerix__metacontainer;
	/**
	 * Keyed by the top-level model class; the list stored is the one built by the container that
	 * parsed the class, so later containers for that class share the same list instance.
	 */
	private static HashMap<Class<? extends AbstractModel>, ArrayList<ViewMetaDefinition>> sParsedClass = new HashMap<Class<? extends AbstractModel>, ArrayList<ViewMetaDefinition>>();
	private View mContainerView;
	private SpiceImageLoader mImageLoader;
	private ArrayList<ViewMetaDefinition> mDefinitions = new ArrayList<ViewMetaDefinition>();
	/**
	 * Registered views keyed by resource id; a ':layout' definition is stored under VIEWCNTNR and
	 * points at the container view itself.
	 */
	private SparseArray<ViewMetaData> mMetaHolder = new SparseArray<ViewMetaData>();
	private SparseArray<Integer> mAliases;

	/**
	 * 
	 * @param view
	 */
	public MetaContainer(View view) {
		mContainerView = view;
		// The tag lets the static get(View) find this container from the view alone.
		view.setTag(METACNTNR, this);
	}

	/**
	 * 
	 * parse annotated model and assemble view binding information and register
	 * views
	 * 
	 * @param view
	 * @param modul
	 */
	public MetaContainer(View view, Class<? extends AbstractModel> modul) {
		if (this.mDefinitions.size() > 0) {
			throw new RuntimeException("MetaContainer called twice.");
		}
		mContainerView = view;
		view.setTag(METACNTNR, this);
		if (null != modul) {
			// Reflection runs only on the first container for a class; later ones reuse the cached
			// definitions.
			if (!sParsedClass.containsKey(modul)) {
				renderViewMetaAnnotations(modul);
			}
			mDefinitions = sParsedClass.get(modul);
		}
		for (ViewMetaDefinition definition : mDefinitions) {
			// The ':layout' marker id binds to the container view directly instead of to a child
			// looked up by id.
			if (definition.ID == VIEWCNTNR)
				mMetaHolder.put(definition.ID, new ViewMetaData(mContainerView,
						definition.METAKEYS));
			else
				registerView(definition.ID, definition.METAKEYS);
		}
	}

	private ViewMetaData getMeta(int id) {
		// An unregistered id yields a new empty ViewMetaData whose view is null, so callers check
		// the view rather than the returned object.
		return mMetaHolder.get(id, new ViewMetaData());
	}

	public View getView(int id) {
		return getMeta(id).view;
	}

	/**
	 * 
	 * call view render methods with data from annotated module
	 * 
	 * @param model
	 * @param bindDataParams
	 */
	public void bindModelToView(AbstractModel model, Params bindDataParams) {
		ViewBinder binder = new ViewBinder();
		for (ViewMetaDefinition definition : mDefinitions) {
			View v = getMeta(definition.ID).view;
			if (null != v) {
				Params p;
				// Each definition gets its own copy, so the VAL, SIL and PRNT entries put below
				// neither reach the caller's Params nor carry over to the next definition.
				if (bindDataParams != null)
					p = (Params) bindDataParams.clone();
				else
					p = Params.build();

				AbstractModel modul = model;
				// A definition found in a nested model reads from the sub-model returned by the
				// named method; a null sub-model hides the view.
				if (definition.DELEGATOR != null) {
					modul = (AbstractModel) ClassUtil.invokeMethod(model,
							definition.DELEGATOR);
				}
				if (modul != null) {
					p.put(Params.Key.VAL, ClassUtil.invokeMethod(modul,
							definition.GETTER));
					// The check runs on the value just stored in VAL, so it can only disable a
					// view whose getter returns a model.
					if (isModuleEnabled(p)) {
						if (Boolean.valueOf(definition.IMAGE))
							p.put(Params.Key.SIL, mImageLoader);
						// The outer model is passed as PRNT whenever the value came through a
						// delegator or is itself a model.
						if (!model.equals(modul)
								|| p.is(Params.Key.VAL, AbstractModel.class))
							p.put(Params.Key.PRNT, model);
						binder.setViewValue(v, definition.RENDERER, p);
					} else {
						L.i("Modul (%s) is disabled.", model);
						v.setVisibility(View.GONE);
					}
				} else {
					L.i("Modul (%s) is null.", definition.DELEGATOR);
					v.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Reads the string array "DISABLED_MODS" from the Bundle under CFG and reports false when the
	 * value's simple class name is listed. Any exception, such as a missing CFG or array, leaves
	 * the result true.
	 */
	private boolean isModuleEnabled(Params p) {
		boolean response = true;
		try {
			List<String> disabledStrings = Arrays.asList(((Bundle) p
					.get(Params.Key.CFG)).getStringArray("DISABLED_MODS"));
			if (p.is(Params.Key.VAL, AbstractModel.class)) {
				if (disabledStrings.contains(p.get(Params.Key.VAL).getClass()
						.getSimpleName()))
					response = false;
			}
		} catch (Exception ex) {
		}
		return response;
	}

	private void renderViewMetaAnnotations(Class modul) {
		renderViewMetaAnnotations(modul, null, null);

	}

	/**
	 * Collects definitions from annotated fields and public methods into mDefinitions. It then
	 * recurses into methods whose return type is a model class annotated with ViewMetaModul. In a
	 * recursive call, delegegatedIds limits which ids are taken and delegatorMethod records the
	 * method to call on the outer model.
	 */
	private void renderViewMetaAnnotations(Class modul,
			String[] delegegatedIds, String delegatorMethod) {
		int i, len;
		Field[] fields = ClassUtil.getAllDeclaredFields(modul,
				AbstractModel.class);
		for (i = 0, len = fields.length; i < len; i++) {
			Field field = fields[i];
			ViewMetaDefinition definition = renderViewMetaAnnotation(field,
					modul.getSimpleName(), delegegatedIds, delegatorMethod);
			if (definition != null) {
				mDefinitions.add(definition);
				definitionAlias(
						field.getAnnotation(ViewMetaAliases.class),
						definition);
			}

		}
		// getMethods returns only public methods, inherited ones included.
		Method[] methods = modul.getMethods();
		for (i = 0, len = methods.length; i < len; i++) {
			Method method = methods[i];
			ViewMetaDefinition definition = renderViewMetaAnnotation(method,
					modul.getSimpleName(), delegegatedIds, delegatorMethod);

			if (definition != null) {
				mDefinitions.add(definition);
				definitionAlias(
						method.getAnnotation(ViewMetaAliases.class),
						definition);
			}
			if (AbstractModel.class.isAssignableFrom(method.getReturnType())) {
				ViewMetaModul viewMetaModul = (ViewMetaModul) method
						.getReturnType().getAnnotation(ViewMetaModul.class);
				if (viewMetaModul != null
						&& !viewMetaModul.delegated()[0].equals("none")) {
					renderViewMetaAnnotations(method.getReturnType(),
							viewMetaModul.delegated(), method.getName());
				}
			}
		}
		// Only the top-level call caches; nested calls add to the same list, which the top-level
		// call then stores.
		if (delegegatedIds == null)
			sParsedClass.put(modul, mDefinitions);
	}

	/**
	 * Each alias id gets a copy of the definition, so one value renders into several views;
	 * aliases that do not resolve to an id are dropped.
	 */
	private void definitionAlias(ViewMetaAliases viewMetaAliases,
			ViewMetaDefinition definition) {
		if (viewMetaAliases != null) {
			for (String alias : viewMetaAliases.value()) {
				int aliasID = parseMetaId(alias);
				if (aliasID != 0)
					mDefinitions.add(new ViewMetaDefinition(aliasID,
							definition.METAKEYS, definition.GETTER,
							definition.RENDERER, definition.DELEGATOR,
							definition.IMAGE));
			}
		}
	}

	private <AnnotatedMember extends Member & AnnotatedElement> ViewMetaDefinition renderViewMetaAnnotation(
			AnnotatedMember member, String prefix) {
		return renderViewMetaAnnotation(member, prefix, null, null);
	}

	private <AnnotatedMember extends Member & AnnotatedElement> ViewMetaDefinition renderViewMetaAnnotation(
			AnnotatedMember member, String prefix, String[] delegated,
			String delagatorName) {
		ViewMeta annotation = ((AnnotatedElement) member)
				.getAnnotation(ViewMeta.class);
		ViewMetaDefinition definition = null;
		if (annotation != null) {
			String metaId;
			// With id "auto" the id is built from class and member name, e.g. class User, field
			// firstName gives "user_firstname".
			if (annotation.id().equals("auto"))
				metaId = String.format("%s_%s", prefix, member.getName())
						.toLowerCase();
			else
				metaId = annotation.id();

			// Inside a nested model only ids listed in the module's delegated array are kept.
			if (delegated == null
					|| (delegated != null && ArrayUtils.indexOf(delegated,
							metaId) > -1)) {
				int id = parseMetaId(metaId);
				// An id of 0 is treated as unresolved, and the member is skipped.
				if (id != 0) {
					String getter = annotation.getter();
					// The default getter "toString" means "call this member": a method is called
					// by its own name, and a field through "get" plus its capitalised name, e.g.
					// field "price" gives "getPrice".
					if (getter.equals("toString") && member instanceof Method)
						getter = member.getName();
					if (getter.equals("toString") && member instanceof Field)
						getter = "get"
								+ WordUtils.capitalize(member.getName());

					ArrayList<String> mkeys = new ArrayList<String>();
					if (annotation.image())
						mkeys.addAll(SpiceImageLoader.META_KEYS);
					// A meta list starting with "none" adds no keys beyond the image keys.
					if (!annotation.meta()[0].equals("none"))
						mkeys.addAll(Arrays.asList(annotation.meta()));
					definition = new ViewMetaDefinition(id,
							mkeys.toArray(new String[mkeys.size()]), getter,
							annotation.renderer(), delagatorName,
							annotation.image());
				}
			}
		}
		return definition;
	}

	private int parseMetaId(String strId) {
		return (strId.substring(0, 1).equals(":")
				&& strId.substring(1).equals("layout") ? VIEWCNTNR
				: CreApplication.getResourceId(String.format("%s/%s", "@id",
						strId)));
	}

	/* Registering views */

	public MetaContainer registerView(int id) {
		registerView(id, null);
		return this;
	}

	public MetaContainer registerView(int id, String[] metaProps) {
		// Ids with no matching view in the container are silently not registered.
		View v = mContainerView.findViewById(id);
		if (null != v)
			registerView(v, metaProps);
		return this;
	}

	public MetaContainer registerView(View v, String[] metaProps) {
		// The map key is the view's own id, and any earlier entry for that id is replaced.
		mMetaHolder.put(v.getId(), new ViewMetaData(v, metaProps));
		return this;
	}

	/* setting spice loader */

	public MetaContainer setImageLoader(SpiceImageLoader imgLoader) {
		mImageLoader = imgLoader;
		return this;
	}

	/* static */

	public static MetaContainer get(View view) {
		// Returns null when the view was never given to a MetaContainer.
		Object tag = view.getTag(METACNTNR);
		if (null != tag && tag instanceof MetaContainer)
			tag = (MetaContainer) tag;
		else
			tag = null;
		return (MetaContainer) tag;
	}

	public static ViewMetaData getMetaData(View view) {
		Object tag = view.getTag(METADATA);
		if (null != tag && tag instanceof ViewMetaData)
			tag = (ViewMetaData) tag;
		else
			tag = null;
		return (ViewMetaData) tag;
	}

	/* inner classes */
	protected static class ViewMetaDefinition {
		/**
		 * ID is the resolved view id; DELEGATOR is null for members of the top-level class.
		 */
		public final int ID;
		public final String GETTER;
		public final String RENDERER;
		public final String[] METAKEYS;
		public final String DELEGATOR;
		public final boolean IMAGE;

		public ViewMetaDefinition(int id, String[] metakeys, String getter,
				String render, String delegator, boolean image) {
			ID = id;
			METAKEYS = metakeys;
			GETTER = getter;
			RENDERER = render;
			DELEGATOR = delegator;
			IMAGE = image;
		}

		public String toString() {
			return String
					.format("id: %s; metakeys: %s; getter: %s; renderer: %s; delegator: %s; image: %s",
							ID, Arrays.asList(METAKEYS), GETTER, RENDERER,
							DELEGATOR, IMAGE);
		}
	}

	/**
	 * Per-view meta properties; the keys allowed are fixed when the view is registered.
	 */
	public class ViewMetaData {

		public View view;
		private HashMap<String, Object> mProps = new HashMap<String, Object>();

		protected ViewMetaData() {
			super();
		}

		protected ViewMetaData(View view, String[] metaProps) {
			super();
			this.view = view;
			view.setTag(METADATA, this);
			// Without metaProps no key can later be read or set.
			if (metaProps == null)
				return;
			for (String prop : metaProps)
				mProps.put(prop, null);
		}

		/**
		 * Returns null both for a declared key not yet set and for an unknown key, which is also
		 * logged.
		 */
		public Object get(String metaKey) {
			Object val = null;
			if (mProps.containsKey(metaKey)) {
				val = mProps.get(metaKey);
			} else {
				L.e("Unknown meta property key: %s", metaKey);
			}
			return val;
		}

		/**
		 * Unknown keys are logged and ignored rather than added.
		 */
		public void set(String metaKey, Object val) {
			if (mProps.containsKey(metaKey))
				mProps.put(metaKey, val);
			else
				L.e("Unknown meta property key: %s", metaKey);
		}

		public String toString() {
			return String.format("view: %s(id:%s), props: %s", view.getClass()
					.getSimpleName(), view.getId(), mProps);
		}
	}
}
