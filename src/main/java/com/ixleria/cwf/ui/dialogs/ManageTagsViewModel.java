/*
 * Backs a ZK MVVM tag-management screen: it loads tags over REST into a grid, flags name conflicts
 * between local tags and global ones (those whose product name equals the fixed dashboard product
 * name checked throughout), and shows the instances and databases attached to a single selected
 * tag in a details pane. init() loads the list, the role flags and the filter options, and it runs
 * again after a tag is created or deleted and after filters are cleared. afterCompose() then wires
 * the components that init() cannot reach yet. Grid clicks go through getSelectedTag(), which
 * maintains selectedTags and drives showTagDetail(), while edits to a tag's resources pile up in
 * pending lists until save() sends them or discardChanges() drops them. Filter popup picks are
 * mirrored into session attributes so that a reload restores them.
 */
package com.ixleria.cwf.ui.dialogs;

import com.google.common.collect.Multimap;
import com.ixleria.ccl.IxleriaSearch;
import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.InstanceModel;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.tags.RenameTag;
import com.ixleria.core.tags.Resources;
import com.ixleria.core.tags.Tag;
import com.ixleria.core.tags.TagOptions;
import com.ixleria.core.tags.TagResource;
import com.ixleria.core.tags.TagsResourceIdentifier;
import com.ixleria.core.user.Permission;
import com.ixleria.core.user.User;
import com.ixleria.cwf.model.CreateTag;
import com.ixleria.cwf.model.Instance;
import com.ixleria.cwf.model.Product;
import com.ixleria.cwf.model.RestCoreInstance;
import com.ixleria.cwf.model.TagDatabase;
import com.ixleria.server.web.DashboardUtils;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.server.web.session.SessionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.GlobalCommand;
import org.zkoss.bind.annotation.Init;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.OpenEvent;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Popup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vlayout;
import org.zkoss.zul.Window;

/**
 * One instance serves one view, and every command below reads and writes the shared fields, so the
 * order in which the page fires commands matters; for example, pickers must be filled before
 * save() collects them.
 */
public class ManageTagsViewModel {

    /**
     * Rows shown in the grid. checkIfThereAreConflicts() assigns a new list instead of filling
     * this one, and init() may swap in the filtered list from the session, so code must not keep
     * an old reference.
     */
    private List<Tag> tagList = new ArrayList<>();
    private Logger logger = Logger.getLogger(ManageTagsViewModel.class);
    private Boolean showTagName =  false;
    /**
     * Tags checked in the grid, in the order they were checked. The details pane, rename, delete
     * and resource edits all work on element 0 and expect the list to be non-empty.
     */
    List<Tag> selectedTags = new ArrayList<>();
    private String tagName;
    /**
     * Instances of the shown tag plus those added in the current edit; null until showTagDetail()
     * or addInstances() first sets it.
     */
    List<RestCoreInstance> instances;
    /**
     * Databases of the shown tag plus those added in the current edit; null until showTagDetail()
     * or getDatabasesForInstance() first sets it.
     */
    List<TagDatabase> databases;
    /**
     * Inner layout of the details pane, redrawn with invalidate() after a tag is created or the
     * form is reset for a new tag.
     */
    @Wire("#tagDetaillayout")
    Component vlayout;
    /**
     * Shared holder for the instance picked in the add-database flow. getDatabasesForInstance()
     * overwrites its id and name, and getSelectedDatabase() copies them into a fresh Instance, so
     * a later pick does not change a database that was already chosen.
     */
    private Instance selectedInstanceForDatabase = new Instance();
    /**
     * Database picked but not yet committed; addDatabases() or save() moves it into databases and
     * moves chosenDatabaseAsResource into selecteddatabases.
     */
    private TagDatabase chosenDatabase;
    private Resources chosenDatabaseAsResource;
    private String productNames;
    private Boolean islinkVisible = true;
    /**
     * Starts true. Any command that edits the form sets it false, and resetting commands such as
     * addTag(), discardChanges() and getSelectedTag() set it back.
     */
    private Boolean isSaveDisabled = true;
    /**
     * Bound as property isDeleteDisabled through getIsDeleteDisabled(). It is a different flag
     * from deleteDisabled, whose getter is isDeleteDisabled().
     */
    private Boolean isDeleteDisabled = false;
    private Boolean addTagVisible = false;
    private Boolean deleteTagVisible = false;
	private Boolean importTagVisible = false;
    private Boolean allowTagEdit = true;
    private Boolean addResourcesVisible = true;


    public Boolean getIsDeleteDisabled() {
        return isDeleteDisabled;
    }

    /**
     * Set by renameTag() and read by save() right after, to keep the new name or restore the old
     * one.
     */
    private boolean renamedSuccessfully;
    
    
    /**
     * Instance picker captured by getInstance(). addInstances() refuses to go on while its value
     * is empty, and resetting commands set it to null so that check is skipped.
     */
    private Combobox combobox;

    private static int OFFSET = 99;

    /**
     * Children of tagDetailsWindow, captured in afterCompose(); null before that, so
     * invalidateComponent() needs afterCompose() to have run.
     */
    List<Component> windowchildren;

    /**
     * Selected tags that are local. Import is disabled once this empties on an unselect, and
     * getSelectedTag() compares it with selectedTags to decide deleteDisabled.
     */
    List<Tag> localtags = new ArrayList<>();
    // this is for avoiding creating a new Tag on every save if selectedTags is empty.
    private boolean newTagAdded;

    /**
     * Set false after an existing tag is saved; the picker commands set it true again.
     */
    private Boolean isVisibleAfterSave = true;
    
    /**
     * Every instance the user may see, fetched in init() through getAllInstances(); addInstances()
     * offers picks from it.
     */
    List<RestCoreInstance> allUserInstances = new ArrayList<>();

    /**
     * Instances that have databases, used by addDatabases() for the first picker; null until the
     * fetch in init() succeeds.
     */
    List<RestCoreInstance> allUserInstanceshavingdatabases = null;

    /**
     * Tags returned by the last filter search and kept in the session. When non-null, init() shows
     * these instead of the full list, and searchTagsBasedOnOptions() reads the ids from the
     * session.
     */
    List<Tag> filteredDataFromSession;
    private List<InstanceModel> instanceList = new ArrayList<>();
    private List<InstanceModel> databaseInstanceList = new ArrayList<>();
    /**
     * Instances added in this edit but not saved yet. deleteInstanceAssociatedWithTag() uses
     * membership here to tell an unsaved add from a stored link.
     */
    List<RestCoreInstance> selectedInstances = new ArrayList<>();
    /**
     * Set true by deleteTags() after a confirmed delete and false by getSelectedTag(); deleteTag()
     * reads it to learn whether the user confirmed.
     */
    private boolean isSelectedTagDeleted = false;
    private Boolean isReadonly= true;
    /**
     * True once showTagDetail() has set instances and databases, so addTag() can clear them
     * without finding them null.
     */
    private boolean instancesAndDatabasesContainData;
   
    private Boolean isImportDisabled = true;
    
    /**
     * Options for the filter popup, loaded in init(); their selected flags mark the checked boxes.
     */
    private List<Product> productName = new ArrayList<>();

    private List<DatabaseModel> databaseName = new ArrayList<>();
    
    private List<RestCoreInstance> instanceName = new ArrayList<>();

    private List<TagDatabase> tagdatabases = new ArrayList<>();

    /**
     * Resources for databases added in this edit but not saved; each entry pairs with a
     * TagDatabase added to databases.
     */
    List<Resources> selecteddatabases = new ArrayList<>();

    /**
     * Holds at most one DatabaseModel, the database picker for the chosen instance.
     */
    List<DatabaseModel> databaseList = new ArrayList<>();

    /**
     * Filter popup picks as objects, with parallel string id lists; the id lists are what gets
     * stored in the session.
     */
    List<Product> selectedProduct = new ArrayList<>();
    List<String> selectedProductIds = new ArrayList<>();
    List<RestCoreInstance> selectedfilteredInstances = new ArrayList<>();
    List<String> selectedInstancesIds = new ArrayList<>();
    List<TagDatabase> selectedfiltereddatabases = new ArrayList<>();
    List<String> selectedDatabasesIds = new ArrayList<>();

    /**
     * Conflicting tags keyed by exact name, filled by checkIfThereAreConflicts() and only added to
     * here.
     */
    Map<String, Tag> conflictstagMap = new HashMap<String, Tag>();
    /**
     * Unfiltered tag list from the last successful init(); doSearch() and the search box
     * suggestions work from it.
     */
    List<Tag> originalTagList;

    /**
     * Global tags keyed by lower-cased name, used by importTags() to find the global partner of a
     * conflicting tag.
     */
    Map<String, Tag> globalTagMap;

    private String instancenames;

    private String productnames;

    private String databasenames;

    /**
     * Semicolon-terminated names of the checked products, such as "A;C;"; the instance and
     * database name fields use the same form.
     */
    private String selectedProductNames;

    private String selectedInstanceNames;

    private String selectedDatabaseNames;
    
