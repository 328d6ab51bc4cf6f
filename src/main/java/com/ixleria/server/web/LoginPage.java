/*
 * Login window that checks the browser and whether the core services can run before it offers the
 * login form. afterCompose wires fields and listeners, then calls checkBrowser, which only shows a
 * warning panel. Next, canRun asks the core service facade for its status and collects readable
 * reasons in errorMessages; on failure the requirements panel replaces the login panel. On success
 * the page records the client time-zone offset in the session and prefills the user name from a
 * cookie or request parameter. submit encrypts the typed credentials into the j_ fields and
 * submits form f.
 */
package com.ixleria.server.web;

import com.ixleria.common.rest.EncryptionHelper;
import com.ixleria.common.rest.RestException;
import com.ixleria.common.rest.ServiceStatus;
import com.ixleria.common.rest.ServiceStatusResponse;
import com.ixleria.core.facade.CoreServiceFacade;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Components;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.event.ClientInfoEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vlayout;
import org.zkoss.zul.Window;

public class LoginPage extends Window implements AfterCompose {

    protected static final Logger log =
            Logger.getLogger(LoginPage.class);
    static final long serialVersionUID = 1L;
    

    /**
     * Warning panel, hidden at the start of checkBrowser and shown with its labels by
     * showIEVersionNotCompatible or showBrowserNotCompatible.
     */
    @Wire
    protected Vlayout browserCheckDiv;

    @Wire
    protected Label browserCheckTitle;

    @Wire
    protected Label browserCheckLabel1;

    @Wire
    protected Label browserCheckLabel2;

    @Wire
    protected Label browserCheckLabel3;

    @Wire
    protected Label browserCheckLabel4;

    /**
     * Shown in place of loginPanelDiv when canRun fails; errorLabel and errorMessagesDiv get the
     * title and the reasons.
     */
    @Wire
    protected Vlayout applicationRequirementsDiv;

    @Wire
    protected Label errorLabel;

    @Wire
    protected Div errorMessagesDiv;

    @Wire
    protected Div loginPanelDiv;

    @Wire
    protected Textbox username;

    @Wire
    protected Textbox password;

    /**
     * submit writes the encrypted user name and password into these two fields before form f is
     * submitted.
     */
    @Wire
    protected Textbox j_username;

    @Wire
    protected Textbox j_password;

    protected AnnotateDataBinder binder;

    /**
     * Filled by canCoreRun and canServiceRun; canRun then turns each entry into one label.
     */
    List<String> errorMessages = new ArrayList<String>();

    public void afterCompose() {
        // wireVariables fills the component fields and wireEventListeners hooks up the @Listen
        // method submit. Both must run before checkBrowser and canRun touch the fields.
        Components.wireVariables(
                this, this);
        Components.addForwards(
                this, this);
        Selectors.wireEventListeners(
                this, this);
        checkBrowser();

        // Only when the core services can run is the session's DBA_VISIBLE attribute removed and
        // the login panel shown.
        if (canRun()) {
            Sessions.getCurrent().removeAttribute(WebUtil.DBA_VISIBLE);
            applicationRequirementsDiv.setVisible(false);
            loginPanelDiv.setVisible(true);

            binder = new AnnotateDataBinder(this);
            // The browser sends onClientInfo with its time zone. The raw offset in milliseconds,
            // without daylight saving, is stored in the session; UTC+1 gives 3600000.
            final EventListener<ClientInfoEvent> listener =
                    new EventListener<ClientInfoEvent>() {

                        public void onEvent(ClientInfoEvent evt) {
                            final int tzOffset =
                                    evt.getTimeZone()
                                            .getRawOffset();
                            Sessions.getCurrent().setAttribute(
                                    "ixleria-web-console-tz-offset", tzOffset);
                        }
                    };
            addEventListener(
                    "onClientInfo", listener);
            // The user name comes first from the session cookie, then from the user request
            // parameter; either way it is read as Base64 text.
            String userName = null;
            final Cookie cookie =
                    WebUtil
                            .getCookieByName(
                                    (HttpServletRequest) Executions.getCurrent()
                                            .getNativeRequest(), "ixleria-cwf-session");
            if (cookie != null) {
                // The cookie value holds pairs joined by ":", each split as key--value, for
                // example "ixleria-cwf-username--dXNlcg==:x--null".
                final String[] keyValuePairArray = cookie.getValue().split(":");
                final Map<String, String> keyValuePairs =
                        new HashMap<String, String>();
                for (final String keyValuePair : keyValuePairArray) {
                    // A pair without exactly one "--" separator maps its first part to null, as
                    // does a value spelled null in any letter case. For example, "x--null" and
                    // "abc" both give a null value.
                    final String[] split = keyValuePair.split("--");
                    String value = null;
                    if (split.length == 2) {
                        value = split[1];
                        if (value.toLowerCase().equals("null")) {
                            value = null;
                        }
                    }

                    keyValuePairs.put(
                            split[0], value);

                }
                // A key present with a null value leaves userName null, so the request parameter
                // is tried next.
                if (keyValuePairs.containsKey("ixleria-cwf-username")) {
                    userName = keyValuePairs.get("ixleria-cwf-username");
                }

            }
            if (userName == null) {
                userName =
                        Executions.getCurrent().getParameter(
                                "user");
            }
            if (userName != null){
               // Decodes the Base64 text as UTF-8; focus then goes to the password, since the name
               // is already filled in.
               String convertedUser= new String(DatatypeConverter.parseBase64Binary(userName), StandardCharsets.UTF_8);
                username.setValue(convertedUser);
                password.setFocus(true);
            }else{
                username.setFocus(true);
            }
            
            // Exposes the vendor website address to bound components; loadAll then pushes it into
            // the page.
            binder.bindBean("vendorWebsiteString", "http://www.vendor.example");
            binder.loadAll();
        }

    }

