/*
 * Builds the navigation bar for core dashboard pages. It holds four fixed entries, Overview,
 * Details View, Alerts and Administration, each marked current when the request's file name,
 * without its extension, matches its path. Administration starts hidden and is shown only to core
 * admins, and the bar shows only when no current product is set. registerProducts walks every
 * product from the REST client, building a link and checking the user's access. It runs again
 * whenever the application-wide instance-properties refresh queue fires. The calls share the
 * models list and the isCorePage flag, which getProductLink clears when a product's element is
 * styled as the current page.
 */
package com.ixleria.cwf.ui.basepage;

import com.ixleria.ccl.NavigationBar;
import com.ixleria.ccl.NavigationModel;
import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.user.User;
import com.ixleria.cwf.model.Product;
import com.ixleria.server.web.WebUtil;
import com.ixleria.server.web.session.SessionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.Vlayout;

public class NavigationBarComposer extends SelectorComposer<Vlayout> {

	private static final long serialVersionUID = 1L;

	@Wire
	private A homePageLink;

	@Wire
	private Div homePageNavDiv;

	@Wire
	private A explorerLink;

	@Wire
	private Div explorerNavDiv;

	@Wire
	private A CWFnavLink;

	@Wire
	private Div navDiv;

	/**
	 * Set in doAfterCompose from whether a current product exists; isCurrentPage returns false
	 * while it holds, so it never calls equals on a missing current product.
	 */
	private boolean isCorePage = true;
	
	@Wire
	NavigationBar nav;

	List<NavigationModel> models;

	@Override
	public void doAfterCompose(Vlayout component) throws Exception {
		super.doAfterCompose(component);
		User currentUser = SessionUtil.getCurrentUser();

		isCorePage = WebUtil.getCurrentProduct() == null;
		
		models = new ArrayList<NavigationModel>();
		models.add(new NavigationModel("Overview", "/overview", isCurrentPageOfDashboard("/overview"), true));
		models.add(new NavigationModel("Details View", "/detailsview", isCurrentPageOfDashboard("/detailsview"), true));
		models.add(new NavigationModel("Alerts", "/alerts", isCurrentPageOfDashboard("/alerts"), true));
		// Created with false and switched visible below, or during registerProducts, for core
		// admins.
		NavigationModel adminModel = new NavigationModel("Administration","/administration", isCurrentPageOfDashboard("/administration"), false);
		models.add(adminModel);
		
		// A null user leaves Administration hidden, and registerProducts also returns at once for
		// it.
		if (currentUser != null) {
			
			if (currentUser.isCoreAdmin()) {
				findNavigationModel("Administration").setVisible(true);
			}
		} 
	   nav.setVisible(isCorePage);
	   nav.setNavigationModels(models);

		registerProducts(component, currentUser);

		EventQueue<Event> instanceRefreshQueue = EventQueues.lookup("instance-properties-refresh-event-queue",EventQueues.APPLICATION, true);

		if (instanceRefreshQueue != null) {
			// The listener captures the component and the user from compose time, so every refresh
			// rechecks access for that same user.
			instanceRefreshQueue.subscribe(new EventListener<Event>() {

				@Override
				public void onEvent(Event event) throws Exception {
					registerProducts(component, currentUser);
				}
			});
		}
	}

	private void registerProducts(Vlayout component, User user) throws RestException {
		if (user == null) {
			return;
		}
		for (Product product : CoreRestClient.getInstance().getAllProducts()) {
			A productLink = getProductLink(product);

			productLink.setVisible(false);

			String productName = product.getName();

			String instanceName = product.getInstanceName();
			
			// Also reveals Administration during refreshes; the lookup cannot return null here
			// because doAfterCompose always adds that model.
			if(user.isCoreAdmin() && !this.findNavigationModel("Administration").isVisible()) {
				
				this.findNavigationModel("Administration").setVisible(true);
			}

			if (user.isCoreAdmin() || user.isCoreGuest() 
					|| user.isProductAdmin(productName, instanceName)
					|| user.isProductGuest(productName, instanceName) 
					|| user.isProductUser(productName, instanceName)) {
				
				productLink.setVisible(true);
			}
			
			if (!product.getName().equals("IxleriaDashboard")  && productLink.isVisible()) {				
			}
		}
	}

