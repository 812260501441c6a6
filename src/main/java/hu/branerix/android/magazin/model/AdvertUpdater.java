/*
 * AdvertUpdater is one persisted advert sync batch, with a generated id and a server timestamp
 * given in seconds. ORMLite fills the lazy adverts collection from Advert rows whose update_id
 * points at this batch. The "advert_ids" list is not stored here; it is handed to
 * MagazinApp.setValidAdverts. The JSON "version" key is ignored.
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
@DatabaseTable(tableName = "advert_updates")
public class AdvertUpdater extends OrmLiteModel<AdvertUpdater, Integer> {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int updaterId;

    @JsonProperty("timestamp")
    @DatabaseField(columnName = "updated_at", dataType = DataType.DATE)
    private Date updateTime;

    @JsonProperty("adverts")
    @ForeignCollectionField(eager = false)
    private Collection<Advert> adverts;

    protected AdvertUpdater() {
        super(AdvertUpdater.class);
    }

    /**
     * "Last" means the highest generated _id, meaning the most recently inserted batch, not the
     * latest timestamp.
     */
    public static AdvertUpdater getLastUpdate() {
        return new AdvertUpdater().getModelByMax("_id");
    }

    public int getUpdaterId() {
        return updaterId;
    }

    public void setUpdaterId(int updaterId) {
        this.updaterId = updaterId;
    }

    /**
     * Only forwarded, never persisted, so a batch reloaded from the database does not carry these
     * ids.
     */
    @JsonProperty("advert_ids")
    public void setItems(Integer[] items) {
        MagazinApp.setValidAdverts(items);
    }

    public Collection<Advert> getAdverts() {
        return adverts;
    }

    public void setAdverts(Collection<Advert> adverts) {
        this.adverts = adverts;
    }

    /**
     * Converts back to whole seconds, e.g. 1400000000123 ms gives 1400000000.
     */
    public Long getUpdateTimestamp() {
        return getUpdateTime().getTime() / 1000;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Integer updateTime) {
        this.updateTime = new Date(updateTime.intValue() * 1000L);
    }
}
