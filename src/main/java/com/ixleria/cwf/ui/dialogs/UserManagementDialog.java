/*
 * Creates the user-management page from its ZUL file with no parent component, passes it the given
 * permission list under the key "obj", and shows it highlighted.
 */
package com.ixleria.cwf.ui.dialogs;

import com.ixleria.core.user.UserPermission;

import java.util.HashMap;
import java.util.List;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Window;

public class UserManagementDialog {
	private static final String ZUL_FILE="/dialogs/manageUsersMVVMDialog.zul";
	
	public void showDialogbox(List<UserPermission> users) {
		HashMap<String, List<UserPermission>> arg = new HashMap<String, List<UserPermission>>();
		arg.put("obj", users);
		Window window= (Window) Executions.createComponents(ZUL_FILE,null,arg);
		window.doHighlighted();	
	}
}
