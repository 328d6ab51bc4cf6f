package com.ixleria.server.web.servlet;

import com.ixleria.GlobalUtil;
import com.ixleria.core.facade.DashboardViewFacade;
import com.ixleria.core.user.User;
import com.ixleria.server.web.WebConstants;
import com.ixleria.server.web.WebUtil;

import java.io.IOException;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.springframework.security.Authentication;
import org.springframework.security.context.SecurityContext;
import org.springframework.security.context.SecurityContextHolder;
import org.springframework.security.providers.anonymous.AnonymousAuthenticationToken;

/**
 * Redirects an authenticated user to the last URL stored in the session,
 * and keeps the session timeout in line with the user's expiry time.
 */
public class LoginRedirectFilter implements Filter {
									
	protected static final Logger logger = LoggerFactory.getLogger(LoginRedirectFilter.class);
	public static final String LAST_URL_REDIRECT_KEY = LoginRedirectFilter.class.getName() + "LAST_URL_REDIRECT";
	private static final String[] REDIRECT_EXCLUSION_REGEXS = WebConstants.REDIRECT_EXCLUSION_REGEXS;
	
	public LoginRedirectFilter(){
		//nothing
	}
	@Override
	public void destroy() {
		//nothing
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
			throws IOException, ServletException {
		// getSession() creates a session when none exists.
		HttpSession session = ((HttpServletRequest)req).getSession();
		
		String redirectUrl = (String) session.getAttribute(LAST_URL_REDIRECT_KEY);
		
		//excluded URLs are replaced by the default URL
		if (redirectUrl!= null && !redirectUrl.trim().isEmpty()){
			// A URL that matches an exclusion pattern is replaced by the root URL.
			redirectUrl = ((WebUtil.isExcludedRedirect(redirectUrl, REDIRECT_EXCLUSION_REGEXS))? "/" : redirectUrl);
		} else {
			//without a saved URL, a negotiate check redirects to "/"
			if(((HttpServletRequest)req).getRequestURI().contains("j_negotiate_check")) {
				redirectUrl = "/";
			}
			
		}
		// May be null when nobody is signed in.
		User currentUser = WebUtil.getCurrentUser();

		//set the dbaVisibilityProperty initially
		if(currentUser != null){
			// AccessControlFilter reads this attribute when deciding tab access.
			setDbaVisibilityForUser(currentUser, session);
		}
		
		//check to see if the user is authenticated
		if(isAuthenticated() && redirectUrl != null){
			//remove the variable
			session.removeAttribute(LAST_URL_REDIRECT_KEY);

		    // set the session timeout
		    session.setMaxInactiveInterval(GlobalUtil.getDifferenceInSeconds(new Date(),currentUser.getExpiryTime()));

			// A blank saved URL also ends at the root URL.
			if (!redirectUrl.trim().isEmpty()) {
				redirectUrl = ((WebUtil.isExcludedRedirect(redirectUrl, REDIRECT_EXCLUSION_REGEXS)) ? "/" : redirectUrl);
			} else {
				redirectUrl = "/";
			}
			//Redirect the user to the last URL
			((HttpServletResponse)resp).sendRedirect(redirectUrl);
			return;
		} else {
			
			// The session timeout is reset on each request to the seconds left until expiry, so
			// the session ends together with the token.
			if (isAuthenticated() && !currentUser.isTokenExpired()) {
				// set the session timeout
			    session.setMaxInactiveInterval(GlobalUtil.getDifferenceInSeconds(new Date(), currentUser.getExpiryTime()));
			} else if(isAuthenticated()) {
				
				//authenticated, but the token is expired
				if(currentUser.isTokenExpired()){
					//log out to force a new login
					((HttpServletResponse)resp).sendRedirect("/j_spring_security_logout");
					// An expired token forces a logout and a new login.
					return;
				}
			}
		}
		chain.doFilter(req, resp);
	}

	@Override
	public void init(FilterConfig config) throws ServletException {
	}
	
	protected boolean isAuthenticated() {
		SecurityContext context = SecurityContextHolder.getContext();
		Authentication authentication = context.getAuthentication();
        return authentication != null && !(authentication instanceof AnonymousAuthenticationToken);
 	}
	/**
	 * Runs once per session, because the attribute is only set while it is null. Admins always get
	 * true. Visibility 0 gives true for everyone, and 2 gives true for a user with more than one
	 * permission. Anything else gives false.
	 */
	private void setDbaVisibilityForUser(User currentUser, HttpSession session){
		int dashboardVisibility = -1;
		if (session.getAttribute(WebUtil.DBA_VISIBLE) == null) {//if we do not know what the dbaVisibility property is, set it.
            dashboardVisibility = DashboardViewFacade.getDashboardVisibility();
            if (currentUser.isCoreAdmin()) {
                //dbaVisibility Property doesn't mean anything for an admin
                session.setAttribute(WebUtil.DBA_VISIBLE, true);
            } else if (dashboardVisibility == 0) {
                //dbaSql should be visible to all users
                session.setAttribute(WebUtil.DBA_VISIBLE, true);
            }else if (dashboardVisibility == 2 && currentUser.getPermissions().size() > 1) {
                //visible when the user has permissions for more than one instance
                session.setAttribute(WebUtil.DBA_VISIBLE, true);
            } else {
                session.setAttribute(WebUtil.DBA_VISIBLE, false);
            }
        }

	}
}
