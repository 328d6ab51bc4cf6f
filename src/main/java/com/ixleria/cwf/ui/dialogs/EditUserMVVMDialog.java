/*
 * View model for a ZK MVVM dialog that creates a user or edits one, assigning a role for each
 * product. @Init reads the argument map: when it holds "editUser" the dialog runs in edit mode on
 * that user, and otherwise it starts with one empty product and role row. ProductRole rows collect
 * new assignments, and filterProducts keeps any product from being offered twice. save creates the
 * account and then assigns each row, while update sends the full permission list at once. The
 * change commands clear the isDisabled and isCancelEnabled flags, and discardChanges restores them
 * from a snapshot.
 */
package com.ixleria.cwf.ui.dialogs;

import com.ixleria.common.Utility;
import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.common.rest.UnauthorizedException;
import com.ixleria.core.facade.UserFacade;
import com.ixleria.core.user.CreateUser;
import com.ixleria.core.user.Permission;
import com.ixleria.core.user.User;
import com.ixleria.core.user.UserAlreadyExistException;
import com.ixleria.core.user.UserDoesNotExistException;
import com.ixleria.core.user.UserHasNoActiveDirectoryAccess;
import com.ixleria.cwf.model.Product;
import com.ixleria.cwf.model.Role;
import com.ixleria.cwf.model.UpdateUser;
import com.ixleria.cwf.model.UpdateUserPermissions;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.server.web.session.SessionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.SerializationUtils;
import org.apache.log4j.Logger;
import org.zkoss.bind.BindUtils;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.DependsOn;
import org.zkoss.bind.annotation.GlobalCommand;
import org.zkoss.bind.annotation.Init;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Holds the dialog's state for ZK data binding, so each getter and setter pair is a bound property
 * named after its field.
 */
public class EditUserMVVMDialog
{
    /**
     * Id of the first dashboard product instance, set in init; ProductRole.setProduct uses it to
     * choose which roles a row may offer.
     */
    public int DASHBOARD_PRODUCT_ID;

    /**
     * Read from the "operation" entry of the init arguments; discardChanges treats Edit
     * differently from every other value.
     */
    public enum Operation
    {
        Add, Edit, Unknown
    };


    /**
     * One editable product and role row. Its role list depends on the chosen product, so the view
     * rebinds it through the NotifyChange on setProduct.
     */
    public class ProductRole
    {
        private Product product;
        private Role role;
        private List<Role> allRoles;
        private List<Product> allProducts;
        /**
         * Starts true and becomes false on the first non-null product; setting the product back to
         * null does not make it true again.
         */
        private boolean roleToBeDisabled = true;
        private String selectedRole = "";

        @DependsOn({ "roleToBeDisabled", "product" })
        public boolean isRoleToBeDisabled()
        {
            return roleToBeDisabled;
        }

        public void setRoleToBeDisabled(boolean roleToBeDisabled)
        {
            this.roleToBeDisabled = roleToBeDisabled;
        }

        public String getSelectedRole()
        {
            return selectedRole;
        }

        public void setSelectedRole(String selectedRole)
        {
            this.selectedRole = selectedRole;
        }

        /**
         * The result depends only on whether a product is chosen; the role argument is not read.
         */
        @DependsOn("product")
        public boolean isValidRole(Role role)
        {
            return product != null;
        }

        public ProductRole(List<Product> products, List<Role> roles)
        {
            allProducts = products;
            allRoles = roles;
        }

        public Product getProduct()
        {
            return product;
        }

