/*
 * Shows a modal list of users fetched over REST and lets an administrator add, edit and delete
 * them through one shared edit dialog, keeping the add, edit and remove links in step with the
 * grid selection. doAfterCompose loads users into a UserListViewModel and then binds it under the
 * name "usersModel" for the page's binding annotations. Each click handler builds an argument map,
 * opens the dialog modally and reads back a "result" entry. A confirmed add inserts and re-sorts
 * the list, and a confirmed edit copies the edited User into the original row model. A shared
 * inOnClickEvent flag stops handlers from overlapping.
 */
package com.ixleria.cwf.ui.dialogs;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.facade.UserFacade;
import com.ixleria.core.user.Permission;
import com.ixleria.core.user.RoleType;
import com.ixleria.core.user.User;
import com.ixleria.cwf.model.Product;
import com.ixleria.cwf.model.Role;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.server.web.session.SessionUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.ListDataEvent;
import org.zkoss.zul.event.ListDataListener;

public class UserManagementComposer extends SelectorComposer<Window>
{
	private static final long serialVersionUID = 1L;
	@Wire
	protected Grid usersGrid;
	@Wire
	protected A addLink;
	@Wire
	protected A editLink;
	@Wire
	protected A removeLink;
	@Wire
	protected A closeLink;

	private List<Product> products;
	private List<Role> roles;

	/**
	 * Created in doAfterCompose, so updateLinks and EditUser work only after composition has
	 * finished.
	 */
	protected AnnotateDataBinder binder = null;
	/**
	 * Bound under the same name, "usersModel", that the page's binding expressions use.
	 */
	public UserListViewModel usersModel = new UserListViewModel();

	@Override
	public void doAfterCompose(Window comp) throws Exception
	{
		super.doAfterCompose(comp);

		// Users are loaded before the binder's loadAll so the first render shows them; if loading
		// fails, loadModel closes the window.
		loadModel();

		binder = new AnnotateDataBinder(comp);
		binder.bindBean("usersModel", usersModel);
		binder.loadAll();

		// Set initial screen focus
		if (usersModel.users.getSize() == 0)
		{
			addLink.setFocus(true);
		}
		else
		{
			usersGrid.setFocus(true);
		}
	}

	/**
	 * Fetches roles and products again for each add, so the dialog offers current choices.
	 */
	protected void loadData()
	{
		try
		{
			roles = CoreRestClient.getInstance().getRoles();
			products = CoreRestClient.getInstance().getAllProducts();
		}
		catch (Exception e)
		{
			// failures leave the previously loaded lists in place
		}
	}

	/**
	 * Each click handler that checks this flag sets it on entry and clears it in finally, so a
	 * second click while a dialog is open is ignored instead of opening another dialog.
	 */
	private Boolean inOnClickEvent = false;

