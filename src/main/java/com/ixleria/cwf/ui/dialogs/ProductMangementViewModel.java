/*
 * Backs the product management dialog through ZK MVVM binding. The @Init method loads registered
 * and local products over REST, and afterCompose wires components and fills the search box from
 * that list. Choosing a grid row in showEditableProduct deep-copies the product, and the form then
 * edits the shared list entry directly. saveProduct sends the edits as an UpdateProduct; closeEdit
 * and some save failures restore the row from the copy. Registration reads fields set by
 * displaySelectedProduct and the product combobox, and each field's change command validates it
 * against one of the regex constants. A successful register or unregister logs the session out.
 */
package com.ixleria.cwf.ui.dialogs;

import com.ixleria.ccl.IxleriaSearch;
import com.ixleria.common.Utility;
import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.common.rest.RestResponse;
import com.ixleria.cwf.model.AddProduct;
import com.ixleria.cwf.model.InstanceAlreadyExistsException;
import com.ixleria.cwf.model.LocalProduct;
import com.ixleria.cwf.model.Product;
import com.ixleria.cwf.model.UpdateProduct;
import com.ixleria.server.web.DashboardUtils;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.security.BadCredentialsException;
import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.Init;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class ProductMangementViewModel {

   /**
    * Shared logger; the private saveProduct overload logs each REST failure here before rethrowing
    * it to the command.
    */
   protected static final Logger log = Logger.getLogger(EditProductDialog.class);
   public static final String ZUL_URL = "/dialogs/editProductDialog.zul";
   // Regex constraints used to validate the form fields
	private final String domainConstraint = "[A-Za-z0-9_\\-]+\\\\"
			+ "[A-Za-z0-9_\\-]+";
	private final String locationConstraint = "([0-9]{1,3}\\.){3}([0-9]{1,3})";
	/**
	 * One or more ASCII letters or digits; a space, hyphen or underscore fails.
	 */
	private final String instanceConstraint = "[A-Za-z0-9]+";
   /**
    * The only pattern anchored with ^ and $; it takes letters, digits and hyphens, so "web-01"
    * passes and "web_01" fails.
    */
   private final String displayText = "^[a-zA-Z0-9\\-]+$";
   /**
    * Dot-separated labels of letters, digits and hyphens: "db-01.local" passes, while ".local" and
    * "db..local" fail.
    */
   private final String hostText = "[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*";
   /**
    * Digits only, with no range check, so "0" and "70000" both pass.
    */
   private final String portText = "[0-9]+";
   private final String userText = "[A-Za-z0-9]+";
   private final String passwordText = "[A-Za-z0-9]+";
   /**
    * The row being edited; it is the same object as the entry in products, so bound form edits
    * change the grid row at once.
    */
   private Product product;
	/**
	 * Points to the same object as tempProduct (both are assigned in showEditableProduct), so the
	 * save fallbacks and the reset read one copy.
	 */
	private Product originalProduct;
   private String helpEdit;
   private List<Product> products;
   /**
    * Starts as an empty list so bindings have a list before init replaces it.
    */
   private List<LocalProduct> allLocalProducts = new ArrayList<LocalProduct>();
   private LocalProduct localProduct;
   private Boolean showAddProduct = false;
   private Boolean showEditProduct = false;
   private AddProduct addProduct;
   public int selectedProductID;
   public String migrateHost;
   public int migratePort;
   public String migrateUsername;
   public String migratePassword;
   public int migrateProductId;
   /**
    * Page that openMigrateProductDialog opens as a modal window, with the selected product's id.
    */
   public final static String ZUL_FILE = "/administration/products/migrateProductMVVMDialog.zul";   
   public void setAllLocalProducts(List<LocalProduct> allLocalProducts) {
      this.allLocalProducts = allLocalProducts;
   }
   
   public List<LocalProduct> getAllLocalProducts() {
      return allLocalProducts;
   }
   
   public Boolean getShowAddProduct() {
      return showAddProduct;
   }
   
   public void setShowAddProduct(Boolean showAddProduct) {
      this.showAddProduct = showAddProduct;
   }
   
   public Boolean getShowEditProduct() {
      return showEditProduct;
   }
   
   public void setShowEditProduct(Boolean showEditProduct) {
      this.showEditProduct = showEditProduct;
   }
   
   public void setProduct(Product product) {
      this.product = product;
   }
   
   private String name;
   private String displayName;
   private String host;
   /**
    * Kept as text for binding; regProduct parses it with Integer.parseInt, so null or non-digit
    * text throws and is reported as a failed registration.
    */
   private String port;
   private String userName;
   private String password;
   private String version;
   /**
    * Set from the combobox in onChangeProductComboBox and passed to AddProduct as the product
    * name; the name field is not used for this.
    */
   private String productName;
   /**
    * Deep copy taken by serialization when editing starts; resetSelectedProduct copies four of its
    * fields back, and onSortProducts clears it.
    */
   private Product tempProduct;
   private int cwfId = 1;
   /**
    * Base pixel offset for the marker; with it, getMarkerDivPosition puts the fourth row (index 3)
    * at 104 + 30*4 - 15 = 209 px.
    */
   private static int OFFSET = 104;
   /**
    * Starts true; the user-domain and location change commands set it false before they check the
    * value.
    */
   public boolean disableSave = true;
   /**
    * Marker beside the selected row; showEditableProduct positions and shows it, and searchProduct
    * hides it.
    */
   @Wire("#incl #marker")
   private Div markerDiv;
   
   public String getVersion() {
      return version;
   }
   
   public void setVersion(String version) {
      this.version = version;
   }
   
   public String getName() {
      return name;
   }   
   
   public void setName(String name) {
      this.name = name;
   }
   
   public String getUserName() {
      return userName;
   }
   
   public void setUserName(String userName) {
      this.userName = userName;
   }
   
   public String getPassword() {
      return password;
   }
   
   public void setPassword(String password) {
      this.password = password;
   }  
   
   public String getHost() {
      return host;
   }
   
   public void setHost(String host) {
      this.host = host;
   }

   public String getPort() {
      return port;
   }
   
   public void setPort(String port) {
      this.port = port;
   }   
   
   public LocalProduct getLocalProduct() {
      return localProduct;
   }
   
   public void setLocalProduct(LocalProduct localProduct) {
      this.localProduct = localProduct;
   }
   
   public void setProducts(List<Product> products){
      this.products = products;
   }
   
   /**
    * Typed separately and never read from the product; saveProduct will not send without it, and
    * it is cleared after a reset or a credentials error.
    */
   private String connectionPassword;
   /**
    * getMarkerDivPosition has its own fixed page size of 15 and does not read this field.
    */
   private int pageSize = 15;

   public List<Product> getProducts(){
      return products;
   }
   
   public String getDisplayName() {
      return displayName;
   }
   
   public void setDisplayName(String displayName) {
      this.displayName = displayName;
   }
      
   public String getConnectionPassword() {
      return connectionPassword;
   }
   
   public void setConnectionPassword(String connectionPassword) {
      this.connectionPassword = connectionPassword;
   }
	   
   public int getPageSize() {
      return pageSize;
   }

   public void setPageSize(int pageSize) {
      this.pageSize = pageSize;
   }
   
   public boolean isDisableSave() {
      return disableSave;
   }

   public void setDisableSave(boolean disableSave) {
      this.disableSave = disableSave;
   }
      
   @Wire
   private Grid gridAlerts;
   /**
    * Read by searchProduct and setProductSearchModel; it is null until Selectors.wireComponents
    * runs.
    */
   @Wire("#manageProduct #manageProductsDialogWindow #productSearchBox")
   private IxleriaSearch productSearchBox;
   public void setProductSearchModel(List<Product> products) {
      List<String> productNames = new ArrayList<String>();
      for (Product p : products) {
         productNames.add(p.getProductNameWithoutInstanceName());
      }
      // The search box model is set as a list of names without instance names, so two
      // instances of one product appear as duplicate entries.
      productSearchBox.setModel(productNames);
   }
   
   @AfterCompose
   public void afterCompose(@ContextParam(ContextType.VIEW) Component view) {
      // Wiring has to come first: setProductSearchModel writes to productSearchBox, and that field
      // is set only by this call.
      Selectors.wireComponents(view, this, false);
      setProductSearchModel(getProducts());
   }

   /**
    * Runs before afterCompose, so products is loaded by the time the search model is built;
    * unregisterProduct calls it again to reload both lists.
    */
   @Init
   public void init() throws Exception {
      products = CoreRestClient.getInstance().getAllProducts();
      allLocalProducts = CoreRestClient.getInstance().getLocalProducts();
   }

   /**
    * Needs a product under edit, because the reset dereferences both product and tempProduct; the
    * window parameter is not used.
    */
   @Command
   @NotifyChange({ "showAddProduct" , "showEditProduct" ,"product", "connectionPassword" })
   public void closeEdit(@BindingParam("comp") Window window) {
      resetSelectedProduct();
   }

   @NotifyChange({ "connectionPassword" , "product" })
   private void resetSelectedProduct() {
      // Puts the values of the deep copy taken in showEditableProduct back into the shared list
      // entry that the fields are bound to, so its unsaved edits are dropped in the grid too; the
      // password is cleared so it must be entered again.
      product.setLocation(tempProduct.getLocation());
      // The same four fields that saveProduct sends are restored: location, user, instance name
      // and short name.
      product.setConnectingUser(tempProduct.getConnectingUser());
      product.setInstanceName(tempProduct.getInstanceName());
      product.setShortName(tempProduct.getShortName());
      // "*" tells the binder every property of product changed, so the grid row and form redraw
      // with the restored values.
      BindUtils.postNotifyChange(null, null, product, "*");
      connectionPassword = "";
   }

   public String getHelpEdit() {
      return helpEdit;
   }
   
   public Product getProduct() {
      return product;
   }
   
   /**
    * Needs a selected product; its id goes to the migrate page under the key "productId".
    */
   @Command
   public void openMigrateProductDialog() {
      HashMap<String, Integer> arg = new HashMap<String, Integer>();
      arg.put("productId", product.getProductId());
      // A null parent makes the dialog a root window; the map is handed to the new page as its
      // creation argument.
      Window window = (Window) Executions.createComponents(ZUL_FILE, null, arg);
      window.doModal();
   }
   
   /**
    * Fetches a fresh list each time and keeps products whose name contains the filter, ignoring
    * case: "db" matches "MyDB-01". A null or empty filter keeps all of them.
    */
   @NotifyChange({ "products", "product" ,"showEditProduct" })
   @Command
   public void searchProduct() throws RestException {
      String filter = productSearchBox.getValue();
      // The list is cleared and refilled in place, so the object the grid is bound to stays the
      // same.
      products.clear();
      this.product = null;
      // Any selection is dropped, because the rows and their positions change.
      this.showEditProduct = false;
      List<Product> allProducts = CoreRestClient.getInstance().getAllProducts();
      if (filter != null && !filter.isEmpty()) {
         for (Product product : allProducts) {
            if (product.getName().toLowerCase().indexOf(filter.toLowerCase()) >= 0)
               products.add(product);
         }
      }
      else {
         products.addAll(allProducts);
      }
      markerDiv.setVisible(false);
   }
   
   /**
    * Expects domain, backslash, user, e.g. "corp\admin"; either part may hold letters, digits,
    * underscores and hyphens.
    */
   @Command 
   @NotifyChange("disableSave")
   public void onChangingUserNameTextBox(@BindingParam("domVal") final String val,
                                         @BindingParam("comp") final Textbox account) throws WrongValueException {
      disableSave = false;
      // Removes the previous error mark first, so a value that now passes shows no stale message;
      // a failing value throws and marks the box again.
      Clients.clearWrongValue(account);
		if (!(Utility.isMatchingRegex(val, domainConstraint))) {
         throw new WrongValueException(account, ELFunctions.getMessage("Labels.user-domain-can-not-be-empty"));
      }
   }
   
   @Command
   @NotifyChange("disableSave")
   public void onChangingLocationTextBox(@BindingParam("locVal") final String val,
                                         @BindingParam("comp") final Textbox loc) throws WrongValueException {
      disableSave = false;
      Clients.clearWrongValue(loc);
      // Four digit groups joined by dots; each group is not range-checked (999 passes).
      if (!(Utility.isMatchingRegex(val, locationConstraint))) {
         throw new WrongValueException(loc, ELFunctions.getMessage("Labels.product-location-can-not-be-empty"));
      }
   }
   
   /**
    * Unlike the user-domain and location checks, this one leaves disableSave unchanged.
    */
   @Command
   public void onChangingInstanceTextBox(@BindingParam("insVal") final String val,
                                         @BindingParam("comp") final Textbox instan) throws WrongValueException {
      Clients.clearWrongValue(instan);
      if (!(Utility.isMatchingRegex(val, instanceConstraint))) {
         throw new WrongValueException(instan, "Only alphanumeric characters allowed");
      }
   }
   
   @Command
   public void onChangeProductComboBox(@BindingParam("comp") Combobox comboboxDisplay) {
      Clients.clearWrongValue(comboboxDisplay);
      // Keeps the combobox's displayed text, not a selected model item.
      productName = comboboxDisplay.getValue();
   }
   
   @Command
   public void onChangingDisplayTextBox(@BindingParam("displayVal") final String val,
                                        @BindingParam("comp") final Textbox textboxDisplay) throws WrongValueException {
      Clients.clearWrongValue(textboxDisplay);
      if (!(Utility.isMatchingRegex(val, displayText))) {
         throw new WrongValueException(textboxDisplay, ELFunctions.getMessage("Messages.invalid-display-name"));
      }
   }
   
   @Command
   public void onChangingHostTextBox(@BindingParam("hostVal") final String val,
                                     @BindingParam("comp") final Textbox textboxHost) throws WrongValueException {
      Clients.clearWrongValue(textboxHost);
      if (!(Utility.isMatchingRegex(val, hostText))) {
         throw new WrongValueException(textboxHost, ELFunctions.getMessage("Labels.Host-can-not-be-empty"));
      }
   }
   
   /**
    * The port arrives as a string and is checked for digits only; any error is attached to the
    * Intbox.
    */
   @Command
   public void onChangingPortIntBox(@BindingParam("portVal") final String val,
                                    @BindingParam("comp") final Intbox intboxPort) throws WrongValueException {
      Clients.clearWrongValue(intboxPort);
      if (!(Utility.isMatchingRegex(val, portText))) {
         throw new WrongValueException(intboxPort, ELFunctions.getMessage("Labels.Port-can-not-be-empty"));
      }
   }
   
   @Command
   public void onChangingUserTextBox(@BindingParam("userVal") final String val,
                                     @BindingParam("comp") final Textbox textboxUser) throws WrongValueException {
      Clients.clearWrongValue(textboxUser);
      if (!(Utility.isMatchingRegex(val, userText))) {
         throw new WrongValueException(textboxUser, ELFunctions.getMessage("Labels.user-name-can-not-be-empty"));
      }
   }
   
   @Command
   public void onChangingPasswordTextBox(@BindingParam("passwordVal") final String val,
                                         @BindingParam("comp") final Textbox textboxPassword) throws WrongValueException {
      Clients.clearWrongValue(textboxPassword);
      if (!(Utility.isMatchingRegex(val, passwordText))) {
         throw new WrongValueException(textboxPassword, ELFunctions.getMessage("Labels.UI.password-can-not-be-empty"));
      }
   }
   
   /**
    * Sends nothing unless connectionPassword is non-empty; otherwise it only shows an alert, and
    * the product stays as edited.
    */
   @NotifyChange({ "showEditProduct", "product","connectionPassword" })
   @Command
   public void saveProduct(@BindingParam("comp") Window window) 
   {
      if( connectionPassword!=null && !StringUtils.isEmpty(connectionPassword))
      {
         UpdateProduct updateProduct = new UpdateProduct();
         updateProduct.setLocation(product.getLocation());
			updateProduct.setConnectionUser(product.getConnectingUser());
         updateProduct.setShortName(product.getShortName());
			updateProduct.setConnectionPassword(connectionPassword);
			updateProduct.setInstanceName(product.getInstanceName());
         // The session flag is set before the request, so it is set whether or not the update
         // succeeds.
         Sessions.getCurrent().setAttribute("InvalidateCacheProduct", true);
			// Blank fields are sent as null so the server keeps its value, and the local copy
			// falls back to originalProduct, the copy taken in showEditableProduct.
			if (product.getLocation().isEmpty()) {
				updateProduct.setLocation(null);
            product.setLocation( originalProduct.getLocation());
			}
			if (product.getConnectingUser().isEmpty()) {
				updateProduct.setConnectionUser(null);
				product.setConnectingUser(originalProduct.getConnectingUser());
			}
			if (product.getInstanceName().isEmpty()) {
				updateProduct.setInstanceName(null);		
				product.setInstanceName(originalProduct.getInstanceName());
			}
			if (product.getShortName().isEmpty()) {
				updateProduct.setShortName(null);
				product.setShortName(originalProduct.getShortName());
			}
         // Session attributes are cleared only after a successful update; bad credentials keep the
         // edits but clear the password, and the other two errors restore the copy.
         try {
            updateProduct(window, updateProduct);
            DashboardUtils.removeSessionAttributes();
         }
         catch(BadCredentialsException e) 
         {
            WebUtil.showAlertBoxWithOutIcon("Labels.invalid-credentials", "Labels.error");
            this.connectionPassword = "";
         }catch( InstanceAlreadyExistsException e) {
            WebUtil.showAlertBoxWithOutIcon("Labels.product-instance-exists", "Labels.error");
            resetSelectedProduct();
         }
         catch (RestException e) {
				WebUtil.showAlertBoxWithOutIcon("Messages.product.not.saved", "Labels.error");
				resetSelectedProduct();
			}
      }
      else{
			WebUtil.showAlertBoxWithOutIcon("Messages.enter-password", "Labels.error");
      }
   }

	/**
	 * Forwards to the private saveProduct overload with the selected product's id.
	 */
	private void updateProduct(Window window, UpdateProduct updateProduct) throws RestException, InstanceAlreadyExistsException {

		saveProduct(product.getProductId(), updateProduct, window);
   }

	/**
	 * Only HTTP 200 counts as success: the edit panel closes, the row is deselected, a refresh
	 * event fires and the page is redirected. Any other code returns without an alert and leaves
	 * the form open.
	 */
	private void saveProduct(int productId, UpdateProduct updatedProduct, Window window) throws RestException, InstanceAlreadyExistsException
	{
      try {
         RestResponse<Product> response = CoreRestClient.getInstance().updateSpecificProduct(productId, updatedProduct);
			if (response.getHttpReturnCode() == 200) {
				WebUtil.showAlertBoxWithOutIcon("Messages.product-updated-successfully", "Messages.success");
            showEditProduct=false;
				product.setSelected(false);
				WebUtil.triggerInstanceRefreshEvent();
            Executions.getCurrent().sendRedirect("");
			}
		}
		catch (Exception e) {
         log.error(e);
         throw e;
      }
	}   

   /**
    * Clears the add form and hides both panels; unlike closeEdit, it leaves product and
    * tempProduct alone.
    */
   @Command
   @NotifyChange({ "showAddProduct" , "showEditProduct" ,"displayName","localProduct","host","port","userName","password"})
   public void close(@BindingParam("comp") Window window) {
      showEditProduct=false;
      showAddProduct=false;
      displayName="";
      localProduct=null;
      host="";
      port=null;
      userName="";
      password="";
   }
        
   @Command
   @NotifyChange({ "product" })
   public void unregisterProduct() throws RestException {
      int dashboardProductId;
		// The dashboard instance is found by fixed name, version and instance name, before any
		// confirmation; a REST failure here leaves the command without an alert.
		dashboardProductId = CoreRestClient.getInstance().getProductInstances("IxleriaDashboard", "3.1.0.2", "firstinstance").get(0).getProductId();
      
      selectedProductID = product.getProductId();
      // The dashboard product cannot be removed from this dialog.
      if(selectedProductID == dashboardProductId)
      {
         WebUtil.showAlertBoxWithOutIcon("Messages.error-dashboard-remove", "Labels.error");  
         return;
      }
      
      if (!WebUtil.showConfirmationBox("Messages.product-remove-confirmation-message",
            "Messages.product-remove-confirmation-title"))
         return;

      // After a removal, the lists are reloaded, other views are told to refresh, and the user is
      // logged out in the same tab; any failure along the way shows one generic alert.
      try
      {
         CoreRestClient.getInstance().unRegisterSpecifiedProduct(selectedProductID);
         init();
         WebUtil.triggerInstanceRefreshEvent();
         Executions.getCurrent().sendRedirect("/j_spring_security_logout", "_self");
      }
      catch(Exception ex) {
         WebUtil.showAlertBoxWithOutIcon("Labels.administration-failed-remove-product", "Labels.error");
      }
   }

   /**
    * Asks for confirmation, then builds the request from the form fields and productName. Port
    * "8080" parses to 8080, while an empty port throws and ends in the generic failure alert.
    */
   @Command
   @NotifyChange({ "showAddProduct" , "showEditProduct", "products" })
   public void regProduct() {
      
      if (!WebUtil.showConfirmationBox("Messages.product-register-warning", "Messages.register-product-confirm"))
         return;
      
      try {  
         addProduct = new AddProduct(productName, Integer.parseInt(port), getDisplayName(), getHost(),
            null, getUserName(), getPassword());
         // The panel flags are set before the request and stay that way on every path that
         // follows.
         showEditProduct = false;
         showAddProduct = true;
         version = null;   
         RestResponse<AddProduct> response = CoreRestClient.getInstance().registerProduct(addProduct);
         // 404, 400 and 401 each get their own message; any other response with a non-null result
         // is a success and logs out, and a null result shows nothing.
         if (response.getHttpReturnCode() == 404) {
            WebUtil.showErrorBox("Messages.Product-not-found.");
            return;
         } else if (response.getHttpReturnCode() == 400) {
            WebUtil.showAlertBox("Messages.New-Product-Registration-Failed.", "Labels.error", "/images/error_icon.svg", true);
            return;
         } else if (response.getHttpReturnCode() == 401){
            WebUtil.showAlertBox("Labels.invalid-credentials", "Labels.error", "/images/error_icon.svg", true);          
            return;
         }
         else if( response.getResultObject() != null) {
            WebUtil.showAlertBoxWithOutIcon("Messages.New-Product-Registered-Successfully", "Messages.success");
            Executions.getCurrent().sendRedirect("/j_spring_security_logout", "_self");
         } 
      }catch (Exception e) {
         WebUtil.showAlertBox("Messages.New-Product-Registration-Failed.", "Labels.error", "/images/error_icon.svg", true);
         }      
   }
   
   /**
    * A product with id 1 is refused. Otherwise the grid styling is reset, the chosen row is
    * highlighted and marked, and a deep copy is saved for reverting.
    */
   @Command
   @NotifyChange({ "product" , "showAddProduct" , "showEditProduct" })
   public void showEditableProduct(@BindingParam("comp") Product product,
                                   @BindingParam("comp1") Row row,
                                   @BindingParam("comp2") Grid grid) {
      if (product.getProductId() == 1) {
         WebUtil.showAlertBoxWithOutIcon("Labels.edit-dashboard-credentials", "Labels.error");
         showEditProduct = false;
         return;
      } 
      showAddProduct = false;
      // The row's first child must be the Radio, or the cast throws.
      Radio radio = (Radio) row.getFirstChild();
      radio.setSelected(true);
      // Clears style and sclass on every row, so only the row styled next keeps the highlight.
      StyleUtils.initializeGrid(grid);
      if (row != null) {
         row.setStyle("background-color:black;");
         row.setSclass("gridrow-selected");
      }
      int index = products.indexOf(product);
      // The position comes from the row's index in products: index 15 gives 15 % 15 == 0, so 104 +
      // 15 = 119 px, the top slot of the second page.
      markerDiv.setStyle("top:" + StyleUtils.getMarkerDivPosition(index, OFFSET) + "px");
      markerDiv.setVisible(true);
      // SerializationUtils.clone serializes and deserializes the product, so Product must be
      // Serializable; later edits to product don't reach this copy.
      tempProduct = (Product) SerializationUtils.clone(product);
      originalProduct = tempProduct;
      this.product = product;
      showEditProduct = true;
   }

   /**
    * Only switches panels; the radiogroup is not used, and allLocalProducts is reused from init
    * rather than reloaded.
    */
   @Command
   @NotifyChange({ "showAddProduct" , "showEditProduct" ,"allLocalProducts"})
   public void showAddProduct(@BindingParam("radio") Radiogroup rg) throws RestException 
   {
      showAddProduct=true;
      showEditProduct=false;
   }
    
   @Command
   @NotifyChange({ "localProduct", "name", "host", "port", "userName", "displayName" })
   public void displaySelectedProduct( @BindingParam("comp") LocalProduct localProduct)
   {
      // A null selection leaves the form unchanged.
      if (localProduct==null)
         return;
      // grab the selected instance data from the model
      this.name = localProduct.getName();
      this.displayName = localProduct.getDisplayName();
      this.host = localProduct.getServiceHost();
      // The numeric service port becomes text for the port field; the password is not filled in
      // and keeps whatever was typed.
      this.port = Integer.toString(localProduct.getServicePort());
      this.userName = localProduct.getAdministrator();
   }
   
   /**
    * Sorting moves rows, so the selection and its backup copy are dropped and the edit panel is
    * hidden.
    */
   @Command
   @NotifyChange({ "showEditProduct", "product" })
   public void onSortProducts() {
      this.showEditProduct = false;
      this.product = null;
      this.tempProduct = null;
   }

   public int getCwfId() {
      return cwfId;
   }

   public void setCwfId(int cwfId) {
      this.cwfId = cwfId;
   }
}
