package com.ixleria.cwf.ui.dialogs;

import com.ixleria.core.tags.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.bind.annotation.Command;
import org.zkoss.bind.annotation.Init;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Window;

/**
 * View model of the dialog for merging multiple tags.
 */

public class MergeTagsDialog {
    /**
     * location of the mergeTagsMVVMDialog.zul page
     */
    public static final String ZUL_URL = "/dialogs/mergeTagsMVVMDialog.zul";
    private List<Tag> checkedTagList = new ArrayList<Tag>();
    private Map<String, List<Tag>> tagListMap = new HashMap<String, List<Tag>>();

    /**
     * @param window window component passed as the argument
     * on close of the merge tags dialog the window will be
     * detached.
     */
    @Command
    public void close(@BindingParam("comp") Window window) {
        window.detach();
    }

    /**
     * @throws Exception this method initializes the variables in this class
     * using the argument list passed by the caller.
     */
    @Init
    public void init() throws Exception {
        // Expects the caller to open the dialog with a HashMap argument; any other Map type makes
        // this cast throw.
        HashMap<String, Object> args = (HashMap<String, Object>) Executions.getCurrent().getArg();

        // Both values are taken as passed, so a missing key leaves the field null instead of the
        // empty default.
        checkedTagList = (List<Tag>) args.get("checkedTagList");
        tagListMap = (Map<String, List<Tag>>) args.get("tagListMap");
    }

}