	@Listen("onClick = #addLink")
	public void onClickAddLink()
	{
		if (inOnClickEvent)
		{
			return;
		}
		inOnClickEvent = true;
		try
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The dialog reads "operation", "roles", "products" and "user" from this map and
			// writes "result" back into it; no "result", or false, means the user cancelled.
			map.put("operation", EditUserDialog.Operation.Add);

			loadData();
			map.put("roles", roles);
			map.put("products", products);

			// With a null container this model is not tied to the list, so its isSelected is false
			// and setSelected does nothing; the add below wraps the bean in a fresh model tied to
			// usersModel.
			UserViewModel uvm = new UserViewModel(null, new User());
			map.put("user", uvm);

			Window window = (Window) Executions.createComponents("/dialogs/editUserMVVMDialog.zul", null, map);
			window.doModal();
			if (!map.containsKey("result"))
			{
				return;
			}
			boolean result = (Boolean) map.get("result");
			if (!result)
			{
				return;
			}
			// contains uses UserViewModel.equals, which compares usernames ignoring case, so
			// adding "Alice" while "alice" is listed reports that the user exists.
			if (!usersModel.contains(uvm))
			{
				usersModel.add(uvm.getBean(), true);
				// Clears the selection after the sorted insert and reloads the links.
				clearSelections();
			}
			else
			{
				WebUtil.showErrorBox("Messages.error-user-exists");
			}
		
			usersGrid.setFocus(true);
		}
		catch (Exception e)
		{
			WebUtil.showErrorBox(e, "Messages.user.not.saved");
		}
		finally
		{
			inOnClickEvent = false;
		}
	}
	
	@Listen("onClick = #selectedUser")
	public void onClickSelectedUser(Event evt)
	{
		if (inOnClickEvent)
		{
			return;
		}
		inOnClickEvent = true;
		try
		{
			UserViewModel userViewModel = getUserViewModelFromRowComponentEvent(evt);
			if(userViewModel != null){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("operation", EditUserDialog.Operation.Edit);
				map.put("user", userViewModel);
				Window window = (Window) Executions.createComponents("/dialogs/editUserMVVMDialog.zul", null, map);
				window.doModal();
			}
		}
		finally
		{
			inOnClickEvent = false;
		}
		
	}
	
	private UserViewModel getUserViewModelFromRowComponentEvent(Event evt) {
		// The click target sits inside a Row whose value is that row's UserViewModel.
		Row row = (Row) evt.getTarget().getParent();
		UserViewModel di = null;
		if(row != null && row.getValue() != null &&  row.getValue() instanceof UserViewModel){
			 UserViewModel original = (UserViewModel) row.getValue();
			 EditUser(original);
		}
		return di;
	}

	@Listen("onClick = #editLink")
	public void onClickEditLink()
	{
		if (inOnClickEvent)
		{
			return;
		}
		inOnClickEvent = true;
		try
		{
			Object[] users = usersModel.getUsers().getSelection().toArray();
			if (users.length > 0)
			{
				UserViewModel original = (UserViewModel) users[0];
				EditUser(original);
				usersGrid.setFocus(true);
			}
		}
		finally
		{
			inOnClickEvent = false;
		}
	}

	/**
	 * Works on a clone so that cancelling leaves the row untouched; only a true "result" writes
	 * the edited User back into the original model and reloads the grid. If cloning fails, the
	 * original itself is edited.
	 */
	private void EditUser(UserViewModel original)
	{
		UserViewModel working;
		try
		{
			working = (UserViewModel) original.clone();
		}
		catch (CloneNotSupportedException e)
		{
			working = original;
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("operation", EditUserDialog.Operation.Edit);
		map.put("user", working);
		Window window = (Window) Executions.createComponents("/dialogs/editUserMVVMDialog.zul", null, map);
		window.doModal();
		if (!map.containsKey("result"))
		{
			return;
		}
		boolean result = (Boolean) map.get("result");
		if (!result)
		{
			return;
		}

		// Swaps only the bean and keeps the original model object, so its place and selection in
		// the list stay the same.
		original.setBean(working.getBean());
		binder.loadAll();
		updateLinks();
	}

	@Listen("onClick = #removeLink")
	public void onClickRemoveLink()
	{
		if (inOnClickEvent)
		{
			return;
		}
		inOnClickEvent = true;
		try
		{
			Set<UserViewModel> selectedUsers = usersModel.getUsers().getSelection();
			// Refuses when every row is selected, including an empty grid with nothing selected (0
			// == 0), so at least one user always remains.
			if (usersModel.getUsers().size() == selectedUsers.size())
			{
				WebUtil.showErrorBox("Messages.error-all-user-remove");
				return;
			}
			if (usersModel.getUsers().size() == 1)
			{
				WebUtil.showErrorBox("Messages.error-last-user-remove");
				return;
			}
			ArrayList<User> usersForDelete = new ArrayList<User>();
			boolean isSelf = false;
			String currentUser = SessionUtil.getCurrentUsername();
			// Stops at the first selected user whose name matches the logged-in user, ignoring
			// case, and then nothing is deleted. Example: logged in as "Admin", selecting "bob"
			// and "admin" gives the self-removal error.
			for (UserViewModel modelUser : selectedUsers)
			{
				User user = modelUser.getBean();
				isSelf = currentUser.compareToIgnoreCase(user.getUsername()) == 0;
				if(isSelf) {
					break;
				}
				usersForDelete.add(user);
			}
			if (isSelf)
			{
				WebUtil.showErrorBox("Messages.error-self-user-remove");
				return;
			}

			// Deletion happens only after confirmation; the selected models are then removed from
			// the list by equality.
			if (WebUtil.showConfirmationBox("Messages.users-delete-confirmation-message", "Messages.users-delete-confirmation-title"))
			{
				try
				{
					UserFacade.deleteUsers(usersForDelete);
				}
				catch (Exception ex)
				{
					WebUtil.showErrorBox(ex, "Labels.administration-failed-delete-users");
					getSelf().detach();
				}
				usersModel.getUsers().removeAll(selectedUsers);
				updateLinks();
			}
		}
		finally
		{
			inOnClickEvent = false;
		}
	}

	@Listen("onClick = #closeButton")
	public void onClickCloseButton()
	{
		getSelf().detach();
	}

	@Listen("onClick = #closeLink")
	public void onClickCancelButton()
	{
		getSelf().detach();
	}

	@Listen("onClick = #userCheckbox")
	public void onClickTagCheckBox(Event event)
	{
		updateLinks();
	}

	/**
	 * Reloads only the three links, so their disabled bindings pick up the flags that onChange
	 * last computed.
	 */
	public void updateLinks()
	{
		binder.loadComponent(addLink);
		binder.loadComponent(editLink);
		binder.loadComponent(removeLink);
	}

	public void clearSelections()
	{
		usersModel.clearSelections();
		updateLinks();
	}

	private void loadModel()
	{
		try
		{
			usersModel.loadModel();
		}
		catch (Exception ex)
		{
			WebUtil.showErrorBox(ex, "Labels.failed-load-users");
			getSelf().detach();
		}
	}

	/**
	 * Wraps the users in a multi-select list model, listens to its own selection changes to work
	 * out which actions are allowed, and acts as its own comparator for sorting by username.
	 */
	public class UserListViewModel implements ListDataListener, Comparator<UserViewModel>
	{
		private boolean canView;
		private boolean canEdit;
		private boolean canDelete;
		private BindingListModelList<UserViewModel> users = new BindingListModelList<UserViewModel>(new ArrayList<UserViewModel>(), false, true);

		public UserListViewModel()
		{
			users.setMultiple(true);
			users.addListDataListener(this);
			canView = false;
			canEdit = false;
			canDelete = false;
		}

		public UserListViewModel(List<UserViewModel> list)
		{
			this();
			users.addAll(list);
		}
		
		public boolean contains(UserViewModel model) {
			return users.contains(model);
		}

		public UserViewModel add(User user)
		{
			UserViewModel model = new UserViewModel(this, user);
			users.add(model);
			return model;
		}

		public UserViewModel add(User user, boolean sort)
		{
			UserViewModel model = add(user);
			if (sort)
			{
				users.sort(this, true);
			}
			return model;
		}

		public void clearSelections()
		{
			users.clearSelection();
		}

		public boolean isEditDisabled()
		{
			return !canEdit;
		}

		public boolean isViewDisabled()
		{
			return !canView;
		}

		public boolean isDeleteDisabled()
		{
			return !canDelete;
		}

		@Override
		public void onChange(ListDataEvent event)
		{
			// Toggling only when a flag differs from its target is the same as assigning it.
			// Example: 1 selected enables view, edit and delete; 3 selected enable only delete; 0
			// disables all.
			if (event.getType() == ListDataEvent.SELECTION_CHANGED)
			{
				int selectedCount = users.getSelection().size();
				if (canView != (selectedCount == 1))
				{
					canView = !canView;
				}
				if (canEdit != (selectedCount == 1))
				{
					canEdit = !canEdit;
				}
				if (canDelete != selectedCount > 0)
				{
					canDelete = !canDelete;
				}
			}
		}

		/**
		 * Adds without sorting inside the loop and sorts once at the end; the true passed to sort
		 * requests ascending order.
		 */
		public void loadModel() throws RestException
		{
			for (User user : CoreRestClient.getInstance().getUsersWithPermission())
			{
				add(user, false);
			}
			users.sort(this, true);
		}

		public ListModelList<UserViewModel> getUsers()
		{
			return users;
		}

		/**
		 * Orders by username ignoring case, with null usernames first. Example: null, "adam",
		 * "Bob" sort in that order.
		 */
		@Override
		public int compare(UserViewModel arg0, UserViewModel arg1)
		{
			String user1 = arg0.user.getUsername();
			String user2 = arg1.user.getUsername();

			if (user1 == null)
			{
				if (user2 == null)
				{
					return 0;
				}
				return -1;
			}
			if (user2 == null)
			{
				return 1;
			}
			return user1.compareToIgnoreCase(user2);
		}

	}

	/**
	 * Wraps one User for a grid row, handles selection through its list container, and keeps a
	 * summary that maps each role type to its products, built from the user's permissions.
	 */
	public class UserViewModel implements Cloneable
	{
		private User user;
		private UserListViewModel container;
		private HashMap<String,String> permissionMap;
		private String userRoles;
		
		/**
		 * Builds one "roleType: products" line per map entry, in HashMap iteration order, or
		 * returns "NA" when the map is empty.
		 */
		public String getUserRoles() 
		{
			StringBuilder role=new StringBuilder();
			for(String key:permissionMap.keySet())
			{
				role.append(key + ": " + permissionMap.get(key) + "\n");
			}
			userRoles = role.toString();
			if(userRoles.isEmpty())  userRoles="NA";
			return userRoles;
		}
	

		public UserViewModel(UserListViewModel container, User user)
		{
			permissionMap=new HashMap<String, String>();
			this.user = user;
			this.container = container;
			if(user.getPermissions()!=null){
			setPermissionMap(user.getPermissions());
			}
		}
		
		public UserViewModel(User user) {
			permissionMap=new HashMap<String, String>();
			this.user = user;
			if(this.user.getPermissions()!=null){
				setPermissionMap(this.user.getPermissions());
			}
		}
		
		
		/**
		 * Groups products under the role type derived from each permission's role; a later
		 * permission of the same type appends ", product". Example: two permissions of one type
		 * for P1 and P2 give "P1, P2".
		 */
		public void setPermissionMap(List<Permission> permissions) 
		{
			for(Permission p:permissions)
			{
				String role=p.getRole();
				String roleType=RoleType.getRoleType(role).toString();
				String productString;
				if(permissionMap.containsKey(roleType))
				{
					productString= permissionMap.get(roleType) + ", " +p.getProduct();
				}
				else
				{
					productString= new String(p.getProduct());
				}
				permissionMap.put(roleType, productString);
			}
			
		}

		public HashMap<String, String> getPermissionMap() {
			return permissionMap;
		}
		
		
		public User getBean()
		{
			return user;
		}

		public void setBean(User user)
		{
			this.user = user;
		}
		public String getEnabled()
		{	
			return user.isEnabled() ? ELFunctions.getLabel("Labels.UI.yes") : ELFunctions.getLabel("Labels.UI.no");
		}

		/**
		 * A model with no container, such as the one built for a new user, is never selected.
		 */
		public boolean isSelected()
		{
			if (container == null)
			{
				return false;
			}
			return container.getUsers().isSelected(this);
		}

		public void setSelected(boolean selected)
		{
			if (container == null)
			{
				return;
			}
			if (selected)
			{
				container.users.addToSelection(this);
			}
			else
			{
				container.users.removeFromSelection(this);
			}
		}

		/**
		 * Two models are equal only when both hold a User with a non-null username and the names
		 * match ignoring case; two models with null names are unequal.
		 */
		@Override
		public boolean equals(Object o)
		{
			if (o != null && o instanceof UserViewModel)
			{
				UserViewModel uvm = (UserViewModel) o;
				if (uvm.user != null && this.user != null)
				{
					String user1 = this.user.getUsername();
					String user2 = uvm.user.getUsername();
					if (user1 != null && user2 != null)
					{
						return user1.equalsIgnoreCase(user2);
					}
				}
			}
			return false;
		}

		/**
		 * The copy keeps this model's container and carries only the enabled flag, username, user
		 * type and id of the User.
		 */
		@Override
		protected Object clone() throws CloneNotSupportedException
		{
			User copy = new User();
			copy.setEnabled(user.isEnabled());
			copy.setUsername(user.getUsername());
			copy.setUserType(user.getUserType());
			copy.setId(user.getId());
			return new UserViewModel(container, copy);
		}
	}
}
