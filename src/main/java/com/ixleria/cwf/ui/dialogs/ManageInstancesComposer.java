/*
 * Backs a ZK MVVM view that lists core instances in a paged grid, shows one instance's details,
 * and lets the user edit its product statuses and then save or discard the edits. init loads the
 * list, preferring a filtered list kept in the session over a fresh server fetch, and builds the
 * tag and status models. afterCompose then wires the components and fills the search box. Searches
 * either match names by substring or build an InstanceSearchRequest from the popup's filter
 * controls, and a filtered result is written back to the session so later reloads keep it.
 * selectedInstance, its cloned snapshot tempInstance and the showInstance, showButtons and
 * statusChange flags are shared between commands and republished to the view through NotifyChange.
 */
package com.ixleria.cwf.ui.dialogs;

import com.ixleria.ccl.IxleriaSearch;
import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.facade.CoreInstanceFacade;
import com.ixleria.core.instances.InstanceStatusIdentifier;
import com.ixleria.core.tags.Tag;
import com.ixleria.core.user.Permission;
import com.ixleria.core.user.User;
import com.ixleria.cwf.model.CoreInstance;
import com.ixleria.cwf.model.InstanceSearchRequest;
import com.ixleria.cwf.model.Product;
import com.ixleria.cwf.model.RestCoreInstance;
import com.ixleria.server.web.DashboardUtils;
import com.ixleria.server.web.session.SessionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.Init;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkmax.zul.Chosenbox;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Popup;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * The class consists of :
 * 1.View of instances and their details
 * 2.Update and Discard buttons to update individual Instance
 * 3.Search row containing Instance search, Filter option and search settings to apply various filters
 */
public class ManageInstancesComposer {
    /**
     * The list bound to the grid. Commands either replace it (init, filterInstances) or change it
     * in place (searchInstances, discard), which is why their NotifyChange lists name "instances".
     */
    private List<CoreInstance> instances = new ArrayList<>();
    /**
     * filterInstances stores this list in the session and also assigns the same object to
     * instances.
     */
    private List<CoreInstance> filteredInstances;// List to store Instance details fetched from server
    private CoreInstance selectedInstance; // Store selected instance
    private boolean showInstance; // set this true to show details for an Instance in RHS of pane
    private boolean showButtons; // set this true to show update and discard button if status update is cancelled
    private ListModelList<String> statusModel;
    private ListModelList<String> instanceNameModel;
    private ListModelList<Product> productsListModel;
    private ListModelList<String> tagsListModel;
    private ListModelList<String> versionListModel;
    /**
     * All enum constants in declaration order, exposed through getStatusList; statusModel is built
     * separately from a fixed list of seven names.
     */
    private List<InstanceStatusIdentifier> statusList=Arrays.asList(InstanceStatusIdentifier.values());
    /**
     * Set true by init's server branch, showInstanceDetails, save and discard; set false by
     * searchInstances, statusChanged and onSortInstances.
     */
    private boolean statusChange;
    /**
     * Rows per page, used to decide whether the pager shows: with the default 15, fifteen or fewer
     * results hide it and sixteen or more show it.
     */
    private int pageSize = 15;
    /**
     * Passed with the row index to StyleUtils.getMarkerDivPosition to place the marker beside the
     * selected row.
     */
    private static int OFFSET = 85;
    @Wire("#incl #marker")
    private Div markerDiv;
    @Wire("#instanceListPage #editInstanceDialogWindow #searchInstance")
    private IxleriaSearch instanceSearchBox;
    private Product selectedProduct;
    @Wire
    private Combobox statusChosenBox;
    @Wire
    private Combobox instancesCombobox;
    @Wire
    private Combobox mssqlVersionComboBox;
    @Wire
    private Chosenbox tagsChosenboxBox;
    @Wire
    private Combobox productsComboBox;
    @Wire
    private Datebox discoveredAfter;
    @Wire
    private Datebox discoveredBefore;
    @Wire
    private Datebox lastSeenAfter;
    @Wire
    private Datebox lastSeenBefore;
    @Wire
    private Checkbox databaseCheckBox;
    @Wire
    private Checkbox sqlServerCheckBox;
    @Wire
    private Checkbox analysisCheckBox;
    @Wire
    private Popup instanceSearchPopUp;
    @Wire("#instanceListPage #editInstanceDialogWindow #gridAlerts")
    private Grid instanceGrid;
    /**
     * The instanceGrid's paging child, captured in afterCompose; clearFilters and filterInstances
     * set its visibility directly.
     */
    Paging paging;
    /**
     * Deep copy of the instance taken when a row is selected; discard restores from it and
     * onSortInstances sets it to null.
     */
    private CoreInstance tempInstance;
    /**
     * Maps tag name to Tag; getTags fills it and filterInstances reads it to turn the selected tag
     * names into ids. When two tags share a name, the last one read wins.
     */
    Map<String,Tag> tagMap;



