/*
 * Shows the top alerts grouped by metric in a dashboard widget and lets the user pick metrics and
 * a Limit in a settings popup. getDataURI first copies any per-user widget settings into the
 * view's widget settings, then builds the request URI with Limit as the count. setWidgetData turns
 * each AlertsByMetric into an AlertsUIByMetric row. It also fetches the full metric list for the
 * popup once and preselects the metrics stored under the "metrics" setting. onSave writes Limit
 * and the selected metrics to both the view and the per-user settings and reloads. Clicking a row
 * puts a metric filter in the session and redirects to the alerts page.
 */
package com.ixleria.dasboard.ui.WidgetComposers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.common.dashboard.Composers.DashboardBaseWidgetComposer;
import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.cwf.model.AlertsByMetric;
import com.ixleria.cwf.ui.alerts.AlertsFilterBuilder;
import com.ixleria.cwf.ui.filter.model.Filter;
import com.ixleria.cwf.ui.filter.model.FilterType;
import com.ixleria.cwf.ui.preferences.PreferencesUtil;
import com.ixleria.dashboard.ui.widget.DashboardWidget;
import com.ixleria.server.web.DashboardUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Button;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Popup;

public class TopAlertsByMetricComposer extends DashboardBaseWidgetComposer {
    /**
     * Last list passed to setWidgetData, shown in the order received.
     */
    private List<AlertsByMetric> resources;
	private ListModelList<AlertsUIByMetric> model;
	/**
	 * All metric names from /GetAllMetrics; null until that fetch succeeds, then kept across
	 * refreshes.
	 */
	private ListModelList<String> metricsModel;
    private Logger logger = Logger.getLogger(TopAlertsByMetricComposer.class);
    @Wire("#topAlertsByMetricListBox")
    private Listbox topAlertsByMetricListBox;
    @Wire("#metrics")
    private Listbox metricsListBox;
    @Wire
    private Intbox limit;
    @Wire
    private Button save;

    @Wire
    private Hbox errorContainer;
    @Wire
    private Popup widgetSettings;

    private AnnotateDataBinder binder;

    public TypeReference<List<AlertsByMetric>> getModelType() {
        return new TypeReference<List<AlertsByMetric>>() {
        };
    }

    @Override
    public void doAfterCompose(DashboardWidget panel) throws Exception {
        super.doAfterCompose(panel);
        binder = new AnnotateDataBinder(getSelf());
        // The binder is given the map config returns, not a copy.
        Map<String, String> setting = config.getSettingsMap();
        binder.bindBean("setting", setting);
        topAlertsByMetricListBox.setVisible(false);
    }

    public void setWidgetData(Object obj) {
    	// Null means the fetch failed: show a fixed message and hide the list.
    	if (obj == null) {
            String errorMessage = "Error while fetching data. Please check log for more details.";
            binder.bindBean("message", errorMessage);
            binder.loadAll();
            errorContainer.setVisible(true);

            topAlertsByMetricListBox.setVisible(false);
        } else {
            resources = (List<AlertsByMetric>) obj;
            // Rows keep the order the service returned; no sort is applied.
            model = new ListModelList<AlertsUIByMetric> ();
            
            for (AlertsByMetric resource : resources) {
            	model.add(new AlertsUIByMetric(resource));
            }
            ListModelList<String> listToSelect = new ListModelList<String>();
            // The metric list is fetched only once per composer and reused on later refreshes. If
            // that fetch throws, metricsModel stays null, the settings list stays empty and the
            // next refresh fetches it again.
            if(metricsModel == null){
           	 try {
   				metricsModel = new ListModelList<String>(CoreRestClient.getInstance().get("/GetAllMetrics",new TypeReference<List<String>>() {}).getResultObject());
   			} catch (RestException e) {
   				logger.error("Unable to read the metrics", e);
   			}
           }
       	 	Map<String, String> setting = config.getSettingsMap();
       	 	// The stored value is a comma-joined list as written by onSave: "a,b" selects a and b.
       	 	if(setting.containsKey("metrics")){
       	 		listToSelect = new ListModelList<String>(Arrays.asList(setting.get("metrics").split(",")));
       	 	}
       	 	// Selection is applied only when the metric list was loaded; otherwise the listbox
       	 	// model is set to null below.
       	 	if (metricsModel != null) {
       	 		metricsModel.setMultiple(true);
       	 		metricsModel.setSelection(listToSelect);
       	 	}
            errorContainer.setVisible(false);
            topAlertsByMetricListBox.setVisible(true);
            topAlertsByMetricListBox.setModel(model);
            metricsListBox.setModel(metricsModel);
        }
    }

    public String getEventName() {
        return String.format("%d:%s", config.getId(), TopAlertsByMetricComposer.class.getName());
    }

