package com.ixleria.cwf.ui.filter.model;

/**
 * One value of a filter: an option to pick, or a text typed in. The int value is the id that
 * option filters send in a request (a product or tag id).
 */
public class FilterChild {

    private String id;
    private String value;
    private String label;
    private int intValue;
    /**
     * The field is package-private, so classes of this package may set it without setChecked.
     */
    boolean checked;

    public FilterChild(String id, String value) {
        // The label equals the value, and the child starts unchecked.
        this(id, value, value, false);
    }

    public FilterChild(String id, String value, int intValue) {
        this(id, value, value, false);
        // Only this constructor sets intValue. The others leave it 0, which typed text values
        // keep.
        this.intValue = intValue;
    }

    public FilterChild(String id, String value, String label, boolean checked) {
        this.id = id;
        this.value = value;
        this.label = label;
        this.checked = checked;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public int getIntValue() {
        return intValue;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
