/*
 * Runs a dialog for customizing dashboard views with ZK. It loads a view's columns and widget
 * placements through DashboardViewFacade, draws them as portlets in a Portallayout, and lets the
 * user add, remove, replace, reorder and resize them before saving. Child components don't change
 * the view directly: they post events to layout, popUpHandle, addWidgetHandle and
 * widgetSettingsPop, and the listeners registered in doAfterCompose do the work. Most edits end in
 * changeWidgetOrder, which records the portlet ids of each column in widgetOrders and rebuilds the
 * view's columns from that record. listOfNewWidgets holds the widgets offered in the add popup and
 * is kept in step as widgets leave or enter the layout.
 */
package com.ixleria.cwf.ui.dialogs;

import com.ixleria.core.CoreConfiguration;
import com.ixleria.core.facade.DashboardViewFacade;
import com.ixleria.cwf.model.DashboardView;
import com.ixleria.cwf.model.Setting;
import com.ixleria.cwf.model.UpdateWidget;
import com.ixleria.cwf.model.ViewColumn;
import com.ixleria.cwf.model.ViewColumnWidgets;
import com.ixleria.cwf.model.WidgetConfig;
import com.ixleria.server.web.DashboardUtils;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkmax.zul.Portalchildren;
import org.zkoss.zkmax.zul.Portallayout;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.A;
import org.zkoss.zul.Button;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Doublebox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Popup;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Separator;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vlayout;
import org.zkoss.zul.Window;

public class CustomizeDashboardComposer extends SelectorComposer<Window> {
	private static final long serialVersionUID = -7913608315831722710L;

	private static final Logger log = Logger.getLogger(CustomizeDashboardComposer.class);

	/**
	 * The four action names sent as event data to widgetSettingsPop; each must equal a case label
	 * in performPopUpAction, or the action is ignored.
	 */
	private final String popUp_Handle_Save = "Save";
	private final String popUp_Handle_Close = "Close";
	private final String popUp_Handle_Expand = "Expand";
	private final String popUp_Handle_Collapse = "Collapse";

	@Wire
	private Portallayout layout;

	@Wire
	private Combobox ViewToCustomize;

	@Wire
	private Combobox dashboardVisibilityCombobox;

	@Wire
	private Combobox addWidgetColumnListCombobox;

	@Wire
	private Label noWidgetsLabel;

	@Wire
	private Button addWidgetButton;

	@Wire
	private Popup addWidgetPop;

	@Wire
	private Popup widgetSettingsPop;

	@Wire
	private Vlayout widgetList;

	@Wire
	private Radio widgetExpandedRadio;

	@Wire
	private Radio widgetCollapsedRadio;

	@Wire
	private Button widgetSettingsSaveButton;

	@Wire
	private Button widgetSettingsCloseButton;

	@Wire
	private Div popUpHandle;

	@Wire
	private Div addWidgetHandle;

	@Wire
	private Div widthBox;

	@Wire
	private Textbox totalWidgetsCount;

	@Wire
	private Button applyWidthSettings;

	@Wire
	private Button applyWidthButton;

	@Wire
	private Div limitDiv;

	@Wire
	private Intbox widgetNoOfItemsTextBox;

	/**
	 * Highest column order seen by the last renderLayout, used as the column count; addColumn
	 * stops at 8 and removeColumn stops at 1.
	 */
	private int noOfColumns;

	/**
	 * The view being edited in memory; saveChanges sends its columns to the server.
	 */
	private DashboardView view;

	/**
	 * Payload of the onClose event sent to layout; removeWidget finds the column again with
	 * indexOf, so the same column object must be passed.
	 */
	public class RemoveWidgetData {
		private ViewColumnWidgets widget;
		private ViewColumn column;

		public ViewColumnWidgets getWidget() {
			return widget;
		}

		public void setWidget(ViewColumnWidgets widget) {
			this.widget = widget;
		}

		public ViewColumn getColumn() {
			return column;
		}

		public void setColumn(ViewColumn column) {
			this.column = column;
		}
	}

	/**
	 * Payload sent to popUpHandle and addWidgetHandle; settingsButton anchors the popup, and
	 * column holds a column id, not a position, which replaceWidget resolves with
	 * getViewColumnById.
	 */
	public class WidgetSettingsPopupData {
		private Button settingsButton;
		private ViewColumnWidgets widget;
		private int column;

		public int getColumn() {
			return column;
		}

		public void setColumn(int column) {
			this.column = column;
		}

		public Button getSettingsButton() {
			return settingsButton;
		}

		public void setSettingsButton(Button settingsButton) {
			this.settingsButton = settingsButton;
		}

		public ViewColumnWidgets getWidget() {
			return widget;
		}

		public void setWidget(ViewColumnWidgets widget) {
			this.widget = widget;
		}
	}