    public String getSelectedInstanceNames() {
		return selectedInstanceNames;
	}

	public void setSelectedInstanceNames(String selectedInstanceNames) {
		this.selectedInstanceNames = selectedInstanceNames;
	}

	public String getSelectedDatabaseNames() {
		return selectedDatabaseNames;
	}

	public void setSelectedDatabaseNames(String selectedDatabaseNames) {
		this.selectedDatabaseNames = selectedDatabaseNames;
	}

	public String getSelectedProductNames() {
        return selectedProductNames;
    }

    public void setSelectedProductNames(String selectedProductNames) {
        this.selectedProductNames = selectedProductNames;
    }

    /**
     * Marker shown next to the selected row; it is hidden whenever zero or several tags are
     * selected.
     */
    @Wire("#incl #marker")
    private Div markerDiv;

    /**
     * Removal request being built. deleteTagresources() sets its tag id, and save() attaches
     * deletedResources before sending it.
     */
    TagResource deltagResource = new TagResource();

    /**
     * Queued resource removals. They are kept across a cancelled or failed save and are cleared by
     * init(), discardChanges() or a save with no removal pending.
     */
    List<Resources> deletedResources = new ArrayList<>();

    /**
     * True while removals are queued but not yet sent.
     */
    boolean deleteInstancesanddatabases = false;
    
    /**
     * Right-hand pane; save() gives it a disabled look after creating a tag.
     */
    @Wire("#incl #vl")
    private Vlayout vl = null;

    public Boolean getAllowTagEdit() {
		return allowTagEdit;
	}

	public void setAllowTagEdit(Boolean allowTagEdit) {
		this.allowTagEdit = allowTagEdit;
	}

	private boolean deleteDisabled = true;

    @Wire("#incl #tagDetailsWindow")
    private Window tagDetailsWindow;

    /**
     * Null until afterCompose() wires it, which is why init() checks it before use.
     */
    @Wire("#tagList #tagWindow #searchTags")
    private IxleriaSearch tagSearchBox;

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Grid rows per page.
     */
    private int pageSize = 15;
    
    /**
     * Row last clicked; getSelectedTag() restyles it when exactly one tag is selected.
     */
    private Row selectedRow;
 
    /**
     * Instance picked but not yet committed; addInstances() or save() moves it into the pending
     * lists.
     */
    private RestCoreInstance chosenInstance;
    
    public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public boolean isDeleteDisabled() {
        return deleteDisabled;
    }

    public void setDeleteDisabled(boolean deleteDisabled) {
        this.deleteDisabled = deleteDisabled;
    }
    
    public Boolean getIsReadonly() {
		return isReadonly;
	}

	public void setIsReadonly(Boolean isReadonly) {
		this.isReadonly = isReadonly;
	}

	public List<InstanceModel> getInstanceList() {
        return instanceList;
    }

    public Boolean getIsVisibleAfterSave() {
        return isVisibleAfterSave;
    }

    public void setIsVisibleAfterSave(Boolean isVisibleAfterSave) {
        this.isVisibleAfterSave = isVisibleAfterSave;
    }

    public String getProductNames() {
        return productNames;
    }

    public Boolean getIslinkVisible() {
        return islinkVisible;
    }

    public void setIslinkVisible(Boolean islinkVisible) {
        this.islinkVisible = islinkVisible;
    }

    public Boolean getAddTagVisible() {
        return addTagVisible;
    }

    public void setAddTagVisible(Boolean addTagVisible) {
        this.addTagVisible = addTagVisible;
    }

    public Boolean getDeleteTagVisible() {
        return deleteTagVisible;
    }

    public Boolean getIsSaveDisabled() {
        return isSaveDisabled;
    }

    public void setIsSaveDisabled(Boolean isSaveDisabled) {
        this.isSaveDisabled = isSaveDisabled;
    }

    public void setDeleteTagVisible(Boolean deleteTagVisible) {
        this.deleteTagVisible = deleteTagVisible;
    }

    public void setProductNames(String productNames) {
        this.productNames = productNames;
    }

    public List<InstanceModel> getDatabaseInstanceList() {
        return databaseInstanceList;
    }
    
    public Boolean getIsImportDisabled() {
        return isImportDisabled;
    }

    public void setIsImportDisabled(Boolean isImportDisabled) {
        this.isImportDisabled = isImportDisabled;
    }

    public List<Product> getProductName() {
        return productName;
    }

    public void setProductName(List<Product> productName) {
        this.productName = productName;
    }
    
    public List<DatabaseModel> getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(List<DatabaseModel> databaseName) {
        this.databaseName = databaseName;
    }
    
    public List<RestCoreInstance> getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(List<RestCoreInstance> instanceName) {
        this.instanceName = instanceName;
    }
    
    public List<TagDatabase> getTagdatabases() {
        return tagdatabases;
    }

    public void setTagdatabases(List<TagDatabase> tagdatabases) {
        this.tagdatabases = tagdatabases;
    }
    

    /**
     * Sets which buttons and links show, based on the current user's roles. DashboardAdministrator
     * can add and delete; with ProductAdministrator as well, the user can also import. Only a
     * DashboardAdministrator with exactly one selected IxleriaDashboard tag gets an editable form.
     * Users with none of the three roles lose the link, edit and add-resource controls. Flags are
     * only ever set here, never reset, so an earlier grant stays until another call overwrites it.
     */
    @NotifyChange({ "importTagVisible", "addTagVisible", "deleteTagVisible","islinkVisible", "allowTagEdit", "isReadonly","addResourcesVisible"})
    private void setAdminAccessLinks() throws RestException {

    	List<String> userRoleList = new ArrayList<String>();
		// Roles are gathered from every permission of the session user. Duplicates do no harm
		// because only contains() is used on the list.
		User currentUser = SessionUtil.getCurrentUser();
		for (Permission userPermission : currentUser.getPermissions()) {
			userRoleList.add(userPermission.getRole());
		}
		logger.debug("The user role list size is: " + userRoleList.size());
		if (userRoleList == null) {return;}

		if (userRoleList.contains("DashboardAdministrator") && userRoleList.contains("ProductAdministrator")) {
					this.importTagVisible = true;				
		}

		if (userRoleList.contains("DashboardAdministrator")) {
			this.addTagVisible = true;
			this.deleteTagVisible = true;
			// With zero or several tags selected, isReadonly keeps the value it had before this
			// call.
			if (CollectionUtils.isNotEmpty(this.selectedTags) && this.selectedTags.size() == 1) {
				Tag selTag = this.selectedTags.get(0);
				if (!selTag.getProduct().getName().equals("IxleriaDashboard")) {
					this.isReadonly = true;
				} else {
					this.isReadonly = false;
				}

			}
		} else if (userRoleList.contains("ProductAdministrator")) {
			this.isReadonly = true;
			this.addTagVisible = true;

		} else if (userRoleList.contains("ProductUser")) {
			this.isReadonly = true;

		} else {
			this.isReadonly = true;
			this.islinkVisible = false;
			this.allowTagEdit =false;
			this.addResourcesVisible =false;
		}
	
	}


    public Boolean getImportTagVisible() {
		return importTagVisible;
	}

    public void setImportTagVisible(Boolean importTagVisible) {
		this.importTagVisible = importTagVisible;
	}

    /**
     * Sends one rename for the first selected tag, so selectedTags must be non-empty and that
     * tag's id must parse as an int. If the user cancels the confirmation, nothing is sent and
     * renamedSuccessfully stays false. A RestException from the call also leaves it false and
     * reaches the caller, where save() logs it.
     */
    public void renameTag(String newName) throws RestException {
        isSaveDisabled = false;
        renamedSuccessfully = false;
        List<RenameTag> renameTag = new ArrayList<>();
        RenameTag rmTag = new RenameTag();
        rmTag.setID(Integer.parseInt(selectedTags.get(0).getID()));
        rmTag.setNewName(newName);
        renameTag.add(rmTag);
        if(WebUtil.showConfirmationBox("Messages.tag-rename-confirmation-message" , "Messages.renaming-tag-confirmation-title")) {
            CoreRestClient.getInstance().renameTag(renameTag);
            renamedSuccessfully = true;
        }
    }

    /**
     * Creates a global tag under the IxleriaDashboard product, whose id comes from the first
     * instance returned for it. Returns null when nothing was created: tagName is blank or the
     * response is empty.
     */
    private Tag addNewTag() throws RestException {
        List<Tag> createdTags = null;
        if (StringUtils.isNotBlank(tagName)) {
            List<CreateTag> createTags = new ArrayList<>();
            CreateTag createTag = new CreateTag();
            // The product id comes from the first instance that the query returns. An empty result
            // makes get(0) throw before any tag is created.
            int dashboardProductId = CoreRestClient.getInstance().getProductInstances("IxleriaDashboard","3.1.0.2","firstinstance").get(0).getProductId();
            createTag.setProductID(Integer.toString(dashboardProductId));
            createTag.setName(tagName);
            createTag.setDescription("Global Tag");
            createTags.add(createTag);
            createdTags = CoreRestClient.getInstance().addTags(createTags);		
            if (!createdTags.isEmpty()) {
                WebUtil.showAlertBoxWithOutIcon("Messages.new-tag-created-successfully", "Messages.success");
                isSaveDisabled = true;
                isDeleteDisabled = true;
                islinkVisible = false;
                // Reloads the list so the new tag appears; this also clears selectedTags and
                // deletedResources.
                init();
            } else {
            	 WebUtil.showAlertBoxWithOutIcon("Messages.new-tag-not-created", "Labels.error");
            }
        }
        if (CollectionUtils.isEmpty(createdTags)) {
            return null;
        }
        // Loads the new tag's resources and sets tagName to its stored name, so the form shows the
        // tag just created.
        showTagDetail(createdTags.get(0));  
       
        return createdTags.get(0);
    }

