package com.ixleria.cwf.ui.dialogs;

import com.ixleria.ccl.IxleriaRadio;
import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.common.ui.components.ManageLicense;
import com.ixleria.cwf.model.LicenseDetail;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.zkoss.bind.annotation.AfterCompose;
import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.ContextParam;
import org.zkoss.bind.annotation.ContextType;
import org.zkoss.bind.annotation.Init;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Include;
import org.zkoss.zul.Row;

/**
 * This class provides functionality to show the License detail panel based on the selection in the license list.
 * While clicking on the radio button of a License row it will show the corresponding
 * license related information in the detail panel. Also highlights the selected row in Grid.
 */
public class ManageLicensesViewModel {
    private List<LicenseDetail> licenses = new ArrayList<LicenseDetail>();
    private Logger logger = Logger.getLogger(ManageLicensesViewModel.class);
    private LicenseDetail selectedLicense;
    private boolean isLicenseChecked;
    private static int OFFSET = 40;


    @Wire("#licenseDetail #x #licensePage")
    ManageLicense licensePage;

    @Wire("#licenseDetail")
    Include licenseDetail;

    AnnotateDataBinder binder = null;

    /**
     * Marker shown for the selected row
     */
    @Wire
    private Div marker;

    /**
     * This method is to initialize all the required variables present in this class.
     * this method gets the license list from the RestClient.
     */
    @Init
    public void init() {
        try {
            // If the call fails the list stays as the empty list created at construction, so the
            // grid shows no rows and indexOf in showLicenseDetail has nothing to match.
            licenses = CoreRestClient.getInstance().getLicense();
        } catch (RestException e) {
            logger.error("Error in getting tags from database", e);
        }
    }

    /**
     * This method is used to wire the current view.
     * it will set the marker as hidden.
     *
     * @param view component
     */
    @AfterCompose
    public void afterCompose(@ContextParam(ContextType.VIEW) Component view) {
        // Wiring must happen before marker is touched; until then marker, licensePage and
        // licenseDetail are null and the next line would throw.
        Selectors.wireComponents(view, this, false);
        // The marker starts hidden because nothing is selected until showLicenseDetail runs.
        marker.setVisible(false);
    }

    /**
     * display the selected license related information in the detail panel.
     * @param license license object is set to the license detail form
     * @param row grid row
     * @param grid the grid list
     */
    @Command
    @NotifyChange({"selectedLicense", "isLicenseChecked"})
    public void showLicenseDetail(@BindingParam("comp") LicenseDetail license, @BindingParam("comp1") Row row,
                                  @BindingParam("comp2") Grid grid) {
        // Selection state is set first so the notified properties change together with the detail
        // panel.
        selectedLicense = license;
        isLicenseChecked = true;

        //while clicking any row in grid we are projecting information related to that row
        //so here we are using zul template concept to show information of that row
        //creating binder object for the license detail component at run time
        binder = new AnnotateDataBinder(licensePage);

        //setting binder object to the zul to update particular row information
        licensePage.setAnnotateDataBinder(binder);

        //setting the selected license object to display that license specific information
        licensePage.setLicense(license);
        licensePage.setVisible(true);

        // Row may be null; only then are the radio and row styling skipped, while the detail panel
        // and marker are still updated.
        if (row != null) {
            // Assumes the first child of every row is an IxleriaRadio; any other first child makes
            // this cast throw.
            IxleriaRadio radio = (IxleriaRadio) row.getFirstChild();
            radio.setSelected(true);
            radio.setChecked(true);
        }

        // The row's place in the grid as shown, which differs from the place in licenses once the
        // grid is sorted; -1 without a row, so the marker position is computed from -1.
        int index = grid.getRows().getChildren().indexOf(row);
        // The marker's top offset comes from the row index and the fixed 40 pixel step in OFFSET.
        marker.setStyle("top:" + StyleUtils.getMarkerDivPosition(index, OFFSET) + "px");
        marker.setVisible(true);
        // The grid is reset before the chosen row is styled, so only that row keeps the selected
        // look.
        StyleUtils.initializeGrid(grid);
        if (row != null) {
            row.setStyle("background-color:black;");
            row.setSclass("gridrow-selected");
        }
    }

    /**
     * On sorting(ascending or descending ) we are removing marker and clearing the selection, so by clicking any
     * row we can show correct information of particular License in the detail panel.
     */
    @Command
    @NotifyChange({"selectedLicense", "isLicenseChecked"})
    public void onSortLicense() {
        // Sorting reorders rows, so the index-based marker position would point at the wrong row;
        // the selection is therefore cleared.
        selectedLicense = null;
        isLicenseChecked = false;
        marker.setVisible(false);
    }

    /**
     * returns all the licenses
     * @return licenses
     */
    public List<LicenseDetail> getLicenses() {
        return licenses;
    }

    public void setLicenses(List<LicenseDetail> licenses) {
        this.licenses = licenses;
    }

    public LicenseDetail getSelectedLicense() {
        return selectedLicense;
    }

    public void setSelectedLicense(LicenseDetail selectedLicense) {
        this.selectedLicense = selectedLicense;
    }

    /**
     * Returns a Boolean built from the primitive field, so it is never null; a null passed to the
     * setter would throw on unboxing.
     */
    public Boolean getIsLicenseChecked() {
        return isLicenseChecked;
    }

    public void setIsLicenseChecked(Boolean isLicenseChecked) {
        this.isLicenseChecked = isLicenseChecked;
    }
}