	private AnnotateDataBinder binder = null;
	private List<String> showDbaList;
	private List<String> addWidgetColumnList;
	private List<String> showDashboardViewList;
	private ListModelList<String> showDbaListModel;
	private ListModelList<String> showDashboardViewListModel;
	private ListModelList<String> addWidgetColumnListModel;
	/**
	 * Portlet ids per column, each column followed by a "|" marker; null until changeWidgetOrder
	 * runs for the view shown.
	 */
	private List<String> widgetOrders;
	/**
	 * Every placement of the last render in render order, including those with no catalogue entry;
	 * getWidgetById searches it.
	 */
	private List<ViewColumnWidgets> widgets;
	/**
	 * Widgets offered in the add popup; a widget leaves it when placed and comes back when removed
	 * or replaced.
	 */
	private List<WidgetConfig> listOfNewWidgets;
	/**
	 * Full widget catalogue, loaded once; all id lookups on WidgetConfig go through it.
	 */
	private List<WidgetConfig> listOfAllWidgets;
	/**
	 * Combobox index read from the server, applied by loadCombo once the combobox renders.
	 */
	private int dashboardVisibility;
	/**
	 * Set to 1 for the overview view and 2 for the details view by viewToCustomize.
	 */
	private int viewId = -1;
	private WidgetConfig selectedWidget = null;
	private ViewColumnWidgets selectedColumnWidget = null;
	private int selectedColumnId = 0;
	private boolean selectedWidgetDefaultState;
	/**
	 * Chooses in the layout onClick listener between adding a new placement and replacing
	 * widgetToReplace.
	 */
	private boolean isAddWidgetPopUp;
	/**
	 * Set only when the popup opens for a replacement; in add mode it keeps its previous value.
	 */
	private WidgetSettingsPopupData widgetToReplace;
	private String columnWidth;

