/*
 * Exposes the Category, Issue, IssueCategory, Advert and IssueAdvert models through the
 * RoboSpiceContentProvider base class.
 */
package hu.branerix.android.magazin.db;

import hu.branerix.android.magazin.model.Advert;
import hu.branerix.android.magazin.model.Category;
import hu.branerix.android.magazin.model.Issue;
import hu.branerix.android.magazin.model.IssueAdvert;
import hu.branerix.android.magazin.model.IssueCategory;
import hu.branerix.android.model.db.ormlite.RoboSpiceContentProvider;

public class MagazinContentProvider extends RoboSpiceContentProvider {

    @Override
    protected Class<?>[] getExposedClasses() {
        return new Class<?>[]{Category.class, Issue.class, IssueCategory.class, Advert.class, IssueAdvert.class};
    }

    @Override
    protected String getContractPackageName() {
        // This must name the package that holds the *Contract classes, so moving those classes
        // means changing this string.
        return "hu.branerix.android.magazin.db";
    }
}