    /**
     * Runs as the ZK init hook when the view model is created and as the global command "init".
     * addNewTag(), deleteTags() and clearFilters() also call it directly.
     */
    @GlobalCommand
    @Init
    @NotifyChange({"tagList", "isImportDisabled", "showTagName","filter","selectedInstanceNames","selectedProductNames","selectedDatabaseNames"})
    public void init() {
        // Resets the selection, queued removals and flags before anything is fetched, so a failed
        // fetch leaves an empty grid instead of stale rows.
        tagList.clear();
        selectedTags.clear();
        deletedResources.clear();
        isImportDisabled = true;
        showTagName = false;
        globalTagMap = new HashMap<String, Tag>();
    	String filterQuery;
        try {
            // The return value is not used here; the call fills allUserInstances and
            // allUserInstanceshavingdatabases.
            getAllInstances();
            setAdminAccessLinks();
            filterQuery= DashboardUtils.getFilterStringFromSession("tagSearchString","tagSearchKey");
            // On the first run tagSearchBox is still null, and afterCompose() fills the box
            // instead. On later runs the session's filter text is put back here.
            if(!StringUtils.isEmpty(filterQuery) && tagSearchBox != null){
            tagSearchBox.setValue(filterQuery);
            }
            originalTagList = CoreRestClient.getInstance().getAllTags();
            // Replaces tagList with the full list and marks conflicts before any stored filter is
            // applied.
            checkIfThereAreConflicts(originalTagList);
        	
            // A failure to load the filter options is only logged and the previous options stay,
            // so the tag list still loads.
            try{
                productName =	CoreRestClient.getInstance().getAllProducts();
                instanceName =	CoreRestClient.getInstance().getInstances();
                tagdatabases =	CoreRestClient.getInstance().getDatabases();
            }catch (RestException e) {
                logger.error("error occured in pouplating search popup with data", e);
            }
            
            // Without a stored filter result, the method stops here with the full list shown.
            filteredDataFromSession = DashboardUtils.getFilteredTagsFromSession("filteredTagsKey");
            if(filteredDataFromSession == null){
                return;
            }
            	// A stored filter result replaces the full list, and its tags are unselected
            	// because the selection was cleared above.
            	tagList = filteredDataFromSession;
                    for(Tag tag : tagList){
                        tag.setSelected(false);
                    }
            // Id lists stored by the getChecked methods. They hold ids as strings, which is why
            // the comparisons below use String.valueOf.
            selectedProductIds = (List<String>) Sessions.getCurrent().getAttribute("selectedProductIds");
            selectedInstancesIds = (List<String>) Sessions.getCurrent().getAttribute("selectedInstancesIds");
            selectedDatabasesIds = (List<String>) Sessions.getCurrent().getAttribute("selectedDatabasesIds");

            // Re-checks the options whose ids are stored and rebuilds the shown names in option
            // order. Example: stored ids "4" and "7" with products A (4), B (5) and C (7) give
            // "A;C;". If no option matches, the previous text stays.
            if(null!=selectedProductIds){
            	StringBuilder productSrch = new StringBuilder();
                for(Product pro : productName){
                    if(selectedProductIds.contains(String.valueOf(pro.getProductId()))){
                        pro.setSelected(true);
                        productSrch.append(pro.getName());
            			productSrch.append(";");
                        selectedProductNames = productSrch.toString();
                    }
                }
            }
            if(null!=selectedDatabasesIds){
            	StringBuilder dbSrch = new StringBuilder();
                for(TagDatabase db : tagdatabases){
                    if(selectedDatabasesIds.contains(String.valueOf(db.getId()))){
                        db.setSelected(true);
                        dbSrch.append(db.getName());
            			dbSrch.append(";");
                        selectedDatabaseNames = dbSrch.toString();
                    }
                }
            }
            if(null!=selectedInstancesIds){
            	StringBuilder instanceSearch = new StringBuilder();
                for(RestCoreInstance ins : instanceName){
                    if(selectedInstancesIds.contains(String.valueOf(ins.getId()))){
                        ins.setSelected(true);
                        instanceSearch.append(ins.getName());
            			instanceSearch.append(";");
                        selectedInstanceNames = instanceSearch.toString();
                    }
                }
            }
         
        } catch (RestException e) {
            logger.error("Error in getting tags", e);
        }

    }

    /**
     * Rebuilds tagList from the given list and flags conflicts. A tag conflicts when it is not an
     * IxleriaDashboard tag and its lower-cased name matches a global (IxleriaDashboard) tag or an
     * earlier tag in the list. Flagged tags go into conflictstagMap by exact name, so a later
     * conflicting tag with the same name replaces an earlier one there. globalTagMap is only added
     * to here, never cleared, and init() resets it.
     */
    private void checkIfThereAreConflicts(List<Tag> originalTagList) {

        Map<String,Tag> tagListMap = new HashMap<String,Tag>();
        tagList = new ArrayList<>();
       // Global tags are collected in a first pass so that a local tag is also checked against a
       // global tag that comes later in the list.
       for(Tag tag : originalTagList){
            if(tag.getProduct().getName().equals("IxleriaDashboard")){
                globalTagMap.put(tag.getNameInLowerCase(),tag);
            }
        }

        for(Tag tag : originalTagList){
            tagList.add(tag);
            // Example with "Prod" (local), "prod" (local) and "PROD" (global): the first pass maps
            // "prod" to the global tag. "Prod" is the first of its name and a global tag exists,
            // so it is flagged. "prod" repeats a seen name and is local, so it is flagged. "PROD"
            // repeats a seen name but is global, so it is not flagged.
            if(!tagListMap.containsKey(tag.getNameInLowerCase())){
                tagListMap.put(tag.getNameInLowerCase(),tag);
                Tag globalTag = globalTagMap.get(tag.getNameInLowerCase()) ;
                if(globalTag != null  && !tag.getProduct().getName().equals("IxleriaDashboard")){
                    // Flags are only ever set to true here, so a tag flagged by an earlier pass
                    // stays flagged.
                    tag.setConflict(true);
                    conflictstagMap.put(tag.getName(), tag);
                    tag.setConflictImageUrl(ELFunctions.getImageURLWithoutSize("warning-16x16"));
                }
            }else{
                if(!tag.getProduct().getName().equals("IxleriaDashboard")){
                    tag.setConflict(true);
                    conflictstagMap.put(tag.getName(), tag);
                    tag.setConflictImageUrl(ELFunctions.getImageURLWithoutSize("warning-16x16"));
                }
            }
        }
    }

    /**
     * Builds the list for the conflict dialog from the selected tags. A conflicting tag whose name
     * matches a global tag adds itself labelled "Merge", then the global tag and a new empty Tag.
     * A conflicting tag without such a match, or an unflagged local tag, adds itself labelled
     * "Import" and an empty Tag. Each of these cases requires the user to be product admin of the
     * tag's product and instance. A single tag that fails this check aborts the whole import with
     * an alert, and no dialog opens.
     */
    @Command
	public void importTags() {
    	HashMap<String, List<Tag>> map = new HashMap<String, List<Tag>>();
        List<Tag> conflictingTags = new ArrayList<>();
        for(Tag tag : selectedTags){
            if(tag.isConflict()) {
                if (globalTagMap.get(tag.getNameInLowerCase()) != null && SessionUtil.getCurrentUser().isProductAdmin(tag.getProduct().getName(), tag.getProduct().getInstanceName()) )  {
                        tag.setLabel("Merge");
                        conflictingTags.add(tag);
                        conflictingTags.add(globalTagMap.get(tag.getNameInLowerCase()));
                        conflictingTags.add(new Tag());
                } else if (globalTagMap.get(tag.getNameInLowerCase()) == null &&  SessionUtil.getCurrentUser().isProductAdmin(tag.getProduct().getName(), tag.getProduct().getInstanceName())) {
                    conflictingTags.add(tag);
                    tag.setLabel("Import");
                    conflictingTags.add(new Tag());
                } else {
                	WebUtil.showAlertBoxWithOutIcon("Messages.not-authorized-to-import" , "Labels.alert");
                	 return;
                }

            }
            // The !isConflict test keeps a conflicting tag, already handled above, from being
            // added a second time.
            if (!tag.getProduct().getName().equals("IxleriaDashboard") && !tag.isConflict()) {
                if (SessionUtil.getCurrentUser().isProductAdmin(tag.getProduct().getName(), tag.getProduct().getInstanceName())) { 
                    conflictingTags.add(tag);
                    tag.setLabel("Import");
                    conflictingTags.add(new Tag());
                } else {  
                	WebUtil.showAlertBoxWithOutIcon("Messages.not-authorized-to-import" , "Labels.alert");
                	 return; 
                }     
            }


        }
        // The dialog page receives both lists as arguments under these two keys.
        map.put("originalTags",tagList);
        map.put("conflictingTags",conflictingTags);
        Window window = (Window) Executions.createComponents("/administration/tags/conflictTagDialog.zul", null, map);
        window.getDesktop().enableServerPush(true);
        window.doModal();
    }

    
    /**
     * Gives the search box one suggestion per tag name, in list order; it needs tagSearchBox to be
     * wired already.
     */
    public void setTagSearchModel(List<Tag> tags){
    	ArrayList<String> tagsModel = new ArrayList<>();
    	for(Tag t : tags){
    		tagsModel.add(t.getName());
    	}
    	tagSearchBox.setModel(tagsModel);
    }
    
