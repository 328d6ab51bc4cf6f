/*
 * Lets the user reorder product tabs by dragging column headers. On composition it binds a help
 * link and builds one header per product fetched from the server. The first header is fixed, and
 * each of the others carries its product id as component id and can be dragged and dropped among
 * the rest. Saving walks the headers in their current order, stores the non-first ones as settings
 * with keys from 2 upward, closes the window and fires an instance refresh. Resetting stores the
 * default order and rebuilds the headers.
 */
package com.ixleria.cwf.ui.dialogs;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.facade.DashboardViewFacade;
import com.ixleria.cwf.model.Product;
import com.ixleria.cwf.model.Setting;
import com.ixleria.server.web.WebUtil;

import java.util.ArrayList;
import java.util.List;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.DropEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listhead;
import org.zkoss.zul.Listheader;
import org.zkoss.zul.Window;

public class CustomizeTabOrderComposer extends SelectorComposer<Window> {

	private static final long serialVersionUID = 1L;
	@Wire private Listbox productListBox;
	@Wire private Listhead productHeaders;
	private List<Product> products;
	private Window window;
	private AnnotateDataBinder binder = null;
	protected static final Logger logger = LoggerFactory.getLogger(CustomizeTabOrderComposer.class);

	/**
	 * Rebuilds every header from scratch, so calling it again discards any unsaved drag order.
	 */
	private void setTabOrder(){
		try {
			// When this call fails, the error is shown and the tabs are left as they are.
			products = CoreRestClient.getInstance().getAllProducts();
		} catch (RestException e) {
			logger.error(e, "Messages.generic-error", "Excpetion while getting the product list"); //$NON-NLS-1$ //$NON-NLS-2$
			WebUtil.showErrorBox("Messages.generic-error");
			return;
		}
		productHeaders.getChildren().clear(); // resetting the product list while loading
		productHeaders.setSclass("tabs");
		productListBox.setZclass("tab-holder");
		// Marks the first product in the returned list. That one gets the tab zclass, no id and no
		// drag or drop, so it stays in front and save skips it.
		Boolean dashboard = true;
		for(Product product : products) {
			Listheader lh = new Listheader();
			lh.setImage("/images/instance-icon.png");
			if(dashboard) {
				lh.setZclass("tab");
				lh.setLabel((product.getName()).toUpperCase());
				productHeaders.appendChild(lh);
				dashboard = false;
			} else {
				lh.setSclass("tab");
				// This id is what onClickSaveButton stores as the setting value, and ids must be
				// unique within the ID space or setId throws.
				lh.setId(Integer.toString(product.getProductId()));
				lh.setLabel((product.getName()).toUpperCase());
				// Matching draggable and droppable values let these headers accept drops only from
				// each other.
				lh.setDraggable("head");
				lh.setDroppable("head");
				lh.addEventListener(Events.ON_DROP, new EventListener() {
					@Override
					public void onEvent(Event event) throws Exception {
						try{
							// Any failure, from the cast or during the move, is logged and not
							// rethrown.
							onDropHead((DropEvent)event);
						}catch(Exception e)
						{
							logger.error(e, "Messages.generic-error", "Excpetion while type casting a drop event"); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				});
				productHeaders.appendChild(lh);
			}
		}

		// Invalidating makes the client redraw the header row and the listbox with the new
		// children.
		productHeaders.invalidate();
		productListBox.invalidate();
	}


	@Override
	public void doAfterCompose(Window comp) throws  Exception{
		super.doAfterCompose(comp);
		this.window = comp;
		binder = new AnnotateDataBinder(comp);
		binder.bindBean("helpWebsite", "http://wiki.vendor.example/display/dashboard");
		setTabOrder();
		binder.loadAll();
	}


	/**
	 * Moves the dragged header after the target when dragging rightward and before it when
	 * dragging leftward. Example with [D, A, B, C]: A onto B inserts A before C, giving [D, B, A,
	 * C]; A onto C, the last, removes and re-appends A, giving [D, B, C, A]; C onto A inserts C
	 * before A, giving [D, C, A, B].
	 */
	public void onDropHead(DropEvent ev){
		Listheader draggedProduct = (Listheader) ev.getDragged();
		Listheader droppedOnProduct = (Listheader) ev.getTarget();

		int fromProduct =productHeaders.getChildren().indexOf(draggedProduct);
		int toProduct =productHeaders.getChildren().indexOf(droppedOnProduct); // find the index of the dropped product
		if(fromProduct < toProduct)
		{

			if(toProduct + 1 == productHeaders.getChildren().size()) {
				productHeaders.getChildren().remove(draggedProduct);
				productHeaders.getChildren().add(draggedProduct);
			}
			else{
				droppedOnProduct = (Listheader)productHeaders.getChildren().get(toProduct + 1);
				productHeaders.insertBefore(draggedProduct, droppedOnProduct);
			}
		} else {
			productHeaders.insertBefore(draggedProduct, droppedOnProduct);
		}
		productHeaders.invalidate();
		productListBox.invalidate();
	}


	@Listen("onClick = #closeButton, #closeLink")
	public void onClickCloseButton() {
		getSelf().detach();
	}

	@Listen("onClick = #saveButton")
	public void onClickSaveButton() {
		// Example: three draggable headers after the first get keys 2, 3 and 4, each with its
		// product id as value in display order.
		int order = 2; // skipping 1 as 1 is used for dashboard tab
		boolean dashboardTab = true;
		List<Setting> tabOrders = new ArrayList<>(); 
		for(Component c: productHeaders.getChildren()){
			if(dashboardTab) {
				dashboardTab = false;
			} else {
				Setting setting = new Setting();
				setting.setKey(Integer.toString(order));
				setting.setValue(c.getId());
				tabOrders.add(setting);
				order++;
			}
		}
		DashboardViewFacade.UpdateTabOrder(tabOrders);
		getSelf().detach();
		WebUtil.triggerInstanceRefreshEvent();
	}
	@Listen("onClick = #resetDefaultOrderLink")
	public void onClickResetOrderLink() throws Exception{
		// The reset is stored first, then the tabs are rebuilt.
		DashboardViewFacade.ResetTabOrder();
		WebUtil.triggerInstanceRefreshEvent();
		// setTabOrder fetches the products again, so the rebuilt headers follow whatever order the
		// server returns after the reset.
		setTabOrder();
	}

}
