/*
 * Shows the text of whatever component opened a tooltip in the wired msg label. onOpenTooltip
 * takes a forwarded event, unwraps the original OpenEvent and reads the text from the referencing
 * component: a Listcell's label, or the Label itself otherwise. It then copies that text into msg,
 * so msg must be present in the composed page before any tooltip opens.
 */
package com.ixleria.cwf.ui.dialogs;

import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.OpenEvent;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listcell;

public class GenericActionPopupComposer extends GenericForwardComposer {

	private static final long serialVersionUID = 1L;
		@Wire
	    private Label msg;
	    

	    public GenericActionPopupComposer(){
	        
	    }
	    
	    
	    public void onOpenTooltip(ForwardEvent event) {
	        if(event.getOrigin() != null) {
	            OpenEvent openEvent = (OpenEvent) event.getOrigin();
	            Label label = new Label();
	            if(openEvent.getReference() instanceof  Listcell)
	            {
	            	Listcell cell =(Listcell) openEvent.getReference();
	            	 label.setValue(cell.getLabel());
	            	
	            }
	            else{
	            label = (Label) openEvent.getReference();
	            }
	            if(label != null) {

	                msg.setValue(label.getValue());

	            }

	        }
	    }

}
