/*
 * Controller for an administration window. On composition it fetches the registered instances,
 * products and users once, and each link click opens the matching dialog, passing the cached list
 * to dialogs that take one. A request parameter can open the dashboard customisation dialog or the
 * notification popup straight away. Sending a notification checks the text and publishes it to an
 * application-wide event queue, but only if that queue already exists.
 */
package com.ixleria.cwf.ui.dialogs;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.facade.CoreInstanceFacade;
import com.ixleria.core.user.UserPermission;
import com.ixleria.cwf.model.CoreInstance;
import com.ixleria.cwf.model.Product;
import com.ixleria.server.web.ELFunctions;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.A;
import org.zkoss.zul.Popup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class AdministrationComposer extends SelectorComposer<Window> {
	private static final long serialVersionUID = 1L;

	@Wire
	public A lnkManageInstances;
	
	@Wire
	public Textbox messageTextbox;
	
	@Wire
	Popup sendNotificationPopup;
	
	/**
	 * Filled once by loadData, so dialogs receive the lists as fetched at composition and nothing
	 * is re-queried per click.
	 */
	private List<CoreInstance> registeredInstances;
	private List<Product> products;
	private List<UserPermission> users;

	@Override
	public void doAfterCompose(Window comp) throws Exception {
		super.doAfterCompose(comp);
		// loadData runs before the parameter check, so a RestException stops composition before
		// any dialog or popup opens.
		loadData();

		String parameterValue = Executions.getCurrent().getParameter("currentModal");
		if(parameterValue != null){
		// The parameter match ignores case, and any other value opens nothing.
		if(parameterValue.equalsIgnoreCase("customizeDBADashboard")){
			openCustomizeDashboardDialog();
		}
		else if(parameterValue.equalsIgnoreCase("sendNotification")){
			// The popup is anchored on the component with id lnkOpenPopup, which must be a fellow
			// in the same ID space or getFellow throws.
			sendNotificationPopup.open(getSelf().getFellow("lnkOpenPopup"), "overlap");
		}
		}
	}

	protected void loadData() throws RestException {
		registeredInstances = CoreInstanceFacade.getCoreInstances();
		products = CoreRestClient.getInstance().getProducts();
		users = CoreRestClient.getInstance().getUsers();
	}

	@Listen("onClick = #lnkManageProducts")
	public void openProductsDialog() {
		ProductsDialog dialog = new ProductsDialog();
		dialog.showDialogbox(products);
		
	}

	@Listen("onClick = #lnkManageInstances")
	public void openInstancesDialog() {
		new InstanceDialog().showDialogbox(registeredInstances);
	}

	@Listen("onClick = #lnkManageUsers")
	public void openUserManagementDialog() {
		UserManagementDialog dialog = new UserManagementDialog();
		dialog.showDialogbox(users);
	}




	@Listen("onClick = #lnkCustomizeDbaDashboard")
	public void openCustomizeDashboardDialog() {
		CustomizeDashboardDialog dialog = new CustomizeDashboardDialog();
		dialog.showDialogbox();
	}
	@Listen("onClick = #lnkCustomizeTabOrder")
	public void openCustomizeTabOrderDialog() {
		CustomizeTabOrderDialog dialog = new CustomizeTabOrderDialog();
		dialog.showDialogbox();
	}
	@Listen("onClick = #sendNotification")
	public void sendNotification()
	{
		if( StringUtils.isBlank(messageTextbox.getText()))
		{
			// Blank means empty or whitespace only; the exception shows the message at the textbox
			// and stops before anything is published.
			throw new WrongValueException(messageTextbox, ELFunctions.getMessage("Labels.no-white-spaces"));
		}
		// With autoCreate false, lookup returns null when the queue has not been created yet, and
		// in that case the message is dropped.
		EventQueue<Event> queue =  EventQueues.lookup("user-notification-event-queue", EventQueues.APPLICATION, false);
		if(queue != null) {
			// The event has no target, and the textbox value is carried as the event data.
			queue.publish(new Event("user-notification-event", null, messageTextbox.getValue()));
		}
		System.out.println(messageTextbox.getValue());
	}
	@Listen("onClick = #lnkmanageLicenses")
	public void openManageLicencesDialog(){
		ManageLicencesDialog dialog = new ManageLicencesDialog();
		dialog.showDialogbox();
	}

}
