/*
 * Shows one widget's alert totals as a chart and, on a click, opens the alerts page filtered to
 * the clicked severity. doAfterCompose must run first, because it creates the binder that
 * setWidgetData uses. Each setWidgetData call then either shows an error box for null data or
 * rebuilds the chart model and engine from fresh AlertCounts. The resize listener added on the
 * first load keeps the chart width equal to the panel width.
 */
package com.ixleria.dasboard.ui.WidgetComposers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.common.dashboard.Composers.DashboardBaseWidgetComposer;
import com.ixleria.cwf.model.AlertCounts;
import com.ixleria.cwf.ui.alerts.AlertsFilterBuilder;
import com.ixleria.cwf.ui.filter.model.Filter;
import com.ixleria.cwf.ui.filter.model.FilterType;
import com.ixleria.cwf.ui.preferences.PreferencesUtil;
import com.ixleria.dashboard.ui.widget.DashboardWidget;
import com.ixleria.server.web.ELFunctions;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.AfterSizeEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.MouseEvent;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Area;
import org.zkoss.zul.CategoryModel;
import org.zkoss.zul.Chart;
import org.zkoss.zul.ChartModel;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Panel;
import org.zkoss.zul.SimpleCategoryModel;

public class AlertCountsComposer extends DashboardBaseWidgetComposer {
	private Logger logger = Logger.getLogger(AlertCountsComposer.class);
	@Wire
	private Hlayout chartContainer;
	@Wire
	private Hbox errorContainer;
	@Wire
	private Panel mainPanel;
	@Wire
	private Chart alertCountChart;

	/**
	 * Holds the last counts passed to setWidgetData; initChart reads them, so they must be set
	 * before initChart runs.
	 */
	private AlertCounts alertCounts;
	private ChartModel model;
	/**
	 * Stays null until the first successful load, and initChart uses that null to add the resize
	 * listener only once.
	 */
	private AlertCountsChartEngine engine;
	private AnnotateDataBinder binder;

	@Override
	public TypeReference<AlertCounts> getModelType() {
		return new TypeReference<AlertCounts>() {
		};
	}

	@Override
	public void setWidgetData(Object obj) {
		// A null argument stands for a failed fetch: the message is bound and shown, and the chart
		// container is hidden.
		if (obj == null) {
			String errorMessage = "Error while fetching data. Please check log for more details.";
			binder.bindBean("message", errorMessage);
			binder.loadAll();
			errorContainer.setVisible(true);
			chartContainer.setVisible(false);
		} else {
			alertCounts = (AlertCounts) obj;
			// The chart gets its model and engine before its container is made visible.
			initChart();
			errorContainer.setVisible(false);
			chartContainer.setVisible(true);
			binder.loadAll();
		}
	}

	@Override
	public String getEventName() {
		// Gives one name per config id and class; for example, id 7 gives "7:" followed by the
		// full class name.
		return String.format("%d:%s", config.getId(), AlertCountsComposer.class.getName());
	}

	@Override
	public String getDataURI() {
		// Plain concatenation: no separator is added between the product REST URL and the widget's
		// data path.
		return config.getProduct().getRestUrl() + config.getDataURI();
	}

	@Override
	public void doAfterCompose(DashboardWidget widget) throws Exception {
		super.doAfterCompose(widget);
		binder = new AnnotateDataBinder(getSelf());
		chartContainer.setVisible(false);
	}

	private void initChart() {
		// The listener is added on the first data load only, before which there is no engine yet.
		if (engine == null) {
			// On each panel resize the chart width is set to the reported panel width, so a width
			// of 420 becomes "420px".
			mainPanel.addEventListener("onAfterSize", new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					alertCountChart.setWidth(Integer.toString(((AfterSizeEvent)event).getWidth()) + "px");
				}
			});
		}

		// A new engine is built on every load, so it always carries the current counts.
		engine = new AlertCountsChartEngine(alertCounts);

		SimpleCategoryModel model = new SimpleCategoryModel();
		// When the four counts sum to zero, one entry with an empty label and value 1 is added so
		// the chart has an area to draw.
		if(alertCounts.getCritical() + alertCounts.getWarning() + alertCounts.getInfo() + alertCounts.getOk() == 0) {
			model.setValue("", "ALERTS", 1);
		}
		// Only positive counts get an entry, added in the order critical, warning, ok, info. Each
		// localized label is its own series within the one category ALERTS.
		if (alertCounts.getCritical() > 0) {
			model.setValue(ELFunctions.getLabel("Labels.critical"), "ALERTS", alertCounts.getCritical());
		}
		if (alertCounts.getWarning() > 0) {
			model.setValue(ELFunctions.getLabel("Labels.warning-upper-case"), "ALERTS", alertCounts.getWarning());
		}
		if (alertCounts.getOk() > 0) {
			model.setValue(ELFunctions.getLabel("Messages.ok"), "ALERTS", alertCounts.getOk());
		}
		if (alertCounts.getInfo() > 0) {
			model.setValue(ELFunctions.getLabel("Labels.info"), "ALERTS", alertCounts.getInfo());
		}

		this.model = model;
		alertCountChart.setModel(model);
		alertCountChart.setEngine(engine);
	}

	@Listen("onClick = #alertCountChart")
	public void sendRedirect(Event event) {
		MouseEvent mouseEvent = (MouseEvent) event;
		Area clickedArea = (Area) mouseEvent.getAreaComponent();	//when user clicks at area of chart
		String tooltipText = clickedArea != null ? clickedArea.getTooltiptext() : null;
		if(tooltipText == null) {
			return;
		}

		// The severity is the text from the second character up to the first comma, so a tooltip
		// like "(Critical,3)" yields "Critical". A tooltip with no comma after its first character
		// makes substring throw.
		String alertSeverity = tooltipText.substring(1, tooltipText.indexOf(','));
		ListModelList<Filter> filters = AlertsFilterBuilder.getInstance().createFilters(FilterType.SEVERITY,alertSeverity);
		// The severity filter is stored in the session before the redirect to the alerts page.
		PreferencesUtil.getInstance().setAlertsFilterInSession("AlertsPreferencesBean", filters);
		Executions.sendRedirect("alerts");	 //redirect to alerts page after clicking on the chart
	}
}
