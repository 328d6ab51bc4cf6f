package com.ixleria.cwf.ui.dialogs;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Row;

/**
 * Classes that need default styling can use this class to reset the
 * style of the grid.
 */
public class StyleUtils {
   
   /**
    * Clears inline style and sclass on every row, including rows on other pages.
    */
   public static void initializeGrid(Grid grid) {
      List<Component> rows = grid.getRows().getChildren();
      for (Component row : rows) {
         Row gridRow = (Row) row;
         gridRow.setStyle("");
         gridRow.setSclass("");
      }
   }
   
   /**
    * Pixel top of the marker for a row index, with 30px rows and 15 rows per page. For example,
    * index 3 with offset 104 gives 104 + 30*4 - 15 = 209.
    */
   public static int getMarkerDivPosition(int index, int offset) {
      int height = 0;
      int pageNo = 1;
      int pageSize = 15;
      // The first row of each page, such as index 0 or 15, lands at offset + 15, the middle of the
      // first row.
      if ((index == 0) || ((index % pageSize) == 0)) {
         index = 0;
         index++;
         height = (offset + ((index * 30) / 2));
      } else if (index <= pageSize) {
         index++;
         height = (offset + (30 * index - 15));
      } else {
         // Index 17 gives page 1, position 2, so height is offset + 30*3 - 15 = offset + 75.
         pageNo = (index / pageSize);
         index = (index - (pageSize * pageNo)); // taking modulo of index with
         // pagesize
         index++;
         height = (offset + (30 * index - 15));
      }
      return height;
   }
}
