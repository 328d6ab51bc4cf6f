/*
 * Builds and runs the page header window. After the ZK composer wires its components, it fills the
 * product listbox with the products returned by the core REST client, keeping only those the
 * current user may reach. It then shows or hides the administration menu by role, binds help and
 * update link targets into the data binder, and marks the product for the current page as
 * selected. Later listeners reorder products by drag and drop, save that order through the
 * dashboard view facade, open the about dialog, and redirect menu items. registerProducts must
 * fill productList before setProductSelectedOnMenu searches it, and saving reads whatever order
 * the drops left in that list.
 */
package com.ixleria.cwf.ui.basepage;

import com.ixleria.ServerVersion;
import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.facade.DashboardViewFacade;
import com.ixleria.core.user.Permission;
import com.ixleria.core.user.User;
import com.ixleria.cwf.model.Product;
import com.ixleria.cwf.model.Setting;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.server.web.session.SessionUtil;

import java.util.ArrayList;
import java.util.List;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.DropEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.event.OpenEvent;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.A;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listhead;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Menu;
import org.zkoss.zul.Menubar;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;
import org.zkoss.zul.Menuseparator;
import org.zkoss.zul.Popup;
import org.zkoss.zul.Span;
import org.zkoss.zul.Window;

public class HeaderComposer extends SelectorComposer<Window>{

	final protected static Logger logger = LoggerFactory.getLogger(SelectorComposer.class);
	
	private static final long serialVersionUID = 1L;
	
	String productMenuKey = "currentSelectedProduct";
	public final static String modalParameter = "currentModal";
	
	int productMenuClickCount=0;

	@Wire
	private Window ixleriaHeaderBar;
	
	@Wire
	private Menuitem aboutMenuItem;

	@Wire
	private Div licenseStatusDiv;

	@Wire
	private A licenseStatusLabel;

	@Wire
	private A pageHelpLink;

	@Wire
	protected Menuitem checkforupdates;

	@Wire
	protected Menubar menubar;


	@Wire
	protected Label productMenuLabel;

	@Wire
	protected Span productMenuImage;


	/* User menu stars */
	@Wire
	protected Menu userMenu;

	@Wire
	protected Menupopup userPopup;
	/* User menu ends */

	@Wire
	protected Listbox productList;

	@Wire
	protected Button customizeBtn;

	@Wire
	protected Button saveBtn;

	@Wire
	protected Button cancelBtn;

	@Wire
	protected Div productMenu;

	@Wire
	protected Popup productsListPopup;

	@Wire
	protected Menu adminMenu;

	@Wire
	protected Menu helpMenu;

	@Wire
	protected Listhead productHeaders;

	@Wire
	Menuitem adminLink;

	@Wire
	Menuitem manageUsersMenuLink;

	@Wire
	Menuitem manageInstancesMenuLink;

	@Wire
	Menuitem manageProdutsMenuLink;

	@Wire
	Menuitem manageTagsMenuLink;

	@Wire
	Menuitem manageLincensesMenuLink;

	@Wire
	Menuitem customizeDBADashboardLink;

	@Wire
	Menuitem maintenanceModeLink;

	@Wire
	Menuitem sendNotificationLink;

	@Wire
	Menuseparator menuSeperater1;

	@Wire
	Menuseparator menuSeperater2;

	@Wire
	Menuseparator menuSeperater3;

	@Wire
	Menuseparator menuSeperater4;

	@Wire
	Menuseparator menuSeperater5;
	
	@Wire
	Menuseparator menuSeperater6;
	@Wire
	Menuseparator menuSeperater7;

	@Wire
	Menuseparator adminMenuSeperator;
	
	@Wire
	Div customizeLayout;

	/**
	 * Created in doAfterCompose over the header window; the bean names bound there are what the
	 * page's binding annotations resolve, and loadAll pushes their values into the components.
	 */
	protected AnnotateDataBinder binder;