    public boolean isStatusChange() {
        return statusChange;
    }

    public void setStatusChange(boolean statusChange) {
        this.statusChange = statusChange;
    }

    private Logger logger = Logger.getLogger(ManageInstancesComposer.class);

    /*Fetches instances details and other data required for search settings*/
    @Init
    public void init() {
        // A RestException while loading instances lands in the catch below: instances keeps its
        // previous list and the tag and status models are not rebuilt, so on a first call they
        // stay null.
        try {
            tagMap=new HashMap<>();
            // A list found under these session keys (written by filterInstances) takes priority,
            // so a reload after filtering keeps showing the filtered set.
            List<CoreInstance> instancesFromSession = DashboardUtils.getFilteredInstancesFromSession(
                    "filteredInstancesSessionKey", "filteredInstancesDataKey");
            if(instancesFromSession != null){
                // On this branch showButtons and statusChange are not set, so they keep earlier
                // values or their defaults.
                this.instances = instancesFromSession;
            }
            else {
                this.instances = CoreInstanceFacade.getCoreInstances(true);
                showInstance = false;
                showButtons = true;
                statusChange = true;
            }
            // On both branches; getTags must run after tagMap is created above, because it writes
            // into tagMap.
            tagsListModel = new ListModelList<String>(getTags());
            // The status names arrive in a fixed order; only setStatusModel sorts, and init
            // assigns the field directly.
            statusModel = new ListModelList<String>(getInstanceStatusvalues());
        } catch (RestException e) {
            logger.error("Error occured in getting instances", e);
        }
    }
    /*Logic to fetch user permissions on products of selected Instance (if it is applied)*/
    private void setInstanceStatusCheckboxAccessibility() {
        // Walks every permission of the session user. Nothing here sets an access flag to false,
        // so a product keeps a true flag from earlier even when no permission matches now.
        User currentUser = SessionUtil.getCurrentUser();
        for (Permission userPermission : currentUser.getPermissions()) {
            //If user has Dashbord administrator role then we don't process the result further
            if (userPermission.getRole().contains("DashboardAdministrator")){
                for (Product productItem:selectedInstance.getProducts()){
                    productItem.setUserHasAccess(true);
                }
                // The break leaves the permission loop, not just the product loop.
                break;
            } /*If user has a product administrator or product user role, checks for productID are done
            if productids are same changes are allowed and visibilities of check boxes are set true
            */
            else if(userPermission.getRole().contains("ProductAdministrator") || userPermission.getRole().contains("ProductUser"))
            {
                for (Product productItem:selectedInstance.getProducts()){
                    // Matches by product id: each product-level permission unlocks only products
                    // with its id, and several such permissions add up across the loop.
                    if (userPermission.getProductid() == productItem.getProductId()) {
                        productItem.setUserHasAccess(true);
                    }
                }
            }
        }
    }


    /*fetches list of instances for search field*/
    public void setInstanceSearchModel(List<CoreInstance> instances){
        // Names are added in list order, duplicates included, and the box gets a fresh list on
        // each call.
        ArrayList<String> searchModel= new ArrayList<>();
        for (CoreInstance i:instances) {
            searchModel.add(i.getName());
        }
        instanceSearchBox.setModel(searchModel);
    }

