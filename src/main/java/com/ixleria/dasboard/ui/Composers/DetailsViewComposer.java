/*
 * Composes the details view page. It loads the instances the current user may see, sorts them by
 * name, and picks the one to show from the "id" URL parameter. Without that parameter, it
 * redirects to an id taken from the session or from the first instance. It then fills the
 * navigation grid with all instances, loads the bindings and renders the layout. When loading
 * fails or no instance or view is available, showWarningOrError swaps the main content for an
 * error panel. The chosen instance is stored in the session, so a later visit without an id
 * returns to it.
 */
package com.ixleria.dasboard.ui.Composers;

import com.ixleria.common.Utility;
import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.instances.DetailsViewInstance;
import com.ixleria.server.web.DashboardUtils;
import com.ixleria.server.web.ELFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.CompareToBuilder;
import org.bouncycastle.util.Strings;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Popup;
import org.zkoss.zul.Window;

public class DetailsViewComposer extends ViewComposer {

    private static final long serialVersionUID = 1L;
    private static final String POPUP_MAX_HEIGHT = "270px";
    /**
     * Backs the navigation grid through the binder under the name "instanceNavigationModel". It is
     * filled once, in generateInstanceNavigationPopup.
     */
    public ListModelList<DetailsViewInstance> instanceNavigationModel = new BindingListModelList<DetailsViewInstance>(new ArrayList<DetailsViewInstance>(), false);
    @Wire
    private Div headerContentDiv;
    @Wire
    private Div mainContentDiv;
    @Wire
    private Div errorContentDiv;
    @Wire
    private Label errorTitleLabel;
    @Wire
    private Label errorDescriptionLabel;
    @Wire
    private Label instanceNameLabel;
    @Wire
    private Popup instanceNavigationPopup;
    @Wire
    private Grid instanceNavigationGrid;
    private AnnotateDataBinder binder = null;
    private DetailsViewInstance instance = null;
    /**
     * Session attribute key shared by getInstanceFromSession and saveInstanceToSession.
     */
    private String sessionInstanceVariable = "DetailsViewInstance";

    @Override
    public void doAfterCompose(Window win) throws Exception {
        super.doAfterCompose(win);
        binder = new AnnotateDataBinder(win);

        // Hidden until the popup is generated, so early error paths never show an empty grid.
        instanceNavigationGrid.setVisible(false);
        Integer instanceIdParameter = Utility.getIntUrlParameter(Executions.getCurrent().getParameterMap(), "id");
        List<DetailsViewInstance> instances = null;
        try {
            instances = CoreRestClient.getInstance().getInstancesAllowedForCurrentUser();

        } catch (RestException e) {
            // A REST failure ends composition with the header hidden.
            showWarningOrError(ELFunctions.getMessage("Labels.error"), ELFunctions.getMessage("Errors.failed-to-load-information-about-instances"), true);
            return;
        }

        if (instances == null) {
            showWarningOrError(ELFunctions.getMessage("Labels.warning"), ELFunctions.getMessage("Messages.instance-dashboard-no-instances-registered"), true);
            return;
        }
        // Sorts case-insensitively by name. StringUtils.lowerCase passes null names through, and
        // CompareToBuilder orders null before non-null.
        Collections.sort(instances, new Comparator<DetailsViewInstance>() {
            @Override
            public int compare(DetailsViewInstance o1, DetailsViewInstance o2) {
                return new CompareToBuilder()
                        .append(StringUtils.lowerCase(o1.getName()), StringUtils.lowerCase(o2.getName()))
                        .toComparison();
            }
        });
        if (instanceIdParameter == null) {
            instance = getInstanceFromSession();
            if (instance != null) {
                // A session instance takes priority over the list and triggers a redirect, so the
                // URL carries its id.
                Executions.getCurrent().sendRedirect("detailsview?id=" + instance.getId());
                return;
            }
            // Otherwise falls back to the alphabetically first instance. An empty list leaves
            // instance null, and the error is shown with the header visible.
            if (instances.iterator().hasNext()) {
                instance = instances.iterator().next();

            }
            if (instance == null) {
                showWarningOrError(ELFunctions.getMessage("Labels.error"), ELFunctions.getMessage("Errors.passed-instance-information-is-not-valid"), false);
                instanceNameLabel.setValue(ELFunctions.getMessage("Errors.please-select-instance"));
                return;
            } else {
                Executions.getCurrent().sendRedirect("detailsview?id=" + instance.getId());
                return;
            }
        } else {
            for (DetailsViewInstance viewInstance : instances) {
                // With no match, instance stays null and the check after the view lookup shows the
                // error.
                if (viewInstance.getId() == instanceIdParameter) {
                    instance = viewInstance;
                    saveInstanceToSession(viewInstance);
                    break;
                }
            }
        }
        // The popup and bindings are set up before the instance and view check, so the navigation
        // list is filled even on the error path.
        generateInstanceNavigationPopup(instances);
        binder.loadAll();
        view = DashboardUtils.getDashboardView(2);

        if (view == null || instance == null) {
            showWarningOrError(ELFunctions.getMessage("Labels.error"), ELFunctions.getMessage("Errors.passed-instance-information-is-not-valid"), false);
            instanceNameLabel.setValue(ELFunctions.getMessage("Errors.please-select-instance"));
            return;
        }
        instanceNameLabel.setValue(Strings.toUpperCase(instance.getName()));
        renderLayout();
    }

    private DetailsViewInstance getInstanceFromSession() {
        return (DetailsViewInstance) Executions.getCurrent().getSession().getAttribute(sessionInstanceVariable);
    }

    private void saveInstanceToSession(DetailsViewInstance instance) {
        Executions.getCurrent().getSession().setAttribute(sessionInstanceVariable, instance);
    }

    private void generateInstanceNavigationPopup(List<DetailsViewInstance> instances) {
        int maxInstanceNameLength = 0;
        for (DetailsViewInstance viewInstance : instances) {
            if (viewInstance.getName().length() > maxInstanceNameLength) {
                maxInstanceNameLength = viewInstance.getName().length();
            }
        }
        // max width formula: amount of characters * 10 + 30(for row label)
        instanceNavigationPopup.setWidth(Integer.toString(maxInstanceNameLength * 10 + 30) + "px");
        instanceNavigationPopup.setHeight(POPUP_MAX_HEIGHT);
        instanceNavigationModel.addAll(instances);

        // Registers the model with the binder so bound components can resolve it; this runs before
        // binder.loadAll.
        binder.bindBean("instanceNavigationModel", instanceNavigationModel);
        instanceNavigationGrid.setVisible(true);
    }

    /**
     * hideHeader true also hides the header div. The main content is always hidden and the error
     * div shown.
     */
    private void showWarningOrError(String header, String message, boolean hideHeader) {
        errorTitleLabel.setValue(header);
        errorDescriptionLabel.setValue(message);
        headerContentDiv.setVisible(!hideHeader);
        mainContentDiv.setVisible(false);
        errorContentDiv.setVisible(true);
    }
}