	@Override
	public void doAfterCompose(Window comp) throws Exception {
		super.doAfterCompose(comp);
		this.widgets = new ArrayList<>();
		// The dialog always opens on view 1, whatever the combobox first shows.
		viewId = 1;
		this.view = DashboardViewFacade.getViewConfig(this.viewId);
		this.listOfNewWidgets = DashboardViewFacade.getWidgets(this.viewId);
		this.listOfAllWidgets = DashboardViewFacade.getWidgets();
		this.noWidgetsLabel.setVisible(false);
		this.renderWidth();
		this.renderLayout();
		this.showDbaList = new ArrayList<String>();
		this.showDbaList.add("Show DBA Dashboard to all users");
		this.showDbaList.add("Hide DBA Dashboard to all users");
		this.showDbaList.add("Show DBA Dashboard to users with permissions in two or more products");

		this.showDbaListModel = new ListModelList<String>(showDbaList);
		this.showDashboardViewList = new ArrayList<String>();
		this.showDashboardViewList.add("Overview");
		this.showDashboardViewList.add("Details View");
		this.showDashboardViewListModel = new ListModelList<String>(showDashboardViewList);

		// loadAll pushes every bean bound here into the window's annotated components; later
		// bindBean calls need another loadAll.
		binder = new AnnotateDataBinder(comp);

		binder.bindBean("showDbaListModel", showDbaListModel);
		binder.bindBean("showDashboardViewListModel", showDashboardViewListModel);
		binder.bindBean("helpWebsite", "http://wiki.vendor.example/display/dashboard");
		binder.loadAll();

		// The payload is the WidgetConfig posted by a link from getWidgetLink. After the add or
		// replace, the layout is cleared before renderLayout because renderLayout only appends,
		// and changeWidgetOrder then rebuilds the columns from the new portlets.
		this.layout.addEventListener("onClick", new EventListener<Event>() {
			@Override
			public void onEvent(Event event) throws Exception {
				WidgetConfig data = (WidgetConfig) event.getData();
				if (CustomizeDashboardComposer.this.isAddWidgetPopUp)
					CustomizeDashboardComposer.this.addWidgetToLayout(data);
				else
					CustomizeDashboardComposer.this.replaceWidget(data);
				CustomizeDashboardComposer.this.addWidgetPop.close();
				CustomizeDashboardComposer.this.layout.getChildren().clear();
				CustomizeDashboardComposer.this.renderLayout();
				CustomizeDashboardComposer.this.changeWidgetOrder();
				// The chosen widget is taken out of the popup list so it is not offered twice.
				CustomizeDashboardComposer.this.listOfNewWidgets.remove(data);
			}
		});

		// The payload comes from the portlet close listener in renderPortalChildren; the layout is
		// redrawn and the order rebuilt so the removed portlet does not come back.
		this.layout.addEventListener("onClose", new EventListener<Event>() {
			@Override
			public void onEvent(Event event) throws Exception {
				RemoveWidgetData widgetToRemove = (RemoveWidgetData) event.getData();
				CustomizeDashboardComposer.this.removeWidget(widgetToRemove);
				CustomizeDashboardComposer.this.layout.getChildren().clear();
				CustomizeDashboardComposer.this.renderLayout();
				CustomizeDashboardComposer.this.changeWidgetOrder();
			}
		});

		// Fills the settings popup from the placement and column id carried by the clicked
		// settings button.
		this.popUpHandle.addEventListener("onClick", new EventListener<Event>() {
			@Override
			public void onEvent(Event event) throws Exception {
				WidgetSettingsPopupData data = (WidgetSettingsPopupData) event.getData();
				CustomizeDashboardComposer.this.selectedColumnWidget = data.getWidget();
				CustomizeDashboardComposer.this.selectedColumnId = data.getColumn();
				// The limit field is shown only for placements that have settings.
				if (CustomizeDashboardComposer.this.selectedColumnWidget.getSettings() != null)
					CustomizeDashboardComposer.this.limitDiv.setVisible(true);
				else
					CustomizeDashboardComposer.this.limitDiv.setVisible(false);

				// The flag is true for an expanded widget: it checks Expanded, selectExpandedState
				// sets it to true, and saveWidgetSettings stores its opposite as collapsed.
				CustomizeDashboardComposer.this.selectedWidgetDefaultState = !data.getWidget().getCollapsed();
				if (CustomizeDashboardComposer.this.selectedWidgetDefaultState) {
					CustomizeDashboardComposer.this.widgetExpandedRadio.setChecked(true);
					CustomizeDashboardComposer.this.widgetCollapsedRadio.setChecked(false);
				} else {
					CustomizeDashboardComposer.this.widgetCollapsedRadio.setChecked(true);
					CustomizeDashboardComposer.this.widgetExpandedRadio.setChecked(false);
				}

				// The box shows the first setting only when its key is "Limit": settings
				// [Limit=10] show 10, a first setting with another key shows 0, and no settings
				// leave it empty, which saveWidgetSettings treats as no limit to store.
				if (CustomizeDashboardComposer.this.selectedColumnWidget.getSettings() != null)
					CustomizeDashboardComposer.this.widgetNoOfItemsTextBox.setText(
							CustomizeDashboardComposer.this.selectedColumnWidget.getSettings().get(0).getKey().equals("Limit")
							? CustomizeDashboardComposer.this.selectedColumnWidget.getSettings().get(0).getValue()
							: "0");
				else
					CustomizeDashboardComposer.this.widgetNoOfItemsTextBox.setText("");
				CustomizeDashboardComposer.this.widgetSettingsPop.open(data.getSettingsButton(), "after_start");
			}
		});

		this.widgetSettingsPop.addEventListener("onClick", new EventListener<Event>() {
			@Override
			public void onEvent(Event event) throws Exception {
				// Clicks that carry no string data are ignored.
				String data = (String) event.getData();
				if (data != null)
					CustomizeDashboardComposer.this.performPopUpAction(data);
			}
		});

		// The radios and buttons forward their action name to widgetSettingsPop, so every popup
		// action goes through performPopUpAction.
		this.widgetExpandedRadio.addEventListener("onClick", new EventListener<Event>() {
			@Override
			public void onEvent(Event event) throws Exception {
				Events.sendEvent("onClick", CustomizeDashboardComposer.this.widgetSettingsPop,
						CustomizeDashboardComposer.this.popUp_Handle_Expand);
			}
		});

		this.widgetCollapsedRadio.addEventListener("onClick", new EventListener<Event>() {
			@Override
			public void onEvent(Event event) throws Exception {
				Events.sendEvent("onClick", CustomizeDashboardComposer.this.widgetSettingsPop,
						CustomizeDashboardComposer.this.popUp_Handle_Collapse);
			}
		});

		this.widgetSettingsSaveButton.addEventListener("onClick", new EventListener<Event>() {
			@Override
			public void onEvent(Event event) throws Exception {
				Events.sendEvent("onClick", CustomizeDashboardComposer.this.widgetSettingsPop,
						CustomizeDashboardComposer.this.popUp_Handle_Save);
			}
		});

		this.widgetSettingsCloseButton.addEventListener("onClick", new EventListener<Event>() {
			@Override
			public void onEvent(Event event) throws Exception {
				Events.sendEvent("onClick", CustomizeDashboardComposer.this.widgetSettingsPop,
						CustomizeDashboardComposer.this.popUp_Handle_Close);
			}
		});

		// Replacement mode: the widget list is refreshed, the clicked placement is kept as
		// widgetToReplace, and the popup opens next to its button.
		this.addWidgetHandle.addEventListener("onClick", new EventListener<Event>() {
			@Override
			public void onEvent(Event event) throws Exception {
				CustomizeDashboardComposer.this.loadAddWidgetListData();
				WidgetSettingsPopupData data = (WidgetSettingsPopupData) event.getData();
				CustomizeDashboardComposer.this.setTypeOfPopUp(new Boolean(false), data);
				CustomizeDashboardComposer.this.addWidgetPop.open(data.getSettingsButton(), "after_start");
			}
		});
		this.dashboardVisibility = DashboardViewFacade.getDashboardVisibility();
	}

	@Listen("onClick = #closeButton")
	public void onClickCloseButton() {
		getSelf().detach();
	}

	@Listen("onClick = #resetDefaultViewLink")
	public void resetWidgetsAndColumns() {		
		// The server resets the view and returns it; width boxes and portlets are then rebuilt
		// from it.
		this.view = DashboardViewFacade.ResetWidgets(viewId);
		this.layout.getChildren().clear();
		this.renderWidth();
		this.renderLayout();
		this.changeWidgetOrder();
		// The popup list starts again from the full catalogue and drops each widget the reset view
		// already holds.
		this.listOfNewWidgets.clear();
		this.listOfNewWidgets = DashboardViewFacade.getWidgets();
		for (WidgetConfig wc : this.view.getWidgetConfigs()) {
			this.listOfNewWidgets.remove(getWidgetConfigById(wc.getId()));
		}
	}

