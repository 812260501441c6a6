package hu.branerix.android.model.abstracts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import hu.branerix.android.CreApplication;
import hu.branerix.android.model.annotation.LayoutSettings;
import hu.branerix.android.model.annotation.ViewMeta;
import hu.branerix.android.model.view.MetaContainer;
import hu.branerix.android.model.view.Params;
import hu.branerix.android.util.GlobalParcelable;
import hu.branerix.android.util.HashUtil;

/**
 * Common application' model class.
 *
 * Define common object methods.
 * - toString()
 * - getView()
 * - setListItemValues(View)
 * - getUID()
 *
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public abstract class AbstractModel extends GlobalParcelable {

    /**
     * Primitive int: getId never returns null (0 when unset), and setId(null) throws on unboxing.
     */
    private int mId;

    protected String mLayoutName = "branerix__empty";
    /**
     * Field initializers run before the constructor body, so every model starts with the
     * branerix__empty layout.
     */
    private int mLayout = CreApplication.getResourceId(String.format("@layout/%s", mLayoutName));

    protected AbstractModel() {
        LayoutSettings layoutSettings = getClass().getAnnotation(LayoutSettings.class);

        if(layoutSettings != null) {
            if (!layoutSettings.name().equals("none"))
                setLayoutName(layoutSettings.name());
            else if (!layoutSettings.postfix().equals("none"))
                setPostfixedLayout(layoutSettings.postfix());
        }
        // Runs after the annotation name or postfix, so defaultLayout (or a missing annotation)
        // overrides them with the underscored class name; a name with no layout resource is
        // ignored by setLayout and the earlier layout stays.
        if(layoutSettings == null || (layoutSettings != null && layoutSettings.defaultLayout()))
            setLayoutName(HashUtil.underscored(getClass().getSimpleName()));
    }

    protected AbstractModel(int layoutId) {
        setLayoutResource(layoutId);
    }

    protected AbstractModel(String postfix) {
        setPostfixedLayout(postfix);
    }

    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
        mId = id;
    }

    public abstract String toShortString();

    @Override
    public final String toString() {
        // Final so all models print alike, e.g. "BaseMenuItem(0)::branerix__menu_item".
        return String.format("%s(%s)::%s",getClass().getSimpleName(), getUID(), mLayoutName);
    }

    /* ****************************************************************************************************
                                        VIEW LIFECYCLE
    *****************************************************************************************************/

    /**
     * Inflate object layout, fill view with values.
     *
     * @param convertView
     * @param root
     * @return
     */
    public final View getView(View convertView, ViewGroup root) {
        return getView(convertView, root, false, null);
    }

    /**
     * Inflate object layout, fill view with values.
     *
     * @param convertView
     * @param root
     * @param attachToRoot
     * @return
     */
    public final View getView(View convertView, ViewGroup root, Boolean attachToRoot, Params bindDataParams) {
        // A given convertView is only rebound, never reinflated, so it must come from a model with
        // the same layout.
        if (convertView == null)
            convertView = inflateListItemView(root, attachToRoot);
        setListItemValues(convertView, bindDataParams);
        return convertView;
    }

    /**
     * Inflate item container view and bind metadatas.
     *
     * @return inflated view
     */
    public final View inflateListItemView(ViewGroup parent) {
        return inflateListItemView(parent, false);
    }

    /**
     * Same as above, optionally attaching the view to the parent.
     *
     * @param parent The ViewGroup into which the item view will be placed.
     */
    public final View inflateListItemView(ViewGroup parent, Boolean attachToRoot) {
        // The hook runs before inflating so a subclass can still change its layout. Fields are
        // registered only after the MetaContainer is attached to the new view.
        onBeforeLayoutInflate();
        View view = CreApplication.getInflater().inflate(mLayout, parent, attachToRoot);

        // Fields with @ViewMeta
        registerFields(new MetaContainer(view, getClass()));

        return view;
    }

    /**
     * Value refresh in view...
     *
     * @param convertView
     * @return true if the view had a MetaContainer and was bound
     */
    public final boolean setListItemValues(View convertView, Params bindDataParams) {
        // A view with no MetaContainer is left untouched and false is returned.
        MetaContainer cont = MetaContainer.get(convertView);
        if(cont != null) {
            cont.bindModelToView(this, bindDataParams);
            // bindData runs after the generic field binding; its return value becomes the item
            // view's visibility, e.g. View.GONE hides the row.
            convertView.setVisibility(bindData(cont, convertView, bindDataParams));
            return true;
        }
        return false;
    }

    public void onBeforeLayoutInflate() {}

    /**
     * Register field behavior after the view is inflated
     * (Call after {@link this#inflateListItemView(android.view.ViewGroup)}).
     *
     * @param cont
     */
    public void registerFields(MetaContainer cont) {}

    /**
     * Custom binding after the model values are bound; returns the visibility of the item view.
     *
     * @param cont
     */
    public int bindData(MetaContainer cont, View view, Params data) { return View.VISIBLE; }


    /*****************************************************************************************************
     //                                     LAYOUT DEFINITION
     ****************************************************************************************************/

    /**
     * For multiple choiceable layout per object
     *
     * @param layoutExtra
     */
    public void setPostfixedLayout(String layoutExtra) {
        setLayoutName(String.format("%s_%s",
                HashUtil.underscored(getClass().getSimpleName()), layoutExtra));
    }

    /**
     * Use a layout resource directly; the layout name becomes ##resId##.
     *
     * @param resId
     */
    public void setLayoutResource(int resId) {
        // The name becomes "##<id>##", e.g. 42 gives "##42##"; id 0 is ignored.
        setLayout(resId, String.format("##%d##", resId));
    }

    /**
     * Resource id calc name: R.layout.$name
     *
     * @param name
     */
    public void setLayoutName(String name) {
        // An empty name maps to id 0 and leaves the layout unchanged.
        setLayout(name.isEmpty() ? 0 : CreApplication.getResourceId(String.format("@layout/%s", name)), name);
    }

    private void setLayout(int id, String name) {
        // An unknown resource (id 0) changes neither name nor id, so the two always stay
        // consistent.
        if(id != 0) {
            mLayoutName = name;
            mLayout = id;
        }
    }

    public int getLayout() {
        return mLayout;
    }

    public String getLayoutName() {
        return mLayoutName;
    }

    /*****************************************************************************************************
     //                                     FIELD SYNCHRONIZATION
     ****************************************************************************************************/

    /**
     * Define unique identifier for every and each object individual.
     *
     * Default uid is the id.
     */
    @ViewMeta(id = ":layout", renderer = "setTag")
    public String getUID() {
        // Defaults to the id as text, "0" when unset; the annotation sets it as the tag of the
        // root layout view.
        return String.valueOf(mId);
    }

    public String toLongString() {
        return this.toShortString();
    }

    public String getHTMLString() {
        return this.toShortString();
    }

    public interface Favoritable {
        void setup(String type, Class viewType);
        void toggleFavorites(Context ctx, String type, Class viewType);
        void toggleFavorites(Context ctx);
    }

    public interface Navigation extends Clickable {
        void navigate();
    }

    public interface Clickable {
        void onItemClick(View v);
    }

    /**
     * Interface for objects that can be matched against a filter query.
     */
    public interface Filterable {
        boolean isQueryMatch(String query);
    }
}
