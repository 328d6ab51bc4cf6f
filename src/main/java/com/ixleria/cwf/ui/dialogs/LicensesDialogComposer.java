package com.ixleria.cwf.ui.dialogs;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.cwf.model.LicenseDetail;

import java.util.List;

import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

public class LicensesDialogComposer extends SelectorComposer<Window> {

	private static final long serialVersionUID = 1L;

	private ListModelList<LicenseDetail> license;

	private AnnotateDataBinder binder = null;


	@Wire
	private A dialogHelpLink;
	
	@Wire
	private A closeLink;

	@Wire
	private Grid xyz;
	
	@Override
	public void doAfterCompose(Window comp) throws Exception {
		super.doAfterCompose(comp);
		// sets focus on the close button link
		closeLink.setFocus(true);
		// set target to open link in a new window
		dialogHelpLink.setTarget("_blank");
		// get the license details from the server
		List<LicenseDetail> licensedetails=CoreRestClient.getInstance().getLicense();	

		// The grid is filled once when the dialog opens; it is not refreshed while the dialog is
		// open.
		license = new ListModelList<LicenseDetail>(licensedetails);

		binder = new AnnotateDataBinder(comp);
		// assign to variables
		binder.bindBean("license", license);	
		binder.bindBean("helpWebsite", "http://docs.example/display/dashboard");
		binder.loadAll();
	}


	/**
	 * Handler for close button.
	 */
	@Listen("onClick = #closeButton")
	public void onClickCloseButton() {
		((Window) getSelf()).detach();
	}

	
	/**
	 * This method will close window on clicking close button link on popup
	 * dialog
	 */
	@Listen("onClick = a#closeLink")
	public void closeWindow() {
		((Window) getSelf()).detach();
	}
	
	
	/**
	 * Clicking the column with id namecolumn closes the dialog, the same as the close button and
	 * link.
	 */
	@Listen("onClick = #namecolumn")
	public void clickname() {
		((Window) getSelf()).detach();
	}
}
