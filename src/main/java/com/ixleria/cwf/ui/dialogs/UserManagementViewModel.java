/*
 * Backs an MVVM user-management page. init loads the users with permissions over REST, and the
 * page's commands show an include on the right for adding or editing one user. Add and edit both
 * put an "operation" into a shared map, and edit also puts the chosen User there. Both then
 * invalidate the include so it re-renders with these values. A global command from the detail form
 * sets edited, and choosing another user while it is set asks before discarding changes. A marker
 * div is moved next to the chosen row.
 */
package com.ixleria.cwf.ui.dialogs;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.core.user.User;
import com.ixleria.server.web.WebUtil;
import com.ixleria.server.web.session.SessionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.DependsOn;
import org.zkoss.bind.annotation.GlobalCommand;
import org.zkoss.bind.annotation.Init;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Div;
import org.zkoss.zul.Include;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;

public class UserManagementViewModel {
	/** parameters */
	private Map<String, Object> map = new HashMap<String, Object>();

	private List<User> users;
	private String help;
	private boolean isCloseLinkFocus;
	protected static final Logger log = Logger.getLogger(UserManagementViewModel.class);
	private boolean showAddUserOrGroup=false;
	/**
	 * Pixel top of the first row, used to place the selection marker next to the chosen row.
	 */
	private static int OFFSET=58;

	/**
	 * Set by onChangingUserDetailComponent and cleared only after the user agrees, in
	 * editSelectedUser, to discard changes.
	 */
	public Boolean edited=false;
	

	@Wire("#addeditUser")
	Include addeditUser;
	
	@Wire("#markerUser")
	private Div markerDiv;

	@Wire("#userListPage #manageUserModal #userList")
	private Listbox userList;

	@Init
	public void init() throws Exception {
		users = CoreRestClient.getInstance().getUsersWithPermission();
		// Resets every loaded user's permission-update flag to false.
		getAdminUsers();
		doCloseLinkFocus();
		help = "http://docs.example/display/dashboard";
	}

	@AfterCompose
	public void afterCompose(@ContextParam(ContextType.VIEW) Component view) {
		// Wires the @Wire fields once the view exists, so addeditUser, markerDiv and userList are
		// still null during init.
		Selectors.wireComponents(view, this, false);
	}

	@DependsOn("users")
	public void getAdminUsers() {
		List<User> adminusers = new ArrayList<User>();
		for (User user : users) {
			user.setDisAllowPermissionUpdates(false);
			if (user.isCoreAdmin()) {
				adminusers.add(user);
			}
		}
	}

	public String getHelp() {
		return help;
	}

	public List<User> getUsers() {
		return users;
	}

	@NotifyChange({ "isEditEnabled", "users" })
	public void setUsers(List<User> users) {
		this.users = users;
	}

	public boolean getCloseLinkFocus() {
		return isCloseLinkFocus;
	}

	public void doCloseLinkFocus() {
		isCloseLinkFocus = true;
	}

	@Command
	public void close(@BindingParam("comp") Window window) {

		window.detach();
	}

	private boolean inOnClickEvent;

	private Listitem selectedUser;
	{
		
		inOnClickEvent = false;
	}

	@Command
	@NotifyChange({ "users", "map", "showAddUserOrGroup" })
	public void onClickLink() throws Exception {
		showAddUserOrGroup = true;
		map.put("operation", EditUserMVVMDialog.Operation.Add);
		// Removing "editUser" stops a previously edited user from appearing in the add form.
		map.remove("editUser");
		addeditUser.invalidate();
		
	}
	
	@NotifyChange("showAddUserOrGroup")
	@GlobalCommand
	public void resetRightDialog() {
		showAddUserOrGroup=false;
	}

	public Listitem getSelectedUser() {
		return selectedUser;
	}

	public void setSelectedUser(Listitem selectedUser) {
		this.selectedUser = selectedUser;
	}

	@NotifyChange({ "users", "map", "showAddUserOrGroup" })
	@Command
	public void editSelectedUser(@BindingParam("userId") int userId, @BindingParam("selectedUser") User userSelected, @BindingParam("comp1") Listitem listRow, @BindingParam("comp2") Listbox listBox) throws Exception {
		
		int currentUserID=SessionUtil.getCurrentUser().getId();
		
		if(edited) {
			// If the user declines, selecting the previous Listitem again undoes the list's
			// selection change, and the edit stays on the earlier user.
			if (!WebUtil.showConfirmationBoxWithIcon("Message.delete-unsaved-data", "Message.delete-unsaved-data-title","/images/warning_white.svg",true,(Object) null)) {
				userList.setSelectedItem(this.selectedUser);
				return;
			}
			edited=false;
		}
		// The logged-in user cannot be edited here; this check runs before any state changes.
		if(userId==currentUserID) {
			WebUtil.showAlertBoxWithOutIcon("Messages.error-loggedin-user-edit", "Labels.error");
			return;
		}
		User selectedUser=null;
		showAddUserOrGroup=true;
		// Matches by id; if no user matches, "editUser" is set to null.
		for(User user:users) {
			if(user.getId()==userId) {
				selectedUser=user;
				break;
			}
		}
		map.put("operation", EditUserMVVMDialog.Operation.Edit);
		map.put("editUser", selectedUser);
		addeditUser.invalidate();
		// indexOf relies on User equality; this index and OFFSET together give the marker's top
		// position in pixels.
		int index=users.indexOf(userSelected);
		markerDiv.setStyle("top:"+StyleUtils.getMarkerDivPosition(index, OFFSET)+"px");
		markerDiv.setVisible(true);
		this.selectedUser=listRow;
	}
	
	@GlobalCommand
	public void onChangingUserDetailComponent() throws WrongValueException {
		edited=true;
	}

	@Command
	@NotifyChange("users")
	public void search() throws Exception {
		// Running init again reloads the users from the server and sets the close-link focus flag
		// once more.
		init();

	}

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}

	public boolean isShowAddUserOrGroup() {
		return showAddUserOrGroup;
	}

	public void setShowAddUserOrGroup(boolean showAddUserOrGroup) {
		this.showAddUserOrGroup = showAddUserOrGroup;
	}
}
