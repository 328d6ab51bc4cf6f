/* Stand-in for ZK EE's Chosenbox, which no registry serves. */
package org.zkoss.zkmax.zul;

import java.util.LinkedHashSet;
import java.util.Set;

import org.zkoss.zul.ListModel;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.ext.Selectable;

/**
 * A multiple selection of its model's items, shown as a listbox with a check box per item. The
 * selection lives in the model; with no model nothing is selected.
 */
public class Chosenbox extends Listbox {

    private static final long serialVersionUID = 1L;

    public Chosenbox() {
        setCheckmark(true);
        setMultiple(true);
    }

    /** Makes the model multiple; the listbox would otherwise take single selection from it. */
    @Override
    public void setModel(ListModel<?> model) {
        super.setModel(model);
        if (model != null)
            ((Selectable<?>) model).setMultiple(true);
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
        if (getModel() != null)
            ((Selectable<?>) getModel()).clearSelection();
    }

    @SuppressWarnings("unchecked")
    public <T> Set<T> getSelectedObjects() {
        Set<T> objects = new LinkedHashSet<T>();
        if (getModel() != null)
            objects.addAll(((Selectable<T>) getModel()).getSelection());
        return objects;
    }
}
