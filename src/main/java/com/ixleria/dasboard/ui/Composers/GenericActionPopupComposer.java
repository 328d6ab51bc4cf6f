package com.ixleria.dasboard.ui.Composers;

import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.OpenEvent;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zul.Label;

/**
 * 
 * Shows the text of the label that opened the popup in the message label
 * 
 */
public class GenericActionPopupComposer extends GenericForwardComposer {
	private static final long serialVersionUID = 1L;

	@Wire
	private Label msg;

	/**
	 * The origin must be an OpenEvent; a reference that is not a Label fails the cast.
	 */
	public void onOpenTooltip(ForwardEvent event) {

		if (event.getOrigin() != null) {
			// The reference is the component that opened the popup and is null when it was opened
			// without one.
			Label label = (Label) ((OpenEvent) event.getOrigin())
					.getReference();
			if (label != null)
				msg.setValue(label.getValue());
		}
	}
}
