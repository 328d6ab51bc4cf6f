/*
 * Opens the manage-instances page as a highlighted window, passing the given instances to it under
 * the argument key "obj" for the created components to read.
 */
package com.ixleria.cwf.ui.dialogs;

import com.ixleria.cwf.model.CoreInstance;

import java.util.HashMap;
import java.util.List;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Window;

public class InstanceDialog {

	private static final String ZUL_FILE = "/dialogs/manageInstances.zul";


	/**
	 * This method will create dialog box for the manage Instances
	 * 
	 * @param instances
	 */
	public void showDialogbox(List<CoreInstance> instances) {
		HashMap<String, List<CoreInstance>> arg = new HashMap<String, List<CoreInstance>>();
		arg.put("obj", instances);
		Window window = (Window) Executions.createComponents(ZUL_FILE, null, arg);
		window.doHighlighted();

	}
}
