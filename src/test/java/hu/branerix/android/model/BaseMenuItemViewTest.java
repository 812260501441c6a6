/*
 * Checks that a BaseMenuItem inflates the branerix__menu_item layout, writes its title into the
 * title view and tags the view with the string "0". When the existing view is passed back to
 * getView, a changed title is expected to be bound into that same view.
 */
package hu.branerix.android.model;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import hu.branerix.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import hu.branerix.android.host.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class BaseMenuItemViewTest {

    @Test
    public void titleIsBoundIntoTheLayoutNamedByTheModel() {
        BaseMenuItem item = new BaseMenuItem("Kedvencek");
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View view = item.getView(null, parent);

        assertEquals(R.layout.branerix__menu_item, item.getLayout());
        assertEquals("Kedvencek", ((TextView) view.findViewById(R.id.branerix__menu_item_title)).getText().toString());
        assertEquals("0", view.getTag());

        item.setTitle("Letöltött");
        // The old view goes in as the convertView and the same object is read afterwards, so the
        // update must happen in place.
        item.getView(view, parent);
        assertEquals("Letöltött", ((TextView) view.findViewById(R.id.branerix__menu_item_title)).getText().toString());
    }
}
