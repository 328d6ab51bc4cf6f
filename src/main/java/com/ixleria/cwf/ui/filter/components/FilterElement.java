/*
 * Contract for filter UI parts that form their own ZK ID space and can be removed or reset.
 */
package com.ixleria.cwf.ui.filter.components;

import org.zkoss.zk.ui.IdSpace;

public interface FilterElement extends IdSpace {

    void removeFilter();

    void cleanFilter();
}
