/*
 * Shows a per-product alert summary in a dashboard widget. getDataURI passes the Limit setting as
 * the count parameter, and setWidgetData sorts the returned rows by total alert count and turns
 * each into a ProductsUIAlerts row with a text summary and a severity image name. A settings popup
 * lets the user change Limit; saving stores it in the widget settings and reloads the data through
 * loadWidgetData. Clicking a row looks the product up through the core REST client and redirects
 * the browser to that product's default page. The listbox stays hidden until setWidgetData
 * receives non-null data.
 */
package com.ixleria.dasboard.ui.WidgetComposers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.common.dashboard.Composers.DashboardBaseWidgetComposer;
import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.cwf.model.Product;
import com.ixleria.cwf.model.ProductsAlerts;
import com.ixleria.dashboard.ui.widget.DashboardWidget;
import com.ixleria.server.web.DashboardUtils;
import com.ixleria.server.web.WebUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IllegalFormatConversionException;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Button;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Popup;

public class ProductsAlertsComposer extends DashboardBaseWidgetComposer {
	/**
	 * Last list passed to setWidgetData, sorted in place there.
	 */
	private List<ProductsAlerts> resources;
	private ListModelList<ProductsUIAlerts> model;
    private Logger logger = Logger.getLogger(ProductsAlertsComposer.class);
    @Wire("#productsAlerts")
    private Listbox productsAlerts;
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
     * Jackson type token for a list of ProductsAlerts; setWidgetData casts its argument to the
     * same list type.
     */
    public TypeReference<List<ProductsAlerts>> getModelType() {
        return new TypeReference<List<ProductsAlerts>>() {
        };
    }

    @Override
    public void doAfterCompose(DashboardWidget panel) throws Exception {
        super.doAfterCompose(panel);
        binder = new AnnotateDataBinder(getSelf());
        // The binder gets a copy of the settings, so edits made through the "setting" bean don't
        // change the map held by config.
        Map<String, String> settings = new HashMap<>(config.getSettingsMap());
        binder.bindBean("setting", settings);
        // Kept hidden until setWidgetData gets non-null data.
        productsAlerts.setVisible(false);
    }

    public void setWidgetData(Object obj) {
        // A null argument is treated as a failed fetch: the error box shows a fixed message and
        // the list is hidden.
        if (obj == null) {
            String errorMessage = "Error while fetching data. Please check log for more details.";
            binder.bindBean("message", errorMessage);
            binder.loadAll();
            errorContainer.setVisible(true);

            productsAlerts.setVisible(false);
        } else {
            resources = (List<ProductsAlerts>) obj;

            // Sorts in place, descending by the sum of critical, warning, info and OK counts:
            // totals 5 and 9 put the 9 row first.
            Collections.sort(resources, new Comparator<ProductsAlerts> () {
				@Override
				public int compare(ProductsAlerts o1, ProductsAlerts o2) {
					return Integer.compare(o2.getCritical() + o2.getWarning() + o2.getInfo() + o2.getOk(),
							o1.getCritical() + o1.getWarning() + o1.getInfo() + o1.getOk());
				}
			});

            // A new model is built on every call, so rows from an earlier load are not kept.
            model = new ListModelList<ProductsAlertsComposer.ProductsUIAlerts> ();

            for (ProductsAlerts resource : resources) {
            	model.add(new ProductsUIAlerts(resource));
            }
            errorContainer.setVisible(false);
            productsAlerts.setVisible(true);
            productsAlerts.setModel(model);
        }
    }

    public String getEventName() {
        // The widget id and the class name are joined by a colon, so two instances of this widget
        // get different event names.
        return String.format("%d:%s", config.getId(), ProductsAlertsComposer.class.getName());
    }

    public String getDataURI() {
        Map<String, String> setting = config.getSettingsMap();
        // Default count used when there is no Limit setting or its value is not an integer; a
        // parse failure is logged and 10 is kept.
        int limit = 10;
        if (setting != null && setting.containsKey("Limit")) {
            try {
                limit = Integer.parseInt(setting.get("Limit"));
            } catch (IllegalFormatConversionException e) {
                logger.error(String.format("Unable to parse limit value for widget %s on viewId %d", config.getName(), viewId));
            } catch (NumberFormatException e) {
                logger.error(String.format("Unable to parse limit value for widget %s on viewId %d", config.getName(), viewId));
            }
        }
        // The REST URL and data URI are concatenated as given, with no separator added, then count
        // is appended: Limit "25" ends the URI with ?count=25.
        return String.format("%s%s?count=%d", config.getProduct().getRestUrl(), config.getDataURI(), limit);
    }