	@Override
	public void doAfterCompose(Window component) throws Exception {
		// Must run first: it injects every @Wire field, and each later step reads productList, the
		// menu items or the separators.
		super.doAfterCompose(component);

		User currentUser = SessionUtil.getCurrentUser();

		// Fills productList before setProductSelectedOnMenu runs at the end of this method, which
		// looks for the current product among these items.
		registerProducts(component, currentUser);

		// Looked up with auto-create set, so the application-scoped queue is created on first use
		// and shared by every desktop in the application.
		EventQueue<Event> refreshQueue = EventQueues.lookup("dashboard-license-refresh-event-queue",EventQueues.APPLICATION, true);

		if (refreshQueue != null) {
			refreshQueue.subscribe(new EventListener<Event>() {

				@Override
				public void onEvent(Event event) throws Exception {
				}
			});
		}
		
		// Each event published here must carry a String in its data; every subscribed desktop
		// shows it as a warning alert.
		EventQueue<Event> userNotificationQueue = EventQueues.lookup("user-notification-event-queue",EventQueues.APPLICATION, true);

		if (userNotificationQueue != null) {
			userNotificationQueue.subscribe(new EventListener<Event>() {

				@Override
				public void onEvent(Event event) throws Exception {
					String message = (String) event.getData();
					
					WebUtil.showAlertBox(message, ELFunctions.getLabel("Labels.warning"),"/images/warning_white.svg", false);
				}
			});
		}

		binder = new AnnotateDataBinder(getSelf());
		binder.bindBean("helpWebsite", "http://wiki.vendor.example/display/dashboard");

		binder.bindBean("trialCenter", "http://trialcenter.vendor.example/");

		binder.bindBean("ixleriaKnowledgeBaseWebsite", "http://www.vendor.example/support/Service.aspx");

		binder.bindBean("ixleriaCommunityForumWebsite","http://community.vendor.example/forums/");

		binder.bindBean("ixleriaSupportWebsite","http://www.vendor.example/support");

		binder.bindBean("otherIxleriaProductsWebsite","http://www.vendor.example/products");

		binder.bindBean("checkForUpdates", "http://www.vendor.example/webscripts/VersionCheck.aspx?productid=dashboard&v=%d%02d%02d");
		binder.bindBean("webDashboard","http://wiki.vendor.example/display/Dashboard");
		
		binder.bindBean("diagnosticManager", "http://wiki.vendor.example/display/SQLDM");
		binder.bindBean("inventoryManager", "http://wiki.vendor.example/display/SQLInventoryManager");
		binder.bindBean("safe", "http://wiki.vendor.example/display/SQLSAFE");
		
		binder.bindBean("ixleriaFacebookPage", "https://www.facebook.com/ExampleVendorSoftware");
		binder.bindBean("ixleriaTwitterPage", "https://twitter.com/examplevendor_software");
		
		// Major, minor and maintenance numbers are joined, with the last two padded to two digits;
		// for example 3, 5 and 1 give "30501".
		String checkForUpdatesUrl = String.format("http://www.vendor.example/webscripts/VersionCheck.aspx?productid=dashboard&v=%d%02d%02d",ServerVersion.SERVER_VERSION_MAJOR,ServerVersion.SERVER_VERSION_MINOR,ServerVersion.SERVER_VERSION_MAINT);

		setAdminAccessLinks(currentUser);
		
		binder.bindBean("checkForUpdatesUrl", checkForUpdatesUrl);
		binder.loadAll();
		setProductSelectedOnMenu();

	}

