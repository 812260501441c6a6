/*
 * CategoryUpdater is one persisted category sync batch, with a generated id and a server timestamp
 * given in seconds. ORMLite loads its categories lazily from Category rows whose update_id refers
 * to this batch. The "category_ids" list is handed to MagazinApp.setValidCategories rather than
 * stored, and the JSON "version" key is ignored.
 */
package hu.branerix.android.magazin.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import hu.branerix.android.magazin.MagazinApp;
import hu.branerix.android.model.db.ormlite.OrmLiteModel;

import java.util.Collection;
import java.util.Date;

@JsonIgnoreProperties("version")
@DatabaseTable(tableName = "category_updates")
public class CategoryUpdater extends OrmLiteModel<CategoryUpdater, Integer> {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int updaterId;

    @JsonProperty("timestamp")
    @DatabaseField(columnName = "updated_at", dataType = DataType.DATE)
    private Date updateTime;

    @JsonProperty("categories")
    @ForeignCollectionField(eager = false)
    private Collection<Category> categories;

    protected CategoryUpdater() {
        super(CategoryUpdater.class);
    }

    /**
     * Selects the batch with the highest generated _id, which is the newest insert and not
     * necessarily the newest timestamp.
     */
    public static CategoryUpdater getLastUpdate() {
        return new CategoryUpdater().getModelByMax("_id");
    }

    public int getUpdaterId() {
        return updaterId;
    }

    public void setUpdaterId(int updaterId) {
        this.updaterId = updaterId;
    }

    /**
     * Forwarded to the app only, so a batch reloaded from the database does not carry these ids.
     */
    @JsonProperty("category_ids")
    public void setItems(Integer[] items) {
        MagazinApp.setValidCategories(items);
    }

    public Collection<Category> getCategories() {
        return categories;
    }

    public void setCategories(Collection<Category> categories) {
        this.categories = categories;
    }

    /**
     * Divides milliseconds back to seconds, e.g. 1400000000999 gives 1400000000.
     */
    public Long getUpdateTimestamp() {
        return getUpdateTime().getTime() / 1000;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    /**
     * The JSON gives seconds. Multiplying by 1000L in long arithmetic keeps values such as
     * 1400000000 from overflowing int.
     */
    public void setUpdateTime(Integer updateTime) {
        this.updateTime = new Date(updateTime.intValue() * 1000L);
    }
}
