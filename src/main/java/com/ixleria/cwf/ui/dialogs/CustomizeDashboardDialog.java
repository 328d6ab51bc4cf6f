/*
 * Creates the dashboard customisation window from its ZUL page, with no parent or arguments, and
 * shows it in highlighted mode.
 */
package com.ixleria.cwf.ui.dialogs;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Window;

public class CustomizeDashboardDialog {

	private static final String ZUL_FILE = "/dialogs/customizeDashboard.zul"; //$NON-NLS-1$

	public void showDialogbox() {
		Window window = (Window) Executions.createComponents(ZUL_FILE, null, null);
		window.doHighlighted();
	}

}