	/**
	 * Collects the role name of every permission. If "DashboardAdministrator" is among them, the
	 * admin menu items and the customize layout are made visible. Otherwise only separators 1, 2
	 * and 4 to 7 are hidden, leaving separator 3, adminMenuSeperator and the items themselves as
	 * the page declares them.
	 */
	private void setAdminAccessLinks(User user) {

		ArrayList<String> userRoleList = new ArrayList<String>();

		for (Permission userPermission : user.getPermissions()) {

			userRoleList.add(userPermission.getRole());
		}

		if (userRoleList != null ) {
			if(userRoleList.contains("DashboardAdministrator")){
				adminLink.setVisible(true);
				manageUsersMenuLink.setVisible(true);
				manageProdutsMenuLink.setVisible(true);
				manageInstancesMenuLink.setVisible(true);
				manageLincensesMenuLink.setVisible(true);
				customizeDBADashboardLink.setVisible(true);
				maintenanceModeLink.setVisible(true);
				sendNotificationLink.setVisible(true);	
				customizeLayout.setVisible(true);
			}else{
				menuSeperater1.setVisible(false);
				menuSeperater2.setVisible(false);
				menuSeperater4.setVisible(false);
				menuSeperater5.setVisible(false);
				menuSeperater6.setVisible(false);
				menuSeperater7.setVisible(false);
			}		
		}	
	}

	/**
	 * Builds one list item per product, in the order the REST client returns them, each holding a
	 * cell with a link whose text is the product name. The item's id is the numeric product id,
	 * which onClickSaveButton later stores as the setting value. Items are always built, but only
	 * the ones the user may access are appended to productList. Any RestException from the client
	 * propagates out of doAfterCompose.
	 */
	private void registerProducts(Window component, User user) throws RestException {

		List<String> userRoleList  = new ArrayList<String>();

		for (Permission userPermission : user.getPermissions()) {

			userRoleList.add(userPermission.getRole());
		}


		int productIndex =0;

		for (Product product : CoreRestClient.getInstance().getAllProducts()) {			

			Listitem eachProductItem = new Listitem();

			Listcell eachProductCell = new Listcell();

			Label productNameLabel = new Label();

			Label instanceNameLabel = new Label();

			A productLink = getProductLink(product);

			productLink.setSclass("product-link");
			productLink.setVisible(false);

			String productName = product.getProductNameWithoutInstanceName();

			String instanceName = product.getInstanceName(); 

			String productId = Integer.toString(product.getProductId());
			
			eachProductItem.setId(productId);

			productNameLabel.setValue(productName);

			productNameLabel.setTooltiptext(productName);

			productNameLabel.setSclass("product-name-label");

			productLink.appendChild(productNameLabel);

			// Only the first product returned is shown without an instance name; every later one
			// gets a second label for its instance.
			if(productIndex != 0){
				instanceNameLabel.setValue(instanceName);
				instanceNameLabel.setTooltiptext(instanceName);
				instanceNameLabel.setSclass("product-instance-name-label");
				productLink.appendChild(instanceNameLabel);

			}
			// Core admins and guests see every product; product-level admins, guests and users see
			// their own product and instance. Holders of the "ProductAdministrator" role also see
			// the first product, even without a product-specific grant.
			if (user.isCoreAdmin() || user.isCoreGuest() || user.isProductAdmin(product.getName(), instanceName)
					|| user.isProductGuest(product.getName(), instanceName)
					|| user.isProductUser(product.getName(), instanceName) 
					|| (userRoleList.contains("ProductAdministrator") && (productIndex == 0))) {

				productLink.setVisible(true);

				eachProductCell.appendChild(productLink);

				eachProductCell.setZclass("product-menu-item-cell");

				eachProductItem.appendChild(eachProductCell);

				eachProductItem.setZclass("product-menu-item");

				productList.appendChild(eachProductItem);
			}
			// Counts every product returned, including hidden ones, so index 0 means first from
			// the client, not first shown.
			productIndex++;
		}
	}

