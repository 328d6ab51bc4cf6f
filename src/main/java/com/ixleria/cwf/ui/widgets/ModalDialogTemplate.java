package com.ixleria.cwf.ui.widgets;

import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zul.Window;

/**
 * Base composer of a dialog page whose root is a window: once composed, the window is shown as a
 * modal dialog over the page (highlighted, so the opening event is not blocked).
 */
public abstract class ModalDialogTemplate extends SelectorComposer<Window> {

    private static final long serialVersionUID = 1L;

    @Override
    public void doAfterCompose(Window comp) throws Exception {
        // Composing comes first, so wired components and listeners exist before the window is
        // shown.
        super.doAfterCompose(comp);
        comp.doHighlighted();
    }
}