    /**
     * Hides the warning first, then shows it when the user agent or browser type is missing, when
     * IE is below version 9, or when the browser is not recognised as Chrome or Firefox. It never
     * hides the login panel.
     */
    private void checkBrowser() {
        browserCheckDiv.setVisible(false);
        final String agent =
                Executions.getCurrent().getHeader("user-agent");
        final String browser =
                Executions.getCurrent().getBrowser();

        if (agent == null || browser == null) {
            showBrowserNotCompatible();
        } else {
            if (browser.equalsIgnoreCase("ie")) {
                final double version =
                        Executions.getCurrent().getBrowser("ie");
                // For example, IE 8.0 gets the IE warning, while 11.0 gets none.
                if (version < 9.0) {
                    showIEVersionNotCompatible();
                }
            } else if (!isChrome(
                    browser, agent) && !isFirefox(
                            browser, agent)) {
                showBrowserNotCompatible();
            }
        }
    }

    /**
     * Returns true only when canCoreRun succeeds. Otherwise it sets the requirement title, appends
     * one "H4 block" label per collected message, and swaps the login panel for the requirements
     * panel.
     */
    private boolean canRun() {
        String errorTitleKey = null;
        if (!canCoreRun()) {
            errorTitleKey = "Labels.cwf-application-requirement-not-met";
        }

        if (errorTitleKey != null) {
            errorLabel.setValue(ELFunctions.getLabel(errorTitleKey));
            for (final String errorMessage : errorMessages) {
                final Label errorMessageLabel =
                        new Label(errorMessage);
                errorMessageLabel.setSclass("H4 block");
                errorMessagesDiv.appendChild(errorMessageLabel);
            }
            applicationRequirementsDiv.setVisible(true);
            loginPanelDiv.setVisible(false);

        }
        return errorTitleKey == null;
    }

    /**
     * Refreshes the facade's base URL, then reads the service status. Any exception, including the
     * one canServiceRun throws for a null status, adds three messages: service unavailable, the
     * service URL ("N/A" if the failure came before it was read), and the root cause's message.
     */
    private boolean canCoreRun() {
        String serviceUrl = "N/A";
        try {
            CoreServiceFacade.refreshServiceBaseUrl();
            serviceUrl = CoreServiceFacade.getServiceUrl();
            return canServiceRun(CoreServiceFacade.getServiceStatus(),
                    "Messages.core-services");
        } catch (final Exception x) {
            errorMessages.add(ELFunctions
                    .getLabel("Labels.ixleria-core-services-service-not-available"));
            errorMessages.add(ELFunctions.getMessageWithParams(
                    "Labels.service-url", serviceUrl));
            errorMessages.add(RestException.getRootException(x).getMessage());
            log.error(
                    ELFunctions.getMessage("Labels.ixleria-core-services-service-not-available"),
                    x);
            return false;
        }
    }

