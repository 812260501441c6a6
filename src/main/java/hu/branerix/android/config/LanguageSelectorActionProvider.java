/*
 * Provides an action bar view that shows the current language as a flag drawable, or as text when
 * no flag exists. Clicking the view opens a popup that lists the languages from configuration and
 * checks the current one. Choosing a language calls CreApplication.changeLanguage, redraws the
 * view, and tells the context if it implements OnSelectListener.
 */
package hu.branerix.android.config;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ActionProvider;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hu.branerix.android.CreApplication;
import hu.branerix.android.R;
import hu.branerix.android.widget.PopupMenu;

import java.util.ArrayList;

/**
 * A {@link ActionProvider} which changes application language.
 * 
 * 
 */
public class LanguageSelectorActionProvider extends ActionProvider {
	/**
	 * The position in this list is the popup item id, which maps a chosen item back to its
	 * language code.
	 */
	private ArrayList<String> mMenuIds = new ArrayList<String>();
	/**
	 * Set only when the constructing context implements OnSelectListener.
	 */
	private OnSelectListener listener = null;

	public LanguageSelectorActionProvider(Context context) {
		super(context);
		if (context instanceof OnSelectListener) {
			listener = (OnSelectListener) context;
		}
	}

	@Override
	public View onCreateActionView() {
		// Zero means that the attribute could not be resolved by name.
		int attrId = CreApplication
				.getResourceId("@attr/actionButtonStyle");
		View action;

		if (attrId == 0) {
			throw new RuntimeException("No actionButtonStyle");
		}

		TypedValue tv = new TypedValue();
		if (!getContext().getTheme().resolveAttribute(attrId, tv, true)) {
			throw new RuntimeException("Get TypedValue error");
		}

		// The resolved attribute data is used as the style of the view through the
		// ContextThemeWrapper.
		int styleResId = tv.data;

		// Zero is treated as no flag for the current language, and the text view is used instead.
		int flag = getFlag();

		if (flag != 0) {
			action = new ImageView(new ContextThemeWrapper(
					getContext(), styleResId));
			((ImageView) action).setImageResource(flag);
		} else {
			action = new TextView(new ContextThemeWrapper(
					getContext(), styleResId));
			((TextView) action).setText(ConfigLoader.getString(R.string.pref_lang));
		}
		

		action.setClickable(true);

		// set on click listener for language selector
		action.setOnClickListener(new View.OnClickListener() {

			// show a popup with the available languages
			@Override
			public void onClick(View view) {
				PopupMenu popup = new PopupMenu(getContext(),
						action);
				Menu subMenu = popup.getMenu();
				subMenu.clear();

				int i = 0;

				for (String lang : ConfigLoader.getStringArray(R.string.pref_langs)) {
					// The upper-cased code is kept when no language string resource exists.
					String text = lang.toUpperCase();
					try {
						text = getContext().getString(
								CreApplication
										.getResourceId("@string/lang_%s",
												lang));
					} catch (Resources.NotFoundException e) {
					}

					// Item ids and order follow the loop index, so the id later indexes mMenuIds.
					MenuItem mi = subMenu.add(0, i, i, text);
					mMenuIds.add(lang);
					i++;

					mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(MenuItem menuItem) {

							String lang = mMenuIds.get(menuItem.getItemId());
							CreApplication.changeLanguage(lang);

							// Redraws whichever kind of view was created, using the language that
							// is now set.
							if (ImageView.class.isInstance(action)) {
								((ImageView) action)
										.setImageResource(getFlag());
							} else {
								((TextView) action).setText(ConfigLoader.getString(R.string.pref_lang));
							}

							if (listener != null) {
								listener.onLanguageSelected(ConfigLoader
										.getString(R.string.pref_lang));
							}
							// Returns true to mark the click as handled.
							return true;
						}
					});
				}

				// A single-choice group, where the item of the current language is found by its
				// position in mMenuIds.
				subMenu.setGroupCheckable(0, true, true);
				subMenu.findItem(
						mMenuIds.indexOf(ConfigLoader
								.getString(R.string.pref_lang))).setChecked(true);
				popup.show();
			}
		});

		return action;
	}

	/**
	 * Looks up a drawable named after the current language code.
	 */
	private int getFlag() {
		return CreApplication.getResourceId(
				"@drawable/ic_flag_%s", ConfigLoader.getString(R.string.pref_lang));
	}

	public static interface OnSelectListener {
		public void onLanguageSelected(String lang);
	}
}
