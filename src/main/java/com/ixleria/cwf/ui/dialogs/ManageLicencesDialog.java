/*
 * Opens the licence management dialog by building its window from a ZUL page, with no parent or
 * arguments, and showing it highlighted.
 */
package com.ixleria.cwf.ui.dialogs;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Window;

public class ManageLicencesDialog {
	
	private static final String ZUL_FILE = "/dialogs/manageLicenceDialog.zul";
	
	public void showDialogbox(){
		Window window = (Window)Executions.createComponents(ZUL_FILE, null, null);
		window.doHighlighted();
	}

}
