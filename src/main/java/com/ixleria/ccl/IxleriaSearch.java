package com.ixleria.ccl;

import java.util.List;

import org.zkoss.zul.Combobox;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.ListModels;

/**
 * A search box: what is typed is the search, and the drop-down offers the names of the list it is
 * given that start with it.
 */
public class IxleriaSearch extends Combobox {

    private static final long serialVersionUID = 1L;

    /**
     * The sub-model filters the given names against the typed text, so the drop-down offers only
     * matching entries.
     */
    public void setModel(List<String> names) {
        setModel(ListModels.toListSubModel(new ListModelList<String>(names)));
    }
}