	/**
	 * Rebuilds the current product's href, either in the /render form or in the
	 * rootContext/instance/defaultPage form, and compares it with each item's link, ignoring case.
	 * The first match names the product in the menu label and is disabled along with its link and
	 * labels. With no current product, nothing changes.
	 */
	private void setProductSelectedOnMenu() {
		Product currentProduct = WebUtil.getCurrentProduct();

		if (currentProduct != null) {

			String currentPageUrl = null;

			if (currentProduct.getIsredirectable()) {

				currentPageUrl = "/render?id=" + currentProduct.getProductId();

			} else {

				currentPageUrl = currentProduct.getRootContext() + "/"
						+ currentProduct.getInstanceName() + "/"
						+ currentProduct.getDefaultPage();
			}	

			for (Object item : productList.getItems()) {
				Listitem eachItem = (Listitem) item;

				if(eachItem != null){

					// Relies on the item, cell, link nesting built in registerProducts, where each
					// holds the next as its first child.
					Listcell eachCellItem = (Listcell) eachItem.getFirstChild();

					if(eachCellItem != null){

						A eachLink = (A) eachCellItem.getFirstChild();

						if (eachLink != null && eachLink.getHref().equalsIgnoreCase(currentPageUrl)) 
						{

							productMenuLabel.setValue(currentProduct.getProductNameWithoutInstanceName());

							eachItem.setDisabled(true);

							eachLink.setSclass("disabled-product-nav");

							eachLink.setDisabled(true);

							for (Component comp : eachLink.getChildren()) {
								if (comp instanceof Label) {							

									Label label = (Label) comp;

									label.setSclass("disabled-product-nav");	

								}
							}							

							break;
						}
					}
				}
			}
		}		
	}

	/**
	 * Redirectable products link through /render with their id; for example product 7 gives
	 * "/render?id=7". Others link to rootContext/instanceName/defaultPage. The id joins the name,
	 * the product id and "Link", such as "Foo7Link".
	 */
	private A getProductLink(Product product) {

		String productName = product.getName();

		String instanceName = product.getInstanceName();

		A productLink = new A();

		productLink.setId(productName + product.getProductId() + "Link");

		boolean	isredirectable = product.getIsredirectable();

		productLink.setId(productName + product.getProductId() + "Link");

		if (isredirectable) {

			productLink.setHref("/render?id=" + product.getProductId());

			return productLink;
		}

		// The product named "IxleriaDashboard" links to its own overview page rather than a
		// root-context path, unless it is redirectable.
		if (productName.equalsIgnoreCase("IxleriaDashboard")) {

			productLink.setHref("/overview");

		} else {

			productLink.setHref(product.getRootContext() + "/"
					+ instanceName + "/" + product.getDefaultPage());
		}

		return productLink;
	}

