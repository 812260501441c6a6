/*
 * A row in the issue_updates table that Jackson also fills from a JSON update response. It holds
 * the response timestamp and its issues, while the JSON "version" field is dropped. The
 * "issue_ids" list is never stored and is handed to MagazinApp.setValidIssues during parsing.
 * Timestamps arrive in seconds and are kept as Date.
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
@DatabaseTable(tableName = "issue_updates")
public class IssueUpdater extends OrmLiteModel<IssueUpdater, Integer> {
	/**
	 * Lazy, so the issues are fetched from the database only when the collection is used, not when
	 * the row is loaded.
	 */
	@JsonProperty("issues")
	@ForeignCollectionField(eager = false)
	private Collection<Issue> issues;

	@JsonProperty("timestamp")
	@DatabaseField(columnName = "updated_at", dataType = DataType.DATE)
	private Date updateTime;

	@DatabaseField(columnName = "_id", generatedId = true)
	private int updaterId;

	public IssueUpdater() {
		super(IssueUpdater.class);
	}

	/**
	 * Takes the row with the largest generated _id as the latest update.
	 */
	public static IssueUpdater getLastUpdate() {
		return new IssueUpdater()
				.getModelByMax("_id");
	}

	public int getUpdaterId() {
		return this.updaterId;
	}

	public void setUpdaterId(int id) {
		updaterId = id;
	}

	@JsonProperty("issue_ids")
	public void setItemIds(Integer[] item_ids) {
		MagazinApp.setValidIssues(item_ids);
	}

	public Collection<Issue> getIssues() {
		return this.issues;
	}

	public void setIssues(Collection<Issue> issues) {
		this.issues = issues;
	}

	/**
	 * Turns milliseconds back into seconds. Example: setUpdateTime(1500) stores 1500000 ms, and
	 * this returns 1500.
	 */
	public Long getUpdateTimestamp() {
		return getUpdateTime().getTime() / 1000;
	}

	public Date getUpdateTime() {
		return this.updateTime;
	}

	public void setUpdateTime(Integer updateTime) {
		// 1000L keeps the product in long, since seconds above about 2147483 would overflow int.
		this.updateTime = new Date(1000L * updateTime.intValue());
	}
}
