/*
 * Model list whose elements are also Comparable, sorted in place either by their compareTo or by
 * one named field, with each sort returning this list for chaining.
 */
package hu.branerix.android.model.abstracts;

import android.os.Parcelable;

import hu.branerix.android.CreApplication;
import hu.branerix.android.model.annotation.FieldComparator;
import hu.branerix.android.util.ClassUtil;

import java.lang.reflect.Field;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.droidparts.util.L;

/**
 * Model list that can be sorted naturally or by a field.
 *
 */
public abstract class AbstractSortableModelList<POJO extends AbstractModel & Comparable<POJO>> extends AbstractModelList<POJO> {

    protected AbstractSortableModelList() {
    }

    protected AbstractSortableModelList(ArrayList<Parcelable> array) {
        super(array);
    }

    public AbstractSortableModelList sort() {
        Collections.sort(this); // Use compare object method.
        return this;
    }

    public AbstractSortableModelList sort(String field) {
        Collections.sort(this, AbstractSortableModelList.<POJO>getComparator(field));
        return this;
    }

    /**
     * Each comparison looks up the field declared on entity1's own class, not an inherited one. If
     * that field carries a non-empty FieldComparator, the named method is called on entity1 with
     * entity2 and must return an Integer. Otherwise the field values are compared: Integers
     * numerically, Strings with a collator for the configured locale.
     */
    public static <POJO extends AbstractModel> Comparator<POJO> getComparator(final String field) {
        return new Comparator<POJO>(){
            @Override
            public int compare(POJO entity1, POJO entity2) {
                try {
                    Field f = entity1.getClass().getDeclaredField(field);
                    FieldComparator srt = f.getAnnotation(FieldComparator.class);
                    if (srt != null && !srt.value().isEmpty()) {
                        return (int) ClassUtil.invokeMethod(entity1, srt.value(), entity2);
                    }
                } catch (NoSuchFieldException e) { /* NOOP */ }

                // This point is also reached when the field is not declared on entity1's class,
                // since that exception is ignored.
                Object val1 = ClassUtil.get(entity1, field);
                Object val2 = ClassUtil.get(entity2, field);

                // A missing value sorts first.
                if (val1 == null || val2 == null)
                    return val1 == val2 ? 0 : (val1 == null ? -1 : 1);
                if (Integer.class.isInstance(val1))
                    return ((Integer) val1).compareTo((Integer) val2);
                else if (String.class.isInstance(val2)) {
                    return Collator.getInstance(CreApplication.getConfig().locale).compare((String) val1, (String) val2);
                }
                // Any other type counts as equal, and because Collections.sort is stable, such
                // items keep their previous order.
                L.w("No built-in comparator for field %s on object %s.", field, entity1);
                return 0;
            }
        };
    }

}