    /**
     * Returns true when the response says the services can run. Otherwise, for each service
     * status, it adds the label for its state and any REST fault message, then returns false. A
     * null response throws, so canCoreRun reports the services as unavailable.
     */
    private boolean canServiceRun(ServiceStatusResponse serviceStatusResponse,
            String errorMessagesHeaderKey) throws Exception {
        if (serviceStatusResponse == null) {
            throw new Exception(ELFunctions.getLabel("Labels.service-response-about-status-empty"));
        }
        if (serviceStatusResponse.canRun()) {
            return true;
        }
        final List<ServiceStatus> serviceStatuses =
                serviceStatusResponse.getServiceStatuses();
        if (serviceStatuses != null) {
            for (final ServiceStatus serviceStatus : serviceStatuses) {
                errorMessages.add(ELFunctions.getLabel(serviceStatus.getState()
                        .getI18Nkey()));
                if (serviceStatus.getRestFault() != null) {
                    errorMessages.add(serviceStatus.getRestFault().getMessage());
                }
            }
        }

        return false;
    }

    /**
     * The agent must contain both "Safari/" and "Chrome/" and must not contain "OPR/", and the
     * browser type must be webkit. A plain Safari agent, with no "Chrome/", fails.
     */
    private boolean isChrome(final String browser, final String agent) {
        final boolean isSafari = agent.matches("(.*)(Safari/)(.*)");
        final boolean isChrome = agent.matches("(.*)(Chrome/)(.*)");
        final boolean isOpera = agent.matches("(.*)(OPR/)(.*)");
        return browser.equalsIgnoreCase("webkit") && isSafari && isChrome
                        && !isOpera;
    }

    /**
     * Any browser with browser type gecko counts; the agent text is not examined.
     */
    private boolean isFirefox(final String browser, final String agent) {
        return browser.equalsIgnoreCase("gecko");
    }

    /**
     * Shows the IE title and all four IE labels.
     */
    private void showIEVersionNotCompatible() {
        browserCheckDiv.setVisible(true);
        browserCheckTitle.setValue(ELFunctions
                .getLabel("Labels.UI.browser.check.IE.title"));
        browserCheckLabel1.setValue(ELFunctions
                .getLabel("Labels.UI.browser.check.IE.part1"));
        browserCheckLabel2.setValue(ELFunctions
                .getLabel("Labels.UI.browser.check.IE.part2"));
        browserCheckLabel3.setValue(ELFunctions
                .getLabel("Labels.UI.browser.check.IE.part3"));
        browserCheckLabel4.setValue(ELFunctions
                .getLabel("Labels.UI.browser.check.IE.part4"));
    }

    /**
     * Uses only the first label and hides the other three, which the IE warning uses.
     */
    private void showBrowserNotCompatible() {
        browserCheckDiv.setVisible(true);

        browserCheckTitle.setValue(ELFunctions
                .getLabel("Labels.UI.browser.check.unsupported.title"));
        browserCheckLabel1.setValue(ELFunctions
                .getLabel("Labels.UI.browser.check.unsupported"));
        browserCheckLabel2.setVisible(false);
        browserCheckLabel3.setVisible(false);
        browserCheckLabel4.setVisible(false);
    }

    /**
     * Runs on a click of the login button or on Enter in any ixleria-cwf-textbox.
     */
    @Listen("onClick = ixleria-cwf-button#loginButton;onOK = ixleria-cwf-textbox")
    public void submit(final Event evt) throws Exception {
        try {
            final String userName = username.getValue();
            final String password = this.password.getValue();
            // Empty entries are not encrypted and leave the matching j_ field unchanged.
            if (!StringUtils.isEmpty(userName)) {
                j_username.setValue(EncryptionHelper.quickEncrypt(userName));
            }
            if (!StringUtils.isEmpty(password)) {
                j_password.setValue(EncryptionHelper.quickEncrypt(password));
            }
            // Submits the client-side form with id f, after the encrypted values have been set.
            Clients.submitForm("f");
        } catch (final Exception e) {
            WebUtil.showAlertBoxWithOutIcon(
                    "Messages.encryption-failed", "Labels.error");
            e.printStackTrace();
        }
    }
}
