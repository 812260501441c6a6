/*
 * ORMLite access for one model class, with every DAO taken from DatabaseUtil's shared helper, so
 * DatabaseUtil must be configured first. Mapping, DAO lookup and id loading rethrow failures as
 * RuntimeException. Max lookup and update only log SQLException and return null or nothing.
 */
package hu.branerix.android.model.db.ormlite;

import android.database.Cursor;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import hu.branerix.android.model.db.DatabaseUtil;

import java.sql.SQLException;
import java.util.List;

import org.droidparts.util.L;

/**
 * ORMlite models extends functionality
 *
 * @param <POJO>
 */
public abstract class OrmLiteModel<POJO extends IOrmLiteModel, ID> implements IOrmLiteModel{
	protected Class<? extends IOrmLiteModel> clazz;
	
	protected OrmLiteModel(Class<? extends IOrmLiteModel> clazz) {
		this.clazz = clazz;
	}

	public POJO initiateFromCursor(Cursor cursor){
		try {
			// Wraps the cursor at its current position and maps that single row, sharing the DAO's
			// object cache. The original exception is not kept as the cause.
			return (POJO) getDao().getSelectStarRowMapper().mapRow(new AndroidDatabaseResults(cursor, getDao().getObjectCache()));
		} catch (Exception e) {
			throw new RuntimeException("Can't create model from database");
		}
	}

	@SuppressWarnings("unchecked")
	public Dao<POJO, ID> getDao() {
		return getDao(clazz);
	}
	
	public static Dao getDao(Class<? extends IOrmLiteModel> mClass){
		try {
			// getHelper can itself throw when the database name or version is unset.
			return DatabaseUtil.getHelper().getDao(mClass);
		} catch (SQLException e) {
			throw new RuntimeException("Cannot get Dao for " + mClass.getSimpleName());
		}
	}
		
	public POJO getModelByMax(String columnName) {
		QueryBuilder<POJO, ID> qBuilder = getDao().queryBuilder();
		// Sorts descending and keeps one row, so column values 3, 8 and 5 return the row holding
		// 8.
		qBuilder.orderBy(columnName, false);
		qBuilder.limit(1l);
		
		IOrmLiteModel model = null;
		try{
			List<POJO> results = qBuilder.query();
			// An empty table gives null, and so does an SQLException after it is logged.
			model = results.isEmpty() ? null : (IOrmLiteModel) results.get(0);
		}catch(SQLException e){
			L.e(e.getMessage());
		}

		return (POJO) model;
	}
	
	public static IOrmLiteModel loadById(Class<? extends IOrmLiteModel> clazz, Object id) {
		try {
			// ORMLite's queryForId returns null when no row has that id; SQLException is rethrown
			// with its cause kept.
			return (IOrmLiteModel) (getDao(clazz)).queryForId(id);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		
	}

	public void update(POJO model) {
		try {
			// A failed update is only logged, so the caller cannot tell that nothing was written.
			OrmLiteModel.this.getDao().update(model);
		} catch (SQLException e) {
			L.e(e.getMessage());
		}
	}
}