	@Listen("onClick = a#closeLink")
	public void closeWindow() {
		getSelf().detach();
	}

	/**
	 * Linear search of the catalogue; returns the first entry with this id, or null.
	 */
	public WidgetConfig getWidgetConfigById(int widgetId) {
		for (WidgetConfig config : this.listOfAllWidgets) {
			if (config.getId() == widgetId)
				return config;
		}
		return null;
	}

	/**
	 * Builds one portlet per placement from /widgets/admin-widget.zul and gives it the widget id
	 * as its component id, which is what changeWidgetOrder reads back. Placements whose id is not
	 * in the catalogue are still added to widgets but not drawn, so the next record built from
	 * drawn portlets leaves them out.
	 */
	public void renderPortalChildren(Portalchildren child, ViewColumn col) {
		this.noWidgetsLabel.setVisible(false);
		for (ViewColumnWidgets config : col.getWidgets()) {
			this.widgets.add(config);
			int widgetId = config.getWidgetId();

			WidgetConfig widgetConfig = getWidgetConfigById(widgetId);
			if (widgetConfig == null) {
				continue;
			}

			HashMap<String, Object> args = new HashMap<String, Object>();
			args.put("widgetConfig", widgetConfig);
			Component comp = Executions.getCurrent().createComponents("/widgets/admin-widget.zul", null, args);
			comp.setId(Integer.toString(widgetId));
			// Both buttons are found by style class; a template without one gets no listener for
			// it.
			final Button settingsButton = (Button) comp.query(".settingButton");
			final Button chooseAnotherButton = (Button) comp.query(".chooseWidgetButton");
			// Closing a portlet forwards its column and placement to the layout's onClose
			// listener.
			comp.addEventListener("onClose", new EventListener<Event>() {
				@Override
				public void onEvent(Event event) throws Exception {
					RemoveWidgetData widgetToRemove = new RemoveWidgetData();
					widgetToRemove.setColumn(col);
					widgetToRemove.setWidget(config);
					Events.sendEvent("onClose", CustomizeDashboardComposer.this.layout, widgetToRemove);
				}
			});

			if (settingsButton != null)
				settingsButton.addEventListener("onClick", new EventListener<Event>() {
					@Override
					public void onEvent(Event event) throws Exception {
						WidgetSettingsPopupData popupData = new WidgetSettingsPopupData();
						popupData.setSettingsButton(settingsButton);
						popupData.setWidget(config);
						popupData.setColumn(col.getId());
						Events.sendEvent("onClick", CustomizeDashboardComposer.this.popUpHandle, popupData);
					}
				});

			if (chooseAnotherButton != null)
				chooseAnotherButton.addEventListener("onClick", new EventListener<Event>() {
					@Override
					public void onEvent(Event event) throws Exception {
						WidgetSettingsPopupData popupData = new WidgetSettingsPopupData();
						popupData.setSettingsButton(chooseAnotherButton);
						popupData.setWidget(config);
						popupData.setColumn(col.getId());
						Events.sendEvent("onClick", CustomizeDashboardComposer.this.addWidgetHandle, popupData);
					}
				});

			child.appendChild(comp);
		}
	}

	/**
	 * Appends one Portalchildren per column without clearing first, so callers clear layout before
	 * calling. noOfColumns becomes the largest order, so orders 1, 2, 3 give 3, and count sums the
	 * placements, with the empty label shown when it is 0.
	 */
	public void renderLayout() {
		this.widgets.clear();
		this.noOfColumns = 0;
		int count = 0;
		for (ViewColumn col : this.view.getColumns()) {
			Portalchildren child = new Portalchildren();
			int order;
			if (col.getOrder() > this.noOfColumns)
				order = col.getOrder();
			else
				order = this.noOfColumns;
			this.noOfColumns = order;
			child.setWidth(col.getWidth());
			// After the loop, columnWidth holds the last column's width.
			this.columnWidth = col.getWidth();
			renderPortalChildren(child, col);
			layout.appendChild(child);
			if (col.getWidgets() == null || col.getWidgets().isEmpty())
				continue;
			count += col.getWidgets().size();
		}
		this.totalWidgetsCount.setText(Integer.toString(count));
		if (count == 0)
			this.noWidgetsLabel.setVisible(true);
		else
			this.noWidgetsLabel.setVisible(false);
	}

