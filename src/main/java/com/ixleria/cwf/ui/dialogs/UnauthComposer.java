/*
 * On composing a window, sends the browser to /login. The base SelectorComposer wiring in
 * super.doAfterCompose finishes first, then the redirect is requested for the current execution.
 */
package com.ixleria.cwf.ui.dialogs;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zul.Window;

public class UnauthComposer extends SelectorComposer<Window>
{
   protected static final Logger logger = LoggerFactory.getLogger(UnauthComposer.class);
   private static final long serialVersionUID = 1L;
   public UnauthComposer() 
   {
      
   }

   @Override
   public void doAfterCompose(Window component) throws Exception 
   {
      super.doAfterCompose(component);	
      Executions.getCurrent().sendRedirect("/login");		
   }
}