        /**
         * Reselecting a product clears the chosen role text, so a role picked for the old product
         * does not stay with the new one.
         */
        @NotifyChange({ "roleToBeDisabled", "product", "allRoles", "selectedRole" })
        public void setProduct(Product product)
        {
            if (product != null)
            {
                roleToBeDisabled = false;
            }
            this.product = product;
            selectedRole = "";
            // A null product keeps the previous allRoles list, because the return comes before the
            // filtering.
            if (product == null)
            {
                return;
            }
          //Check for the dashboard product selection
            boolean isDashboardSelected = product.getName().equals("IxleriaDashboard");
            boolean isSqlBiSelected = (product.getProductNameWithoutInstanceName().equals("SQLBI"));
            // Starts from the dialog's full roles list, not from allRoles, so each reselection
            // filters afresh instead of narrowing an earlier result.
            List<Role> filteredRoles = new ArrayList<Role>();
            for (Role role : roles)
            {
                if(role.getProductId() == DASHBOARD_PRODUCT_ID){
                    // Keeps a dashboard-product role only when "is one of the two dashboard role
                    // names" matches "the dashboard product is chosen". For example, choosing the
                    // dashboard product leaves only those two roles, and choosing any other
                    // product leaves the dashboard-product roles except those two.
                    if((role.getRoleName().equals("DashboardAdministrator") || role.getRoleName().equals("DashboardGuest")) == isDashboardSelected)
                    filteredRoles.add(role);
                }
            }
            allRoles = filteredRoles;
        }

        public Role getRole()
        {
            return role;
        }

        public void setRole(Role role)
        {
            this.role = role;
        }

        public List<Role> getAllRoles()
        {
            return allRoles;
        }

        public void setAllRoles(List<Role> allRoles)
        {
            this.allRoles = allRoles;
        }

        public List<Product> getAllProducts()
        {
            return allProducts;
        }

        public void setAllProducts(List<Product> allProducts)
        {
            this.allProducts = allProducts;
        }

        /**
         * Worked out from product on each call, unlike roleToBeDisabled, which is stored.
         */
        public boolean isRoleDisabled()
        {
            return product == null;
        }
    }

    protected final static Logger log = Logger.getLogger(EditUserMVVMDialog.class);
    /**
     * Every product from the REST client, loaded in init; it stays null when the dashboard product
     * lookup finds nothing.
     */
    private List<Product> products;
    private List<Role> roles;
    private String account;
    private String displayName;
    private boolean inviteViaMail;
    private String email;
    /**
     * Rows still being added; in edit mode they are extra to userPermissions, which holds the
     * assignments the user already has.
     */
    private List<ProductRole> productRoles;
    private String help;
    protected Operation operation = Operation.Unknown;

    private User selectedUser;
    /**
     * Serialized deep copy of the edited user taken in init, so discardChanges can restore it even
     * after the bound permission list was changed in place.
     */
    private User tempUser;

    public User getSelectedUser()
    {
        return selectedUser;
    }

    public void setSelectedUser(User selectedUser)
    {
        this.selectedUser = selectedUser;
    }

    /**
     * Both lists are filled by populateEditUserDetails, which only appends, so callers reset them
     * before calling it again.
     */
    private List<Product> userProducts = new ArrayList<Product>();
    private List<Product> nonUserProducts = new ArrayList<Product>();
    private final List<Role> userRoles = new ArrayList<Role>();
    private Boolean editUserFunctionality = false;
    private Boolean addMoreFunctionality = false;
    /**
     * Set false by each change command and back to true only by discardChanges in edit mode.
     */
    private Boolean isDisabled = true;
    private Boolean isCancelEnabled = true;
    /**
     * Holds null until addMore, changeVisibility or discardChanges first sets it.
     */
    private Boolean isAddMoreVisible;
    private Boolean isUserEnabled = true;
    private boolean isUserNameFocus;
    /**
     * These fields are filled by Selectors.wireComponents in afterCompose and stay null before it
     * runs.
     */
    @Wire private Checkbox disableuserbox;
    @Wire private Radio userRadio;
    @Wire private Radio groupRadio;
    @Wire private Checkbox assignUserType;
    @Wire private Checkbox inviteUserMail;
    
