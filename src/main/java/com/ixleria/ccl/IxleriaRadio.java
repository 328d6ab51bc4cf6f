package com.ixleria.ccl;

import org.zkoss.zul.Radio;

/**
 * The radio button that chooses a row of a list, such as a licence in the licence dialog.
 */
public class IxleriaRadio extends Radio {

    /**
     * ZK components are serializable; this fixes this class's stream version.
     */
    private static final long serialVersionUID = 1L;
}
