/*
 * Opens the manage-products page as a highlighted window with no parent. The given product list is
 * passed under the key "obj" as the page's creation argument, and the page reads it from there.
 */
package com.ixleria.cwf.ui.dialogs;

import com.ixleria.cwf.model.Product;

import java.util.HashMap;
import java.util.List;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Window;

public class ProductsDialog {
   public ProductsDialog() {}
   private static final String ZUL_FILE = "/dialogs/manageProductsMVVM.zul";
   public void showDialogbox(List<Product> instances) {
      HashMap<String, List<Product>> arg = new HashMap<String, List<Product>>();
      arg.put("obj", instances);  //show the dialog with the filtered instances
      Window window = (Window) Executions.createComponents(ZUL_FILE, null, arg);
      window.doHighlighted();
   }
}
