/*
 * Sets up an admin widget from the arguments that ViewComposer.renderPortalChildren passes in: the
 * widgetConfig is stored, handed to the widget, and used to build the title label.
 */
package com.ixleria.dasboard.ui.WidgetComposers;

import com.ixleria.cwf.model.WidgetConfig;
import com.ixleria.cwf.ui.widgets.AdminWidget;

import java.util.HashMap;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Label;

public class AdminWidgetComposer extends SelectorComposer<AdminWidget> {

	private static final long serialVersionUID = -1785827494602381963L;
	private AdminWidget comp;
	protected WidgetConfig config;
	@Wire
	protected Label widgetLabel;

	/**
	 * Adds the upper-cased instance name in brackets unless the instance is firstinstance in any
	 * letter case; name Alerts on instance east gives "Alerts (EAST)". Missing parts give an empty
	 * title.
	 */
	public String getTitle() {
		String title="";
		if (config != null &&
				config.getProduct()!= null &&
				config.getProduct().getInstanceName()!=null &&
				config.getName()!=null)
		{
			if (config.getProduct().getInstanceName().equalsIgnoreCase("firstinstance"))
				title = config.getName();
			else 
				title = config.getName() +" ("+ config.getProduct().getInstanceName().toUpperCase()+")";
		}
		return title;
	}

	@Override
	public void doAfterCompose(AdminWidget widget) throws Exception {

		super.doAfterCompose(widget);
		comp = widget;

		final HashMap<String, Object> args = (HashMap<String, Object>) Executions.getCurrent().getArg();
		// Without this argument config stays null and the label gets an empty title.
		if (args.containsKey("widgetConfig")) {
			config = (WidgetConfig) args.get("widgetConfig");

			widget.setConfig(config);


		}

		this.widgetLabel.setValue(this.getTitle());
	}

}
