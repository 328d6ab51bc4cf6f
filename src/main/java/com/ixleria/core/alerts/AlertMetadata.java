package com.ixleria.core.alerts;

/**
 * The texts of a metric's alerts. message and preview are for one alert; message is a
 * MessageFormat pattern whose {0} is the object. The plural texts are for several alerts.
 */
public class AlertMetadata {

    /**
     * Runs through MessageFormat with the object as {0}, so a literal apostrophe must be written
     * twice and a literal brace quoted.
     */
    private String message;
    private String preview;
    private String pluralMessage;
    private String pluralPreview;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getPluralMessage() {
        return pluralMessage;
    }

    public void setPluralMessage(String pluralMessage) {
        this.pluralMessage = pluralMessage;
    }

    public String getPluralPreview() {
        return pluralPreview;
    }

    public void setPluralPreview(String pluralPreview) {
        this.pluralPreview = pluralPreview;
    }
}
