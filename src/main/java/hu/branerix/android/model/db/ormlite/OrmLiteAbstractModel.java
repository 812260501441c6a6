/*
 * Model base that adds ORMLite operations to AbstractModel by delegating to a private OrmLiteModel
 * built for the given class. The constructors mirror AbstractModel's plain, resource and postfix
 * variants. The static getDao and loadById simply forward to OrmLiteModel.
 */
package hu.branerix.android.model.db.ormlite;

import android.database.Cursor;

import com.j256.ormlite.dao.Dao;

import hu.branerix.android.model.abstracts.AbstractModel;

/**
 * ORMlite models extends functionality
 *
 * @param <POJO>
 */
public abstract class OrmLiteAbstractModel<POJO extends IOrmLiteModel, ID> extends AbstractModel implements IOrmLiteModel{
	private final OrmLiteModel<POJO, ID> mORM;
	
	protected OrmLiteAbstractModel(Class<? extends IOrmLiteModel> mClass) {
		// The trailing {} creates an anonymous subclass, which is needed because OrmLiteModel is
		// abstract.
		mORM = new OrmLiteModel<POJO, ID>(mClass){};
	}
	
	protected OrmLiteAbstractModel(int resource, Class<? extends IOrmLiteModel> mClass) {
		super(resource);
		mORM = new OrmLiteModel<POJO, ID>(mClass){};
	}

	protected OrmLiteAbstractModel(String postfix, Class<? extends IOrmLiteModel> mClass) {
		super(postfix);
		mORM = new OrmLiteModel<POJO, ID>(mClass){};
	}

	public POJO initiateFromCursor(Cursor cursor){
		return mORM.initiateFromCursor(cursor);
	}

	public Dao<POJO, ID> getDao(){
		return mORM.getDao();
	}
	
	public static Dao getDao(Class<? extends IOrmLiteModel> mClass){
		return OrmLiteModel.getDao(mClass);
	}
	
	public POJO getModelByMax(String columnName) {
		return mORM.getModelByMax(columnName);
	}

	public static IOrmLiteModel loadById(Class<? extends IOrmLiteModel> clazz, Object id) {
		return OrmLiteModel.loadById(clazz, id);
	}
	
	public void update(){
		// Passes this object as the POJO, which relies on the subclass being its own POJO type.
		mORM.update((POJO) this);
	}
}
