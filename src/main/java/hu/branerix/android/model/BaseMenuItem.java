/*
 * Menu entry model with a fixed layout whose title is shown in the layout's title view and is also
 * returned by toShortString.
 */
package hu.branerix.android.model;

import hu.branerix.android.CreApplication;
import hu.branerix.android.model.abstracts.AbstractModel;
import hu.branerix.android.model.annotation.LayoutSettings;
import hu.branerix.android.model.annotation.ViewMeta;

/**
 * Layout fixed by name; the title field is bound to the view with id branerix__menu_item_title.
 */
@LayoutSettings(name = "branerix__menu_item")
public class BaseMenuItem extends AbstractModel {

    @ViewMeta(id = "branerix__menu_item_title")
    private String title;

    public BaseMenuItem(String title) {
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Resolves the string resource once through the application context; only the resulting text
     * is stored.
     */
    public void setTitle(int title) {
        this.title = CreApplication.getContext().getString(title);
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toShortString() {
        return getTitle();
    }
}
