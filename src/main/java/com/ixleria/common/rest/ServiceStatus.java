package com.ixleria.common.rest;

/**
 * The state of one part of the Core Services, with the fault it reported when it is not running.
 */
public class ServiceStatus {

    /**
     * A state and the label key that describes it.
     */
    public enum State {
        /**
         * The pages look up each state's label key, so a new state needs its own key.
         */
        RUNNING("Labels.service-state-running"),
        NOT_RUNNING("Labels.service-state-not-running");

        private final String i18Nkey;

        State(String i18Nkey) {
            this.i18Nkey = i18Nkey;
        }

        public String getI18Nkey() {
            return i18Nkey;
        }
    }

    /**
     * The error a service part reported.
     */
    public static class RestFault {

        private String message;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    private State state;
    /**
     * Only describes a fault when the state is not RUNNING; it stays null until set.
     */
    private RestFault restFault;

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public RestFault getRestFault() {
        return restFault;
    }

    public void setRestFault(RestFault restFault) {
        this.restFault = restFault;
    }
}