    /**
     * Wiring has to happen here, after the view is built. init() runs before it, while
     * tagSearchBox is still null, so the session's filter text is put in the box here.
     */
    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view) {
        // Fills every @Wire field from the composed view; commands that touch markerDiv, vl or
        // tagSearchBox depend on this step.
        Selectors.wireComponents(view, this, false);
        tagSearchBox.setValue(DashboardUtils.getFilterStringFromSession("tagSearchString","tagSearchKey"));
        // invalidateComponent() later redraws these children one by one.
        windowchildren = this.tagDetailsWindow.getChildren();
        // Relies on init() having loaded originalTagList.
        setTagSearchModel(originalTagList);
    }

    public List<Tag> getTagList() {
        return tagList;
    }

    public void setTagList(List<Tag> tagList) {
        this.tagList = tagList;
    }

    public List<RestCoreInstance> getInstances() {
        return instances;
    }

    @NotifyChange
    public void setInstances(List<RestCoreInstance> instances) {
        this.instances = instances;
    }

    public String getTagName() {
        return tagName;
    }
    
    public Boolean getShowTagName() {
        return showTagName;
    }
    
    public void setShowTagName(Boolean showTagName) {
        this.showTagName = showTagName;
    }

    /**
     * Any change to the name box enables Save, even one that sets the same text.
     */
    @NotifyChange("isSaveDisabled")
    public void setTagName(String tagName) {
        isSaveDisabled = false;
        this.tagName = tagName;
    }

    public List<TagDatabase> getDatabases() {
        return databases;
    }

    @NotifyChange
    public void setDatabases(List<TagDatabase> databases) {
        this.databases = databases;
    }

    /**
     * Redraws each child of the details window so the resource lists rebuild with the new data.
     */
    private void invalidateComponent() {
        for (Component comp : windowchildren) {
            comp.invalidate();
        }
    }

    /**
     * Loads a tag's instances and databases. A failed load leaves an empty list, and the pane is
     * redrawn either way.
     */
    @Command
    @NotifyChange({"databases", "instances"})
    public void showTagDetail(Tag tag) {
        // Opens the pane with this tag's name in the name box.
        showTagName = true;
        tagName = tag.getName();
    	try {
            // The tag's string id is parsed to an int for both calls, so a non-numeric id throws
            // NumberFormatException.
            instances = CoreRestClient.getInstance().getTaggedInstances(Integer.parseInt(tag.getID()));
        } catch (RestException e) {
            logger.error("error occured in getting  Tagged instances for tag ", e);
            instances = new ArrayList<>();
        }
    	try {
            databases = CoreRestClient.getInstance().getTaggedDatabases(Integer.parseInt(tag.getID()));
        } catch (RestException e) {
            logger.error("error occured in getting Databases for Tag ", e);
            databases = new ArrayList<>();
        }
        invalidateComponent();
        instancesAndDatabasesContainData = true;
    }

    /**
     * Handles a row click. A row that is not yet selected becomes selected and is painted, while
     * clicking an already selected row does not unselect it. getSelectedTag() does the rest, and
     * the row is kept so that method can restyle it.
     */
    @Command
    @NotifyChange({"instances", "showTagName", "tagName", "tagList", "isImportDisabled", "isSelectedTagDeleted", "databases","islinkVisible", "isReadonly", "isSaveDisabled", "isDeleteDisabled", "deleteDisabled"})
    public void showSelectedTagDetails(@BindingParam("comp") Tag selectedtag, @BindingParam("comp1") Row row) throws RestException {
        if(!selectedtag.isSelected()){
            selectedtag.setSelected(true);
            row.setStyle("background-color:black;");
        }
        selectedRow = row;

        getSelectedTag(selectedtag);
    }
    
    /**
     * Handles checkbox toggles, where tag.isSelected() already holds the new state, and row clicks
     * passed on by showSelectedTagDetails(). It resets the form flags and adds or removes the tag
     * in selectedTags and localtags. It shows details only when exactly one tag remains selected.
     * Finally it applies the role rules of setAdminAccessLinks(), which override flags set earlier
     * in this method.
     */
    @Command
    @NotifyChange({"instances", "showTagName", "tagName", "tagList", "isImportDisabled", "isSelectedTagDeleted", "databases","islinkVisible", "isReadonly", "isSaveDisabled", "isDeleteDisabled", "deleteDisabled","addResourcesVisible"})
    public void getSelectedTag(@BindingParam("comp") Tag tag) throws RestException {
            islinkVisible = true;
            isReadonly = false;
            isDeleteDisabled = false;
            combobox=null;
            isSaveDisabled = true;
            isSelectedTagDeleted = false;
            // The indexOf check keeps a tag that is clicked again from being added twice.
            if(tag.isSelected()){
                int index = selectedTags.indexOf(tag);
                if(index ==-1)
                    selectedTags.add(tag);
                if (!tag.getProduct().getName().equals("IxleriaDashboard")) {
                    isImportDisabled = false;
                    if (!localtags.contains(tag))
                        localtags.add(tag);
                }
                if (tag.getProduct().getName().equals("IxleriaDashboard")) {
                    // One selected global tag is enough to enable deleting.
                    deleteDisabled = false;
                }

            }if(!tag.isSelected() && selectedTags.size()>0){
                // Unselect path. It is a separate if rather than an else, so a selected tag skips
                // it only because isSelected() is true.
                selectedTags.remove(tag);
                markerDiv.setVisible(false);
                if(!tag.getProduct().getName().equals("IxleriaDashboard")){
                    localtags.remove(tag);
                }
                if(localtags.size()==0){
                    isImportDisabled = true;
                }
                // List equality compares element by element in order, so delete is disabled only
                // when the remaining selection matches localtags exactly; for example, both hold
                // just the same local tag.
                if (selectedTags.equals(localtags)) {
                    deleteDisabled = true;
                }

            }if(selectedTags.size() <= 1 && !selectedTags.isEmpty()) {
                // Reached only with exactly one tag selected, because the size test above allows
                // no other count.
                int index = tagList.indexOf(selectedTags.get(0));
                // The marker's vertical position comes from the tag's row index in tagList and a
                // top offset of OFFSET (99).
                markerDiv.setStyle("top:" + StyleUtils.getMarkerDivPosition(index, OFFSET) + "px");
                markerDiv.setVisible(true);
                if(selectedRow!=null){
                    selectedRow.setStyle("background-color:black;");
                    selectedRow.setSclass("gridrow-selected");
                }showTagDetail(selectedTags.get(0));
                // Local tags open read-only, without edit links, Save or Delete.
                if (!selectedTags.get(0).getProduct().getName().equals("IxleriaDashboard")) {
                	isReadonly = true;
                	islinkVisible = false;
                	isSaveDisabled = true;
                	isDeleteDisabled = true;
                }
            }
            else{
                // With zero or several tags selected, the pane and the marker are hidden.
                showTagName =false;
                markerDiv.setVisible(false);
            }
            setAdminAccessLinks();
            // addResourcesVisible follows the tag just clicked, which may differ from the tag
            // shown in the pane.
            if (null!= tag) {
            	if (tag.getProduct().getName().equals("IxleriaDashboard")) {
            			this.addResourcesVisible = true;
            	} else {
            			this.addResourcesVisible = false;
            	}
            }  
    }

    /**
     * Only IxleriaDashboard tags in the selection are deleted; local tags are skipped without
     * notice.
     */
    @Command
    @NotifyChange({"tagList", "instances", "showTagName", "databases", "deleteDisabled"})
    public void deleteSelectedTags() throws RestException {
        // When the selection holds no global tag, an alert is shown instead of a delete.
        List<Tag> globalTags =  new ArrayList<>();
        for(Tag tag : selectedTags){
            if(tag.getProduct().getName().equals("IxleriaDashboard")){
                globalTags.add(tag);
            }
        }
        if (globalTags.size() == 0) {
            WebUtil.showAlertBoxWithOutIcon("Messages.select-tags-to-remove" , "Labels.alert");
            return;
        }
        deleteTags(globalTags);
    
    
    }

    /**
     * Opens an empty form for a new tag. The marker moves to a fixed top of 40 px, every selected
     * tag is unselected, and the resource lists are emptied once they exist. save() later sees the
     * empty selection and creates the tag.
     */
    @Command
    @NotifyChange({"showTagName", "isReadonly", "tagName", "instances", "databases", "islinkVisible", "isSaveDisabled", "isDeleteDisabled", "tagList", "deleteDisabled"})
    public void addTag() {
        markerDiv.setStyle("top:" + 40 + "px");
        markerDiv.setVisible(true);
        showTagName = true;
        isReadonly = false;
        islinkVisible = true;
        isSaveDisabled = true;
        isDeleteDisabled = true;
        deleteDisabled = true;
        tagName = "";
        combobox=null;
        if (selectedTags.size() > 0) {
            for (Tag tag : selectedTags) {
                tag.setSelected(false);
            }
            selectedTags.clear();
        }
        // Before the first showTagDetail() these lists may be null, so clearing waits for the
        // flag.
        if (instancesAndDatabasesContainData) {
            instances.clear();
        }
        if (instancesAndDatabasesContainData) {
            databases.clear();
        }
        vlayout.invalidate();
    }

    /**
     * Deletes the given tags after the user confirms; a cancel changes nothing. On success it
     * clears the selection and the pane, reloads through init() and sets isSelectedTagDeleted. It
     * expects instances and databases to be non-null at that point.
     */
    private  void deleteTags(List<Tag> globalTags) throws RestException {
        if(WebUtil.showConfirmationBox("Messages.tag-remove-confirmation-message" , "Messages.tag-remove-confirmation-title")) {
            CoreRestClient.getInstance().deleteTags(globalTags);
            selectedTags.clear();
            instances.clear();
            databases.clear();
            showTagName = false;
            init();
            // Cleared after init(), which has already emptied deletedResources, so no old removal
            // stays queued.
            deleteInstancesanddatabases = false;
            markerDiv.setVisible(false);
            isSelectedTagDeleted = true;
            deleteDisabled = true;

        }
    }

    /**
     * Queues one removal for the first selected tag. Instance ids are already ints, while database
     * ids are strings and get parsed. The tag id is written again on each call, so the request
     * carries the tag selected at the last call.
     */
    private void deleteTagresources(Object obj) throws RestException{
        String tagId =  selectedTags.get(0).getID();
        if (obj instanceof RestCoreInstance) {
	            Resources resource = new Resources();
	            resource.setResourceId((((RestCoreInstance) obj).getId()));
	            resource.setResourceType(TagsResourceIdentifier.INSTANCES.getValue());
	            deletedResources.add(resource);
        }
        if (obj instanceof TagDatabase) {
	            Resources resource = new Resources();
	            resource.setResourceId(Integer.parseInt(((TagDatabase) obj).getId()));
	            resource.setResourceType(TagsResourceIdentifier.DATABASES.getValue());
	            deletedResources.add(resource);
        }
        deltagResource.setTagID(Integer.parseInt(tagId));
        deleteInstancesanddatabases = true;
    }

    /**
     * Fills the two instance caches; a failure is only logged and the earlier values stay. It
     * returns the instances field unchanged.
     */
    private List<RestCoreInstance> getAllInstances(){
    	try {
			 allUserInstances = CoreRestClient.getInstance().getInstancesForCurrentUser();
			 allUserInstanceshavingdatabases = CoreRestClient.getInstance().getInstacesHavingdatabases();
		} catch (RestException e) {
			logger.error("Unable to fetch instances", e);
		}
    	return instances;
    }
    
    /**
     * Stores the picker so addInstances() can check that a value was chosen.
     */
    @Command
    public void getInstance(@BindingParam("comp") Combobox combobox){
    	this.combobox = combobox;
    }
    
    /**
     * Records the pick only; addInstances() or save() commits it.
     */
    @Command
    @NotifyChange({"instances", "isSaveDisabled"})
    public void getSelectedInstance(@BindingParam("comp") RestCoreInstance instance){
    	chosenInstance = instance;
    	isSaveDisabled = false;
    }

    /**
     * An instance added in this edit is simply dropped from both pending lists, and nothing is
     * sent. A stored link is instead queued for removal and its row hidden, so save() can send the
     * removal and discardChanges() can bring the row back.
     */
    @Command
    @NotifyChange({"instances", "isSaveDisabled"})
    public void deleteInstanceAssociatedWithTag(@BindingParam("comp") RestCoreInstance instance) throws RestException {
    	isSaveDisabled = false;
    	if(!selectedInstances.contains(instance)){
    		deleteTagresources(instance);
    		instance.setIsInstanceRowVisible(false);
    	}else{
    		instances.remove(instance);
    		selectedInstances.remove(instance);
    	}
    }

    /**
     * Same split as for instances, with pending databases matched by id text. The return right
     * after removing from selecteddatabases ends the loop, so the list is not iterated again after
     * it changes.
     */
    @Command
    @NotifyChange({"databases", "isSaveDisabled"})
    public void deleteDatabaseAssociatedwithTag(@BindingParam("comp") TagDatabase database) throws RestException {
        isSaveDisabled = false;
        for (Resources resource : selecteddatabases) {
            if(Integer.toString(resource.getResourceID()).equals(database.getId())) {
                databases.remove(database);
                selecteddatabases.remove(resource);
                return;
            }
        }
        deleteTagresources(database);
        database.setIsDatabaseRowVisible(false);
    }

    /**
     * Turns the picked database into a pending resource and attaches a copy of the current
     * instance to it, so databases can later be grouped per instance.
     */
    @Command
    @NotifyChange({"isSaveDisabled", "instances", "isVisibleAfterSave", "databasesAssociatedWithInstance"})
    public void getSelectedDatabase(@BindingParam("comp") TagDatabase db) {
    	isSaveDisabled = false;
    	Resources resources = new Resources();
        resources.setResourceId(Integer.parseInt(db.getId()));
        resources.setResourceType(TagsResourceIdentifier.DATABASES.getValue());

        Instance i = new Instance();
        i.setId(selectedInstanceForDatabase.getId());
        i.setName(selectedInstanceForDatabase.getName());
        db.setInstance(i);
        chosenDatabase = db;
        chosenDatabaseAsResource = resources;
    }
    
    /**
     * Lists the chosen instance's databases, leaving out ones already in databases for that
     * instance. When the REST call fails, nothing is offered.
     */
    @Command
    @NotifyChange({"databaseList", "instances", "isVisibleAfterSave", "databasesAssociatedWithInstance"})
    public void getDatabasesForInstance(@BindingParam("comp") RestCoreInstance selectedInstance) {
    	List<TagDatabase> databasesAssociatedWithInstance = null;
		try {
			// Updates the shared holder first, so getSelectedDatabase() attaches this instance to
			// the database picked next.
			selectedInstanceForDatabase.setName(selectedInstance.getName());
			selectedInstanceForDatabase.setId(selectedInstance.getId());
			databasesAssociatedWithInstance = CoreRestClient.getInstance().getInstanceDatabses(selectedInstance.getId());
			List<TagDatabase> selectedDatabaseFilteredForAInstance = new ArrayList<>();
			if(databases == null){
				databases = new ArrayList<>();
			}
	        // Collects the databases already shown for this instance, whether saved or pending.
	        for(TagDatabase tagDb : databases){
	            if(tagDb.getInstance().getId() == selectedInstanceForDatabase.getId()){
	                selectedDatabaseFilteredForAInstance.add(tagDb);
	            }
	        }
	        List<TagDatabase> databasesToBeRemoved = new ArrayList<>();
	        // Example: the instance has databases 1, 2 and 3, and database 2 is already shown for
	        // it, so 1 and 3 are offered.
	        for(TagDatabase tagDatabase : databasesAssociatedWithInstance){
            	for(TagDatabase td:selectedDatabaseFilteredForAInstance){
	                if(td.getId().equals(tagDatabase.getId())){
	                	databasesToBeRemoved.add(tagDatabase);
	                }

	            }

	        }
	        databasesAssociatedWithInstance.removeAll(databasesToBeRemoved);
		} catch (RestException e) {
			logger.error("error occured in getting databases for instance", e);
			return;
		}
		// A non-empty result replaces the picker. An empty one leaves the previous picker in place
		// and shows an alert.
		if(!databasesAssociatedWithInstance.isEmpty()) {
			DatabaseModel dbModel = new DatabaseModel(databasesAssociatedWithInstance);
			databaseList.clear();
			databaseList.add(dbModel);
		}
		if (databasesAssociatedWithInstance.isEmpty()) {
			WebUtil.showAlertBoxWithOutIcon("Messages.no-databases-associated", "Labels.alert");
		}
		isVisibleAfterSave = true;
    }
    
    /**
     * Opens the first step of adding a database, an instance picker over instances that have
     * databases, after committing any database picked so far. The database picker is emptied so
     * that the next instance pick fills it anew.
     */
    @Command
    @NotifyChange({"databaseList" , "databaseInstanceList", "instances", "isVisibleAfterSave", "databases"})
    public void addDatabases() {
        InstanceModel databaseInstances = new InstanceModel(allUserInstanceshavingdatabases);
        databaseInstanceList.clear();
        databaseInstanceList.add(databaseInstances);
        if (chosenDatabase != null) {
            databases.add(chosenDatabase);
            selecteddatabases.add(chosenDatabaseAsResource);
            chosenDatabase = null;
        }
        isVisibleAfterSave = true;
        databaseList.clear();
    }

    /**
     * Commits any pending instance, then opens or refreshes the instance picker so it offers only
     * instances not yet used. It stops with an alert when the user has no instances or all of them
     * are used.
     */
    @Command
    @NotifyChange({"instanceList", "instances", "isVisibleAfterSave", "registeredInstances"})
    public void addInstances() {
        if(combobox != null){
            // An empty picker raises a validation error on the picker itself, and nothing else
            // runs.
            if(combobox.getValue().isEmpty()){
            	throw new WrongValueException (combobox, "");
            }else{
            	combobox.invalidate();
        	}
        }
        if(chosenInstance!=null){
        	if (instances == null){
        		instances = new ArrayList<>();
        	}
    		instances.add(chosenInstance);
    		selectedInstances.add(chosenInstance);
    		chosenInstance = null;
    	}
    	// Works on a copy, so the cached list from init() is not altered.
    	List<RestCoreInstance> allInstances = new ArrayList<>(allUserInstances);
    	List<RestCoreInstance> newInstances = new ArrayList<>();
    	List<RestCoreInstance> filteredInstances = null;
    	Map<Integer, RestCoreInstance> instanceMap = new HashMap<>();
    	if(allInstances.isEmpty()){
	        	WebUtil.showAlertBoxWithOutIcon("Labels.no-instances-available", "Labels.error");
	        	return;
    	}else{
        	// No tag details are loaded yet. A picker opens over instances not picked in other
        	// rows, unless every instance is already picked.
        	if(instances == null){
        		if(selectedInstances.size() >= allInstances.size()){
		        	WebUtil.showAlertBoxWithOutIcon("Labels.no-more-instances-available" , "Labels.error");
		        	return;
	        	}
        		InstanceModel instanceModel = new InstanceModel(filterInstances(instanceList, allInstances));
        		instanceList.add(instanceModel);
        		return;
        	}else if(instances.size()>allInstances.size() && selectedInstances.size()>allInstances.size()){
        		// Both lists hold more entries than the user has instances, so the entry at index
        		// allInstances.size() is dropped from each, the picker rows close and an alert is
        		// shown.
        		instances.remove(allInstances.size());
        		selectedInstances.remove(allInstances.size());
        		instanceList.clear();
        		WebUtil.showAlertBoxWithOutIcon("Labels.no-more-instances-available", "Labels.error");
        		return;
	        }
    	}


        // Example: the user has A (1), B (2) and C (3) and the tag shows A, so newInstances is B
        // and C. If the tag shows all three, newInstances is empty and the picker falls back to
        // the full list.
        for (RestCoreInstance ins : instances){
            instanceMap.put(ins.getId(), ins);
        }
        if(instances.size()>0){
        	for(RestCoreInstance in : allInstances){
	        	if(!instanceMap.containsKey(in.getId())){
	        		newInstances.add(in);
	        	}
	        }
        }
        InstanceModel instanceModel;
        if(newInstances.size()>0){
        	instanceModel = new InstanceModel(newInstances);
        }else{
        	instanceModel = new InstanceModel(allInstances);
        }
        // No picker is open and every instance is already shown, so there is nothing to offer.
        if(instanceList.isEmpty() && instances.size()>=allInstances.size()){
        	WebUtil.showAlertBoxWithOutIcon("Labels.no-more-instances-available", "Labels.error");
        	return;
        }
        // With nothing pending, a picker row is added. Otherwise the rows collapse into one picker
        // that leaves out the names picked in the existing rows.
        if(selectedInstances.isEmpty()){
        	instanceList.add(instanceModel);
        }else{
        	if(newInstances.size()>0){
        		filteredInstances = filterInstances(instanceList, newInstances);
        	}else{
        		filteredInstances = filterInstances(instanceList, allUserInstances);
        	}
        	if(!CollectionUtils.isEmpty(filteredInstances)){
        		InstanceModel insModel = new InstanceModel(filteredInstances);
	        	instanceList.clear();
	        	instanceList.add(insModel);
        	}else{
        		WebUtil.showAlertBoxWithOutIcon("Labels.no-more-instances-available", "Labels.error");
        	}
        }

        isVisibleAfterSave = true;
        // Once every instance is shown, the pickers close.
        if (instances.size() >= allInstances.size()){
        	instanceList.clear();
        }
    }

    @Command
    public void closePopup(@BindingParam("comp") Popup popup) {
        popup.close();
    }

    /**
     * Removes from allInstances every instance whose name matches the pick of any picker row. It
     * compares names, not ids, and expects each row to have a pick.
     */
    private  List<RestCoreInstance> filterInstances(List<InstanceModel> addinstances ,List<RestCoreInstance> allInstances){
       List<RestCoreInstance> filteredinstances = new ArrayList<>();
       List<RestCoreInstance> selectedinstances = new ArrayList<>();
        	for(InstanceModel addinstance : addinstances)
        		selectedinstances.add(addinstance.getSelectedInstance());
        		for(RestCoreInstance instance : allInstances){
        			boolean instanceAlreadySelected = false;
        			for(RestCoreInstance selectedIn : selectedinstances){
        				if(instance.getName().equals(selectedIn.getName()))
        					instanceAlreadySelected = true;
        			}
        			if(!instanceAlreadySelected)
        				filteredinstances.add(instance);
        		}
        return filteredinstances;
    }

    /**
     * The map holds one entry per id, while Multimap.size() counts key-value pairs, so the sizes
     * differ when two different entries share an id. Example: distinct picks with ids 5, 5 and 7
     * give 2 against 3, so an alert is shown and false is returned.
     */
    public boolean validateSelectedInstances(Map<Integer, RestCoreInstance> instancesMap, Multimap<Integer, RestCoreInstance> multimap){
	    if(instancesMap.size() != multimap.size()) {
	            WebUtil.showAlertBoxWithOutIcon("Labels.adding-same-instances", "Labels.error");
	            return false;
	    }
	    return true;
    }

    /**
     * Saves the details pane. It creates the tag when none is selected, renames it when the name
     * changed (with confirmation), sends the pending resource removals (with confirmation), then
     * adds instances and databases. Each REST step fails alone and is only logged, so a later step
     * still runs after an earlier one fails. Afterwards all pending edit state is cleared, except
     * removals that were cancelled or failed, which stay queued.
     */
    @Command
    @NotifyChange({"instances", "isVisibleAfterSave", "databases", "instanceList", "databaseInstanceList", "databaseList", "tagList","islinkVisible", "showTagName", "tagName"})
    public void save(@BindingParam("comp") Textbox textbox) {
    	List<Resources> selectedInstancesResources = new ArrayList<>();
        // Commits a pick that the user did not add with the add button.
        if (chosenInstance != null && !selectedInstances.contains(chosenInstance)) {
            selectedInstances.add(chosenInstance);
            chosenInstance = null;
        }
        
        if (chosenDatabase !=null && !databases.contains(chosenDatabase)) {
            databases.add(chosenDatabase);
            selecteddatabases.add(chosenDatabaseAsResource);
            chosenDatabase = null;
        }
        // Resources for pending instances are built now, because only their ids are needed.
        if (!selectedInstances.isEmpty()) {
        	for(RestCoreInstance in : selectedInstances){
        		Resources resources = new Resources();
                resources.setResourceId(in.getId());
                resources.setResourceType(TagsResourceIdentifier.INSTANCES.getValue());
                selectedInstancesResources.add(resources);
        	}
        }
        Tag newTag = null;
        // A blank name stops the save with a validation error on the box; picks moved into the
        // pending lists above stay there.
        if(StringUtils.isBlank(textbox.getText())){
        	throw new WrongValueException(textbox, "This field may not be empty or contain only spaces.");
        }
        Tag selectedTag = null;
        // With no selection, a tag is created first. addNewTag() returns null when nothing was
        // created, and a RestException is reported as the tag already existing.
        if (selectedTags.isEmpty() && !newTagAdded) {
        	try {
                newTag = addNewTag();
                if (newTag == null) {
                    return;
                }
                newTagAdded = true;
                vlayout.invalidate();
                selectedTag = newTag;
            } catch (RestException e) {
                logger.error("error occured in creating tag", e);
                WebUtil.showErrorBox("Messages.tag-already-exists" , "Labels.alert");
                return;
            }
        }
        else{
        	selectedTag = selectedTags.get(0);
        }
        // Only an existing selected tag is renamed, and only when the name differs ignoring case,
        // so "Prod" changed to "PROD" is not sent.
        if (!selectedTags.isEmpty() && !tagName.equalsIgnoreCase(selectedTag.getName())) {
            try{
            renameTag(tagName);
            // A cancelled rename puts the old name back in the box.
            if(renamedSuccessfully)
            	selectedTag.setName(tagName);
            else
            	tagName = selectedTag.getName();
            }catch (RestException e) {
            	logger.error("error occured in renaming tag", e);
            }
        }
        if (deleteInstancesanddatabases) {
        	// On success the pane reloads and the queue empties. On cancel or failure the flag
        	// stays set, and deletedResources is kept below.
        	if (WebUtil.showConfirmationBox("Messages.instances-databases-confirmation-message" , "Messages.resources-delete-confirmation-title")) {
                deltagResource.setResources(deletedResources);
                try {
					CoreRestClient.getInstance().deleteInstanceAssociatedWithTag(deltagResource);
					showTagDetail(selectedTag);
					deltagResource = new TagResource();
					deleteInstancesanddatabases = false;
				}catch (RestException e) {
                    logger.error("error occured in deleting instances or databases", e);
                }
            }	
			}
        
        // Links go to the created or selected tag by its numeric id.
        int selectedTagId = Integer.parseInt(selectedTag.getID());
        TagResource tagResource = new TagResource();
        tagResource.setTagID(selectedTagId);

        if (!selectedInstancesResources.isEmpty()) {
            try {
                tagResource.setResources(selectedInstancesResources);
                CoreRestClient.getInstance().addResourcesToTag(tagResource);
            } catch (RestException e) {
                logger.error("error occured in adding Instances to tag", e);
            }

        }

        // The same TagResource is reused here. setResources replaces the list, so each call sends
        // only its own kind of resource.
        if (!selecteddatabases.isEmpty()) {
            try {
                tagResource.setResources(selecteddatabases);
                CoreRestClient.getInstance().addResourcesToTag(tagResource);
            } catch (RestException e) {
                logger.error("error occured in adding Databases to tag", e);
            }
        }
        // Pending adds are dropped whether or not the calls above succeeded, because failures were
        // only logged.
        selectedInstances.clear();
        selecteddatabases.clear();
        instanceList.clear();
        databaseInstanceList.clear();
        databaseList.clear();
        if (!deleteInstancesanddatabases) {
            deletedResources.clear();
        }
        chosenInstance = null;
        chosenDatabase = null;
        // After creation the pane is hidden and dimmed, and newTagAdded is reset so a later save
        // with an empty selection can create another tag.
        if (newTagAdded) {
            vl.setSclass("rightpane-dialog disabled-state");
            showTagName = false;
            islinkVisible = true;
            newTagAdded = false;
        }else{
	        // An existing tag reloads its details from the server to show what was stored.
	        showTagDetail(selectedTag);
	        isVisibleAfterSave = false;
	        islinkVisible = true;
        }
    }

    /**
     * Deletes only the first selected tag, global or local, so the selection must not be empty.
     */
    @Command
    @NotifyChange({"tagList", "instances", "showTagName", "databases", "deleteDisabled"})
    public void deleteTag() throws RestException {
        List<Tag> deleteTags = new ArrayList<>();
        deleteTags.add(selectedTags.get(0));
        deleteTags(deleteTags);
        // isSelectedTagDeleted tells whether the user confirmed in deleteTags().
        if (isSelectedTagDeleted) {
            showTagName = false;
        }
    }

    /**
     * Drops every pending add and removal and rebuilds the pane from the server for the first
     * selected tag, restoring its stored name; with no selection the name box is emptied. Hidden
     * rows come back because the lists are fetched again. Clearing combobox lets addInstances()
     * skip the empty-picker check.
     */
    @Command
    @NotifyChange({"tagList", "instances", "instanceList", "databaseInstanceList", "databaseList", "instanceRowVisible", "databaseRowVisible", "databases", "tagName", "isSaveDisabled"})
    public void discardChanges() {
        instanceList.clear();
        databaseInstanceList.clear();
        databaseList.clear();
        selectedInstances.clear();
        selecteddatabases.clear();
        deletedResources.clear();
        deltagResource = new TagResource();
        deleteInstancesanddatabases = false;
        chosenDatabase = null;
        if(!selectedTags.isEmpty()){
            showTagDetail(selectedTags.get(0));
            tagName = selectedTags.get(0).getName();
        } else {
            tagName = "";
        }
        combobox = null;
        isSaveDisabled = true;
    }
    
    public List<DatabaseModel> getDatabaseList() {
		return databaseList;
	}
    
    /**
     * Opens the filter popup under the search box, aligned to its start edge; "after_start" is a
     * ZK popup position.
     */
    @Command
    @NotifyChange({"productName", "instanceName", "tagdatabases"})
    public void openSearchOptions(@BindingParam("comp") IxleriaSearch searchbox , @BindingParam("comp2") Popup popUpDialog ) {
    	
    	
    	popUpDialog.open(searchbox, "after_start");
    	
    }

    /**
     * Called after a product checkbox changes, so product.isSelected() holds the new state. It
     * updates selectedProduct and selectedProductIds, rebuilds selectedProductNames, and rewrites
     * the search box text from all three filters.
     */
    @Command
    @NotifyChange({"selectedProductNames","filter" })
	public void getCheckedProducts(@BindingParam("comp") Product product){
		boolean exist;
		StringBuilder filterSearch = new StringBuilder();
		if (product.isSelected()) {
			 exist = false;
			for (Product pro : selectedProduct) {
				if (pro.getProductId() == product.getProductId()) {
					exist = true;
					break;
				} 
			}
			// Only a product not yet in the list is added, matched by id. The id list is stored in
			// the session so init() can restore it.
			if (!exist) {
				 selectedProduct.add(product);
				 if (null == selectedProductIds) {
					 selectedProductIds = new ArrayList<String>();
				 }
				 selectedProductIds.add(String.valueOf(product.getProductId()));
				 Sessions.getCurrent().setAttribute("selectedProductIds", selectedProductIds);
				}
		} else {
			// Unchecking expects selectedProductIds to exist, which an earlier check or a restored
			// session provides.
			selectedProduct.remove(product);
			selectedProductIds.remove(String.valueOf(product.getProductId()));
		}
		if(selectedProductIds.size()!=0) {
		// Names follow option order, not click order.
		for (Product prod : productName) {
			if (selectedProductIds.contains(String.valueOf(prod.getProductId()))) {
				String searchQuery = prod.getName();
    			filterSearch.append(searchQuery + ";");
                selectedProductNames = filterSearch.toString();
			}
		}
		} else {
    		selectedProductNames = "";
    	}
        // Example: products A and C plus instance X give "Products:A;C; Instances:X;".
        tagSearchBox.setValue("");
        if(null!=selectedProductIds && selectedProductIds.size()!=0) {
        	tagSearchBox.setValue("Products:"+selectedProductNames);
        }
        if(null!=selectedInstancesIds && selectedInstancesIds.size()!=0) {
        	tagSearchBox.setValue(tagSearchBox.getValue()+" Instances:"+selectedInstanceNames);
        }
        if(null!=selectedDatabasesIds && selectedDatabasesIds.size()!=0) {
        	tagSearchBox.setValue(tagSearchBox.getValue()+" Databases:"+selectedDatabaseNames);
        }
	}

    /**
     * Same steps as getCheckedProducts() for instances, with their integer ids stored as strings.
     */
    @Command
    @NotifyChange({"selectedInstanceNames","filter" })
	public void getCheckedInstances(@BindingParam("comp") RestCoreInstance instance){
    	boolean exist;
		StringBuilder filterSearch = new StringBuilder();
		if (instance.isSelected()) {
			 exist = false;
			for (RestCoreInstance ins : selectedfilteredInstances) {
				if (ins.getId() == instance.getId()) {
					exist = true;
					break;
				} 
			}
			if (!exist) {
				selectedfilteredInstances.add(instance);
				 if (null == selectedInstancesIds) {
					 selectedInstancesIds = new ArrayList<String>();
				 }
				selectedInstancesIds.add(String.valueOf(instance.getId()));
				Sessions.getCurrent().setAttribute("selectedInstancesIds", selectedInstancesIds);
				}
		} else {
			selectedfilteredInstances.remove(instance);
			selectedInstancesIds.remove(String.valueOf(instance.getId()));
		}
		if(selectedInstancesIds.size()!=0) {
		for (RestCoreInstance in : instanceName) {
			if (selectedInstancesIds.contains(String.valueOf(in.getId()))) {
				String searchQuery = in.getName();
    			filterSearch.append(searchQuery + ";");
                selectedInstanceNames = filterSearch.toString();
			}
		}
		} else {
    		selectedInstanceNames = "";
    	}
        tagSearchBox.setValue("");
        if(null!=selectedProductIds && selectedProductIds.size()!=0) {
        	tagSearchBox.setValue("Products:"+selectedProductNames);
        }
        if(null!=selectedInstancesIds && selectedInstancesIds.size()!=0) {
        	tagSearchBox.setValue(tagSearchBox.getValue()+" Instances:"+selectedInstanceNames);
        }
        if(null!=selectedDatabasesIds && selectedDatabasesIds.size()!=0) {
        	tagSearchBox.setValue(tagSearchBox.getValue()+" Databases:"+selectedDatabaseNames);
        }
	}

    /**
     * Same steps for databases, whose ids are already strings and are compared with equals().
     */
    @Command
    @NotifyChange({"selectedDatabaseNames","filter" })
	public void getCheckedDatabases(@BindingParam("comp") TagDatabase database){
		boolean exist;
		StringBuilder filterSearch = new StringBuilder();
		if (database.isSelected()) {
			 exist = false;
			for (TagDatabase db : selectedfiltereddatabases) {
				if (db.getId().equals(database.getId())) {
					exist = true;
					break;
				} 
			}
			if (!exist) {
				selectedfiltereddatabases.add(database);
				if (null == selectedDatabasesIds) {
					selectedDatabasesIds = new ArrayList<String>();
				 }
				selectedDatabasesIds.add(database.getId());
				Sessions.getCurrent().setAttribute("selectedDatabasesIds", selectedDatabasesIds);
				}
		} else {
			selectedfiltereddatabases.remove(database);
			selectedDatabasesIds.remove(database.getId());
		}
		if(selectedDatabasesIds.size()!=0) {
		for (TagDatabase db : tagdatabases) {
			if (selectedDatabasesIds.contains(db.getId())) {
				String searchQuery = db.getName();
    			filterSearch.append(searchQuery + ";");
                selectedDatabaseNames = filterSearch.toString();
			}
		}
		} else {
			selectedDatabaseNames = "";
    	}
        tagSearchBox.setValue("");
        if(null!=selectedProductIds && selectedProductIds.size()!=0) {
        	tagSearchBox.setValue("Products:"+selectedProductNames);
        }
        if(null!=selectedInstancesIds && selectedInstancesIds.size()!=0) {
        	tagSearchBox.setValue(tagSearchBox.getValue()+" Instances:"+selectedInstanceNames);
        }
        if(null!=selectedDatabasesIds && selectedDatabasesIds.size()!=0) {
        	tagSearchBox.setValue(tagSearchBox.getValue()+" Databases:"+selectedDatabaseNames);
        }
	}

	/**
	 * Clears the selection and asks the server for tags matching the comma-joined ids. It stores
	 * the result and the search text in the session, then shows the result with conflicts marked.
	 */
	@Command
	@NotifyChange({ "tagList", "showTagName" })
	public void searchTagsBasedOnOptions(@BindingParam("comp") Popup popUpDialog) {
		List<Integer> productIds = new ArrayList<>();
		List<Integer> instanceIds = new ArrayList<>();
		List<Integer> databaseIds = new ArrayList<>();
		selectedTags.clear();
		markerDiv.setVisible(false);
		showTagName = false;
		// After a reload the ids come from the session. Those lists hold strings despite the cast,
		// and join uses only each element's text.
		if (filteredDataFromSession != null) {
			productIds = (List<Integer>) Sessions.getCurrent().getAttribute("selectedProductIds");
			instanceIds = (List<Integer>) Sessions.getCurrent().getAttribute("selectedInstancesIds");
			databaseIds = (List<Integer>) Sessions.getCurrent().getAttribute("selectedDatabasesIds");
		}else{
            // Otherwise the ids come from the objects checked in this popup.
            for (Product product : selectedProduct) {
                productIds.add(product.getProductId());
            }

            for (RestCoreInstance instance : selectedfilteredInstances) {
                instanceIds.add(instance.getId());
            }
            for (TagDatabase database : selectedfiltereddatabases) {
                databaseIds.add(Integer.parseInt(database.getId()));
            }
        }
		// Example: products 4 and 7 give "4,7", and an empty list gives an empty string.
		TagOptions searchOptions = new TagOptions(StringUtils.join(productIds,","), StringUtils.join(instanceIds,","), StringUtils.join(databaseIds,","));
		tagList.clear();
		List<Tag> tags = null;
		try {
			tags = CoreRestClient.getInstance().getFilteredTags(searchOptions);
		} catch (RestException e) {
			logger.error("error occured in getting filtered data", e);
			// On failure the grid stays empty and the popup stays open.
			return;
		}
        // Stored so that init() shows the same result after a reload.
        DashboardUtils.updateFilteredTagsInSession("filteredTags","filteredTagsKey",tags);
        checkIfThereAreConflicts(tags);
        DashboardUtils.updateTextInSession("tagSearchString", "tagSearchKey", tagSearchBox.getValue());
		popUpDialog.close();
	}

    /**
     * Unchecks every option, empties the names and the search text, and removes the stored ids and
     * filter attributes from the session. It then reloads through init().
     */
    @Command
    @NotifyChange({ "tagList", "selectedDatabaseNames", "selectedInstanceNames", "selectedProductNames" , "filter", "isImportDisabled", "instanceName", "productName", "tagdatabases"})
    public void clearFilters() {
        selectedProduct.clear();
        selectedfilteredInstances.clear();
        selectedfiltereddatabases.clear();
        for(RestCoreInstance instance : instanceName) {
        	instance.setSelected(false);
        }
        for(Product product : productName) {
        	product.setSelected(false);
        }
        for(TagDatabase database : tagdatabases) {
        	database.setSelected(false);
        }
        selectedDatabaseNames = "";
        selectedInstanceNames = "";
        selectedProductNames = "";
        tagSearchBox.setValue("");
        markerDiv.setVisible(false);
        isImportDisabled = true;
        Sessions.getCurrent().removeAttribute("selectedInstancesIds");
        Sessions.getCurrent().removeAttribute("selectedDatabasesIds");
        Sessions.getCurrent().removeAttribute("selectedProductIds");
        DashboardUtils.removeFilterSessionAttributes("tagSearchString");
        DashboardUtils.removeFilterSessionAttributes("filteredTags");
        init();
    }

    /**
     * Only an OpenEvent resets the in-memory picks, names and search text. The id lists and the
     * option checkboxes are left as they were.
     */
    @Command
    @NotifyChange({"selectedDatabaseNames", "selectedInstanceNames", "selectedProductNames" , "filter"})
    public void initializePopup(@BindingParam("comp") Event e){
          if (e instanceof OpenEvent) {
              selectedProduct.clear();
              selectedfilteredInstances.clear();
              selectedfiltereddatabases.clear();
              selectedDatabaseNames = "";
              selectedInstanceNames = "";
              selectedProductNames = "";
              tagSearchBox.setValue("");
          }
    }
    
    /**
     * Filters the full list by a case-insensitive substring of the search text; for example, "db"
     * matches "DBA" and "mydb". checkIfThereAreConflicts() replaces tagList with the matches; it
     * runs after each match, and the last run covers them all. With no match it never runs, so
     * tagList stays cleared. Conflicts use the global map from init(), so a local tag still
     * conflicts with a global tag that is left out of the result.
     */
    @NotifyChange("tagList")
	@Command
	public void doSearch() throws RestException {
		String filter = tagSearchBox.getValue();
		tagList.clear();
		List<Tag> taglist = new ArrayList<>();
		List<Tag> allItems = new ArrayList<>(originalTagList);
		if (filter != null && !filter.isEmpty()) {
			for (Tag item: allItems) {
				if (item.getName().toLowerCase().indexOf(filter.toLowerCase()) >= 0) {
					taglist.add(item);
					checkIfThereAreConflicts(taglist);
				}
			}
		} else {
			taglist.addAll(allItems);
			checkIfThereAreConflicts(taglist);
		}
		
	}
    
    /**
     * Sorting moves rows, so the selection, the clicked row and the details pane are cleared
     * instead of following the rows.
     */
    @NotifyChange({"showTagName","selectedRow","selectedTags"})
    @Command
    public void onSortTags() {
     showTagName=false;
     selectedRow = null;
     selectedTags.clear();
     if(tagList != null) {
         for(Tag tag : tagList){
             tag.setSelected(false);
         }
     }

    }
    
    public Boolean getAddResourcesVisible() {
		return addResourcesVisible;
	}

	public void setAddResourcesVisible(Boolean addResourcesVisible) {
		this.addResourcesVisible = addResourcesVisible;
	}

	/**
	 * Inner class for one database picker: the databases offered and the one picked. The
	 * no-argument constructor leaves the options null.
	 */
	public class DatabaseModel{
    	private List<TagDatabase> databases;
    	
    	private TagDatabase selecteddatabase;

		public DatabaseModel() {
		}

		public DatabaseModel(List<TagDatabase> databases){
			this.databases = databases;
		}
		
		
    	public TagDatabase getSelecteddatabase() {
			return selecteddatabase;
		}

		public void setSelecteddatabase(TagDatabase selecteddatabase) {
			this.selecteddatabase = selecteddatabase;
		}

		public List<TagDatabase> getDatabases() {
			return databases;
		}
		
		public void setDatabases(List<TagDatabase> databases) {
			this.databases = databases;
		}    	

	}
}
