/*
 * ZK layout servlet whose GET handling passes straight to DHtmlLayoutServlet, so pages render
 * exactly as the base servlet renders them.
 */
package com.ixleria.loader;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zkoss.zk.ui.http.DHtmlLayoutServlet;

public class PageLoader extends DHtmlLayoutServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		super.doGet(request, response);
	}
	
}
