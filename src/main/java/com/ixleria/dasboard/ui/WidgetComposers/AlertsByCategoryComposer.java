/*
 * Lists alert categories, each row showing its total and a small chart of its severity counts, and
 * opens the alerts page filtered by a category when a row is selected. doAfterCompose creates the
 * binder and hides the list. setWidgetData then either shows an error for null data or wraps each
 * fetched category in a row object given the largest total. getDataURI adds the saved Limit
 * setting as the count parameter, and onSave stores a new limit, persists it and reloads the data
 * through that URI.
 */
package com.ixleria.dasboard.ui.WidgetComposers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.common.dashboard.Composers.DashboardBaseWidgetComposer;
import com.ixleria.cwf.model.AlertCategory;
import com.ixleria.cwf.model.AlertCounts;
import com.ixleria.cwf.ui.alerts.AlertsFilterBuilder;
import com.ixleria.cwf.ui.filter.model.Filter;
import com.ixleria.cwf.ui.filter.model.FilterType;
import com.ixleria.cwf.ui.preferences.PreferencesUtil;
import com.ixleria.dashboard.ui.widget.DashboardWidget;
import com.ixleria.server.web.DashboardUtils;
import com.ixleria.server.web.ELFunctions;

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
import org.zkoss.zul.Panel;
import org.zkoss.zul.Popup;
import org.zkoss.zul.SimpleCategoryModel;

public class AlertsByCategoryComposer extends DashboardBaseWidgetComposer {
	private List<AlertCategory> resources;
	private ListModelList<UIAlertCategoty> model;
	private Logger logger = Logger.getLogger(AlertsByCategoryComposer.class);
	@Wire
	private Panel mainPanel;
	@Wire("#alertsByCategory")
	private Listbox alertsByCategory;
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
	 * Row object for one category: it keeps the name, the sum of its four counts, a chart model of
	 * its positive counts and an engine given the largest total over all rows.
	 */
	public class UIAlertCategoty {
		private String category;
		private int occurrences;

		private ChartModel model;

		private AlertChartEngine engine;

		public UIAlertCategoty(AlertCategory alertCategory, int maxAlertCount) {
			this.category = alertCategory.getCategory();
			AlertCounts alertCounts = alertCategory.getOccurrences();
			// Sum of critical, warning, info and ok; for example, 2, 3, 0 and 5 give 10.
			occurrences = alertCounts.getCritical() + alertCounts.getWarning() + alertCounts.getInfo() + alertCounts.getOk();
			engine = new AlertChartEngine(alertCounts, maxAlertCount);
			CategoryModel categoryModel = new SimpleCategoryModel();
			// Only positive counts become entries, each label its own series under the one
			// category ALERTS. A category whose counts are all zero gets an empty model.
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

		public String getCategory() {
			return category;
		}

		public void setCategory(String category) {
			this.category = category;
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
	public TypeReference<List<AlertCategory>> getModelType() {
		return new TypeReference<List<AlertCategory>>() {
		};
	}

	@Override
	public void doAfterCompose(DashboardWidget panel) throws Exception {
		super.doAfterCompose(panel);
		binder = new AnnotateDataBinder(getSelf());
		// The binding gets a copy of the settings map, so edits through it do not reach config's
		// map; onSave writes the limit into that map itself.
		Map<String, String> settings = new HashMap<>(config.getSettingsMap());
		binder.bindBean("setting", settings);
		alertsByCategory.setVisible(false);
	}

	@Override
	public void setWidgetData(Object obj) {
		if (obj == null) {
			String errorMessage = "Error while fetching data. Please check log for more details.";
			binder.bindBean("message", errorMessage);
			binder.loadAll();
			errorContainer.setVisible(true);
			alertsByCategory.setVisible(false);
		} else {
			// The first pass finds the largest total, which every row then receives. With totals
			// 4, 10 and 7, each engine gets 10; an empty list leaves it at 0 and adds no rows.
			resources = (List<AlertCategory>) obj;
			model = new ListModelList<UIAlertCategoty>();
			int maxAlertCount = 0;
			for (AlertCategory alertCategory : resources) {
				int alertCount = alertCategory.getOccurrences().getCritical() + alertCategory.getOccurrences().getWarning()
						+ alertCategory.getOccurrences().getInfo() + alertCategory.getOccurrences().getOk();
				if (alertCount > maxAlertCount) {
					maxAlertCount = alertCount;
				}
			}
			for (AlertCategory alertCategory : resources) {
				model.add(new UIAlertCategoty(alertCategory, maxAlertCount));
			}
			errorContainer.setVisible(false);
			alertsByCategory.setVisible(true);
			// A new model replaces the old one on each load rather than being updated.
			alertsByCategory.setModel(model);
		}
	}

	@Override
	public String getEventName() {
		return String.format("%d:%s", config.getId(), AlertsByCategoryComposer.class.getName());
	}

	@Override
	public String getDataURI() {
		Map<String, String> setting = config.getSettingsMap();
		// Default count, used when the map is null, lacks Limit, or holds a value that does not
		// parse.
		int limit = 10;
		if (setting != null && setting.containsKey("Limit")) {
			try {
				// "25" gives count=25, while "abc" or a null value throws NumberFormatException,
				// which is logged and leaves the count at 10.
				limit = Integer.parseInt(setting.get("Limit"));
			} catch (IllegalFormatConversionException e) {
				logger.error(String.format("Unable to parse limit value for widget %s on viewId %d", config.getName(),
						viewId));
			} catch (NumberFormatException e) {
				logger.error(String.format("Unable to parse limit value for widget %s on viewId %d", config.getName(),
						viewId));
			}
		}
		// The result is the REST URL, then the data path, then "?count=" and the limit, for
		// example "?count=10" by default.
		return String.format("%s%s?count=%d", config.getProduct().getRestUrl(), config.getDataURI(), limit);
	}

	@Listen("onClick=#settingsActionButton")
	public void openSettingsPopup(Event event) {
		// Opens the settings popup next to the button that was clicked.
		widgetSettings.open(event.getTarget(), "start_after");
	}

	@Listen("onClick=#save")
	public void onSave(Event event) {
		// Only the upper bound is checked here; an empty box (getValue gives null) gets the same
		// message.
		if (limit.getValue() == null || limit.getValue() > getUpperBound()) {
			limit.focus();
			limit.setErrorMessage("Limit can't be more than " + getUpperBound());
			return;
		}
		// This is config's own map, so the new limit is in place before loadWidgetData builds the
		// next URI from it.
		Map<String, String> setting = config.getSettingsMap();
		setting.put("Limit", limit.getValue().toString());
		// Persists the settings for this view and widget id before the popup closes and the data
		// reloads.
		DashboardUtils.updateWidgetSettings(viewId, config.getId(), setting);
		widgetSettings.close();
		loadWidgetData();
	}

	@Listen("onSelect = #alertsByCategory")
	public void sendRedirect(SelectEvent event) {
		if(alertsByCategory.getSelectedItem() != null) {
			// The selected item's value is cast to the row type, and its category name becomes the
			// filter value.
			UIAlertCategoty category = alertsByCategory.getSelectedItem().getValue();
			ListModelList<Filter> filters = AlertsFilterBuilder.getInstance().createFilters(FilterType.CATEGORY,category.getCategory());
			// The filter goes into the session before the redirect to the alerts page.
			PreferencesUtil.getInstance().setAlertsFilterInSession("AlertsPreferencesBean", filters);
			Executions.sendRedirect("alerts");
		}
	}
}
