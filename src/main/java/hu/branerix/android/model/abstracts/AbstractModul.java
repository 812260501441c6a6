/*
 * Lets a model be rendered inside a container view of another model. A container's setViewValue
 * receives Params whose VAL holds the modul and PRNT optionally its parent, and checkModulData
 * inflates the modul's layout into that container and binds it. The two layout classes are such
 * containers, both forwarding to checkModulData.
 */
package hu.branerix.android.model.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import hu.branerix.android.model.view.Params;
import hu.branerix.android.model.view.ViewBinder;

/**
 * Model rendered inside a container view of a parent model.
 *
 */
public abstract class AbstractModul extends AbstractModel {

    private AbstractModel mParent;

    protected final void setParent(AbstractModel obj) {
        mParent = obj;
    }

    protected AbstractModel getParent() {
        return mParent;
    }

    /**
     * Set values to given parent view.
     *
     * @param parentView
     * @param data
     * @return
     */
    protected View getModulView(ViewGroup parentView, Params data) {
        // setup layout, then set children values
        return super.getView(null, parentView, true, data);
    }

    public static final void checkModulData(ViewGroup view, Params data) {
        // The container is hidden and emptied first, so it stays hidden and empty when VAL holds
        // no modul, and a reused container never keeps the previous modul's views.
        view.setVisibility(View.GONE);

        if (view.getChildCount() > 0)
            view.removeAllViewsInLayout();

        if (data.is(Params.Key.VAL, AbstractModul.class)) {
            AbstractModul self = (AbstractModul) data.get(Params.Key.VAL);
            // Without a PRNT model, the modul keeps whatever parent it had before.
            if (data.is(Params.Key.PRNT, AbstractModel.class))
                self.setParent((AbstractModel) data.get(Params.Key.PRNT));
            // getModulView inflates with attachToRoot true, in which case LayoutInflater returns
            // the container itself, so the values and the visibility returned by bindData are
            // applied to the container.
            self.getModulView(view, data);
        }
    }

    public static abstract class ModulLinearLayout extends LinearLayout implements ViewBinder.Setable {

        public ModulLinearLayout(Context context) {
            super(context);
        }

        public ModulLinearLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ModulLinearLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public void setViewValue(Params data) {
            AbstractModul.checkModulData(this, data);
        }

    }

    public static abstract class ModulRelativeLayout extends RelativeLayout implements ViewBinder.Setable {

        public ModulRelativeLayout(Context context) {
            super(context);
        }

        public ModulRelativeLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ModulRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public void setViewValue(Params data) {
            AbstractModul.checkModulData(this, data);
        }

    }
}
