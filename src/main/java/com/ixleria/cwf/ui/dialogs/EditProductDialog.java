/*
 * Backs a ZK MVVM dialog that edits one product's location, connecting user, password, short name
 * and instance name. init takes the product from the arguments of the execution that opened the
 * dialog, keeps a clone as the baseline and masks the password with a placeholder. save builds an
 * UpdateProduct request in which each field left empty, or a password left as the placeholder, is
 * sent as null and restored locally from the clone. After a successful REST update the dialog
 * triggers an instance refresh, closes and redirects to the product list. Failures show an alert
 * and leave the dialog open.
 */
package com.ixleria.cwf.ui.dialogs;

import com.ixleria.common.Utility;
import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.cwf.model.InstanceAlreadyExistsException;
import com.ixleria.cwf.model.Product;
import com.ixleria.cwf.model.UpdateProduct;
import com.ixleria.server.web.DashboardUtils;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.springframework.security.BadCredentialsException;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.Init;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class EditProductDialog {
    protected static final Logger log = Logger.getLogger(EditProductDialog.class);
    private static final long serialVersionUID = 1L;
    public static final String ZUL_URL = "/dialogs/editProductDialog.zul";
    private final String domainConstraint = "[A-Za-z0-9_\\-]+\\\\[A-Za-z0-9_\\-]+";
    private final String locationConstraint = "([0-9]{1,3}.){3}([0-9]{1,3})";
    private Product product;
    private Product originalProduct;
    private String help;
    private boolean isCloseLinkFocus;
    /**
     * Shown in the password box in place of the real value; save treats it as "password not
     * changed".
     */
    private String passwordPlaceholder = "**********";

    @Command
    public void close(@BindingParam("comp") Window window) {
        window.detach();
    }

    public String getHelp() {
        return help;
    }

    public Product getProduct() {
        return product;
    }

    public boolean getCloseLinkFocus() {
        return isCloseLinkFocus;
    }

    /**
     * Sets the flag read through getCloseLinkFocus; init calls it, so the flag is true from the
     * first binding.
     */
    public void doCloseLinkFocus() {
        isCloseLinkFocus = true;
    }

    /**
     * The clone in originalProduct is the baseline that save uses to restore any field the user
     * cleared.
     */
    @Init
    public void init() throws Exception {
        @SuppressWarnings("unchecked")
        HashMap<String, Product> args = (HashMap<String, Product>) Executions.getCurrent().getArg();
        doCloseLinkFocus();

        if (args.containsKey("product")) {
            product = args.get("product");
            originalProduct = product.clone();
        }

        // The bound product never shows the real password; only originalProduct still holds it.
        product.setConnectionPassword(passwordPlaceholder);
        help = "http://wiki.vendor.example/display/dashboard";
    }

    /**
     * Clears any earlier error mark on the box, then throws WrongValueException, which ZK shows on
     * that textbox, whenever the typed value fails domainConstraint.
     */
    @Command
    public void onChangingUserNameTextBox(@BindingParam("val") String val, @BindingParam("comp") Textbox account)
            throws WrongValueException {
        Clients.clearWrongValue(account);

        if (!Utility.isMatchingRegex(val, domainConstraint)) {
            throw new WrongValueException(account, ELFunctions.getMessage("Labels.user-domain-can-not-be-empty"));
        }
    }

    /**
     * Copies every field into the request first, then blanks are turned into nulls. For example,
     * if the location is cleared, the request carries location null and the on-screen product gets
     * its original location back.
     */
    @Command
    public void save(@BindingParam("comp") Window window) {
        UpdateProduct updateProduct = new UpdateProduct();
        updateProduct.setLocation(product.getLocation());
        updateProduct.setConnectionUser(product.getConnectingUser());
        updateProduct.setShortName(product.getShortName());
        updateProduct.setConnectionPassword(product.getConnectionPassword());
        updateProduct.setInstanceName(product.getInstanceName());
        // This is set before the request, so it stays set even when the update fails.
        Sessions.getCurrent().setAttribute("InvalidateCacheProduct", true);
        if (product.getLocation().isEmpty()) {
            updateProduct.setLocation(null);
            product.setLocation(originalProduct.getLocation());
        }

        if (product.getConnectingUser().isEmpty()) {
            updateProduct.setConnectionUser(null);
            product.setConnectingUser(originalProduct.getConnectingUser());
        }

        // Both a blank box and the untouched placeholder count as "no change", so neither is ever
        // sent as a password.
        if (product.getConnectionPassword().isEmpty()
                || product.getConnectionPassword().equals(passwordPlaceholder)) {
            updateProduct.setConnectionPassword(null);
            product.setConnectionPassword(originalProduct.getConnectionPassword());
        }

        if (product.getInstanceName().isEmpty()) {
            updateProduct.setInstanceName(null);
            product.setInstanceName(originalProduct.getInstanceName());
        }

        if (product.getShortName().isEmpty()) {
            updateProduct.setShortName(null);
            product.setShortName(originalProduct.getShortName());
        }

        // If the update throws, the matching alert is shown and the window stays open, because
        // updateProduct detaches it only after saveProduct returns.
        try {
            updateProduct(window, updateProduct);
            DashboardUtils.removeSessionAttributes();
        } catch (BadCredentialsException e) {
            WebUtil.showAlertBoxWithOutIcon("Labels.invalid-credentials", "Labels.error");
        } catch (InstanceAlreadyExistsException e) {
            WebUtil.showAlertBoxWithOutIcon("Labels.product-instance-exists", "Labels.error");
        } catch (RestException e) {
            WebUtil.showAlertBoxWithOutIcon("Messages.product.not.saved", "Labels.error");
        }
    }

    /**
     * The order matters: the refresh, detach and redirect run only if saveProduct returns
     * normally.
     */
    private void updateProduct(Window window, UpdateProduct updateProduct) throws RestException,
            InstanceAlreadyExistsException {
        saveProduct(product.getProductId(), updateProduct);
        WebUtil.triggerInstanceRefreshEvent();

        window.detach();
        // The "_blank" target opens the product list in a new browser window or tab.
        Executions.getCurrent().sendRedirect("/manageProducts.zul", "_blank");
    }

    /**
     * Logs the failure, then rethrows the same exception. Java's precise rethrow lets catch
     * (Exception) still fit the narrower throws clause.
     */
    private void saveProduct(int productId, UpdateProduct updatedProduct) throws RestException,
            InstanceAlreadyExistsException {
        try {
            CoreRestClient.getInstance().updateSpecificProduct(productId, updatedProduct);
        } catch (Exception e) {
            log.error(e);
            throw e;
        }
    }

    public void setProduct(Product product) {
        this.product = product;
    }

}
