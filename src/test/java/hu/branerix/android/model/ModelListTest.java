/*
 * Row makes a menu item filterable by substring of its title. Its compareTo returns 0 for every
 * pair, and Rows is an empty subclass of the sortable list. One test checks that BaseListAdapter
 * keeps a row's view type, which follows its layout and not its position, after filtering. The
 * other checks that sorting by the "title" field puts a null title first.
 */
package hu.branerix.android.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ListView;

import hu.branerix.android.host.AppTestRunner;
import hu.branerix.android.host.Host;
import hu.branerix.android.model.abstracts.AbstractModel;
import hu.branerix.android.model.abstracts.AbstractSortableModelList;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ModelListTest {

    public static class Row extends BaseMenuItem implements AbstractModel.Filterable, Comparable<Row> {
        Row(String title, String layout) {
            super(title);
            setLayoutName(layout);
        }

        @Override
        public boolean isQueryMatch(String query) {
            return getTitle().contains(query);
        }

        @Override
        public int compareTo(Row other) {
            // Because every pair compares as equal, any order seen in the sorting test comes from
            // sort("title") and not from this method.
            return 0;
        }
    }

    public static class Rows extends AbstractSortableModelList<Row> {
    }

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void filteringKeepsTheViewTypeOfEachLayoutAndAnEmptyListHasOne() {
        // ListView rejects an adapter whose view type count is below one, so this line passes only
        // if an adapter without a list reports at least one type.
        new ListView(app).setAdapter(new BaseListAdapter(app));

        Rows rows = new Rows();
        rows.add(new Row("Kezdőlap", "branerix__menu_item"));
        rows.add(new Row("Kedvencek", "branerix__empty"));
        BaseListAdapter adapter = new BaseListAdapter(app, rows);
        // "Kedvencek" is at position 1 before filtering and at position 0 afterwards, so equal
        // types prove the type follows the layout.
        int favourites = adapter.getItemViewType(1);

        adapter.getFilter().filter("Kedv");
        // Filtering publishes its result asynchronously, so the looper is idled until only one row
        // is left.
        Host.idleUntil(() -> adapter.getCount() == 1);
        assertEquals(favourites, adapter.getItemViewType(0));
    }

    @Test
    public void sortingByATextPutsTheMissingTextsFirst() {
        Rows rows = new Rows();
        rows.add(new Row("Letöltött", "branerix__menu_item"));
        rows.add(new Row(null, "branerix__menu_item"));
        rows.add(new Row("Kedvencek", "branerix__menu_item"));

        rows.sort("title");

        assertEquals(Arrays.asList(null, "Kedvencek", "Letöltött"),
                Arrays.asList(rows.get(0).getTitle(), rows.get(1).getTitle(), rows.get(2).getTitle()));
    }
}