    public String getDataURI() {
    	// Per-user settings, when present, are pushed into this view's widget settings on every
    	// call, before Limit is read.
    	Map<String, String> userSettings = DashboardUtils.getUserWidgetSetting(config.getId());
		if(!userSettings.isEmpty()) {
			DashboardUtils.updateWidgetSettings(viewId, config.getId(), userSettings);
		}
    	Map<String, String> setting = config.getSettingsMap();
        // Default count when Limit is absent or not an integer; a bad value is logged and 10 is
        // kept.
        int limit = 10;
        if (setting != null && setting.containsKey("Limit")) {
            try {
                limit = Integer.parseInt(setting.get("Limit"));
            } catch (NumberFormatException e) {
                logger.error(String.format("Unable to parse limit value for widget %s on viewId %d", config.getName(),
                        viewId));
            }
        }
        // Only count is added as a query parameter; the stored metrics are not part of this URI.
        StringBuilder uri = new StringBuilder();
        uri.append(config.getProduct().getRestUrl()).append(config.getDataURI())
                .append("?count=").append(limit);
        return uri.toString();
    }



    @Listen("onClick=#settingsActionButton")
    public void openSettingsPopup(Event event) {
        widgetSettings.open(event.getTarget(), "start_after");
    }

    @Listen("onClick=#save")
    public void onSave(Event event) {
        if (limit.getValue() == null || limit.getValue() > getUpperBound()) {
            limit.focus();
            limit.setErrorMessage("Limit can't be more than " + getUpperBound());
            return;
        }
        // A fresh map holds only the Limit key and, when any metrics are selected, the metrics
        // key.
        Map<String, String> setting = new HashMap<>();
        
        // Selecting every metric is rejected with a field error, since the message treats the
        // selection as metrics to exclude; with no metric list loaded, the check is skipped.
        if(metricsModel != null && metricsListBox.getSelectedItems().size() == metricsModel.size()) throw new WrongValueException(metricsListBox, "You can't exclude all metrics");
        
		// With nothing selected, no metrics key is stored.
		if(metricsListBox.getSelectedItems().size() != 0){
			StringBuilder metrics = new StringBuilder();
			for (Listitem listItem : metricsListBox.getSelectedItems()) {
				metrics.append(listItem.getValue().toString()).append(',');
			}
			// Drops the trailing comma: selections a and b give "a,b".
			metrics.deleteCharAt(metrics.length() - 1);
			setting.put("metrics", metrics.toString());
		}
		
        setting.put("Limit", limit.getValue().toString());
        // The same map is saved for this view's widget and as the per-user setting that getDataURI
        // reads back.
        DashboardUtils.updateWidgetSettings(viewId, config.getId(), setting);                DashboardUtils.updateUserWidgetSetting(config.getId(), setting);

        widgetSettings.close();
        loadWidgetData();
    }
    
    @Listen("onClick = #topAlertsByMetricListBox")
	public void changeView(Event evt) {
		if(topAlertsByMetricListBox.getSelectedItem() != null) {
			AlertsUIByMetric alert = (AlertsUIByMetric)topAlertsByMetricListBox.getSelectedItem().getValue();
			
			
	       
	        // The clicked row's metric becomes a METRIC filter stored in the session under
	        // AlertsPreferencesBean, then the browser goes to the relative alerts page.
	        ListModelList<Filter> filters = AlertsFilterBuilder.getInstance().createFilters(FilterType.METRIC,
	                alert.getMetric());
	        PreferencesUtil.getInstance().setAlertsFilterInSession("AlertsPreferencesBean", filters);
	        Executions.sendRedirect("alerts");
		}
	}

    /**
     * Display row for one AlertsByMetric: the metric, a "metric (product)" label, the total
     * occurrence count and an image name for the most severe level present.
     */
    public class AlertsUIByMetric{
    	
    	private String metric;
    	
    	private String metricProduct;
    	
    	private int occurrences;
    	
    	private String imageName;
    	
    	public AlertsUIByMetric(AlertsByMetric alertsByMetric) {
			this.metric = alertsByMetric.getMetric();
			this.metricProduct = metric + " (" + alertsByMetric.getProductName() + ")";
			// Checks run from least to most severe and each overwrites imageName; if all four
			// counts are zero or below, it stays null.
			if(alertsByMetric.getOccurrences().getOk() > 0){
				this.imageName = "ok";
			}
			if(alertsByMetric.getOccurrences().getInfo() > 0){
				this.imageName = "information";
			}
			if(alertsByMetric.getOccurrences().getWarning() > 0){
				this.imageName = "warning";
			}
			if(alertsByMetric.getOccurrences().getCritical() > 0){
				this.imageName = "critical";
			}
			// Total of all four levels: critical 0, warning 2, info 1, OK 4 gives 7, with image
			// warning.
			this.occurrences = alertsByMetric.getOccurrences().getCritical() + alertsByMetric.getOccurrences().getWarning()
					+ alertsByMetric.getOccurrences().getInfo() + alertsByMetric.getOccurrences().getOk();
		}
    	
    	public String getMetric() {
			return metric;
		}
		public void setMetric(String metric) {
			this.metric = metric;
		}
    	public String getMetricProduct() {
			return metricProduct;
		}
		public void setMetricProduct(String metricProduct) {
			this.metricProduct = metricProduct;
		}
		public int getOccurrences() {
			return occurrences;
		}
		public void setOccurrences(int occurrences) {
			this.occurrences = occurrences;
		}
		public String getImageName() {
			return imageName;
		}
		public void setImageName(String imageName) {
			this.imageName = imageName;
		}
    }
}
