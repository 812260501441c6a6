/*
 * Empty marker interface that serves as the upper bound for the ORM model types.
 */
package hu.branerix.android.model.db.ormlite;

public interface IOrmLiteModel{

}