	@Listen("onClick = #addColumnLink")
	public void addColumn() {
		// Growing from 3 to 4 columns sets every column to 100 / 4 = "25.00%"; the new column gets
		// order 4.
		if (this.noOfColumns == 8) {
			WebUtil.showAlertBoxWithOutIcon("Messages.dashboard.cannot.add.columns", "Labels.error");
		} else {
			++this.noOfColumns;
			float width = (float) (100.0 / this.noOfColumns);
			this.columnWidth = String.format("%.2f", width) + "%";
			List<ViewColumn> cols = this.view.getColumns();
			for (ViewColumn col : cols)
				col.setWidth(this.columnWidth);
			ViewColumn col = new ViewColumn();
			col.setOrder(this.noOfColumns);
			col.setWidth(this.columnWidth);
			cols.add(col);
			this.view.setColumns(cols);
			// The order is recorded from the old portlets before they are cleared; the new column
			// has no segment in the record, so updateViewConfigurations gives it an empty widget
			// list.
			changeWidgetOrder();
			this.renderWidth();
			layout.getChildren().clear();
			renderLayout();
		}
	}

	@Listen("onClick = #removeColumnLink")
	public void removeColumn() {
		if (this.noOfColumns == 1) {
			WebUtil.showAlertBoxWithOutIcon("Messages.dashboard.cannot.remove.columns", "Labels.error");
		} else {
			if (WebUtil.showConfirmationBox("Messages.admin-delete-column-confirmation-message",
					"Messages.admin-delete-column-confirmation-title")) {
				// Shrinking from 4 to 3 columns gives "33.33%" each; a single column gets "100%"
				// rather than "100.00%".
				--this.noOfColumns;
				float width = (float) (100.0 / this.noOfColumns);
				this.columnWidth = String.format("%.2f", width) + "%";
				if (this.noOfColumns == 1)
					this.columnWidth = "100%";
				List<ViewColumn> cols = this.view.getColumns();
				ViewColumn removedColumn = new ViewColumn();
				for (ViewColumn col : cols) {
					col.setWidth(this.columnWidth);
					// The column whose order equals the old count is the one removed.
					if (col.getOrder() == this.noOfColumns + 1)
						removedColumn = col;
				}
				cols.remove(removedColumn);
				this.view.setColumns(cols);
				changeWidgetOrder();
				this.renderWidth();
				layout.getChildren().clear();
				renderLayout();
				// The removed column keeps its placements because updateViewConfigurations only
				// touches the remaining columns, so those widgets go back to the popup list.
				for (ViewColumnWidgets vcw : removedColumn.getWidgets())
					this.listOfNewWidgets.add(getWidgetConfigById(vcw.getWidgetId()));
			}
		}
	}

	/**
	 * Also runs after the user drags a portlet. Two columns holding portlets 5 and 7, then 9, give
	 * ["5", "7", "|", "9", "|"].
	 */
	@Listen("onPortalMove = #layout")
	public void changeWidgetOrder() {
		this.widgetOrders = new ArrayList<String>();
		for (Component child : layout.getChildren()) {
			for (Component portlet : child.getChildren())
				this.widgetOrders.add(portlet.getId());
			this.widgetOrders.add("|");
		}
		updateViewConfigurations();
	}

	/**
	 * Searches only the placements of the last render; the first with this widget id wins.
	 */
	public ViewColumnWidgets getWidgetById(int widgetId) {
		for (ViewColumnWidgets config : this.widgets) {
			if (config.getWidgetId() == widgetId)
				return config;
		}
		return null;
	}

	/**
	 * Same catalogue search as getWidgetConfigById.
	 */
	public WidgetConfig getWidgetDataById(int widgetId) {
		for (WidgetConfig widget : this.listOfAllWidgets) {
			if (widget.getId() == widgetId)
				return widget;
		}
		return null;
	}

	/**
	 * Returns the column with this id, or null.
	 */
	public ViewColumn getViewColumnById(int columnId) {
		for (ViewColumn vc : this.view.getColumns()) {
			if (vc.getId() == columnId)
				return vc;
		}
		return null;
	}

	@Listen("onClick = #saveButton")
	public void saveChanges() {
		// widgetOrders stays null until changeWidgetOrder has run at least once in the view shown.
		// Without a change in layout or order, nothing is sent to the server and the dialog just
		// closes.
		if (this.widgetOrders != null) {
			updateViewConfigurations();
			DashboardViewFacade.UpdateViewConfig(this.viewId, this.view.getColumns());
			DashboardUtils.removeDashboardViewFromSession(this.viewId);
		}
		getSelf().detach();
	}

	@Listen("onSelect = #ViewToCustomize")
	public void viewToCustomize() {
		layout.getChildren().clear();
		// Any selection other than "Overview", ignoring case, loads view 2.
		if (this.ViewToCustomize.getSelectedItem().getValue().toString().equalsIgnoreCase("Overview"))
			viewId = 1;
		else
			viewId = 2;
		// The order snapshot of the view left behind must not be saved into this one.
		this.widgetOrders = null;
		this.view = DashboardViewFacade.getViewConfig(viewId);
		this.listOfNewWidgets = DashboardViewFacade.getWidgets(viewId);
		this.renderWidth();
		this.renderLayout();
	}

