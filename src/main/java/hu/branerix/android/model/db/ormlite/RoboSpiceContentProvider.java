package hu.branerix.android.model.db.ormlite;

import com.octo.android.robospice.persistence.ormlite.RoboSpiceDatabaseHelper;
import com.tojc.ormlite.android.OrmLiteSimpleContentProvider;
import com.tojc.ormlite.android.framework.MatcherController;
import com.tojc.ormlite.android.framework.MimeTypeVnd.SubType;

import hu.branerix.android.model.db.DatabaseUtil;
import hu.branerix.android.util.ClassUtil;

/**
 * Content provider over DatabaseUtil's helper. Each exposed model class is served under the
 * authority, path, patterns and mime type of its "[contract package].[Class]Contract".
 */
public abstract class RoboSpiceContentProvider extends OrmLiteSimpleContentProvider<RoboSpiceDatabaseHelper> {

    protected abstract Class<?>[] getExposedClasses();

    protected abstract String getContractPackageName();

    @Override
    protected Class<RoboSpiceDatabaseHelper> getHelperClass() {
        return RoboSpiceDatabaseHelper.class;
    }

    @Override
    public RoboSpiceDatabaseHelper getHelper() {
        return DatabaseUtil.getHelper();
    }

    @Override
    public boolean onCreate() {
        MatcherController controller = new MatcherController();
        for (Class<?> clazz : getExposedClasses()) {
            Class<?> contract = ClassUtil.getClassByName(
                    String.format("%s.%sContract", getContractPackageName(), clazz.getSimpleName()));
            controller.add(clazz)
                    .setDefaultContentUri(
                            (String) field(contract, "AUTHORITY"),
                            (String) field(contract, "CONTENT_URI_PATH"))
                    .setDefaultContentMimeTypeVnd(
                            (String) field(contract, "MIMETYPE_NAME"),
                            (String) field(contract, "MIMETYPE_TYPE"))
                    .add(SubType.DIRECTORY, "", (Integer) field(contract, "CONTENT_URI_PATTERN_MANY"))
                    .add(SubType.ITEM, "#", (Integer) field(contract, "CONTENT_URI_PATTERN_ONE"));
        }
        setMatcherController(controller.initialize());
        return true;
    }

    private static Object field(Class<?> contract, String name) {
        try {
            return contract.getField(name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
