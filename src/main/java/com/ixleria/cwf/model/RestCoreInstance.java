package com.ixleria.cwf.model;

/**
 * A monitored instance as the Core Services send it: with its status (an InstanceStatusIdentifier
 * value) and the row flags of the dialogs that list it.
 */
public class RestCoreInstance extends CoreInstance {

    /**
     * Changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int status;
    private boolean selected;
    /**
     * Visible by default; a row is hidden only by clearing this flag.
     */
    private boolean isInstanceRowVisible = true;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * With the getIs prefix, the bean property and JSON key are "isInstanceRowVisible".
     */
    public boolean getIsInstanceRowVisible() {
        return isInstanceRowVisible;
    }

    public void setIsInstanceRowVisible(boolean isInstanceRowVisible) {
        this.isInstanceRowVisible = isInstanceRowVisible;
    }
}
