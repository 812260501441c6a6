/*
 * Category is a stored category shown as a checkable list item, with an optional parent category.
 * The checked flag is held only in memory and has no database column. Clicks toggle it and keep
 * the row's checkbox in step. A parent id of 0 means no parent, both in setParent and in
 * getParentId.
 */
package hu.branerix.android.magazin.model;

import android.view.View;
import android.widget.CheckBox;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import hu.branerix.android.magazin.R;
import hu.branerix.android.model.abstracts.AbstractModel;
import hu.branerix.android.model.annotation.LayoutSettings;
import hu.branerix.android.model.annotation.ViewMeta;
import hu.branerix.android.model.db.ormlite.OrmLiteAbstractModel;

@DatabaseTable(tableName = "category")
@LayoutSettings(postfix = "list_item")
@AdditionalAnnotation.DefaultContentUri(authority = "@string/app__package")
public class Category extends OrmLiteAbstractModel<Category, Integer> implements AbstractModel.Clickable {

    @JsonProperty("id")
    @DatabaseField(columnName = "_id", id = true)
    private Integer categoryId;

    @ViewMeta
    @DatabaseField
    private String name;

    @DatabaseField(columnName = "order_num")
    private Integer order;

    @DatabaseField(columnName = "update_id", foreign = true)
    private CategoryUpdater updater;

    /**
     * The renderer named here binds this value to the category_check view when the row is drawn.
     * Being in memory only, the flag is false again for each object loaded from the database.
     */
    @ViewMeta(id = "category_check", renderer = "setChecked")
    private Boolean checked = false;

    /**
     * Only the parent's _id is stored, so a placeholder holding just the id is enough to write the
     * link.
     */
    @DatabaseField(columnName = "parent_id", foreign = true, foreignColumnName = "_id")
    private Category parent;

    public Category() {
        super(Category.class);
    }

    @Override
    public String toShortString() {
        return name;
    }

    @Override
    public String getUID() {
        return String.valueOf(categoryId);
    }

    public int getParentId() {
        return parent != null ? parent.getCategoryId() : 0;
    }

    public Category getParent() {
        return parent;
    }

    /**
     * A 0 id leaves the current parent unchanged. If the parent is not yet in the database, a
     * placeholder holding only the id is used, so the foreign key can still be saved.
     */
    public void setParent(Integer parent) {
        if (parent != 0) {
            this.parent = loadById(parent);
            if (this.parent == null) {
                this.parent = new Category();
                this.parent.setCategoryId(parent);
            }
        }
    }

    public static Category loadById(Object id) {
        return (Category) loadById(Category.class, id);
    }

    /**
     * The state flips even when view is null. The checkbox is only updated when a row view is
     * passed in.
     */
    @Override
    public void onItemClick(View view) {
        checked = !checked;
        if (view != null) {
            ((CheckBox) view.findViewById(R.id.category_check)).setChecked(checked);
        }
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}
