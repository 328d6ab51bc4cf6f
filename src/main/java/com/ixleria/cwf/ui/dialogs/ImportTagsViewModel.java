/*
 * Backs the tag-import dialog, where each incoming tag is renamed as a copy, merged into an
 * existing dashboard tag or imported as it is before saving. init takes the conflicting and
 * original tags passed at creation, adjusts per-tag flags and picks the title and conflict
 * message. The sendTag, getvalue and mergeOrImportTags commands record each choice in copiedTags,
 * mergedTags or importedTags and enable saving. save checks that every named non-dashboard tag was
 * resolved, sends the lists through CoreRestClient and reloads the page. close discards the
 * choices and posts a global init command.
 */
package com.ixleria.cwf.ui.dialogs;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.common.rest.RestResponse;
import com.ixleria.core.tags.RenameTag;
import com.ixleria.core.tags.Tag;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.bind.annotation.GlobalCommand;
import org.zkoss.bind.annotation.Init;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class ImportTagsViewModel {
	public static final String ZUL_URL = "/administration/tags/conflictTagDialog.zul";
	public static final String TITLE_LABEL_CONFLICT="Import Tags - Conflicts";
	public static final String TITLE_LABEL="Import Tags";
	private Logger logger = Logger.getLogger(ImportTagsViewModel.class);
	/**
	 * init replaces this with the caller's list object, so the clear calls in save and close empty
	 * that same list.
	 */
	List<Tag> conflictingTagList = new ArrayList<Tag>();
	List<Tag> originalTagList = new ArrayList<Tag>();
	private String tagName;
	/**
	 * Starts true and is set to false by merge, import or a successful rename; no command here
	 * sets it back to true.
	 */
	private boolean saveDisabled = true;
	/**
	 * copiedTags, mergedTags and importedTags hold the tags resolved each way;
	 * checkIfAllTagsResolved tests membership with contains, so it relies on Tag.equals.
	 */
	List<Tag> copiedTags = new ArrayList<Tag>();
	List<RenameTag> renameTags = new ArrayList<RenameTag>();
	List<Tag> importedTags = new ArrayList<Tag>();
	List<Tag> mergedTags = new ArrayList<Tag>();
	/**
	 * Keyed by tag name, so importing a second tag with the same name replaces the first entry.
	 */
	Map<String,Tag> importTagsMap = new HashMap<String,Tag>();
	String titleLabel;
	boolean displayConflictMessage;
	
	
	@Init
	@NotifyChange("conflictingTagList")
	public void init(@ExecutionArgParam("conflictingTags") List<Tag> conflictingTagList,@ExecutionArgParam("originalTags") List<Tag> originalList) {
		// Set when any tag reports a conflict; it selects the conflict title and turns on the
		// conflict message at the end of init.
		boolean isConflicted =false;
		for (Tag tag : conflictingTagList) {
			// A named tag whose product is named "IxleriaDashboard" already exists in the dashboard,
			// so it can be neither global nor merged.
			if(tag.getName()!=null&&tag.getProduct().getName().equals("IxleriaDashboard")){
				tag.setGlobaltag(false);
			tag.setMergeLinkVisible(false);
			}
	
			// Tags without a name lose both options too, and checkIfAllTagsResolved ignores them.
			if(tag.getName()==null){
				tag.setGlobaltag(false);
				tag.setMergeLinkVisible(false);
			}
			
		
			if(tag.isConflict()){
				isConflicted=true;
			}
		}
		
		this.originalTagList=originalList;
		this.conflictingTagList=conflictingTagList;
		
		if(!isConflicted){
			titleLabel=TITLE_LABEL;
			displayConflictMessage=false;
		}else{			
			titleLabel=TITLE_LABEL_CONFLICT;
			displayConflictMessage=true;
		}
		
		
	}

	public List<Tag> getConflictingTagList() {
		return conflictingTagList;
	}

	public void setConflictingTagList(List<Tag> conflictingTagList) {
		this.conflictingTagList = conflictingTagList;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	public boolean isSaveDisabled() {
		return saveDisabled;
	}

	public void setSaveDisabled(boolean saveDisabled) {
		this.saveDisabled = saveDisabled;
	}


	public String getTitleLabel() {
		return titleLabel;
	}

	public void setTitleLabel(String titleLabel) {
		this.titleLabel = titleLabel;
	}

	public boolean isDisplayConflictMessage() {
		return displayConflictMessage;
	}

	public void setDisplayConflictMessage(boolean displayConflictMessage) {
		this.displayConflictMessage = displayConflictMessage;
	}


	@NotifyChange("conflictingTagList")
	@Command
	public void sendTag(@BindingParam("comp")Tag tagToBeCopied){
		// Shows the rename textbox that getvalue later reads, and hides the merge link so the two
		// choices are not offered together.
		tagToBeCopied.setTextboxisvisible(true);		
		tagToBeCopied.setMergeLinkVisible(false);
	}
	
	@Command
	@NotifyChange({"conflictingTagList","saveDisabled"})
	public void getvalue(@BindingParam("comp")String newName, @BindingParam("tag") Tag tagToBeCopied,@BindingParam("comp1")Textbox textbox)  {
		// An empty textbox raises WrongValueException with an empty message, which ends the
		// command with nothing recorded.
		if(!StringUtils.isEmpty(textbox.getText())&&null!=textbox.getText()){
		for (Tag tag : originalTagList) {// the new name must not be used by an existing dashboard tag
			// The comparison ignores case, so "Sales" clashes with an existing dashboard tag
			// "sales"; a rejected name marks the tag critical, clears its new name and returns
			// before saveDisabled or copiedTags change.
			if (tag.getName().equalsIgnoreCase(newName)&&tag.getProduct().getName().equals("IxleriaDashboard")) {
				WebUtil.showAlertBoxWithOutIcon("Messages.tag-name-change", "Labels.alert");

			    tagToBeCopied.setStatusIconUrl(ELFunctions.getImageURLWithoutSize("critical"));
			    tagToBeCopied.setNewName("");
				return ;
			}
		}	
		
		saveDisabled = false;
		// copiedtag is the same object as tagToBeCopied, so the conflict flag, icon and disabled
		// link all apply to the row shown in the list.
		Tag copiedtag = tagToBeCopied;
		copiedtag.setNewTagName(newName);
		copiedTags.add(copiedtag);
		copiedtag.setConflict(false);
		tagToBeCopied.setStatusIconUrl(ELFunctions.getImageURLWithoutSize("ok"));
		tagToBeCopied.setLinkDisbaled(true);
		tagToBeCopied.setTextboxisvisible(false);
		
	
		}else{
		throw new WrongValueException(textbox,"");
		}
		
	}
	
	@Command
	@NotifyChange({"conflictingTagList","saveDisabled"})
	public void mergeOrImportTags(@BindingParam("comp")Tag tag)  {
		Tag globalTag;
		// Saving is enabled before any check, even when the Import branch returns with an alert;
		// save still blocks through checkIfAllTagsResolved.
		saveDisabled = false;
		globalTag=null;
		// Only a tag whose label is "Merge" goes through the merge path; globalTag stays null
		// unless some conflicting tag with the same lower-case name belongs to the dashboard, and
		// when it stays null the setResources call below throws.
		if(tag.getLabel().equals("Merge")){
			for (Tag gtag : conflictingTagList) {
				// When a dashboard tag with the same lower-case name is found, globalTag becomes
				// the passed tag itself, so setResources writes tag's own resources back onto it.
				if(null!=gtag.getName()&&gtag.getNameInLowerCase().equals(tag.getNameInLowerCase())&&gtag.getProduct().getName().equals("IxleriaDashboard")){
					globalTag=tag;
					tag.setConflict(false);
				}
				
			}
			globalTag.setResources(tag.getResources());
			mergedTags.add(globalTag);
		}
		
		if(tag.getLabel().equals("Import")){
			for(Tag existingTag:originalTagList){// a dashboard tag with the same name already exists
				// Unlike the rename check, this name comparison is case-sensitive: "Sales" passes
				// when only "sales" exists.
				if(existingTag.getProduct().getName().equals("IxleriaDashboard")&&existingTag.getName().equals(tag.getName())){
					WebUtil.showAlertBoxWithOutIcon("Messages.tag-already-exists", "Labels.alert");
					return ;
				}
			}
			importedTags.add(tag);
			importTagsMap.put(tag.getName(), tag);
		}
		// This runs for any label, including one that is neither "Merge" nor "Import"; such a tag
		// is marked done but joins no list, so checkIfAllTagsResolved still counts it as
		// unresolved.
		tag.setGlobaltag(false);
		tag.setLinkDisbaled(true);
		tag.setStatusIconUrl(ELFunctions.getImageURLWithoutSize("ok"));
		
	}
	
	/**
	 * Returns true only if every named tag from another product is in one of the three lists; an
	 * empty conflictingTagList gives true.
	 */
	private boolean checkIfAllTagsResolved(){
		for(Tag tag: conflictingTagList){
			if(tag.getName()!=null && !tag.getProduct().getName().equals("IxleriaDashboard")){
			if(!copiedTags.contains(tag)&&!mergedTags.contains(tag)&&!importedTags.contains(tag)){
			return false;
			}
		}
		}
		return true;
	}
	
	@GlobalCommand
	@Command
	@NotifyChange({"conflictingTagList"})
	public void save(@BindingParam("comp")Window window) throws RestException{		
		if(!checkIfAllTagsResolved()){
			WebUtil.showAlertBoxWithOutIcon("Messages.resolve-tag-conflicts", "Labels.alert");
			return ;
		}
		RestResponse response = null;
		// Renamed tags are sent in one request and merged and imported tags in a second; a 401 or
		// another failure on the first stops before the second is sent, and the dialog stays open.
		if(CollectionUtils.isNotEmpty(copiedTags)){
			response=CoreRestClient.getInstance().importTags(copiedTags);
		if(response.getHttpReturnCode()==401){
			WebUtil.showAlertBoxWithOutIcon("Messages.not-authorized", "Labels.alert");
			return;
		}else if(response.getHttpReturnCode()>=300){
			WebUtil.showAlertBoxWithOutIcon("Errors.core-services-request-failed", "Labels.error");
			return;
		}
		}
			
		if(CollectionUtils.isNotEmpty(mergedTags)||CollectionUtils.isNotEmpty(importedTags)){
			// Merged tags come before imported ones in the single request.
			List<Tag> finalImportList=new ArrayList<Tag>();
			finalImportList.addAll(mergedTags);
			finalImportList.addAll(importedTags);
			response=CoreRestClient.getInstance().importTags(finalImportList);
			if(response.getHttpReturnCode()==401){
				WebUtil.showAlertBoxWithOutIcon("Messages.not-authorized", "Labels.alert");
				return;
			}else if(response.getHttpReturnCode()>=300){
				WebUtil.showAlertBoxWithOutIcon("Errors.core-services-request-failed", "Labels.error");
				return;
			}
		}
		
		// After both requests succeed the shared list is cleared, the dialog detached, and a
		// redirect to an empty URL reloads the current page.
		conflictingTagList.clear();
		window.detach();		
		Executions.sendRedirect("");
	}

	
	@Command
	public void close(@BindingParam("comp")Window window){
		// Sends nothing to the server; the global init command lets the parent view model refresh.
		conflictingTagList.clear();
		window.detach();
		BindUtils.postGlobalCommand(null, null, "init", null); // notify the parent view model
	}

}
