/*
 * Checks each request path against the current user's access to the section and instance the path
 * names. A path whose last segment has a file extension, two or more levels down, passes straight
 * through. Otherwise the first two path segments become the section URL and the instance, or a
 * single leading word serves as both. AccessControlledSection decides whether that section is
 * controlled and whether the user may open it, using the DBA visibility flag kept in the session.
 * Users without an enabled User principal are sent to logout, and refused users are sent to the
 * root URL.
 */
package com.ixleria.server.web.servlet;

import com.ixleria.core.user.User;
import com.ixleria.server.web.WebUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.context.SecurityContextHolder;

public class AccessControlFilter implements Filter {

    @Override
    public void destroy() { }

    @Override
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) 
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        boolean isPatternMatched = false;
        String uri = request.getRequestURI();
        
        String instance = null;
        String webUrl = null;
        
        // Unanchored, so any "/a/b…" path ending in an extension matches, e.g.
        // "/overview/prod1/img/x.png" gives group 3 "prod1" and group 5 ".png". Group 3 is never
        // null after a match, so every such asset request skips the checks.
        Pattern pattern = Pattern.compile("(/\\w+)(/)(\\w+)(.*)([.][^/]*)$");
        Matcher matcher = pattern.matcher(uri);
        if (!isPatternMatched && matcher.find()) {
            if(matcher.group(3) != null){
                chain.doFilter(req, resp);
                return;
            }
        }
        
        // For "/overview/prod1/page", webUrl is "/overview" (slash kept) and the lazy group 3
        // makes instance "prod1". A path needs a second slash after the instance to match here.
        pattern = Pattern.compile("^(/\\w+)(/)(.*?)(/)(.*)$");
        matcher = pattern.matcher(uri);
        if (!isPatternMatched && matcher.find()) {
            webUrl = matcher.group(1);instance = matcher.group(3);
            isPatternMatched = true;
            
        }
        
        /**
         * take care of all unmatched urls,
         * e.g., root url, in which case context will be same as first capturing group from before
         */
        pattern = Pattern.compile("(/)(\\w+)");
        matcher = pattern.matcher(uri);
        // Reached for paths like "/overview", where webUrl and instance both become "overview"
        // with no slash. "/" has no word after the slash, so instance stays null and the request
        // passes unchecked.
        if (!isPatternMatched && matcher.find()) {
            webUrl =  instance = matcher.group(2);
        }
        
        // A new section is built per checked request, so its constructor fetches the product list
        // each time; fromURI returns null for sections it does not know, which skips the checks.
        AccessControlledSection acs = (instance != null) ?  new AccessControlledSection().fromURI(webUrl) : null;
        if(acs != null && instance != null){
                
            Object principal = SecurityContextHolder.getContext().getAuthentication().getPrincipal();

            User user = null;
            if (principal instanceof User) {
                    user = (User) principal;
            } 

            String redirectURL = null;
            
            // A principal that is not a User, such as an anonymous one, is treated like a disabled
            // user.
            if(user == null || !user.isEnabled()){
                redirectURL = "/j_spring_security_logout";
            }
            else if (!acs.userCanAccess(user, instance, webUrl,
                    (Boolean) request.getSession().getAttribute(WebUtil.DBA_VISIBLE))){
                redirectURL = "/";
            }
            
            if(redirectURL != null ){
                ((HttpServletResponse) resp).sendRedirect(redirectURL);
                return;
             }
        }
        
        chain.doFilter(req, resp);
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException { }

}