	/**
	 * Walks widgetOrders with one cursor across all columns: each column takes the ids up to the
	 * next marker and numbers them from 1. The record ["5", "7", "|", "9", "|"] gives column 1
	 * widget 5 at order 1 and widget 7 at order 2, and column 2 widget 9 at order 1. Columns past
	 * the last segment get empty lists. widgetOrders must be set first.
	 */
	private void updateViewConfigurations() {
		int i = 0;
		for (ViewColumn col : this.view.getColumns()) {
			// The old list is emptied so placements moved to another column are not kept twice.
			if (col.getWidgets() != null)
				col.getWidgets().clear();
			List<ViewColumnWidgets> newWidgets = new ArrayList<>();
			int j = 1;
			while (i < this.widgetOrders.size() && this.widgetOrders.get(i) != "|") {
				// Each portlet id is the widget id set in renderPortalChildren, and the entry is
				// looked up in this.widgets. That list holds the widgets of the last render, so
				// with duplicate widget ids the first match wins.
				ViewColumnWidgets widget = getWidgetById(Integer.parseInt(this.widgetOrders.get(i)));
				widget.setOrder(j);
				newWidgets.add(widget);
				++i;
				++j;
			}
			// Steps over the "|" marker into the next column's segment.
			++i;
			col.setWidgets(newWidgets);
		}
		// The layout is redrawn from the rebuilt columns, which also refreshes widgets for later
		// id lookups.
		layout.getChildren().clear();
		renderLayout();
	}

	@Listen("onSelect = #dashboardVisibilityCombobox")
	public void visibilityComboBox() {
		// The selected index is sent to the server as the visibility value; loadCombo restores the
		// same index.
		DashboardViewFacade.UpdateDashboardVisibility(this.dashboardVisibilityCombobox.getSelectedIndex());
	}

	@Listen("onAfterRender = #dashboardVisibilityCombobox")
	public void loadCombo() {
		this.dashboardVisibilityCombobox.setSelectedIndex(this.dashboardVisibility);		
	}

	@Listen("onClick = #addWidgetButton")
	public void addWidget() {
		this.loadAddWidgetListData();
		this.addWidgetPop.open(this.addWidgetButton, "after_end");
		// Add mode: the layout onClick listener will append to the column chosen in the combobox.
		setTypeOfPopUp(new Boolean(true), null);
	}

	public void loadAddWidgetListData() {
		// loadWidgetList only appends, so the previous links are cleared first.
		this.widgetList.getChildren().clear();
		loadColumnList();
		loadWidgetList();
	}

	@Listen("onAfterRender = #addWidgetColumnListCombobox")
	public void loadComboX() {
		// Preselects the first column when the list is not empty.
		if(this.addWidgetColumnListCombobox.getModel().getSize() > 0)
			this.addWidgetColumnListCombobox.setSelectedIndex(0);
	}

	/**
	 * One label per column, "1" to n in list order, so the combobox index equals the column's
	 * position in view.getColumns, which addWidgetToLayout relies on.
	 */
	public void loadColumnList() {
		this.addWidgetColumnList = new ArrayList<String>();
		int columns = 1;
		for (ViewColumn vc : this.view.getColumns())
			this.addWidgetColumnList.add(Integer.toString(columns++));
		this.addWidgetColumnListModel = new ListModelList<String>(this.addWidgetColumnList);
		binder.bindBean("addWidgetColumnListModel", this.addWidgetColumnListModel);
		binder.loadAll();		
	}

	public void loadWidgetList() {
		// Each link is followed by a 2px separator with a bar and an 8px spacer.
		for (final WidgetConfig widget : this.listOfNewWidgets) {
			A widgetLink = getWidgetLink(widget);
			this.widgetList.appendChild(widgetLink);
			Separator separator = new Separator();
			separator.setOrient("horizontal");
			separator.setBar(true);
			separator.setSpacing("1px");
			separator.setHeight("2px");
			this.widgetList.appendChild(separator);
			separator = new Separator();
			separator.setBar(false);
			separator.setSpacing("1px");
			separator.setHeight("8px");
			this.widgetList.appendChild(separator);
		}
	}

	public A getWidgetLink(final WidgetConfig widget) {
		// The instance name is added in parentheses unless it is "firstinstance", ignoring case:
		// name "CPU" with instance "east" shows "CPU(east)".
		String widgetName = (widget.getProduct().getInstanceName().equalsIgnoreCase("firstinstance") ? widget.getName()
				: widget.getName() + "(" + widget.getProduct().getInstanceName() + ")");
		A widgetLink = new A();
		widgetLink.setSclass("action-link padding-all-2");
		Div widgetLabelWrapper = new Div();
		Label widgetLabel = new Label(widgetName);
		widgetLabelWrapper.appendChild(widgetLabel);
		widgetLink.appendChild(widgetLabelWrapper);
		widgetLink.addEventListener("onClick", new EventListener<Event>() {
			@Override
			public void onEvent(Event event) throws Exception {
				// The clicked WidgetConfig goes to the layout's onClick listener, which adds or
				// replaces depending on isAddWidgetPopUp.
				Events.sendEvent("onClick", CustomizeDashboardComposer.this.layout, widget);
			}
		});
		return widgetLink;
	}

