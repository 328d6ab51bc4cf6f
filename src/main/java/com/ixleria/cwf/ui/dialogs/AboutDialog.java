/*
 * Modal About dialog that, once its window is composed, focuses the close button and publishes
 * version, build date and vendor site values through a data binder; clicking close detaches the
 * window.
 */
package com.ixleria.cwf.ui.dialogs;

import com.ixleria.cwf.ui.widgets.ModalDialogTemplate;
import com.ixleria.server.web.ELFunctions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Button;
import org.zkoss.zul.Window;

/**
 * Sets About and Version panel text
 */
public class AboutDialog extends ModalDialogTemplate {
	private static final long serialVersionUID = 1L;
	public static final String ZUL_URL = "/dialogs/aboutDialog.zul"; //$NON-NLS-1$

	@Wire
	Button closeButton;

	protected AnnotateDataBinder binder;
	@Override
	public void doAfterCompose(Window comp) throws Exception {
		super.doAfterCompose(comp);
		closeButton.setFocus(true);
		// Every bindBean call must come before loadAll, which loads the registered beans into the
		// bound components.
		this.binder = new AnnotateDataBinder(getSelf());

		DateFormat dateFormatter = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
		DateFormat serverVersionDateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm");
		binder.bindBean("versionString", "3.1.0.2");
		// The fixed build timestamp is parsed from the slash form and reformatted as month name,
		// day, year and 12-hour time in parentheses. The input has hh but no AM/PM marker, so the
		// hour is read as morning, and a parse failure propagates out of doAfterCompose.
		binder.bindBean("buildDateString", "(" + dateFormatter.format(serverVersionDateFormat.parse("2016/09/13 03:22")) + ")");
		binder.bindBean("vendorWebsiteString", "http://www.vendor.example");
		binder.bindBean("vendorWebsiteLabel", ELFunctions.getLabel("Labels.visit") + " " + "http://www.vendor.example");
		binder.loadAll();
	}

	@Listen("onClick = #closeButton")
	public void closeEventHandler() {
		getSelf().detach();
	}

}