    private List<Permission> userPermissions;
    private final String emailConstraint = "/((^$)|(^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$))/";
    private final String domainConstraint = "[A-Za-z0-9_\\-]+\\\\[A-Za-z0-9_\\-]+";
    List<Product> selectedProduct = new ArrayList<Product>();
    /**
     * Carries only the account type chosen in assignUserType; createUser copies that type into the
     * user it sends.
     */
    CreateUser user = new CreateUser();
    /**
     * If several roles share the administrator name, the last match wins.
     */
    private int dashboardRoleID;
    /**
     * The argument map from init; afterCompose checks it again for the edit key.
     */
    private Map<String, Object> map;
    private int currentUserID;
    private int selectedUserId;

    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view) throws RestException
    {
        Selectors.wireComponents(view, this, false);
        Selectors.wireEventListeners(view, this);
        // Users may not disable their own account: the checkbox is locked when the edited user is
        // the signed-in user.
        if (map.containsKey("editUser"))
        {
            if (selectedUser.getId() == SessionUtil.getCurrentUser().getId())
            {
                disableuserbox.setDisabled(true);
            }
        }
    }

    /**
     * A global command, so any binder in the desktop can trigger it for the currently selected
     * user.
     */
    @GlobalCommand
    @NotifyChange("users")
    public void deleteUser()
    {
        try{
            User currentUser = SessionUtil.getCurrentUser();
            int userId = selectedUser.getId();
            ArrayList<User> usersForDelete = new ArrayList<User>();
            {
                // Self-deletion is refused before the confirmation is shown.
                if (currentUser.getId() == userId)
                {
                    WebUtil.showAlertBoxWithOutIcon("Messages.error-self-user-remove", "Labels.error");
                    return;
                }
                else
                {
                    usersForDelete.add(selectedUser);
                }
                boolean result = WebUtil.showConfirmationBox("Messages.users-delete-confirmation-message",
                        "Messages.users-delete-confirmation-title");
                if (result)
                {
                    try
                    {
                        UserFacade.deleteUsers(usersForDelete);
                        // An empty redirect reloads the current page, so the user list is read
                        // again after the delete.
                        Executions.getCurrent().sendRedirect("");
                    }
                    catch (UnauthorizedException e)
                    {
                        WebUtil.showAlertBoxWithOutIcon("Labels.administration-unauth-delete-users", "Labels.error");
                    }
                    catch (RestException ex)
                    {
                        WebUtil.showErrorBox(ex, "Labels.administration-failed-delete-users");
                    }
                }
            }
        }
        catch (Exception e)
        {
            // The exception is logged and then rethrown, so it still reaches ZK's error handling.
            log.error(e);
            throw e;
        }
    }




    /**
     * Adds a row only after every current row has a product, so a new row is never stacked on an
     * empty one.
     */
    @Command
    @NotifyChange({ "productRoles", "isAddMoreVisible", "addMoreFunctionality" })
    public void addMore()
    {
        for (ProductRole pr : productRoles)
        {
            if (pr.getProduct() == null)
            {
                WebUtil.showAlertBoxWithOutIcon("Messages.user-with-no-permissions-assigned", "Labels.error");
                return;
            }
        }
        List<Product> newproducts;
        // Edit mode offers only products the user lacks; add mode offers every product. Either
        // way, products already chosen in a row are removed.
        if (editUserFunctionality)
            newproducts = filterProducts(productRoles, nonUserProducts);
        else
            newproducts = filterProducts(productRoles, products);
        if (!newproducts.isEmpty())
        {
            // Hidden after each add; changeVisibility shows it again once a product is chosen and
            // more remain.
            isAddMoreVisible = false;
            productRoles.add(new ProductRole(newproducts, roles));
        }
        else
        {
            WebUtil.showAlertBoxWithOutIcon("Labels.no-more-products-available", "Labels.error");
        }
    }

    /**
     * Opens the first new-permission row in edit mode and disables the button that triggered it
     * until discardChanges enables it again.
     */
    @NotifyChange({ "addMoreFunctionality", "productRoles" })
    @Command
    public void addPerm(@BindingParam("comp") Button addNewUserPermission)
    {
        // If the user already has a permission on as many products as exist, there is nothing left
        // to offer.
        if (userProducts.size() == products.size())
        {
            WebUtil.showAlertBoxWithOutIcon("Labels.no-more-products-available", "Labels.error");
            return;
        }
        addMoreFunctionality = true;
        productRoles.add(new ProductRole(nonUserProducts, roles));
        addNewUserPermission.setDisabled(true);
    }

    /**
     * Passes both failures on unchanged to save, which turns each into its own alert.
     */
    private void assignPermission(Permission permission) throws RestException, UnauthorizedException
    {
        try
        {
            CoreRestClient.getInstance().assignPermission(permission);
        }
        catch (RestException e)
        {
            throw e;
        }
        catch (UnauthorizedException e)
        {
            throw e;
        }

    }

    /**
     * Maps the radio choice and checkbox to a one-letter type: User gives "N" when checked and "U"
     * when not, and Group gives "M" when checked and "G" when not. Any other radio value leaves
     * the type unchanged.
     */
    @Command
    @NotifyChange({ "isDisabled", "isCancelEnabled" })
    public void assignUserType(@BindingParam("comp") Checkbox monitoringTypeUser, @BindingParam("comp1") Radiogroup rg)
   
    {
        isDisabled = false;
        setIsCancelEnabled(false);
        if (rg.getSelectedItem().getValue().equals("User"))
        {
            if (monitoringTypeUser.isChecked())
            {
                user.setType("N");
            }
            else
            {
                user.setType("U");
            }
        }
        else if (rg.getSelectedItem().getValue().equals("Group"))
        {
            if (monitoringTypeUser.isChecked())
            {
                user.setType("M");
            }
            else
            {
                user.setType("G");
            }
        }
    }

    /**
     * Runs when a row's selection changes; it marks the dialog as changed and tells other binders
     * through a global command.
     */
    @Command
    @NotifyChange({ "isAddMoreVisible", "isDisabled", "isCancelEnabled" })
    public void changeVisibility()
    {
        isDisabled = false;
        setIsCancelEnabled(false);
        BindUtils.postGlobalCommand(null, null, "onChangingUserDetailComponent", null);
        // Add-more is hidden once the rows hold every product that addMore would offer.
        if (filterProducts(productRoles, editUserFunctionality ? nonUserProducts : products).isEmpty())
        {
            isAddMoreVisible = false;
        }
        else
        {
            isAddMoreVisible = true;
        }

    }

    /**
     * Detaching removes the window from the page without saving anything.
     */
    @Command
    public void close(@BindingParam("comp") Window window)
    {
        window.detach();

    }
    
    
    /**
     * In edit mode the bound fields are reset from the snapshot and the added rows are dropped; in
     * add mode the right-hand dialog is reset through a global command.
     */
    @NotifyChange({ "selectedUser", "editUserFunctionality", "userPermissions", "account", "displayName",
            "isUserEnabled", "isAddMoreVisible", "productRoles", "addMoreFunctionality", "isDisabled", "isCancelEnabled"})
    @Command
    public void discardChanges(@BindingParam("window")Window window, @BindingParam("comp") Button addNewUserPermission)
    {
        // The snapshot is cloned again instead of assigned, so later in-place edits cannot reach
        // tempUser and a second discard still restores the original.
        selectedUser = (User) SerializationUtils.clone(tempUser);
         if(operation == Operation.Edit )
         {
            if (selectedUser.getId() == SessionUtil.getCurrentUser().getId())
            {
                disableuserbox.setDisabled(true);
            }

            userPermissions = selectedUser.getPermissions();
            account = selectedUser.getAccount();
            displayName = selectedUser.getDisplayName();  
            isUserEnabled = selectedUser.isEnabled();
            isAddMoreVisible = false;
            productRoles.clear();
            addMoreFunctionality = false;
            isDisabled = true;
            isCancelEnabled = true;
            // Enables the add-permission button again, which addPerm disabled.
            addNewUserPermission.setDisabled(false);
         }
         else
         {
             BindUtils.postGlobalCommand(null, null, "resetRightDialog", null);
         }       
    }
    
    /**
     * Returns the id the server gives the new account; save needs that id to assign the rows'
     * permissions.
     */
    private int createUser(String account, String displayName) throws RestException, UserAlreadyExistException,
            UserDoesNotExistException, UserHasNoActiveDirectoryAccess
    {
        CreateUser newUser = new CreateUser();
        newUser.setAccount(account);
        newUser.setDisplayName(displayName);
        newUser.setType(user.getType());

        return CoreRestClient.getInstance().createUser(newUser).getUserID();
    }

    /**
     * Removes an existing permission only from the local list. The change reaches the server on
     * the next update, which sends the whole list.
     */
    @NotifyChange({ "userPermissions", "nonUserProducts", "isDisabled", "isCancelEnabled" })
    @Command
    public void deleteSelectedPermisson(@BindingParam("permisson") Permission permission) throws RestException
    {
        isDisabled = false;
        isCancelEnabled = false;
        try
        {
            boolean isPermDeleteConfirmed = WebUtil.showConfirmationBoxWithIcon(
                    "Messages.permissions-delete-confirmation-message",
                    "Messages.permissions-delete-confirmation-message-title", "/images/confirm_question.svg", true,
                    (Object) null);
            if (isPermDeleteConfirmed)
            {
                // userPermissions is the edited user's own list, so this also changes
                // selectedUser; tempUser keeps the old list for discardChanges.
                userPermissions.remove(permission);
                // Both product lists are replaced before the rebuild, because
                // populateEditUserDetails only appends to them.
                nonUserProducts = new ArrayList<Product>();
                userProducts = new ArrayList<Product>();
                populateEditUserDetails();
            }
        }
        catch (Exception e)
        {
            log.error(e);
            WebUtil.showAlertBoxWithOutIcon("Messages.permission.not.removed", "Labels.error");

        }

    }

    /**
     * Returns, in order, the products whose name no row has chosen yet. For example, with products
     * A, B and C and rows holding A and an empty row, it returns B and C.
     */
    private List<Product> filterProducts(List<ProductRole> productRoles, List<Product> products)
    {
        List<Product> filteredProducts = new ArrayList<Product>();
        List<Product> selectedProducts = new ArrayList<Product>();
        for (ProductRole productRole : productRoles)
        {
            if (productRole.getProduct() != null)
                selectedProducts.add(productRole.getProduct());
        }
        for (Product product : products)
        {
            boolean productAlreadySelected = false;
            for (Product selectedpd : selectedProducts)
            {
                // Matches by name rather than by object, so separately loaded Product instances of
                // the same product still count as chosen.
                if ((product.getName().equals(selectedpd.getName())))
                {
                    productAlreadySelected = true;
                }
            }
            if (!productAlreadySelected)
            {
                filteredProducts.add(product);
            }
        }
        return filteredProducts;
    }

    public String getAccount()
    {
        return account;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public Boolean getAddMoreFunctionality()
    {
        return addMoreFunctionality;
    }

    public Boolean getEdit()
    {
        return editUserFunctionality;
    }

    public Boolean getEditUserFunctionality()
    {
        return editUserFunctionality;
    }

    public String getEmail()
    {
        return email;
    }

    public String getHelp()
    {
        return help;
    }

    public boolean getInviteViaMail()
    {
        return inviteViaMail;
    }

    public Boolean getIsAddMoreVisible()
    {
        return isAddMoreVisible;
    }

    public Boolean getIsDisabled()
    {
        return isDisabled;
    }

    public Boolean getIsUserEnabled()
    {
        return isUserEnabled;
    }

    public void setIsUserEnabled(Boolean isUserEnabled)
    {
        this.isUserEnabled = isUserEnabled;
    }

    public List<ProductRole> getProductRoles()
    {
        return productRoles;
    }

    public List<Product> getProducts()
    {
        return products;
    }

    public List<Role> getRoles()
    {
        return roles;
    }

    public List<Permission> getUserPermissions()
    {
        return userPermissions;
    }

    public int getCurrentUserID()
    {
        return currentUserID;
    }

    public void setCurrentUserID(int currentUserID)
    {
        this.currentUserID = currentUserID;
    }

    /**
     * Loads products and roles and then sets up edit or add mode. If the dashboard product lookup
     * returns nothing, it returns early with an empty row list and with products and roles still
     * null.
     */
    @Init
    public void init(@BindingParam("operation") Map<String, Object> args) throws Exception
    {
        // Sets the flag the view reads through getUserNameFocus to focus the account field.
        doFocusUserName();
        map = args;
        productRoles = new ArrayList<ProductRole>();
        operation = (Operation) args.get("operation");
        // The dashboard product's id is needed before any ProductRole filters roles, so it is read
        // first.
        List<Product> products = CoreRestClient.getInstance().getProductInstances("IxleriaDashboard",
                "3.1.0.2", "firstinstance");
        if(CollectionUtils.isEmpty(products)){
            return;
        }else{
            DASHBOARD_PRODUCT_ID = products.get(0).getProductId();
            this.products = CoreRestClient.getInstance().getAllProducts();    
            roles = CoreRestClient.getInstance().getRoles();
        }
        productRoles = new ArrayList<ProductRole>();
        help = "http://wiki.example/display/dashboard";
        for (Role role : roles)
        {
            if (role.getRoleName().equals("DashboardAdministrator"))
            {
                dashboardRoleID = role.getRoleId();
            }
        }
        // Kept so the view and afterCompose can tell when the edited user is the signed-in user.
        currentUserID = SessionUtil.getCurrentUser().getId();
        // Edit mode takes the user from the arguments, snapshots it and splits the products into
        // those the user has and those it lacks.
        if (map.containsKey("editUser"))
        {
            editUserFunctionality = true;
            selectedUser = (User) map.get("editUser");
            tempUser = (User) SerializationUtils.clone(selectedUser);
            userPermissions = selectedUser.getPermissions();
            account = selectedUser.getAccount();
            displayName = selectedUser.getDisplayName();
            email = "user emailId";
            isUserEnabled = selectedUser.isEnabled();
            populateEditUserDetails();
            selectedUserId = selectedUser.getId();
        }
        else
        {
            // Add mode starts with one empty row offering every product.
            productRoles.add(new ProductRole(this.products, roles));
        }
    }

    public boolean isValidProduct(ProductRole productRole)
    {
        return true;
    }

    /**
     * A row's role can be chosen only after its product is.
     */
    public boolean isValidRole(ProductRole productRole)
    {
        if (productRole.getProduct() != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Marks the dialog as changed before validating, so even a rejected value enables the buttons
     * bound to these flags.
     */
    @Command
    @NotifyChange({ "isDisabled", "isCancelEnabled" })
    public void onChangingUserNameTextBox(@BindingParam("val") String val, @BindingParam("comp") Textbox account) throws WrongValueException
    {
            BindUtils.postGlobalCommand(null, null, "onChangingUserDetailComponent", null);
            isDisabled = false;
            setIsCancelEnabled(false);
            // Clears the previous error first, so a corrected value removes the old message.
            Clients.clearWrongValue(account);
        
            // The account must be two parts, each made of letters, digits, underscores or hyphens,
            // joined by a single backslash; for example "ab\cd" passes, while "abcd" throws.
            if(!Utility.isMatchingRegex(val,domainConstraint))
            {
                throw new WrongValueException(account, ELFunctions.getMessage("Labels.user-domain-can-not-be-empty"));
            }
    }
    
 
    /**
     * Clearing the checkbox sets the user to disabled; checking it again does not set
     * isUserEnabled back to true here.
     */
    @Command
    @NotifyChange({ "isDisabled", "isCancelEnabled"})
    public void disableUser(@BindingParam("comp") Checkbox disableuser)
    {
        isDisabled = false;
        setIsCancelEnabled(false);
        if(!disableuser.isChecked())
        {
            isUserEnabled = false;
        }
    }
    
    
    @Command
    @NotifyChange({ "isDisabled", "isCancelEnabled"})
    public void onChangeComponent()
    {
        isDisabled = false;
        setIsCancelEnabled(false);
        BindUtils.postGlobalCommand(null, null, "onChangingUserDetailComponent", null);
    }

    /**
     * Maps each existing permission to its product and role by id. It appends to userProducts,
     * nonUserProducts and userRoles, so it relies on the caller for reset lists.
     */
    public void populateEditUserDetails() throws RestException
    {
        // Only the first product and the first role with a matching id are taken for each
        // permission.
        for (Permission p : userPermissions)
        {
            for (Product product : products)
            {
                if (p.getProductid() == product.getProductId())
                {
                    userProducts.add(product);
                    break;
                }
            }
            for (Role role : roles)
            {
                if (p.getRoleid() == role.getRoleId())
                {
                    userRoles.add(role);
                    break;
                }
            }
        }
        // Uses indexOf, which goes by Product.equals, while filterProducts matches by name.
        for (Product product : products)
        {
            if (userProducts.indexOf(product) < 0)
            {
                nonUserProducts.add(product);
            }
        }
        // When the user already has every product, nonUserProducts becomes the full products list
        // itself rather than a copy.
        if (nonUserProducts.isEmpty())
            nonUserProducts = products;
    }

    /**
     * Creates the account first and then assigns one permission per row. Each row needs both a
     * product and a role, or the last catch shows the not-saved alert.
     */
    @Command
    public void save(@BindingParam("comp") Window window) throws Exception
    {
        try
        {
            int userId = createUser(account, displayName);
            // Permissions go one request at a time, so a failure partway leaves the earlier ones
            // assigned.
            for (ProductRole role : productRoles)
            {
                Permission permission = new Permission();
                permission.setUserid(userId);
                permission.setRoleid(role.getRole().getRoleId());
                permission.setProductid(role.getProduct().getProductId());
                assignPermission(permission);
            }
            WebUtil.showAlertBox(ELFunctions.getLabel("Messages.user-saved-sucessfully"),
                    ELFunctions.getLabel("Labels.information"), "/images/info_white.svg", false);
            window.detach();
            // After the success alert, the window closes and the page reloads to show the new
            // user.
            Executions.getCurrent().sendRedirect("");
        }
        catch (UnauthorizedException e)
        {
            WebUtil.showAlertBoxWithOutIcon("Labels.administration-unauth-delete-users", "Labels.error");
        }
        catch (UserDoesNotExistException e)
        {
            WebUtil.showAlertBoxWithOutIcon("Messages.not-a-vaid-domain-user", "Labels.error");

        }
        catch (UserAlreadyExistException e)
        {
            WebUtil.showAlertBoxWithOutIcon("Messages.duplicate-user", "Labels.error");
        }
        catch (UserHasNoActiveDirectoryAccess e)
        {
            WebUtil.showAlertBoxWithOutIcon("Messages.user-no-active-directory-access", "Labels.error");
        }
        catch (Exception e)
        {
            WebUtil.showAlertBoxWithOutIcon("Messages.user.not.saved", "Labels.error");
        }
    }

    public void setAccount(String account)
    {
        this.account = account;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public void setAddMoreFunctionality(Boolean addMoreFunctionality)
    {
        this.addMoreFunctionality = addMoreFunctionality;
    }

    public void setEditUserFunctionality(Boolean editUserFunctionality)
    {
        this.editUserFunctionality = editUserFunctionality;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setInviteViaMail(boolean inviteViaMail)
    {
        this.inviteViaMail = inviteViaMail;
    }

    public void setIsDisabled(Boolean isDisabled)
    {
        this.isDisabled = isDisabled;
    }

    public void setProductRoles(List<ProductRole> productRoles)
    {
        this.productRoles = productRoles;
    }

    public void setProducts(List<Product> products)
    {
        this.products = products;
    }

    public void setRoles(List<Role> roles)
    {
        this.roles = roles;
    }

    public void setUserPermissions(List<Permission> userPermissions)
    {
        this.userPermissions = userPermissions;
    }

    /**
     * Read by the view to decide whether the account field gets focus.
     */
    public boolean getUserNameFocus()
    {
        return isUserNameFocus;
    }

    public void doFocusUserName()
    {
        isUserNameFocus = true;
    }

    /**
     * Sends the account, display name, enabled flag and the full permission list in one update,
     * made of the existing permissions followed by the new rows. For example, two existing
     * permissions and one complete new row send three entries.
     */
    @Command
    public void update(@BindingParam("comp") Window window, @BindingParam("emailTextBox") final Textbox userEmailTextBox)
    {
        // At least one existing permission or new row is required.
        if (userPermissions.isEmpty() && productRoles.size() == 0)
        {
            WebUtil.showAlertBoxWithOutIcon("Messages.user-with-no-permissions", "Labels.error");
            return;
        }
         List<UpdateUserPermissions> permissions = new ArrayList<UpdateUserPermissions>();
         for (Permission p : userPermissions)
         {
             UpdateUserPermissions newUserPermissions = new UpdateUserPermissions();
             newUserPermissions.setProductId(p.getProductid());
             newUserPermissions.setRoleId(p.getRoleid());
             permissions.add(newUserPermissions);
         }
         List<Integer> pids = new ArrayList<Integer>();
         List<Integer> rids = new ArrayList<Integer>();
         for(ProductRole pr: productRoles)
         {
             // One incomplete row cancels the whole update before anything is sent.
             if (pr.getProduct() == null || pr.getRole() == null)
             {
                 WebUtil.showAlertBoxWithOutIcon("Messages.user-permission-incomplete", "Labels.error");
                 return;
             }
             pids.add(pr.getProduct().getProductId());
             rids.add(pr.getRole().getRoleId());
         }
         // pids and rids are filled together, so index i pairs the same row's product and role.
         for(int i=0;i<pids.size();i++)
         {
             UpdateUserPermissions newUserPermissions = new UpdateUserPermissions();
             newUserPermissions.setProductId(pids.get(i));
             newUserPermissions.setRoleId(rids.get(i));
             permissions.add(newUserPermissions);
         }
        UpdateUser updateUser = new UpdateUser();
        updateUser.setAccount(account);
        updateUser.setDisplayName(displayName);
        updateUser.setPermissions(permissions);
        updateUser.setIsEnabled(isUserEnabled);
         try
         {
             // Uses the id of selectedUser, which discardChanges may have replaced with the
             // snapshot clone; the id is the same.
             CoreRestClient.getInstance().updateUser(selectedUser.getId(), updateUser);
             // The rows are cleared only once the update is sent, so a failed update keeps the
             // newly added rows for the next try.
             productRoles.clear();
             boolean result = WebUtil.showAlertBoxWithOutIcon("Messages.user.saved", "Messages.success");
             if (result)
             {
                 window.detach();
                 Executions.getCurrent().sendRedirect("");
             }
         }
         catch (UnauthorizedException e)
         {
             WebUtil.showAlertBoxWithOutIcon("Labels.administration-unauth-delete-users", "Labels.error");
         } catch (UserDoesNotExistException udx)
         {
             log.error(udx);
             WebUtil.showAlertBoxWithOutIcon("Messages.not-a-vaid-domain-user", "Labels.error");
         }
         catch (Exception e)
         {
             log.error(e);
             WebUtil.showAlertBoxWithOutIcon("Messages.user.not.saved", "Labels.error");
         }
        
    }
    
    public Boolean getIsCancelEnabled()
    {
        return isCancelEnabled;
    }

    public void setIsCancelEnabled(Boolean isCancelEnabled)
    {
        this.isCancelEnabled = isCancelEnabled;
    }

    public int getDashboardRoleID()
    {
        return dashboardRoleID;
    }

    public void setDashboardRoleID(int dashboardRoleID)
    {
        this.dashboardRoleID = dashboardRoleID;
    }

    public int getSelectedUserId()
    {
        return selectedUserId;
    }

    public void setSelectedUserId(int selectedUserId)
    {
        this.selectedUserId = selectedUserId;
    }
}