    @Listen("onClick=#settingsActionButton")
    public void openSettingsPopup(Event event) {
        widgetSettings.open(event.getTarget(), "start_after");
    }

    @Listen("onClick=#save")
    public void onSave(Event event) {
        // Only the upper bound is checked here, an empty box getting the same message. Limits below
        // the upper bound are saved as entered.
        if (limit.getValue() == null || limit.getValue() > getUpperBound()) {
            limit.focus();
            limit.setErrorMessage("Limit can't be more than " + getUpperBound());
            return;
        }

        // Limit is put into the map config returns, the same call getDataURI reads. The settings
        // are then saved for this view and widget before the popup closes and the data is
        // reloaded.
        Map<String, String> setting = config.getSettingsMap();
        setting.put("Limit", limit.getValue().toString());
        DashboardUtils.updateWidgetSettings(viewId, config.getId(), setting);
        widgetSettings.close();
        loadWidgetData();
    }
    
    @Listen("onClick = #productsAlerts")
	public void changeView(Event evt) {
		// Clicks that leave no row selected do nothing.
		if(productsAlerts.getSelectedItem() != null) {
			ProductsUIAlerts alert = (ProductsUIAlerts) productsAlerts.getSelectedItem().getValue();
			
			try{	  
				// Every product is fetched and matched by id against the clicked row; a matching
				// product with no root context ends the search without a redirect.
				List<Product> productList = CoreRestClient.getInstance().getAllProducts();
				
				for (Product product : productList) {
					if(product.getProductId() == alert.getProductId()){
						if(product.getRootContext() != null && !product.getRootContext().isEmpty() ){
							// The redirect target is the root context, instance name and default
							// page joined by slashes.
							Executions.sendRedirect(product.getRootContext() + "/" + product.getInstanceName() + "/" + product.getDefaultPage());
							continue;
						}
						else return;
					}
				}				
		    }catch(RestException e) 
		    {
		    	// A failed product fetch shows an error box with the exception's message key
		    	// instead of redirecting.
		    	WebUtil.showErrorBox(e.getMsgKey());
		    }
		}
	}
    
    /**
     * Display row for one ProductsAlerts: product id and name, a text summary of the counts, and
     * an image name for the most severe level present.
     */
    public class ProductsUIAlerts{
    	
    	private int productId;

		private String productName;
    	
    	private String alerts;
    	
    	private String imageName;
    	
    	public ProductsUIAlerts(){}
		
    	public ProductsUIAlerts(ProductsAlerts productsAlerts) {
			this.productName = productsAlerts.getProductName();
			this.productId = productsAlerts.getProductId();
			StringBuilder totalAlerts;
			// With all four counts zero, the summary starts as "0, " and the image is ok, which
			// gives "0 alerts" once the trailing comma is dropped.
			if((productsAlerts.getCritical() + productsAlerts.getWarning() + productsAlerts.getInfo() + productsAlerts.getOk()) == 0){
				totalAlerts = new StringBuilder("0, ");
				this.imageName = "ok";
			}
			else
				totalAlerts = new StringBuilder();
			// OK and info are appended while warning and critical are inserted at the front, so
			// the text runs critical, warning, OK, info. Each later check overwrites imageName,
			// leaving the most severe level.
			if(productsAlerts.getOk() != 0){
				totalAlerts.append(productsAlerts.getOk()).append(" OK, ");
				this.imageName = "ok";
			}
			if(productsAlerts.getInfo() != 0){
				totalAlerts.append(productsAlerts.getInfo()).append(" info, ");
				this.imageName = "information";
			}
			if(productsAlerts.getWarning() != 0){
				totalAlerts.insert(0, productsAlerts.getWarning() + " warning, ");
				this.imageName = "warning";
			}
			if(productsAlerts.getCritical() != 0){
				totalAlerts.insert(0, productsAlerts.getCritical() + " critical, ");
				this.imageName = "critical";
			}
			// Removes the comma of the trailing ", " and keeps its space: critical 2, warning 1,
			// OK 3 becomes "2 critical, 1 warning, 3 OK alerts" with image critical.
			totalAlerts.deleteCharAt(totalAlerts.length() - 2);
			totalAlerts.append("alerts");
			this.alerts = totalAlerts.toString();
		}


		public int getProductId() {
			return productId;
		}

		public void setProductId(int productId) {
			this.productId = productId;
		}

		public String getProductName() {
			return productName;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public String getAlerts() {
			return alerts;
		}

		public void setAlerts(String alerts) {
			this.alerts = alerts;
		}

		public String getImageName() {
			return imageName;
		}

		public void setImageName(String imageName) {
			this.imageName = imageName;
		}

    	
    }
}