	public void addWidgetToLayout(WidgetConfig widget) {
		if (widget != null) {
			// A negative index, meaning nothing selected, or one above the column count shows an
			// alert and adds nothing.
			if (this.addWidgetColumnListCombobox.getSelectedIndex() > this.noOfColumns || this.addWidgetColumnListCombobox.getSelectedIndex() < 0) {
				WebUtil.showAlertBoxWithOutIcon("Messages.dashboard-admin-invalid-column-chosen", "Labels.error");
				return;
			}
			
			ViewColumn column = this.view.getColumns().get(this.addWidgetColumnListCombobox.getSelectedIndex());
			
			List<ViewColumnWidgets> columnWidgets = column.getWidgets() == null ? new ArrayList<ViewColumnWidgets>()
					: column.getWidgets();
			ViewColumnWidgets newWidget = new ViewColumnWidgets();
			newWidget.setWidgetId(widget.getId());
			// The new placement goes after the last one: a last order of 3 gives 4, and an empty
			// column gives 1.
			newWidget.setOrder(columnWidgets.size() > 0
					? (columnWidgets.get(columnWidgets.size() - 1).getOrder()) + 1
					: 1);
			// The collapsed state comes from the catalogue entry's default.
			newWidget.setCollapsed(widget.getCollapsed());
			columnWidgets.add(newWidget);
		}
	}

	/**
	 * Removes the first placement with the widget id from the column and returns its catalogue
	 * entry to the popup list; if the id is not found it logs and changes nothing.
	 */
	public void removeWidget(RemoveWidgetData widgetToRemove) {
		ViewColumn column = this.view.getColumns().get(this.view.getColumns().indexOf(widgetToRemove.getColumn()));
		int indexOfWidget = findIndexOf(column.getWidgets(), widgetToRemove.getWidget().getWidgetId());
		if (indexOfWidget < 0) {
			log.error("Error: Could not find index of widget to remove");
			return;
		}
		column.getWidgets().remove(indexOfWidget);
		this.listOfNewWidgets.add(this.listOfAllWidgets.get(
				this.listOfAllWidgets.indexOf(getWidgetDataById(widgetToRemove.getWidget().getWidgetId()))));
	}

	/**
	 * Only the pending choice changes; nothing is stored until Save.
	 */
	private void selectExpandedState() {
		this.widgetExpandedRadio.setChecked(true);
		this.widgetCollapsedRadio.setChecked(false);
		this.selectedWidgetDefaultState = true;
	}

	private void selectCollapsedState() {
		this.widgetExpandedRadio.setChecked(false);
		this.widgetCollapsedRadio.setChecked(true);
		this.selectedWidgetDefaultState = false;
	}

	/**
	 * Unsaved radio choices are dropped in effect, since the popup reloads them from the placement
	 * the next time it opens.
	 */
	private void closeWidgetSettings() {
		this.widgetSettingsPop.close();
	}

	/**
	 * A non-empty box is checked against the configured upper bound: with a bound of 50, 60 is
	 * rejected by a WrongValueException shown on the box and nothing is saved, while 50 passes.
	 * The collapsed state and settings are then sent for this column id and widget id and mirrored
	 * on the placement in memory. An empty box skips the check but still saves the collapsed
	 * state.
	 */
	private void saveWidgetSettings() {
		if (!this.widgetNoOfItemsTextBox.getText().isEmpty()) {
			int widgetUpperBound;
			int widgetLimit;
			try {
				widgetUpperBound = Integer.parseInt(CoreConfiguration.getWidgetUpperBound());
				widgetLimit = Integer.parseInt(this.widgetNoOfItemsTextBox.getText());

			} catch (IOException e) {
				// A failing read shows an alert and returns without saving.
				WebUtil.showAlertBoxWithOutIcon("Messages.failed-to-read-file", "Labels.error");
				return;
			}
			if (widgetUpperBound < widgetLimit) {
				throw new WrongValueException(this.widgetNoOfItemsTextBox,
						ELFunctions.getMessageWithParams("Labels.invalid-upper-bound",
								new Object[] { widgetUpperBound }));
			}
			if (this.selectedColumnWidget.getSettings() != null) {
				// Only a first setting with key "Limit" takes the value, as only it fills the box.
				if (this.selectedColumnWidget.getSettings().get(0).getKey().equals("Limit"))
					this.selectedColumnWidget.getSettings().get(0).setValue(this.widgetNoOfItemsTextBox.getText());
			} else {
				// A placement without settings gets a new list holding one "Limit" setting.
				List<Setting> list = new ArrayList<>();
				Setting limitSetting = new Setting();
				limitSetting.setKey("Limit");
				list.add(limitSetting);
				this.selectedColumnWidget.setSettings(list);
			}
		}

		UpdateWidget updateWidget = new UpdateWidget();
		updateWidget.setCollapsed(!this.selectedWidgetDefaultState);
		updateWidget.setSettings(this.selectedColumnWidget.getSettings());
		DashboardViewFacade.UpdateWidgetSettings(this.selectedColumnId, this.selectedColumnWidget.getWidgetId(),
				updateWidget);
		this.selectedColumnWidget.setCollapsed(!this.selectedWidgetDefaultState);
		this.widgetSettingsPop.close();
		// The "WidgetSettings" session attribute is removed once the new settings are stored.
		Sessions.getCurrent().removeAttribute("WidgetSettings");
	}

