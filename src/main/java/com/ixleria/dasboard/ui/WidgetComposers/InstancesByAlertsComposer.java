/*
 * Lists instances with their alert counts, each row showing its total and a small severity chart,
 * and opens an instance's details view when a row is selected. doAfterCompose creates the binder
 * and hides the list before any data arrives. setWidgetData then shows an error for null data or
 * wraps each fetched entry in a row object given the largest total. The Limit setting saved by
 * onSave becomes the count parameter in getDataURI, and saving reloads the data.
 */
package com.ixleria.dasboard.ui.WidgetComposers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.common.dashboard.Composers.DashboardBaseWidgetComposer;
import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.instances.DetailsViewInstance;
import com.ixleria.cwf.model.AlertCounts;
import com.ixleria.cwf.model.InstanceAlerts;
import com.ixleria.dashboard.ui.widget.DashboardWidget;
import com.ixleria.server.web.DashboardUtils;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;

import java.util.HashMap;
import java.util.IllegalFormatConversionException;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SelectEvent;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Button;
import org.zkoss.zul.CategoryModel;
import org.zkoss.zul.ChartModel;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Popup;
import org.zkoss.zul.SimpleCategoryModel;

public class InstancesByAlertsComposer extends DashboardBaseWidgetComposer {
	private List<InstanceAlerts> resources;
	private ListModelList<UIInstanceAlerts> model;
	private Logger logger = Logger.getLogger(InstancesByAlertsComposer.class);
	@Wire("#topInstancesByAlerts")
	private Listbox topInstancesByAlerts;
	@Wire
	private Intbox limit;
	@Wire
	private Button save;
	@Wire
	private Hbox errorContainer;
	@Wire
	private Popup widgetSettings;
	private AnnotateDataBinder binder;

	/**
	 * Row object for one instance: its name, the sum of its four counts, a chart model of its
	 * positive counts and an engine given the largest total across rows.
	 */
	public class UIInstanceAlerts {
		private String instanceName;
		private int occurrences;

		private ChartModel model;

		private AlertChartEngine engine;

		public UIInstanceAlerts(InstanceAlerts instanceAlerts, int maxAlertCount) {
			this.instanceName = instanceAlerts.getInstanceName();
			AlertCounts alertCounts = instanceAlerts.getOccurrences();
			// For example, counts of 1 critical, 0 warning, 4 info and 2 ok give 7.
			occurrences = alertCounts.getCritical() + alertCounts.getWarning() + alertCounts.getInfo() + alertCounts.getOk();
			engine = new AlertChartEngine(alertCounts, maxAlertCount);

			CategoryModel categoryModel = new SimpleCategoryModel();
			// Only positive counts become entries, added in the order critical, warning, ok, info;
			// an instance with no alerts gets an empty model.
			if (alertCounts.getCritical() > 0) {
				categoryModel.setValue(ELFunctions.getLabel("Labels.critical"), "ALERTS", alertCounts.getCritical());
			}
			if (alertCounts.getWarning() > 0) {
				categoryModel.setValue(ELFunctions.getLabel("Labels.warning-upper-case"), "ALERTS", alertCounts.getWarning());
			}
			if (alertCounts.getOk() > 0) {
				categoryModel.setValue(ELFunctions.getLabel("Messages.ok"), "ALERTS", alertCounts.getOk());
			}
			if (alertCounts.getInfo() > 0) {
				categoryModel.setValue(ELFunctions.getLabel("Labels.info"), "ALERTS", alertCounts.getInfo());
			}
			model = categoryModel;
		}

		public String getInstanceName() {
			return instanceName;
		}

		public void setInstanceName(String instanceName) {
			this.instanceName = instanceName;
		}

		public AlertChartEngine getEngine() {
			return engine;
		}

		public void setEngine(AlertChartEngine engine) {
			this.engine = engine;
		}

		public ChartModel getModel() {
			return model;
		}

		public void setModel(ChartModel model) {
			this.model = model;
		}

		public int getOccurrences() {
			return occurrences;
		}

		public void setOccurrences(int occurrences) {
			this.occurrences = occurrences;
		}
	}

	@Override
	public TypeReference<List<InstanceAlerts>> getModelType() {
		return new TypeReference<List<InstanceAlerts>>() {
		};
	}

