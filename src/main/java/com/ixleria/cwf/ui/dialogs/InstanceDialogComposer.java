/*
 * Runs the manage-instances dialog: after the window is composed it loads the instances through
 * CoreInstanceFacade and binds them, a help tip and a managed-state filter list to the page. The
 * user can then filter by managed state, remove an instance after confirmation, or close. Two
 * models are built from the loaded list: instancesModel is what the grid shows, and
 * cachedInstancesModel keeps the full set the filter rebuilds from. A removal updates both.
 */
package com.ixleria.cwf.ui.dialogs;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.facade.CoreInstanceFacade;
import com.ixleria.cwf.model.CoreInstance;
import com.ixleria.server.web.WebUtil;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.A;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class InstanceDialogComposer extends SelectorComposer<Window> {

	private static final long serialVersionUID = 1L;

	private List<CoreInstance> instances;

	private ListModelList<CoreInstance> instancesModel;

	/**
	 * Built separately from the same list, so clearing instancesModel while filtering leaves this
	 * full set intact.
	 */
	private ListModelList<CoreInstance> cachedInstancesModel;
	private AnnotateDataBinder binder = null;
	private String tip = "Add users to grant them access to the SQL Elements user interface."
			+ "SQL Elements uses Windows authentication to validate users to enter the username in the form of domain\\username.";

	// variables used in filter by managed state
	private List<String> managedByList;
	/**
	 * The order of the entries matters: filterOnManagedBy maps index 0 to All, 1 to Managed and 2
	 * to Unmanaged.
	 */
	private ListModelList<String> managedByModel;
	@Wire
	protected Combobox managedByComboBox;

	@Wire
	private A dialogHelpLink;
	@Wire
	private A removeInstance;
	@Wire
	private A closeLink;

	@Override
	public void doAfterCompose(Window comp) throws Exception {
		super.doAfterCompose(comp);
		// sets focus on the close button link
		closeLink.setFocus(true);
		// set target to open link in a new window
		dialogHelpLink.setTarget("_blank");
		// get the list of instances
		instances = CoreInstanceFacade.getCoreInstances();
		instancesModel = new ListModelList<CoreInstance>(instances);
		cachedInstancesModel = new ListModelList<CoreInstance>(instances);
		managedByList = new ArrayList<String>();
		managedByList.add("All");
		managedByList.add("Managed");
		managedByList.add("Unmanaged");
		managedByModel = new ListModelList<String>(managedByList);

		// loadAll must come after the bindBean calls so that the page's annotated attributes find
		// every named bean.
		binder = new AnnotateDataBinder(comp);
		// assign to variables
		binder.bindBean("instances", instancesModel);
		binder.bindBean("tip", tip);
		binder.bindBean("managedByModel", managedByModel);
		binder.bindBean("helpWebsite", "http://docs.example/display/dashboard");
		binder.loadAll();
	}

	public boolean isManagedBy(CoreInstance instance) {
		// An instance with one or more products counts as managed; one with none counts as
		// unmanaged.
		return !instance.getProducts().isEmpty();
	}

	/**
	 * Returns a new list in the cached order, holding only the instances whose managed state
	 * equals managedByFlag.
	 */
	public List<CoreInstance> filterInstances(List<CoreInstance> cachedInstances, boolean managedByFlag) {
		List<CoreInstance> filteredInstances = new ArrayList<CoreInstance>();
		for (CoreInstance instance : cachedInstances) {
			if (this.isManagedBy(instance) == managedByFlag) {
				filteredInstances.add(instance);
			}
		}
		return filteredInstances;

	}

	@Listen("onChange = #managedByComboBox")
	public void filterOnManagedBy() throws RestException {
		// The index is -1 when the combobox has no selected item; then no branch runs and the grid
		// stays empty after the clear.
		int selectedManagedByIndex = this.managedByComboBox.getSelectedIndex();
		this.instancesModel.clear();
		if (selectedManagedByIndex == 0) {
			this.instancesModel.addAll(cachedInstancesModel.getInnerList());
		} else if (selectedManagedByIndex == 1) {
			this.instancesModel.addAll(this.filterInstances(cachedInstancesModel.getInnerList(), true));
		} else if (selectedManagedByIndex == 2) {
			this.instancesModel.addAll(this.filterInstances(cachedInstancesModel.getInnerList(), false));
		}
	}

	/**
	 * On clicking the remove link of a row, this method deletes the CoreInstance after confirmation
	 * @throws RestException 
	 */
	@Listen("onClick = #removeInstance")
	public void removeInstance(Event event) throws RestException {
			// The remove link must sit directly inside the Row whose value holds the CoreInstance.
			Row row = (Row) event.getTarget().getParent();
			if (row != null) {
				CoreInstance instance = (CoreInstance) row.getValue();
				final int instanceId = instance.getId();
				boolean isRemove = WebUtil.showConfirmationBox("Messages.unmanaged-instance-remove-confirmation-message", "Messages.instance-remove-confirmation-title");
				if (isRemove) {
					try {
						// The server delete runs first, so if it throws, neither model changes and
						// only the error box is shown.
						CoreRestClient.getInstance().deleteInstance(instanceId);
						// The index is looked up in each model separately because filtering shifts
						// positions: an instance at index 3 in the full list may be at index 0 in
						// the filtered view.
						int instanceIndex = instancesModel.indexOf(instance);
						instancesModel.remove(instanceIndex);
						instanceIndex = cachedInstancesModel.indexOf(instance);
						cachedInstancesModel.remove(instanceIndex);
					} catch (Exception ex) {
						WebUtil.showErrorBox(ex, "Labels.administration-failed-delete-instance");
					}
				}
			}
	}

	/**
	 * Handler for close button.
	 */
	@Listen("onClick = #closeButton")
	public void onClickCloseButton() {
		// This handler and closeWindow both detach the window, so either control closes the
		// dialog.
		getSelf().detach();
	}

	/**
	 * This method will close window on clicking close button link on popup
	 * dialog
	 */
	@Listen("onClick = a#closeLink")
	public void closeWindow() {
		getSelf().detach();
	}

}
