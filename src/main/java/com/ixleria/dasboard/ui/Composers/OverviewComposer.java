/*
 * Drives the dashboard overview page's filter: after composing, it renders dashboard view 1
 * through the inherited renderLayout, restores the saved search text, and fills the product and
 * tag listboxes from the REST client. Checkbox events rebuild the selected product ids, the
 * selected tags and the summary strings productText and tagsText. Applying the filter copies those
 * strings into the search box, saves the text and tags in the session, and re-renders the view
 * narrowed to the chosen product ids. Clearing empties the boxes, selections and session
 * attributes, re-renders the full view and redirects the page.
 */
package com.ixleria.dasboard.ui.Composers;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.tags.Tag;
import com.ixleria.core.user.User;
import com.ixleria.cwf.model.Product;
import com.ixleria.server.web.DashboardUtils;
import com.ixleria.server.web.WebUtil;
import com.ixleria.server.web.session.SessionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.zkoss.image.Image;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Bandbox;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class OverviewComposer extends ViewComposer {

	private static final long serialVersionUID = 1L;	
	String productIds;
	/**
	 * Product ids as decimal strings, rebuilt from the listbox selection on each product checkbox
	 * change and passed to DashboardUtils.getDashboardView when the filter is applied.
	 */
	List<String> productIdFilterList = new ArrayList<String>();
	/**
	 * Selected Tag objects, rebuilt on each tag checkbox change and written to the session under
	 * widgetTagSettings on apply.
	 */
	List<Tag> tagsFilterList = new ArrayList<Tag>();
	/**
	 * Starts empty and becomes "Products:" followed by each selected name and ", " after any
	 * product checkbox change, even when nothing is left selected.
	 */
	String productText = "";
	String tagsText = "";
	/**
	 * Key under which the search box text is stored in the session and read back from it.
	 */
	private final static String SEARCH_BOX_KEY="filterText";

	@Wire
	private Textbox filterText;
	@Wire
	private Listbox filterProdutList;	
	@Wire
	private Bandbox productFiterBox;

	@Wire
	private org.zkoss.zul.Popup filterPopup;

	@Wire
	private Image filterButton;

	@Wire
	private Listbox filterTagList;
	@Wire
	private Bandbox tagFilterBox;
	@Wire
	private Button tagFiterBoxOK;

	@Wire
	private Button productFiterBoxOK;

	@Wire
	private org.zkoss.zul.Bandpopup tagFiterBandPopup;
	@Wire
	private org.zkoss.zul.Bandpopup productFiterBandPopup;

	


	@Override
	public void doAfterCompose(Window win) throws Exception {
		// The superclass wires the portal layout and label that renderLayout needs, so it must run
		// before any rendering.
		super.doAfterCompose(win);
		// Loads view 1 without a product filter; renderLayout is skipped when no view comes back.
		view = DashboardUtils.getDashboardView(1);
		if (view != null)
		{
			renderLayout();
		}

		// Restores the text saved by populateSearchBox under the same key, so the search box keeps
		// its content when the page is composed again.
		if(DashboardUtils.getFilterTextFromSession(SEARCH_BOX_KEY) != null){
			filterText.setText(DashboardUtils.getFilterTextFromSession(SEARCH_BOX_KEY));
		}
		
		User currentUser = SessionUtil.getCurrentUser();
		// Both listboxes get their models here; a RestException from either call escapes
		// doAfterCompose.
		getProducts(currentUser);
		getTags();
	}

	private void getProducts(User user) throws RestException {
		List<Product> result = CoreRestClient.getInstance().getAllProducts();
		filterProdutList.setModel(new ListModelList<Product>(result));	
		// Multiple selection lets onSelectFilterProductList add and remove items one at a time and
		// read them all back through getSelectedItems.
		filterProdutList.setMultiple(true);
	}

	private void getTags() throws RestException {
		List<Tag> tagList = CoreRestClient.getInstance().getAllTags();
		filterTagList.setModel(new ListModelList<Tag>(tagList));
		filterTagList.setMultiple(true);
	}


	@Listen("onClick = #filterButton")
	public void onClickFilterText(Event evt){
		// Opens the filter popup anchored below the search box, aligned to its start edge.
		filterPopup.open(filterText, "after_start");
	}

	@Listen("onClick = #filterActionButton")
	public void onClickApplyFilter(Event evt){
		// The search text and selected tags are written to the session before the filtered view is
		// fetched and rendered.
		filterPopup.close();
		populateSearchBox();		
		DashboardUtils.updateFilteredTagsInSession("widgetTagSettings", "selectedTags", tagsFilterList);

		if (productIdFilterList !=null)
		{	
			// Replaces the current view with one limited to the selected product ids; the old
			// layout stays if no view is returned.
			view = DashboardUtils.getDashboardView(1, productIdFilterList);
			if (view != null)
			{
				renderLayout();
			}
		}
		else
			WebUtil.showAlertBoxWithOutIcon("Labels.no-product-for-filter","Labels.alert");
	}

	@Listen("onClick = #clearfilterAction")
	public void onClickClearFilter(Event evt){
		// Each filter input, the id list and both listbox selections are reset, so a later
		// checkbox event starts from an empty selection.
		filterText.setText("");
		tagFilterBox.setText("");
		productFiterBox.setText("");
		productIdFilterList.clear();
		filterProdutList.clearSelection();
		filterTagList.clearSelection();		
		Session session = Sessions.getCurrent();
		// Drops the stored tag filter and search text written by onClickApplyFilter and
		// populateSearchBox.
		session.removeAttribute("widgetTagSettings");
		session.removeAttribute("searchText");		
		view = DashboardUtils.getDashboardView(1);
		if (view != null)
		{
			renderLayout();
		}
		// The empty redirect reloads the current page, so it is recomposed from the cleared
		// session state.
		Executions.getCurrent().sendRedirect("");
	}
	
	private void populateSearchBox() {
	
		// Joins the two summaries; for example "Products:A, " and "Tags:x," give "Products:A,
		// Tags:x,". A null part is dropped, and two null parts give an empty box.
		if((productText!=null && tagsText!=null))
			filterText.setText(productText+tagsText); 
		if((productText!=null && tagsText==null))
			filterText.setText(productText);
		if((productText==null && tagsText!=null))
			filterText.setText(tagsText);
		if((productText==null && tagsText==null ))
			filterText.setText(""); 
		// The combined text is saved under SEARCH_BOX_KEY for doAfterCompose to restore.
		if(filterText.getText() != null){
			DashboardUtils.updateTextInSession("searchText", SEARCH_BOX_KEY, filterText.getText());
		}
	}

	/**
	 * Keeps the listbox selection in step with the clicked checkbox, then rebuilds the id list and
	 * summary from the whole selection rather than patching them.
	 */
	private void onSelectFilterProductList(Event evt) {
		Checkbox checkbox = (Checkbox) evt.getTarget(); 
		// The checkbox sits two levels below its Listitem, so its grandparent is the row to select
		// or deselect.
		Listitem selectedItem = (Listitem)evt.getTarget().getParent().getParent();

		if(checkbox.isChecked()){
			filterProdutList.addItemToSelection(selectedItem);
		}else{
			filterProdutList.removeItemFromSelection(selectedItem);
		}

		productFiterBox.setText("");
		productIdFilterList.clear();
		// Example: selecting products A and B gives "Products:A, B, " and two ids, in the order
		// the selection set returns them.
		productText = "Products:";
		Set<Listitem> selectedProductsItems = filterProdutList.getSelectedItems();
		for (Listitem item: selectedProductsItems) {			
			Product product = (Product)item.getValue();
			productIdFilterList.add(Integer.toString(product.getProductId()));			
			productText=productText+product.getName()+", ";
			// The bandbox text is overwritten on each pass, so it ends up holding the full
			// summary; with nothing selected it stays empty from the reset above.
			productFiterBox.setValue(productText); 
		}	

	}

	/**
	 * Same rebuild as for products, but it collects Tag objects, which onClickApplyFilter stores
	 * in the session.
	 */
	private void onSelectFilterTags(Event evt) {
		Checkbox checkbox = (Checkbox) evt.getTarget(); 
		Listitem selectedItem = (Listitem)evt.getTarget().getParent().getParent();

		if(checkbox.isChecked()){
			filterTagList.addItemToSelection(selectedItem);
		}else{
			filterTagList.removeItemFromSelection(selectedItem);
		}

		tagFilterBox.setText("");
		tagsFilterList.clear();
		// Example: tags x and y give "Tags:x,y," with no space after the commas, unlike the
		// product summary.
		tagsText = "Tags:";		
		Set<Listitem> selectedTagItems = filterTagList.getSelectedItems();		
		for (Listitem item: selectedTagItems) {
			Tag tag = ((Tag)item.getValue());
			tagsFilterList.add(tag);
			StringUtils.join(tagsFilterList, ","); 
			tagsText=tagsText+tag.getName()+",";
			tagFilterBox.setValue(tagsText); 
		}
	}

	@Listen("onClick = #tagFiterBoxOK")
	public void onClickFilterTagDoneButton(Event evt) {
		// Only closes the bandbox; the selection already took effect through onSelectCheckBox.
		tagFilterBox.close();
	}

	@Listen("onClick = #productFiterBoxOK")
	public void onClickFilterProductDoneButton(Event evt) {
		productFiterBox.close();
	}

	/**
	 * Receives every checkbox of this component type in the window and routes it by the id of the
	 * component three levels above, which for a list row is the listbox.
	 */
	@Listen("onCheck = ixleria-cwf-checkbox")
	public void onSelectCheckBox(Event event){
		String id = event.getTarget().getParent().getParent().getParent().getId();
		if(id!=null && id!="")
		{
			// Any other non-null id, not only filterTagList, is handled as a tag selection.
			if(id.equals("filterProdutList"))
			{
				onSelectFilterProductList(event);
			}else
			{
				onSelectFilterTags(event);
			}
		}

	}

}