	@Override
	public void setWidgetData(Object obj) {
		if (obj == null) {
			String errorMessage = "Error while fetching data. Please check log for more details.";
			binder.bindBean("message", errorMessage);
			binder.loadAll();
			errorContainer.setVisible(true);
			topInstancesByAlerts.setVisible(false);
		} else {
			resources = (List<InstanceAlerts>) obj;
			model = new ListModelList<UIInstanceAlerts>();
			// The first loop finds the largest total so that every row's engine gets the same
			// value. Totals 3, 12 and 5 give 12 to each; an empty list gives 0 and no rows.
			int maxAlertCount = 0;
			for (InstanceAlerts instanceAlerts : resources) {
				int alertCount = instanceAlerts.getOccurrences().getCritical() + instanceAlerts.getOccurrences().getWarning()
						+ instanceAlerts.getOccurrences().getInfo() + instanceAlerts.getOccurrences().getOk();
				if (alertCount > maxAlertCount) {
					maxAlertCount = alertCount;
				}
			}
			for (InstanceAlerts instanceAlerts : resources) {
				model.add(new UIInstanceAlerts(instanceAlerts, maxAlertCount));
			}
			errorContainer.setVisible(false);
			topInstancesByAlerts.setVisible(true);
			topInstancesByAlerts.setModel(model);
		}
	}

	@Override
	public String getEventName() {
		return String.format("%d:%s", config.getId(), InstancesByAlertsComposer.class.getName());
	}

	@Override
	public String getDataURI() {
		Map<String, String> setting = config.getSettingsMap();
		// Default count, used when the settings map is null, lacks Limit, or holds a value that
		// does not parse.
		int limit = 10;
		if (setting != null) {
			if (setting.containsKey("Limit")) {
				try {
					limit = Integer.parseInt(setting.get("Limit"));
				} catch (IllegalFormatConversionException | NumberFormatException e) {
					// A bad value is logged with the widget name and view id, and the count stays
					// at 10.
					logger.error(String.format("Unable to parse limit value for widget %s on viewId %d", config.getName(),
							viewId));
				}
			}
		}
		// For example, a Limit of "25" gives the REST URL and data path followed by "?count=25".
		return String.format("%s%s?count=%d", config.getProduct().getRestUrl(), config.getDataURI(), limit);
	}

	@Override
	public void doAfterCompose(DashboardWidget panel) throws Exception {
		super.doAfterCompose(panel);
		binder = new AnnotateDataBinder(getSelf());
		// A copy of the settings map is bound, so edits through the binding stay out of config's
		// map; onSave writes the limit there directly.
		Map<String, String> settings = new HashMap<>(config.getSettingsMap());
		binder.bindBean("setting", settings);
		topInstancesByAlerts.setVisible(false);
	}

	@Listen("onClick=#settingsActionButton")
	public void openSettingsPopup(Event event) {
		// Opens the settings popup beside the clicked button.
		widgetSettings.open(event.getTarget(), "start_after");
	}

	@Listen("onClick=#save")
	public void onSave(Event event) {
		// Rejects an empty limit or one above the base class bound and keeps the popup open with the
		// error shown.
		if (limit.getValue() == null || limit.getValue() > getUpperBound()) {
			limit.focus();
			limit.setErrorMessage("Limit can't be more than " + getUpperBound());
			return;
		}

		// Writing into config's own map means the following loadWidgetData call builds its URI
		// with the new limit.
		Map<String, String> setting = config.getSettingsMap();
		setting.put("Limit", limit.getValue().toString());
		// The settings are persisted for this view and widget id before the popup closes.
		DashboardUtils.updateWidgetSettings(viewId, config.getId(), setting);
		widgetSettings.close();
		loadWidgetData();
	}

	@Listen("onSelect = #topInstancesByAlerts")
	public void sendRedirect(SelectEvent event) {
		if(topInstancesByAlerts.getSelectedItem() != null) {
			UIInstanceAlerts instanceAlerts = topInstancesByAlerts.getSelectedItem().getValue();
			DetailsViewInstance detailsViewInstance = null;
			try {
				// Asks the core REST client for the instance with the selected row's name.
				detailsViewInstance = CoreRestClient.getInstance().getInstanceAllowedForCurrentUserByName(instanceAlerts.getInstanceName());
			} catch (RestException e) {
				// After a REST failure the error box is shown, and because the lookup result is
				// still null, the not-found alert below is shown as well.
				WebUtil.showErrorBox(e.getMsgKey());
			}
			if(detailsViewInstance != null) {
				// The redirect carries the instance id; for example, id 42 gives
				// "detailsview?id=42".
				Executions.sendRedirect("detailsview?id=" + detailsViewInstance.getId());
			} else {
				WebUtil.showAlertBox(ELFunctions.getLabel("Messages.instance-is-not-found"),ELFunctions.getLabel("Labels.warning"),"/images/warning_white.svg",false);
			}
		}
	}
}