    @AfterCompose()
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view) {
        // Fills the @Wire fields from the view; every command that touches a wired component
        // depends on this having run.
        Selectors.wireComponents(view, this, false);
        // The paging child can only be read after wiring, because instanceGrid is null until
        // Selectors.wireComponents runs.
        paging = instanceGrid.getPagingChild();
        // Uses the list init left in instances, so a session-held filtered list also seeds the
        // search suggestions.
        setInstanceSearchModel(getInstances());
    }
    @Command
    public void close(@BindingParam("searchButton") IxleriaSearch searchTextBox){
        // Clears the text of the search box passed from the view and closes the settings popup,
        // leaving the filter controls as they are.
        searchTextBox.setValue("");
        instanceSearchPopUp.close();
    }

    /*Clear all search setting filters and close Pop when clicked on clear filters button*/
    @Command
    @NotifyChange({"instances", "showInstance","showButtons"})
    public void clearFilters(@BindingParam("searchButton") IxleriaSearch searchTextBox){
        // Resets each filter control and the product selection before the reload below.
        statusChosenBox.setSelectedItem(null);
        mssqlVersionComboBox.setValue(null);
        tagsChosenboxBox.clearSelection();
        instancesCombobox.setValue(null);
        discoveredAfter.setValue(null);
        discoveredBefore.setValue(null);
        lastSeenAfter.setValue(null);
        lastSeenBefore.setValue(null);
        productsComboBox.setSelectedItem(null);
        selectedProduct=null;
        instanceSearchPopUp.close();
        searchTextBox.setValue("");

        // Removed before init() runs, because init prefers any list stored under these keys over
        // fetching all instances from the server.
        DashboardUtils.removeFilterSessionAttributes("filteredInstancesSessionKey");
        // The pager is shown here regardless of how many instances the reload returns.
        paging.setStyle("visibility: visible");
        // init() resets showInstance, showButtons and statusChange only when it takes the server
        // branch; showButtons is forced true afterwards on both paths.
        init();
        showButtons=true;
    }

    /* Deselect the current instance and
    fetches instance details matching the text entered in the search box
     */
    @NotifyChange({"instances", "selectedInstance", "showInstance", "statusChange"})
    @Command
    public void searchInstances(@BindingParam("comp") Grid instancesGrid) throws RestException {
        // Case-insensitive substring match on the instance name: the filter "PROD" keeps
        // "sqlprod01" and "Prod-2" but not "pr-od". Null or empty text keeps every instance.
        String filter = instanceSearchBox.getValue();
        // The current list object is emptied in place and refilled, and the selection is cleared
        // because the previously selected row may not be in the new result.
        instances.clear();
        showInstance = false;
        selectedInstance = null;
        statusChange = false;

        // All instances are always fetched again and filtered locally; the filter text is also
        // copied into the popup's instance combobox.
        List<CoreInstance> allInstances = CoreInstanceFacade.getCoreInstances(true);
        if (filter != null && !filter.isEmpty()) {
            instancesCombobox.setValue(filter);
            for (CoreInstance instance : allInstances) {
                if (instance.getName().toLowerCase().indexOf(filter.toLowerCase()) >= 0) {
                    instances.add(instance);
                }
            }
        } else {
            instances.addAll(allInstances);
        }
        // With pageSize 15, fifteen matches hide the pager and sixteen show it. The pager is taken
        // from the grid passed in by the view, not from the wired paging field.
        if (instances.size() < pageSize + 1) {
            instancesGrid.getPagingChild().setStyle("visibility: hidden");
        } else {
            instancesGrid.getPagingChild().setStyle("visibility: visible");
        }
    }

    /*
    showInstanceDetails method displays the details for selected row Instance
    applies style for marker, highlighted and selected row
     */
    @Command
    @NotifyChange({"selectedInstance", "showInstance", "statusChange","showButtons"})
    public void showInstanceDetails(@BindingParam("comp") CoreInstance instance,
                                    @BindingParam("comp1") Row row,
                                    @BindingParam("comp2") Grid grid) {
        showInstance = true;
        selectedInstance = instance;
        statusChange = true;
        showButtons=true;
        // Deep copy through Java serialization, so later edits to selectedInstance in the view do
        // not reach this snapshot, which discard restores.
        tempInstance = (CoreInstance) SerializationUtils.clone(instance);
        // The cast requires the row's first child to be a Radio.
        Radio radio = (Radio) row.getFirstChild();
        radio.setSelected(true);
        // Row index in the current list (indexOf uses equals), from which the helper computes the
        // marker's top offset together with OFFSET.
        int index = instances.indexOf(instance);
        markerDiv.setStyle("top:" + StyleUtils.getMarkerDivPosition(index, OFFSET) + "px");
        markerDiv.setVisible(true);
        // Runs before the row styling below, so the chosen row gets its selected look last.
        StyleUtils.initializeGrid(grid);
        if (selectedInstance!=null) {
            // Computes per-product access flags for the newly selected instance from the current
            // user's permissions.
            setInstanceStatusCheckboxAccessibility();
        }
        if (row != null) {
            row.setStyle("background-color:black;");
            row.setSclass("gridrow-selected");
        }

    }
    /*Open search popup  and load data to populate instance, product, status and MS SQL versions dialog boxes*/
    @Command
    @NotifyChange({"statusModel","instanceNameModel","productsListModel","tagsListModel","versionListModel"})
    public void openSearchSettings(@BindingParam("searchButton") IxleriaSearch searchTextBox,
                                   @BindingParam("popUp") Popup popUpDialog) throws RestException {
        // Carries typed search text into the instance combobox so the popup opens prefilled.
        if (!searchTextBox.getValue().isEmpty()){
            instancesCombobox.setText(searchTextBox.getValue());
        }
        List<String> instanceNameList= new ArrayList<String>();
        List<String> versionList= new ArrayList<String>();
        // Each opening fetches all instances and products again, so the lists reflect the server
        // at the time the popup opens.
        List<CoreInstance> allinstances = CoreInstanceFacade.getCoreInstances(true);
        for (CoreInstance instance:allinstances) {
            instanceNameList.add(instance.getName());
            // Instances with an empty version string are left out of the version list.
            if (!instance.getVersion().isEmpty())
                versionList.add(instance.getVersion());
        }
        // Names sort ignoring case, so "alpha" comes before "Beta"; versions sort as plain
        // strings, so "9.0" comes after "10.0".
        Collections.sort(instanceNameList, String.CASE_INSENSITIVE_ORDER);
        Collections.sort(versionList);

        instanceNameModel = new ListModelList<String>(instanceNameList);
        // Sorting first and then passing through a LinkedHashSet removes duplicates while keeping
        // the sorted order: ["13.0","12.0","13.0"] sorts to ["12.0","13.0","13.0"] and becomes
        // ["12.0","13.0"].
        versionListModel= new ListModelList<String>(new LinkedHashSet<String>(versionList));
        List<Product> products = CoreRestClient.getInstance().getProducts();
        List<String> productsList= new ArrayList<String>();
        for (Product product:products) {
            productsList.add(product.getName());
        }
        // The products model is both published through NotifyChange and set on the combobox
        // directly; its items are Product objects, which filterInstances reads back as the
        // selected value.
        productsListModel = new ListModelList<Product>(products);
        productsComboBox.setModel(productsListModel);
        // Opens the popup anchored below the search box, aligned to its start edge.
        popUpDialog.open(searchTextBox,"after_start");
    }

    /*Fetch Instance status values*/
    private List<String> getInstanceStatusvalues(){
        // Seven names in a fixed order; filterInstances maps a selected name back with
        // InstanceStatusIdentifier.valueOf, which throws for any string that is not a constant
        // name.
        List<String> statusList= new ArrayList<String>();
        statusList.add(InstanceStatusIdentifier.Managed.toString());
        statusList.add(InstanceStatusIdentifier.Unmanaged.toString());
        statusList.add(InstanceStatusIdentifier.Archived.toString());
        statusList.add(InstanceStatusIdentifier.Discovered.toString());
        statusList.add(InstanceStatusIdentifier.Ignored.toString());
        statusList.add(InstanceStatusIdentifier.Unsupported.toString());
        statusList.add(InstanceStatusIdentifier.Deleted.toString());
        return statusList;
    }
    private List<String> getTags(){
        List<String> tagsList = new ArrayList<>();
        try {
            // Each tag name goes both into the list for the chosen box and into tagMap; a failed
            // fetch is logged and leaves tagMap unchanged.
            List<Tag> tags=CoreRestClient.getInstance().getAllTags();
            for (Tag tag : tags) {
                tagsList.add(tag.getName());
                tagMap.put(tag.getName(),tag);
            }
        } catch (RestException e) {
            logger.error("Error occured in getting tags", e);
        }
        // Returns an empty list if the REST call fails.
        return tagsList;
    }

    /*Updates Instances details internally and get the latest details from server*/
    @Command
    @NotifyChange({"instances", "showInstance", "statusChange","showButtons"})
    public void save(@BindingParam("comp") Window window) throws RestException {
        // Does nothing when no instance is selected.
        if (selectedInstance != null) {
            // The edited instance is sent to the server first; if that call throws, the local
            // status and the list below stay as they were.
            CoreRestClient.getInstance().updateProductStatus(selectedInstance.getId(), selectedInstance);
            ((RestCoreInstance) selectedInstance).setStatus(InstanceStatusIdentifier.Unmanaged.getValue());
            for (Product product:selectedInstance.getProducts())
            {
                if(product.getStatus()==InstanceStatusIdentifier.Managed.getValue()){
                    ((RestCoreInstance) selectedInstance).setStatus(InstanceStatusIdentifier.Managed.getValue());
                }
            }
            // Reloads the list through init, which returns the session-held filtered list when one
            // exists instead of fetching from the server.
            init();
            showInstance = false;
            statusChange = true;
            showButtons=true;
        }
    }

    /*Discards recent canges to Instance and status*/
    @Command
    @NotifyChange({"instances", "selectedInstance", "showInstance", "statusChange","showButtons"})
    public void discard(@BindingParam("comp") Window window){
        // The snapshot is cloned again so that later edits cannot change tempInstance, and discard
        // can be used more than once. The clone takes the edited object's place in the list too.
        int index = instances.indexOf(selectedInstance);
        // Needs a snapshot taken by showInstanceDetails and a selectedInstance that is still in
        // instances, because set needs the index that indexOf found.
        selectedInstance = (CoreInstance) SerializationUtils.clone(tempInstance);
        instances.set(index, selectedInstance);
        statusChange = true;
        showButtons=true;
    }

    @Command
    @NotifyChange("statusChange")
    public void statusChanged() {
        // Turns statusChange off; selecting a row, saving, discarding or init's server branch set
        // it back to true.
        statusChange = false;
    }

    @Command
    @NotifyChange({"selectedInstance", "showInstance", "statusChange"})
    public void onSortInstances() {
        // Sorting reorders the rows, and the marker position set in showInstanceDetails came from
        // the old row index, so the selection and its snapshot are dropped.
        showInstance = false;
        selectedInstance = null;
        statusChange = false;
        tempInstance=null;
    }

    /*
    get serach values from the respective field and pass thtem to getFilteredInstances query
    get the results from above query and add it to instances, filteredInstances and set new values to session so that
    paging does not take previous session values
     */
    @Command
    @NotifyChange({"instances", "showInstance", "selectedInstance"})
    public void filterInstances() throws RestException {
        // Every filter value starts as null and is filled only when its control has a value; nulls
        // go into the request as they are.
        showInstance = false;
        selectedInstance = null;
        String selectedStatus=null;
        List<String> selectedTagsList = null;
        String selectedInstanceName=null;
        String sqlServerVersion=null;
        Product selectedProducts=null;
        Date discoveredAfterDate=null;
        Date discoveredBeforeDate=null;
        Date lastSeenAfterDate=null;
        Date lastSeenBeforeDate= null;
        List<Integer> statusIdentifier=new ArrayList<>();
        List<Integer> tagids=new ArrayList<>();
        // At most one status can be chosen, so the joined status string is either empty or a
        // single number.
        if (statusChosenBox.getSelectedItem()!=null){
            selectedStatus = (String)statusChosenBox.getSelectedItem().getValue();
            // Also marks the chosen status as selected in the bound model.
            statusModel.addToSelection(selectedStatus);
            InstanceStatusIdentifier status= InstanceStatusIdentifier.valueOf(selectedStatus);
            statusIdentifier.add(status.getValue());
        }
        if((instancesCombobox.getSelectedItem() != null)){
            String selectedInstances = (String)instancesCombobox.getSelectedItem().getValue();
            // An empty combobox value becomes null; the chosen name is copied back into the search
            // box.
            selectedInstanceName=ValidateData(selectedInstances);
            instanceSearchBox.setValue(selectedInstanceName);
        }
        if((mssqlVersionComboBox.getSelectedItem() != null)){
            String selectedMssqlVersions = (String)mssqlVersionComboBox.getSelectedItem().getValue();
            sqlServerVersion = ValidateData(selectedMssqlVersions);
        }
        // The selected tag names are copied to a list and marked as selected in tagsListModel.
        if(tagsChosenboxBox.getSelectedObjects() != null ) {
            Set<String> selectedTags = tagsChosenboxBox.getSelectedObjects();
            selectedTagsList = validateAndCreateList(selectedTags);
            for (String tagname:selectedTags) {
                tagsListModel.addToSelection(tagname);
            }
        }

        if((productsComboBox.getSelectedItem()!=null)){
            selectedProducts = (Product)productsComboBox.getSelectedItem().getValue();
        }
        if(discoveredAfter.getValue()!=null)
            discoveredAfterDate=discoveredAfter.getValue();
        if(discoveredBefore.getValue()!=null)
            discoveredBeforeDate=discoveredBefore.getValue();
        if(lastSeenAfter.getValue()!=null)
            lastSeenAfterDate=lastSeenAfter.getValue();
        if(lastSeenBefore.getValue()!=null)
            lastSeenBeforeDate=lastSeenBefore.getValue();
        // Converts tag names to numeric ids through tagMap, so tags with ids "3" and "7" become
        // the request value "3,7"; Integer.parseInt requires each stored id to be a decimal
        // string.
        for (String tagName:selectedTagsList) {
            Tag selectedtag= tagMap.get(tagName);
            tagids.add(Integer.parseInt((selectedtag.getID())));
        }
        //Populate the request object
        InstanceSearchRequest instanceSearchRequest= new InstanceSearchRequest();
        instanceSearchRequest.setInstanceName(selectedInstanceName);
        // StringUtils.join turns an empty list into an empty string, so when no status is chosen
        // the request gets "" rather than null.
        instanceSearchRequest.setStatus(StringUtils.join(statusIdentifier,","));
        instanceSearchRequest.setMysqlVersions(sqlServerVersion);
        instanceSearchRequest.setTags(StringUtils.join(tagids,","));
        // The product id is sent as a string, or as null when no product is chosen.
        instanceSearchRequest.setProductId(selectedProducts!=null?Integer.toString(selectedProducts.getProductId()):null);
        // The validators either return true or throw WrongValueException, so an inverted range
        // stops the filter here, before any server call, and the popup stays open.
        if(isDiscoveredDateValid()) {
            instanceSearchRequest.setDiscoveredAfter(discoveredAfterDate);
            instanceSearchRequest.setDiscoveredBefore(discoveredBeforeDate);
        }
        if(isLastSeenDateValid()) {
            instanceSearchRequest.setLastSeenAfter(lastSeenAfterDate);
            instanceSearchRequest.setLastSeenBefore(lastSeenBeforeDate);
        }

        // The server result replaces instances as the same list object.
        filteredInstances = CoreInstanceFacade.getFilteredInstances(instanceSearchRequest);
        instances = filteredInstances;
        if (instances.size() < pageSize+1) {
            paging.setStyle(" visibility: hidden");
        } else {
            paging.setStyle(" visibility: visible");
        }
        // Stored so that init, when save runs it later, keeps showing the filtered list.
        DashboardUtils.updateFilteredInstancesInSession("filteredInstancesSessionKey",
                "filteredInstancesDataKey",filteredInstances);
        instanceSearchPopUp.close();

    }
    @Command
    @NotifyChange("showButtons")
    public void statusValueChange(){
        showButtons=false;
    }
    /*Checks if the selected item is empty or not*/
    private String ValidateData(String data){
        // Maps null and "" to null, so an empty selection is sent as null.
        if(data==null || data.isEmpty())
            return null;
        else
            return data;
    }
    /*Copies the selected items into a list, returns an empty list if nothing is selected
    */
    private List<String> validateAndCreateList(Set<String> selectedData){
        // Always returns a new list, empty for null or empty input, ordered by the set's iteration
        // order.
        if(selectedData == null || selectedData.isEmpty())
            return new ArrayList<String>();
        else{
            ArrayList<String> list= new ArrayList<String>();
            list.addAll(selectedData);
            return list;
        }
    }

    /*
    checks validity of date time range (fromDateTime should be less than toDateTime
     */
    private boolean isDiscoveredDateValid() {
        // Checks only when both dates are set, and equal dates pass because after() is false for
        // them; returns true in every case that does not throw.
        if ((discoveredAfter.getValue() != null) && (discoveredBefore.getValue() != null)) {
            Date fromDateTime = discoveredAfter.getValue();
            Date toDateTime = discoveredBefore.getValue();
            if (fromDateTime.after(toDateTime)) {
                throw new WrongValueException(discoveredAfter, "From date time cannot be greater than To date time");
            }
        }
        return true;
    }
    private boolean isLastSeenDateValid() {
        // The same rule for the last-seen pair: a from value later than the to value throws, and
        // identical values pass.
        if ((lastSeenAfter.getValue() != null) && (lastSeenBefore.getValue() != null)) {
            Date fromDateTime = lastSeenAfter.getValue();
            Date toDateTime = lastSeenBefore.getValue();
            if (fromDateTime.after(toDateTime)) {
                throw new WrongValueException(lastSeenAfter, "From date time cannot be greater than To date time");
            }
        }
        return true;
    }

    public List<CoreInstance> getInstances() {
        return instances;
    }

    public void setInstances(List<CoreInstance> instances) {
        this.instances = instances;
    }

    public CoreInstance getSelectedInstance() {
        return selectedInstance;
    }

    public void setSelectedInstance(CoreInstance selectedInstance) {
        this.selectedInstance = selectedInstance;
    }

    public boolean isShowInstance() {
        return showInstance;
    }

    public void setShowInstance(boolean showInstance) {
        this.showInstance = showInstance;
    }

    public boolean isShowButtons() {
        return showButtons;
    }

    public void setShowButtons(boolean showButtons) {
        this.showButtons = showButtons;
    }

    public ListModelList<String> getStatusModel() {
        return statusModel;
    }

    public void setStatusModel(ListModelList<String> statusModel) {
        // Sorts the passed list in place before storing it, as the other list-model setters below
        // do; the commands that build models assign the fields directly without sorting.
        Collections.sort(statusModel);
        this.statusModel = statusModel;
    }

    public ListModelList<String> getInstanceNameModel() {
        return instanceNameModel;
    }

    public void setInstanceNameModel(ListModelList<String> instanceNameModel) {
        Collections.sort(instanceNameModel);
        this.instanceNameModel = instanceNameModel;

    }

    public ListModelList<Product> getProductsListModel() {
        return productsListModel;
    }

    public void setProductsListModel(ListModelList<Product> productsListModel) {
        // Products sort by name with String.compareTo, which is case-sensitive, so "Zeta" comes
        // before "alpha".
        Collections.sort(productsListModel, new Comparator<Product>(){
            @Override
            public int compare(Product product, Product product1){
                return product.getName().compareTo(product1.getName());
            }
        });
        this.productsListModel = productsListModel;
    }

    public ListModelList<String> getTagsListModel() {
        return tagsListModel;
    }

    public void setTagsListModel(ListModelList<String> tagsListModel) {
        Collections.sort(tagsListModel);
        this.tagsListModel = tagsListModel;
    }

    public Product getSelectedProduct() {
        return selectedProduct;
    }

    public void setSelectedProduct(Product selectedProduct) {
        this.selectedProduct = selectedProduct;
    }

    public ListModelList<String> getVersionListModel() {
        return versionListModel;
    }

    public void setVersionListModel(ListModelList<String> versionListModel) {
        Collections.sort(versionListModel);
        this.versionListModel = versionListModel;
    }

    public List<InstanceStatusIdentifier> getStatusList() {
        return statusList;
    }

    public void setStatusList(List<InstanceStatusIdentifier> statusList) {
        this.statusList = statusList;
    }

    public CoreInstance getTempInstance() {
        return tempInstance;
    }

    public void setTempInstance(CoreInstance tempInstance) {
        this.tempInstance = tempInstance;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        // Changes only the threshold the commands use to show or hide the pager.
        this.pageSize = pageSize;
    }
}