	@Listen("onClick = #aboutMenuItem")
	public void onClickAboutMenuItem(Event evt) {

		// If a component with id "aboutDialog" is already on the desktop, the click does nothing,
		// so repeated clicks don't stack dialogs.
		if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "aboutDialog") != null) {

			return;
		}

		Window window = (Window) Executions.createComponents("/dialogs/aboutDialog.zul", null, null);

		window.doHighlighted();
	}

	/**
	 * Applies cssClass as the zclass of every item, and sets draggable and droppable to option on
	 * all items except the list's first child. The first entry therefore can never be moved or
	 * dropped onto. Passing "true" turns reordering on and "false" turns it off.
	 */
	private void enableProductMenuReordering(String option, String cssClass) {

		for (Object item : productList.getItems()) {
			if (item instanceof Listitem) {

				Listitem eachItem = (Listitem) item;

				eachItem.setZclass(cssClass);

				Listitem currentFirstChild = (Listitem) productList.getFirstChild();

				if (eachItem != currentFirstChild) {

					eachItem.setDraggable(option);

					eachItem.setDroppable(option);
				}
			}
		}
	}

	/**
	 * Returns the header to its idle state once customizing ends, whether saved or cancelled.
	 */
	private void resetProductMenu() {
		saveBtn.setVisible(false);

		cancelBtn.setVisible(false);

		customizeBtn.setImage("/images/cog-white.svg");
	}

	/**
	 * An item dragged upward is placed before the target. One dragged downward has the target
	 * inserted before it instead, so it lands just after the target: in A, B, C, D, dragging B
	 * onto D gives A, D, B, C.
	 */
	@Listen("onDrop = listitem")
	public void onDragDropUserListitem(DropEvent dropEvent) {

		Listitem draggedListitem = (Listitem) dropEvent.getDragged();
		Listitem droppedListitem = (Listitem) dropEvent.getTarget();

		if (draggedListitem.getIndex() > droppedListitem.getIndex()) {

			productList.insertBefore(draggedListitem, droppedListitem);

		} else {

			productList.insertBefore(droppedListitem, draggedListitem);
		}
	}

	@Listen("onClick = #customizeBtn")
	public void onClickCustomizeBtn(Event evt) {
		saveBtn.setVisible(true);
		cancelBtn.setVisible(true);
		productMenuLabel.setSclass("color-idle");
		customizeBtn.setSclass("padding-16");
		productMenuImage.setSclass("icon-menu-black icon-product-menu");
		// Reordering stays enabled until save or cancel turns it off.
		enableProductMenuReordering("true", "product-item-reorder");
	}

	@Listen("onClick = #productMenu")
	public void onClickProductMenu(Event evt) {
		productMenuLabel.setSclass("color-hover");
		productMenuImage.setSclass("icon-menu-white icon-product-menu");
	}

	@Listen(value = "onOpen = #productsListPopup")
	public void onOpenProductListPopup(OpenEvent event) {
		// The opened and closed states use different label and icon colours.
		if(event.isOpen()) {
			productMenu.setZclass("product-menu-open");
			productMenuLabel.setSclass("color-hover");
			productMenuImage.setSclass("icon-menu-white icon-product-menu");
		}else {
			productMenu.setZclass("menu-closed");
			productMenuLabel.setSclass("color-first-product");
			productMenuImage.setSclass("icon-menu-orange icon-product-menu");
		}
	}

	/**
	 * Walks the list in its current order and stores each remaining item's id under keys counted
	 * from "2". For example, items dashboard, 5 and 3 give settings "2"→"5" and "3"→"3". After
	 * persisting, it shows a success alert built from message keys and turns reordering off.
	 */
	@Listen("onClick = #saveBtn")
	public void onClickSaveButton() {
		List<Setting> tabOrders = new ArrayList<Setting>();
		int order = 2;
		boolean dashboardTab = true;

		// The first item (the dashboard itself) keeps its position and is not stored
		for(Component c: productList.getChildren()){
			// Non-Listitem children, such as a list header, are skipped before the first-item
			// check, so they don't use up the skip.
			if(!(c instanceof Listitem))
				continue;
			if(dashboardTab){
				dashboardTab = false;
				continue;
			}
			Setting setting = new Setting();
			setting.setKey(Integer.toString(order));
			setting.setValue(c.getId());
			tabOrders.add(setting);
			order++;
		}
		
		DashboardViewFacade.UpdateTabOrder(tabOrders);

		WebUtil.showAlertBoxWithOutIcon("Messages.saved-sucessfully", "Messages.success");

		enableProductMenuReordering("false", "product-menu-item");

		resetProductMenu();
	}


	/**
	 * Turns reordering off without persisting anything; the order left by drops stays in the list
	 * on screen.
	 */
	@Listen("onClick = #cancelBtn")
	public void onClickCancelButton() {

		enableProductMenuReordering("false", "product-menu-item");

		resetProductMenu();

		productMenuLabel.setSclass("menu-closed");

		productMenuImage.setSclass("icon-menu-white icon-product-menu");
		customizeBtn.setSclass("");
	}

	/**
	 * Fires for every menuitem in the window. The item's value holds the target URL, and a null or
	 * empty value leaves the click to the item's own behaviour. A popup attribute of "_blank"
	 * opens the URL in a new browser window.
	 */
	@Listen("onClick = menuitem; onOK = menuitem")
	public void openMenuitem(Event event) {

		Menuitem item = (Menuitem) event.getTarget();
		final String href = item.getValue();

		if (href != null && !href.equals("")) {

			if(item.getPopup() != null && item.getPopup().equals("_blank")){
				Executions.getCurrent().sendRedirect(href,"_blank");
			}else{
				Executions.getCurrent().sendRedirect(href);
			}

		}
	}
}
