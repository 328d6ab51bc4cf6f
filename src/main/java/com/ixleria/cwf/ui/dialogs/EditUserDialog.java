/*
 * Drives a ZK dialog that creates a user account and gives it one permission. The permission is a
 * role on a product. doAfterCompose reads the operation, roles and products from the execution
 * arguments. It keeps only the products the current user administers, binds them to the products
 * combobox and keeps the roles box disabled until a product is picked. Picking a product rebuilds
 * the roles list with the roles allowed for that product. selectedProduct and selectedRole carry
 * the choices to save, which creates the user over REST, then assigns the permission, and closes
 * the window only when both calls succeed.
 */
package com.ixleria.cwf.ui.dialogs;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.core.user.CreateUser;
import com.ixleria.core.user.Permission;
import com.ixleria.core.user.User;
import com.ixleria.cwf.model.Product;
import com.ixleria.cwf.model.Role;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.server.web.session.SessionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.zkoss.zhtml.A;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Button;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class EditUserDialog extends SelectorComposer<Window> {
    private static final long serialVersionUID = 1L;
    public static final String ZUL_URL = "/dialogs/editUserMVVMDialog.zul";
    public static final String EMAIL_CONSTRAINT = "((^$)|(^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$))";

    public enum Operation {
        Add, Edit, Unknown
    }
    /**
     * When a subclass fills this before doAfterCompose runs, the execution argument map is not
     * read.
     */
    protected HashMap<String, Object> args;

    protected Operation operation = Operation.Unknown;
    protected int applicationId;

    protected AnnotateDataBinder binder = null;

    @Wire
    protected Label titleLabel;
    @Wire
    protected Textbox userNameTextBox;
    @Wire
    protected Label userNameTextBoxErrorMessage;
    protected Label errmsg;
    @Wire
    protected Button addButton;
    @Wire
    protected Button saveButton;
    @Wire
    protected Button closeCancelButton;
    @Wire
    protected Textbox userEmailTextBox;
    @Wire
    protected Combobox rolesCombobox;
    @Wire
    protected Combobox productsCombobox;
    @Wire
    protected A closeLink;
    private ListModelList<Role> rolesModel;
    private ListModelList<Product> productsModel;
    private List<Product> products;
    private List<Role> roles;
    HashMap<Integer, List<Integer>> productRole;
    /**
     * Ids chosen in the comboboxes. Both stay 0 until a selection is made, and save sends them as
     * they are.
     */
    int selectedRole;
    int selectedProduct;
    private User currentUser;

    {
        productRole = new HashMap<Integer, List<Integer>>();
    }

    /**
     * Reads the dialog arguments, sets up the email check and builds the bound products model.
     * Keys missing from args leave the matching field unchanged.
     */
    @Override
    public void doAfterCompose(Window comp) throws Exception {
        super.doAfterCompose(comp);

        currentUser = SessionUtil.getCurrentUser();
        if (args == null) {
            args = (HashMap<String, Object>) Executions.getCurrent().getArg();
        }
        if (args.containsKey("operation")) {
            operation = (Operation) args.get("operation");
        }

        if (args.containsKey("roles")) {
            roles = (List<Role>) args.get("roles");
        }

        if (args.containsKey("products")) {
            products = (List<Product>) args.get("products");
        }
        // ZK's "/regex/: message" constraint form makes the box show the localized message when
        // the entered text does not match.
        userEmailTextBox.setConstraint("/" + EMAIL_CONSTRAINT + "/: "
                + ELFunctions.getMessage("Messages.UI.email-address-is-invalid"));
        rolesCombobox.setDisabled(true);
        // Filtering happens before the model is built, so the combobox lists only products this
        // user may administer.
        products = filterProducts(products);

        binder = new AnnotateDataBinder(comp);

        productsModel = new ListModelList<Product>(products);
        binder.bindBean("products", productsModel);
        binder.bindBean("operation", operation);
        // loadAll pushes the bound beans into the components annotated in the page.
        binder.loadAll();

        userNameTextBox.setFocus(true);
    }

    /**
     * A core admin gets every product. Any other user gets only the products where isProductAdmin
     * is true for that product's name and instance name. The result is always a new list.
     */
    private List<Product> filterProducts(List<Product> products) {
        List<Product> filteredProducts = new ArrayList<>();
        if (currentUser.isCoreAdmin()) {
            filteredProducts.addAll(products);
        } else {
            for (Product product : products) {
                if (currentUser.isProductAdmin(product.getName(), product.getInstanceName())) {
                    filteredProducts.add(product);
                }
            }
        }

        return filteredProducts;
    }

    /**
     * Removes names from a copy while iterating the untouched original, so the loop never changes
     * the list it walks. List.remove drops the first element equal to the role.
     */
    private List<Role> filterRoleBasedOnProduct(List<Role> roles, Product product) {
        List<Role> filteredRoles = new ArrayList<>(roles);
        // The "IxleriaCWF" product drops the three Product* roles; any other product drops
        // CoreAdministrator and CoreGuest.
        if (product.getName().equals("IxleriaCWF")) {
            for (Role role : roles) {
                String roleName = role.getRoleName();
                if (roleName.equals("ProductAdministrator") || roleName.equals("ProductGuest")
                        || roleName.equals("ProductUser")) {
                    filteredRoles.remove(role);
                }
            }
        } else {
            for (Role role : roles) {
                String roleName = role.getRoleName();
                if (roleName.equals("CoreAdministrator") || roleName.equals("CoreGuest")) {
                    filteredRoles.remove(role);
                }
            }
        }

        return filteredRoles;
    }

    @Listen("onClick = ixleria-cwf-button#cancelButton")
    public void closeEventHandler() {
        getSelf().detach();
    }

    @Listen("onClick = a#closeLink")
    public void closeWindow() {
        getSelf().detach();
    }

    /**
     * The index refers to rolesModel, which setSelectedProduct rebuilt. Index -1 (nothing
     * selected) keeps the previous selectedRole.
     */
    @Listen("onChange = #rolesCombobox")
    public void setSelectedRole() {
        int selectedRoleIndex = rolesCombobox.getSelectedIndex();
        if (selectedRoleIndex != -1) {
            Role role = rolesModel.get(selectedRoleIndex);
            selectedRole = role.getRoleId();
        }
    }

    /**
     * Resolves the chosen product from productsModel by index. Clearing the selection disables the
     * roles box but keeps the last selectedProduct.
     */
    @Listen("onChange = #productsCombobox")
    public void setSelectedProduct() {
        int selectedProductIndex = productsCombobox.getSelectedIndex();
        if (selectedProductIndex != -1) {
            Product product = productsModel.get(selectedProductIndex);
            selectedProduct = product.getProductId();
            List<Role> filteredRoles = filterRoleBasedOnProduct(roles, product);
            // A new model on each product change drops roles not valid for that product;
            // selectedRole goes back to 0 until a role is picked again.
            selectedRole = 0;
            rolesModel = new ListModelList<Role>(filteredRoles);
            rolesCombobox.setModel(rolesModel);
            rolesCombobox.setDisabled(false);
        } else {
            rolesCombobox.setDisabled(true);
        }
    }

    /**
     * checkEmptyUserNameTextBox throws on an empty name and otherwise returns false, so this
     * branch runs exactly when the name is not empty.
     */
    @Listen("onClick = ixleria-cwf-button#saveButton")
    public void save() {
        String userAccount = userNameTextBox.getText();
        if (!checkEmptyUserNameTextBox()) {
            // On a failed create, -1 comes back and nothing more is done.
            int userId = createUser(userAccount);
            if (userId == -1) {
                return;
            }
            Permission permission = new Permission();
            permission.setRoleid(selectedRole);
            permission.setProductid(selectedProduct);
            permission.setUserid(userId);
            // The window closes only when the permission is assigned; each failure shows its error.
            if (assignPermission(permission)) {
                closeWindow();
            }
        }
    }

    /**
     * Any exception from the REST call is shown in an error box and turned into false.
     */
    private boolean assignPermission(Permission permission) {
        try {
            CoreRestClient.getInstance().assignPermission(permission);
            return true;
        } catch (Exception e) {
            WebUtil.showErrorBox(e, "Messages.user.not.saved");
            return false;
        }
    }

    /**
     * Sends the account with type "U"; the new user's id comes from the REST response.
     */
    private int createUser(String account) {
        CreateUser user = new CreateUser();
        user.setAccount(account);
        user.setType("U");
        // -1 is returned when createUser throws, after its error is shown.
        int uid = -1;
        try {
            uid = CoreRestClient.getInstance().createUser(user).getUserID();
        } catch (Exception e) {
            WebUtil.showErrorBox(e, "Messages.user.not.saved");
        }
        return uid;
    }

    /**
     * Runs on blur and from save. An empty box throws WrongValueException against the error label;
     * otherwise it returns false, meaning "not empty".
     */
    @Listen("onBlur = #userNameTextBox")
    public boolean checkEmptyUserNameTextBox() throws WrongValueException {
        if (userNameTextBox.getText().isEmpty()) {
            throw new WrongValueException(userNameTextBoxErrorMessage, "You cannot leave this field empty");
        }
        return false;
    }

}
