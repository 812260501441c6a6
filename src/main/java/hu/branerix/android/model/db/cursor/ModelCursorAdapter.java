/*
 * Cursor adapter that turns each row into a model of the given class and lets that model inflate
 * and fill its own list item view. newView and bindView each build a fresh model from the current
 * row. An edit-mode flag is passed into every bind.
 */
package hu.branerix.android.model.db.cursor;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import hu.branerix.android.model.abstracts.AbstractModel;
import hu.branerix.android.model.db.ormlite.OrmLiteAbstractModel;
import hu.branerix.android.model.view.Params;
import hu.branerix.android.util.ClassUtil;

public class ModelCursorAdapter<POJO extends OrmLiteAbstractModel> extends CursorAdapter{
	/* Set to true in edit mode */
	private boolean mEditMode = false;
	/**
	 * Model class for get model objects
	 */
	Class<POJO> mModelClass;
	
	
	/**
	 * Model class for get model objects
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ModelCursorAdapter(Class<POJO> modelClass, Context context, Cursor c, int flags) {
		super(context, c, flags);
		mModelClass = modelClass;
	}
	
	/**
	 * Model class for get model objects
	 */
	public ModelCursorAdapter(Class<POJO> modelClass, Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		mModelClass = modelClass;
	}

	protected AbstractModel factory(Cursor cursor){
		// The blank instance from ClassUtil only gives access to its DAO; the returned object is
		// the one the row mapper builds from the cursor's current row.
		return (AbstractModel) ((OrmLiteAbstractModel) ClassUtil.newInstance(mModelClass)).initiateFromCursor(cursor);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		AbstractModel model = factory(cursor);
		// The "list_item" postfix must be set before inflating, so the model picks its list-item
		// layout.
		model.setPostfixedLayout("list_item");
		
		return model.inflateListItemView(parent);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Carries the context and the current edit-mode flag in Params. Only rows bound after
		// toggleEditMode see the new value.
		factory(cursor).setListItemValues(view, Params.build(Params.Key.CTX, context, mEditMode));
	}
	
	public void toggleEditMode(){
		mEditMode = !mEditMode; 
	}
}