	public void performPopUpAction(String data) {
		// Unknown action names fall through and do nothing.
		switch (data) {
		case "Save":
			saveWidgetSettings();
			break;
		case "Close":
			closeWidgetSettings();
			break;
		case "Expand":
			selectExpandedState();
			break;
		case "Collapse":
			selectCollapsedState();
			break;
		}
	}

	public void setTypeOfPopUp(Boolean value, WidgetSettingsPopupData data) {
		this.isAddWidgetPopUp = value.booleanValue();
		// Rebinds popUpType and reloads the binder so bound components see the new mode.
		this.binder.bindBean("popUpType", new Boolean(this.isAddWidgetPopUp));
		this.binder.loadAll();
		if (!this.isAddWidgetPopUp)
			this.widgetToReplace = data;
	}

	/**
	 * Swaps the placement in place: same position and order, new widget id, with the collapsed
	 * default taken from the old widget's catalogue entry, which goes back to the popup list. Both
	 * lookups must succeed before anything changes; otherwise it logs and leaves the column as it
	 * was.
	 */
	public void replaceWidget(WidgetConfig data) {
		if (data != null) {
			ViewColumn column = getViewColumnById(this.widgetToReplace.getColumn());
			List<ViewColumnWidgets> columnWidgets = column.getWidgets();
			int indexOfWidgetToRemove = findIndexOf(columnWidgets, this.widgetToReplace.getWidget().getWidgetId());
			if (indexOfWidgetToRemove < 0) {
				log.error("Could not find index of widget to be replaced");
				return;
			}
			WidgetConfig widget = getWidgetDataById(this.widgetToReplace.getWidget().getWidgetId());
			int indexOfWidgetToAddToNewWidgetList = this.listOfAllWidgets.indexOf(widget);
			if (indexOfWidgetToAddToNewWidgetList < 0) {
				log.error("Could not find index of widget to be added");
				return;
			}
			ViewColumnWidgets newWidget = new ViewColumnWidgets();
			newWidget.setWidgetId(data.getId());
			newWidget.setOrder(this.widgetToReplace.getWidget().getOrder());
			newWidget.setCollapsed(widget.getCollapsed());
			columnWidgets.remove(indexOfWidgetToRemove);
			this.listOfNewWidgets.add(this.listOfAllWidgets.get(indexOfWidgetToAddToNewWidgetList));
			columnWidgets.add(indexOfWidgetToRemove, newWidget);
		}
	}

	/**
	 * Position of the first placement with this widget id, or -1.
	 */
	public int findIndexOf(List<ViewColumnWidgets> widgets, int widgetId) {
		int index = -1;
		for (ViewColumnWidgets vcw : widgets) {
			++index;
			if (vcw.getWidgetId() == widgetId)
				return index;
		}
		return -1;
	}

	/**
	 * One Doublebox per column, in column order, showing the width without "%": "33.33%" shows
	 * 33.33. The constraint rejects zero, negative and empty values, and the box order is what
	 * applyWidth maps back to columns.
	 */
	public void renderWidth() {
		this.widthBox.getChildren().clear();
		this.widthBox.setZclass("tab-holder");
		for (ViewColumn column : this.view.getColumns()) {
			Doublebox widthTextBox = new Doublebox();
			widthTextBox.setConstraint("no negative,no zero,no empty");
			widthTextBox.setWidth("30px");
			widthTextBox.setValue(Double.parseDouble(column.getWidth().replace("%", "")));
			widthTextBox.setSclass("margin-lr-4");
			this.widthBox.appendChild(widthTextBox);
		}
		this.widthBox.invalidate();
	}

	@Listen("onClick = #applyWidthButton")
	public void applyWidth() {
		double totalWidth = 0.0D;
		List<String> widths = new ArrayList<String>();
		for (Component comp : this.widthBox.getChildren()) {
			Doublebox text = (Doublebox) comp;
			totalWidth += text.getValue().doubleValue();
			widths.add(text.getValue() + "%");
		}
		// The rounded sum must be 100: 33.3 + 33.3 + 33.3 = 99.9 rounds to 100 and passes, while
		// 33 + 33 + 33 = 99 is rejected.
		totalWidth = Math.round(totalWidth);
		if (totalWidth == 100.0D) {
			int index = 0;
			for (String newWidth : widths)
				this.view.getColumns().get(index++).setWidth(newWidth);
			renderWidth();
			// Rebuilds and redraws the layout so the portlets take the new widths.
			changeWidgetOrder();
		} else {
			int index = 0;
			// On rejection each box is reset to its column's stored width before the alert.
			for (Component comp : this.widthBox.getChildren()) {
				Doublebox text = (Doublebox) comp;
				String width = this.view.getColumns().get(index).getWidth();
				text.setValue(Double.parseDouble(width.replace("%", "")));
				++index;
			}
			WebUtil.showAlertBoxWithOutIcon("Messages.dashboard.invalid.total.width", "Labels.error");
		}
	}
}
