/*
 * Fills a settings popup each time it opens. From the opening button it finds the enclosing
 * dashboard widget and a "popupContent" template, and loads a settings composer if the template's
 * "composer" parameter names one. It creates the template inside a fresh Div and runs the
 * composer's doAfterCompose on the first created component. When the popup closes, the Div is
 * detached and the widget reference cleared, so the content is rebuilt on every open.
 */
package com.ixleria.dasboard.ui.Composers;

import com.ixleria.common.dashboard.Composers.DashboardWidgetSettingComposer;
import com.ixleria.common.dashboard.Composers.IDashboardSettingComposer;
import com.ixleria.dashboard.ui.widget.DashboardWidget;

import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.OpenEvent;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zk.ui.util.Template;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Popup;

/**
 * 
 * Generic Popup Composer Create and Attach Popup Component and also Load
 * Composer for this component and call its doAfterCompose method
 * 
 */
public class GenericPopupComposer extends GenericForwardComposer {

	private static final long serialVersionUID = 5210871267395151062L;
	private Logger logger = Logger.getLogger(GenericPopupComposer.class);

	@Wire
	private Popup settings;
	/**
	 * Recreated on each open and appended to the settings popup.
	 */
	private Div popupContent;

	private DashboardWidget widget;

	private void detachComponentFromPopup() {
		widget = null;// clear the widget reference
		popupContent.detach();
	}

	private Template getTemplate(Component comp) {
		if (comp == null || comp.getParent() == null)
			return null;
		// The widget is the grandparent of the component passed in, which puts it three levels
		// above the button. loadComposerFromClassPath reads it later.
		this.widget = (DashboardWidget) comp.getParent().getParent();// keep this
																	// for
																	// passing to
																	// settings
		return comp.getParent().getTemplate("popupContent");
	}

	/** Loads the class for the Composer and creates its instance */
	@SuppressWarnings("rawtypes")
	private IDashboardSettingComposer loadComposerFromClassPath(String classPath) {
		try {
			Class cls = this.getClass().getClassLoader().loadClass(classPath);
			// The class needs a no-arg constructor. Failures to load, instantiate or access it are
			// logged and yield null, and the template is then created without a composer.
			IDashboardSettingComposer composer = (DashboardWidgetSettingComposer) cls
					.newInstance();
			// Without a widget, the composer gets no settings, view id or widget id.
			if (widget != null) { // pass the widget's settings, view and id
								// to the composer
				composer.setSetting(widget.getConfig().getSettingsMap());
				composer.setViewId(widget.getViewId());
				composer.setWidgetId(widget.getConfig().getId());
			}
			return composer;
		} catch (ClassNotFoundException e) {
			logger.error("Unable to load Class : " + classPath);
		} catch (InstantiationException e) {
			logger.error("Unable to instantiate class : " + classPath);
		} catch (IllegalAccessException e) {
			logger.error("Access denied for Class : " + classPath);
		}
		return null;

	}

	private void attachPopupComponent(OpenEvent openEvent) {
		// Create popup components
		Button btn = (Button) openEvent.getReference();
		Template contentTemplate = getTemplate(btn.getParent());
		if (contentTemplate == null) {
			// No template means nothing is created, but the fresh Div is still appended, empty.
			detachComponentFromPopup();
			return;
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> params = contentTemplate.getParameters();
		String clsPath = "";
		IDashboardSettingComposer composer = null;

		if (contentTemplate != null && params != null
				&& params.containsKey("composer")) {
			clsPath = (String) params.get("composer");
			composer = loadComposerFromClassPath(clsPath);
		}
		// The composer is passed to create, and doAfterCompose is then called explicitly on the
		// first root component. Errors from that call are logged, not rethrown.
		Component[] comps = contentTemplate.create(popupContent, null, null,
				composer);
		if (composer != null && comps.length > 0) {
			try {
				composer.doAfterCompose(comps[0]);
			} catch (Exception e) {
				logger.error("ERROR in Calling doAfterCompose of : " + clsPath, e);
			}

		}

	}

	public void onOpenTooltip(ForwardEvent event) {
		// Set content only when popup opens
		OpenEvent openEvent = (OpenEvent) event.getOrigin();
		// A close event clears the content instead of building it.
		if (!openEvent.isOpen()) {
			detachComponentFromPopup();
			return;
		}
		popupContent = new Div();
		if (event.getOrigin() != null) {
			attachPopupComponent(openEvent);
		}
		popupContent.setSclass("custom-pop-content");
		settings.appendChild(popupContent);
	}

}
