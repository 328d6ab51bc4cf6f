package com.ixleria.server.web.servlet;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.user.Permission;
import com.ixleria.core.user.User;
import com.ixleria.cwf.model.Product;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Maps each tab name or product root context to the product name that permissions are checked
 * against.
 */
public class AccessControlledSection {

        protected static final Logger log = Logger.getLogger(AccessControlledSection.class);
        private HashMap<String,String> weburls;
        private boolean productsUnknown = false;
       
        public AccessControlledSection(){
            
            // The fixed tabs map to themselves, which is how userCanAccess tells them apart from
            // products.
            weburls = new HashMap<String, String>();
            weburls.put("overview", "overview");
            weburls.put("detailsview", "detailsview");
            weburls.put("alerts", "alerts");
            
            try {
                // AccessControlFilter builds a new instance per checked request, so every such
                // request makes this REST call.
                for(Product product : CoreRestClient.getInstance().getAllProducts()){
                    weburls.put(product.getRootContext(),product.getProductNameWithoutInstanceName());
                }
            } catch (RestException e) {
                log.info(" ERROR getting products.");
                // This makes fromURI accept any slash-prefixed URL until the product list can be
                // loaded.
                productsUnknown = true;
            }
         
        }
        
        /**
         * Returns this when webUrl is a controlled section, otherwise null.
         */
        public AccessControlledSection fromURI(String webUrl) {
            // while the products are unknown, any "/rootContext" (a URL with an instance) may be a product's
            if(weburls.containsKey(webUrl) || (productsUnknown && webUrl.startsWith("/"))){
                return this;
            }
            return null;
        }
        
        /**
         * Core admins always get access. Tabs that map to themselves are open when the dashboard
         * is visible to members. Otherwise a permission must match both the instance and the
         * mapped product name.
         */
        public Boolean userCanAccess(User user, String instance, String webUrl, Boolean dbaVisible) {
            
            boolean userIsAdmin = user.isCoreAdmin();
            
            if(userIsAdmin){
                return true;
            }
            
            // True only for keys that map to themselves, such as the three fixed tabs.
            boolean productNameIsEqualToTabName = webUrl.equals(weburls.get(webUrl));
            Boolean dashboardOpenForMemberAccess = dbaVisible;
            
            /**
             *  There are some tabs that are not necessarily associated with products items (e.g ., overview and details view tabs). 
             *  For these tabs we just want to make sure the dashboard is open for member access. In that case, every
             * user can access these tabs.
             */
            if(productNameIsEqualToTabName && dashboardOpenForMemberAccess){
                return true;
            }
            
            for(Permission p : user.getPermissions()){
                // The instance name is compared ignoring case, and the product name exactly.
                boolean productInstanceMatches = p.getInstanceName().equalsIgnoreCase(instance);
                boolean tabNameMatchesProductName = productInstanceMatches
                        && p.productNameWithoutInstance().equals(weburls.get(webUrl));
                
                /**
                 * if the product instance of the tab matches a product that the user has permissions for and the product
                 * names match, return true. Otherwise, the following returns false.
                 */
                if(productInstanceMatches && tabNameMatchesProductName){
                    return true;
                }
            }
            return false;
        }


    
    }