	/**
	 * Returns the first model whose link name matches exactly, case included, or null when none
	 * does.
	 */
	private NavigationModel findNavigationModel(String linkname) {
		for(NavigationModel navigationElement : models) {
		   if(navigationElement.getLinkName().equals(linkname)) {
			   return navigationElement;
		    }
		}
		return null;
	}

	private A getProductLink(Product product) {
		
		String productName = product.getName();

		String instanceName = product.getInstanceName();
		
		A productLink = new A();	
		// The link id joins the name, the product id and "Link", and the wrapper uses "Div"
		// instead; for example "Foo7Link" and "Foo7Div".
		productLink.setId(productName + product.getProductId() + "Link");
		
		productLink.setHref(product.getRootContext() + "/"+ instanceName + "/" + product.getDefaultPage());
		
		Div productLabelWrapper = new Div();
		
		productLabelWrapper.setId(productName + product.getProductId() + "Div");
		
		Label productLabel = new Label(productName.toUpperCase());

		setNavElementStyle(productLabelWrapper, product);
		setNavLabelStyle(productLabel);

		if (hasClass(productLabelWrapper.getSclass(),"nav-bar-element-current-page")) {

			isCorePage = false;
		}
				
		productLabelWrapper.appendChild(productLabel);
				
		productLink.appendChild(productLabelWrapper);

		return productLink;
	}

	private boolean hasClass(String sclass, String cls) {
		
		// Splits on single spaces, so an exact class token is needed; a substring such as
		// "current" does not count.
		String[] classes = sclass.split(" ");
		
		for(String s: classes) {
			
			if(cls.equals(s)) {
				
				return true;
			}
		}
		
		return false;

	}

	private void setNavElementStyle(Div navDiv, Product product) {

		if (isCurrentPage(product)) {

			navDiv.setSclass("padding-t-16 padding-lr-24 nav-bar-element nav-bar-height nav-bar-element-current-page");

		} else {

			navDiv.setSclass("padding-t-16 padding-lr-24 nav-bar-element nav-bar-height nav-bar-element-other-page");
		}
	}

	private void setNavLabelStyle(Label navLabel) {

		navLabel.setSclass("nav-bar-label");
	}

	private boolean isCurrentPage(Product product) {		

		if (isCorePage) {

			return false;
		}

		// Relies on Product.equals to match the current product.
		return WebUtil.getCurrentProduct().equals(product);
	}	

	private void setDashboardNavElementStyle(A navLink, Div navDiv) {
		
		if (isCurrentPageOfDashboard(navLink.getHref())) {
			
			navDiv.setSclass("padding-t-16 padding-lr-24 nav-bar-element nav-bar-height nav-bar-element-current-page");
		} else {

			navDiv.setSclass("padding-t-16 padding-lr-24 nav-bar-element nav-bar-height nav-bar-element-other-page");
		}
	}

	/**
	 * Compares file names without extensions, ignoring case. A request path of "/app/overview.zul"
	 * becomes "overview", as does "/overview", so they match. A null or empty argument, or a
	 * request path with no file name, gives false.
	 */
	private boolean isCurrentPageOfDashboard(String pageNameWithExtension) {
		
		if(pageNameWithExtension == null  || pageNameWithExtension.isEmpty()){
			
			return false;
		}

		String requestPath = Executions.getCurrent().getDesktop().getRequestPath();

		requestPath = new File(requestPath).getName();
		
		requestPath = removeExtension(requestPath);
		
		if(requestPath == null  || requestPath.isEmpty()){
			
			return false;
		}

		String pageName = new File(pageNameWithExtension).getName();
		
		pageName = removeExtension(pageName);
		
		return requestPath.equalsIgnoreCase(pageName);
	}

	/**
	 * Cuts at the last dot only, so "a.b.zul" becomes "a.b"; a name without a dot is returned
	 * unchanged.
	 */
	private String removeExtension(String page) {
		
		int lastPeriodPos = page.lastIndexOf('.');
		
		if (lastPeriodPos < 0) {
			
			return page;
		}
		else {
			
			return page.substring(0, lastPeriodPos);
		}
	}	
}
