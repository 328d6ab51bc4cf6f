/*
 * Base composer that turns a DashboardView into a ZK portal layout and keeps the model in step
 * when widgets are dragged. renderLayout builds one Portalchildren per view column.
 * renderPortalChildren creates each widget's component from its package URI, passing the widget
 * config and view id as arguments, and counts what it adds so the empty-view label shows only when
 * nothing was rendered. changeWidgetOrder maps a drop back to column and widget indexes in view
 * and saves the updated view in the session. Subclasses must set view before calling renderLayout.
 */
package com.ixleria.dasboard.ui.Composers;

import com.ixleria.cwf.model.DashboardView;
import com.ixleria.cwf.model.ViewColumn;
import com.ixleria.cwf.model.ViewColumnWidgets;
import com.ixleria.cwf.model.WidgetConfig;
import com.ixleria.server.web.DashboardUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkmax.ui.event.PortalMoveEvent;
import org.zkoss.zkmax.zul.Portalchildren;
import org.zkoss.zkmax.zul.Portallayout;
import org.zkoss.zul.Label;
import org.zkoss.zul.Panel;
import org.zkoss.zul.Window;

public class ViewComposer extends SelectorComposer<Window> {

	private static final long serialVersionUID = 1L;
	private Logger logger = Logger.getLogger(ViewComposer.class);

	@Wire
	private Portallayout layout;
	@Wire
	private Label noWidgetsLabel;


	/**
	 * Set by subclasses before renderLayout; rendering and changeWidgetOrder both index into its
	 * columns, whose order must match the layout's children.
	 */
	protected DashboardView view;

	/**
	 * Appends a component to child for each widget in col that has a config, and returns count
	 * plus the number appended so renderLayout can total across columns; widgets without a config
	 * are skipped and not counted.
	 */
	public int renderPortalChildren(Portalchildren child,ViewColumn col,int count)
	{
			if(col.getWidgets() == null || col.getWidgets().isEmpty())
				return count;
			
			// Hidden as soon as any column has widgets; renderLayout shows it again when the total
			// stays zero.
			noWidgetsLabel.setVisible(false);
			Component comp = null;
			for (ViewColumnWidgets config : col.getWidgets()) {			
				int  widgetId = config.getWidgetId();
				WidgetConfig widgetConfig = DashboardUtils.getWidgetConfig(widgetId, view);
				if (widgetConfig == null)
				{
					continue;		
				}
				widgetConfig.setCollapsed(config.getCollapsed()); 
				HashMap<String, Object> args = new HashMap<String, Object>();
				args.put("widgetConfig", widgetConfig);
				args.put("viewId", view.getId());			
				try {
					// URIs under /widgets are loaded as page paths; other URIs get the /~. prefix,
					// which ZK resolves from the class path.
					if (widgetConfig.getPackageURI().startsWith("/widgets")) { //$NON-NLS-1$
						comp = Executions.getCurrent().createComponents(widgetConfig.getPackageURI(),null,args);
					} else {
						comp = Executions.getCurrent().createComponents("/~."+widgetConfig.getPackageURI(),null,args);					
					}
				} catch (Exception ex) {
					logger.error(String.format("Unable to render Widget: %s, PackageURI: %s on View: %s", widgetConfig.getName(), //$NON-NLS-1$
							widgetConfig.getPackageURI(), view.getName()), ex);
					// A widget that fails to render is replaced by the error widget with the same
					// arguments, so it keeps its place and is still counted.
					comp = Executions.getCurrent().createComponents("/widgets/error-widget.zul", null, args); //$NON-NLS-1$
				}		
				// The component id carries the widget id so that changeWidgetOrder can parse it
				// back from the dragged panel.
				comp.setId(Integer.toString(widgetId));						
				child.appendChild(comp);				
				count++;
			}		
		
		return count;
	}
	
	public void renderLayout()
	{
		int count = 0;
		// Old columns are removed first, so rendering again after a filter change replaces the
		// layout instead of adding to it.
		layout.getChildren().clear();
		layout.setMaximizedMode("whole"); //$NON-NLS-1$

		for (ViewColumn col : view.getColumns()) {
			Portalchildren child = new Portalchildren();
			child.setWidth(col.getWidth());	
			count = renderPortalChildren(child, col, count);
			layout.appendChild(child);			
		}

		if (count == 0) {
			noWidgetsLabel.setVisible(true);
		}


	}

	/**
	 * Changes the Widgets Order
	 * 
	 * @param event
	 */
	@Listen("onPortalMove = #layout") //$NON-NLS-1$
	public void changeWidgetOrder(final PortalMoveEvent event) {

		final Panel target = event.getDragged();
		Portalchildren fromColumn = event.getFrom();
		Portalchildren toColumn = event.getTo();
		int toWidgetIndex = event.getDroppedIndex();

		try {
			// Column positions in the layout serve as indexes into view's columns, which relies on
			// renderLayout having appended them in the same order.
			int fromColumnIndex = this.layout.getChildren().indexOf(fromColumn);
			int toColumnIndex = this.layout.getChildren().indexOf(toColumn);
			ViewColumn fromViewColumn = view.getColumns().get(fromColumnIndex);
			ViewColumn toViewColumn = view.getColumns().get(toColumnIndex);
			int targetWidgetId = Integer.parseInt(target.getId());
			int fromWidgetIndex = DashboardUtils.getWidgetIndexInViewColumn(fromViewColumn.getWidgets(), targetWidgetId);
			
			// The widget is moved in the session model to match the drop; a column without a widget
			// list gets one and a drop past its end puts the widget last. A bad index is logged
			// and the model is left as it was.
			ViewColumnWidgets widget = fromViewColumn.getWidgets().get(fromWidgetIndex);
			if (toViewColumn.getWidgets() == null)
				toViewColumn.setWidgets(new ArrayList<ViewColumnWidgets>());
			fromViewColumn.getWidgets().remove(fromWidgetIndex);
			toViewColumn.getWidgets().add(Math.min(toWidgetIndex, toViewColumn.getWidgets().size()), widget);
			DashboardUtils.updateDashboardViewInSession(view);			
			target.invalidate();

		} catch (IndexOutOfBoundsException e) {
			// Reached for a bad column or widget index; a non-numeric panel id falls to the
			// general handler below. Neither case undoes the move on screen.
			logger.error("Unable to update Layout info in session. Got IndexOutOfBound error.", e); //$NON-NLS-1$
		} catch (Exception e) {
			logger.error("Unable to update Layout info in session. Please check exception.", e); //$NON-NLS-1$
		}
	}

}
