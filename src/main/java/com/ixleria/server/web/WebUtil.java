package com.ixleria.server.web;

import com.ixleria.common.rest.RestException;
import com.ixleria.core.user.User;
import com.ixleria.cwf.model.Product;
import com.ixleria.server.web.session.SessionUtil;

import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zul.Messagebox;

/**
 * Helpers of the web layer: message boxes, the current user and product, cookies, redirect
 * checks and the application-wide refresh event.
 *
 * The boxes block until answered (zk.xml turns the event threads on), so the confirmation boxes
 * return the user's answer.
 */
public final class WebUtil {

    private static final Logger log = Logger.getLogger(WebUtil.class);

    /** Page template of the message boxes; it shows the icon as an image. */
    public static final String MESSAGEBOX_TEMPLATE = "/WEB-INF/zul/messagebox.zul";

    public static final String INSTANCE_REFRESH_QUEUE = "instance-properties-refresh-event-queue";
    public static final String INSTANCE_REFRESH_EVENT = "onInstanceRefresh";

    private static final String CURRENT_PRODUCT_ATTRIBUTE = "currentProduct";
    private static final String ERROR_ICON = "/images/error_icon.svg";
    private static final String QUESTION_ICON = "/images/confirm_question.svg";

    /**
     * Session attribute: whether the dashboard pages are open to the session's user when not an
     * administrator; unset until LoginRedirectFilter has worked it out. The login page removes it.
     */
    public static final String DBA_VISIBLE = "dbaVisible";

    static {
        Messagebox.setTemplate(MESSAGEBOX_TEMPLATE);
    }

    private WebUtil() {
    }

    public static User getCurrentUser() {
        return SessionUtil.getCurrentUser();
    }

    /**
     * The product whose page is being shown, as ProductInstanceFilter put it in the request, or
     * null on the dashboard's own pages.
     */
    public static Product getCurrentProduct() {
        ServletRequest request = (ServletRequest) Executions.getCurrent().getNativeRequest();
        return (Product) request.getAttribute(CURRENT_PRODUCT_ATTRIBUTE);
    }

    public static Cookie getCookieByName(HttpServletRequest request, String name) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (name.equals(cookie.getName())) {
                    return cookie;
                }
            }
        }
        return null;
    }

    /**
     * The first component of the desktop with the given id, in any ID space, or null.
     */
    public static Component getComponentById(Desktop desktop, String id) {
        for (Component component : desktop.getComponents()) {
            if (id.equals(component.getId())) {
                return component;
            }
        }
        return null;
    }

    /**
     * True when the URL matches one of the regular expressions as a whole.
     */
    public static boolean isExcludedRedirect(String url, String[] regexs) {
        for (String regex : regexs) {
            if (url.matches(regex)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells every page that listens (the navigation bars) that products or instances changed.
     */
    public static void triggerInstanceRefreshEvent() {
        EventQueues.lookup(INSTANCE_REFRESH_QUEUE, EventQueues.APPLICATION, true)
                .publish(new Event(INSTANCE_REFRESH_EVENT));
    }

    /**
     * Asks a yes/no question; the message and title are label keys. True when the answer is yes.
     */
    public static boolean showConfirmationBox(String messageKey, String titleKey) {
        return showConfirmationBoxWithIcon(messageKey, titleKey, QUESTION_ICON, true);
    }

    /**
     * Asks a yes/no question with the given icon. With isLabelKey the message and title are label
     * keys and the parameters fill the message's placeholders; otherwise they are shown as given.
     */
    public static boolean showConfirmationBoxWithIcon(String message, String title, String icon,
            boolean isLabelKey, Object... params) {
        if (isLabelKey) {
            message = ELFunctions.getMessageWithParams(message, params);
            title = ELFunctions.getLabel(title);
        }
        return Messagebox.show(message, title, Messagebox.YES | Messagebox.NO, icon) == Messagebox.YES;
    }

    /**
     * Shows a message with an OK button and the given icon; with isLabelKey the message and title
     * are label keys.
     */
    public static void showAlertBox(String message, String title, String icon, boolean isLabelKey) {
        if (isLabelKey) {
            message = ELFunctions.getMessage(message);
            title = ELFunctions.getLabel(title);
        }
        Messagebox.show(message, title, Messagebox.OK, icon);
    }

    /**
     * Shows the texts of the two label keys with an OK button and no icon. True when OK was pressed.
     */
    public static boolean showAlertBoxWithOutIcon(String messageKey, String titleKey) {
        return Messagebox.show(ELFunctions.getMessage(messageKey), ELFunctions.getLabel(titleKey),
                Messagebox.OK, null) == Messagebox.OK;
    }

    /**
     * Like showAlertBoxWithOutIcon, for texts such as server messages: without isLabelKey they are
     * shown exactly as given.
     */
    public static void showAlertBoxWithOutIconNoFormat(String message, String title, boolean isLabelKey) {
        if (isLabelKey) {
            message = ELFunctions.getLabel(message);
            title = ELFunctions.getLabel(title);
        }
        Messagebox.show(message, title, Messagebox.OK, null);
    }

    /**
     * Shows the text of the label key, its placeholders filled from the parameters, as an error.
     */
    public static void showErrorBox(String messageKey, Object... params) {
        Messagebox.show(ELFunctions.getMessageWithParams(messageKey, params),
                ELFunctions.getLabel("Labels.error"), Messagebox.OK, ERROR_ICON);
    }

    /**
     * Shows the text of the label key and the cause of the failure as an error, and logs it.
     */
    public static void showErrorBox(Throwable failure, String messageKey) {
        log.error(ELFunctions.getMessage(messageKey), failure);
        String cause = RestException.getRootException(failure).getMessage();
        String message = ELFunctions.getMessage(messageKey);
        if (cause != null) {
            message += "\n" + cause;
        }
        Messagebox.show(message, ELFunctions.getLabel("Labels.error"), Messagebox.OK, ERROR_ICON);
    }
}
