/*
 * Sends remote host, port, user and password, bound from the dialog, along with a product id given
 * as an execution argument, to the migration web service. migrateProduct turns each known failure
 * message into a labelled error alert and returns. On any other outcome it reports success and
 * logs the user out. close only detaches the dialog window.
 */
package com.ixleria.cwf.ui.dialogs;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.common.rest.RestResponse;
import com.ixleria.server.web.WebUtil;

import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ExecutionArgParam;
import org.zkoss.bind.annotation.Init;
import org.zkoss.zel.impl.util.Objects;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Window;

/**
 * This class is used to migrate the current Product using the given details e.g host, user, port, etc.
 */
public class MigrateProductViewModel {
    private String host;
    private Integer port;
    private String user;
    private String password;
    private int productId;

    public String gethost() {
        return host;
    }

    public void sethost(String host) {
        this.host = host;
    }

    public Integer getport() {
        return port;
    }

    public void setport(Integer port) {
        this.port = port;
    }

    public String getuser() {
        return user;
    }

    public void setuser(String user) {
        this.user = user;
    }

    public String getpassword() {
        return password;
    }

    public void setpassword(String password) {
        this.password = password;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    /**
     * The product id comes only from the execution argument named productId, so the caller that
     * opens the dialog must supply it.
     */
    @Init
    public void init(@ExecutionArgParam("productId") int productId) {
        this.productId = productId;
    }

    /**
     * On clicking of close button of dialog window, it will detach
     * the window component.
     *
     * @param window window component
     */
    @Command
    public void close(@BindingParam("comp") Window window) {
        window.detach();
    }

    /**
     * Calls the web service to migrate the current product, shows the result
     * and logs the user out on success.
     */
    @Command
    public void migrateProduct() {
        try {
            // Port is an Integer and is passed on unchecked, so it may be null if the field was
            // left empty.
            RestResponse response = CoreRestClient.getInstance().migrateCurrentProduct(host, port, user, password, productId);
            // Objects.equals is null-safe, so a response with no message skips every string branch
            // and is judged by its HTTP code alone.
            if (Objects.equals(response.getMessage(), "InvalidProductId")) {
                WebUtil.showAlertBoxWithOutIcon("Labels.invalid-product-id", "Labels.error");
                return;
            } else if (Objects.equals(response.getMessage(), "ProductNotFound")) {
                WebUtil.showAlertBoxWithOutIcon("Messages.Product-not-found.", "Labels.error");
                return;
            } else if (Objects.equals(response.getMessage(), "UnableToMigrate")) {
                WebUtil.showAlertBoxWithOutIcon("Labels.unable-to-migrate", "Labels.error");
                return;
            } else if (Objects.equals(response.getMessage(), "DashboardUnreachable")) {
                WebUtil.showAlertBoxWithOutIcon("Labels.unable-to-connect-to-remote", "Labels.error");
                return;
            } else if (Objects.equals(response.getMessage(), "NotificationFailed")) {
                WebUtil.showAlertBoxWithOutIcon("Labels.failed-to-notify", "Labels.error");
                return;
            } else if (response.getHttpReturnCode() == 400) {
                WebUtil.showAlertBoxWithOutIconNoFormat(response.getMessage(), "Error", false);
                return;
            }
        } catch (RestException e) {
            // A RestException ends the command with a generic failure box and never reaches the
            // logout.
            WebUtil.showErrorBox("Labels.product-migration-failed", new Object[]{"Labels.error"});
            return;
        }
        // Every response not caught above, including non-400 error codes, counts as a success
        // here.
        WebUtil.showAlertBoxWithOutIcon("Labels.product-migration-successful", "Messages.success");
        Executions.getCurrent().sendRedirect("/j_spring_security_logout", "_self");
    }
}
