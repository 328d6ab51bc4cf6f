/*
 * Exercises instance handling through CoreInstanceFacade and the REST client, against the services
 * the base class starts. It covers listing with and without deleted instances, filtered search,
 * product status changes, the instances a plain user may see, and a dialog's fallback when the
 * services are gone. Each test signs in itself, except the last, which needs no sign-in. The
 * expected counts and names come from the service's data.
 */
package com.ixleria.common.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixleria.core.facade.CoreInstanceFacade;
import com.ixleria.core.instances.InstanceStatusIdentifier;
import com.ixleria.cwf.model.CoreInstance;
import com.ixleria.cwf.model.InstanceSearchRequest;
import com.ixleria.cwf.model.Product;
import com.ixleria.cwf.model.RestCoreInstance;
import com.ixleria.cwf.ui.dialogs.ManageInstancesComposer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Monitored instances: listing, search, product status, what a plain user may see.
 */
public class InstancesTest extends CoreServicesTestBase {

    /**
     * One instance is already deleted, so the default list has 4 and the full list 5. Deleting
     * instance 4 drops the default list to 3, and the entry at index 3 of the full list then has
     * status Deleted.
     */
    @Test
    public void deletedInstancesShowOnlyWhenAsked() throws Exception {
        signInAsAdmin();
        assertEquals(4, CoreInstanceFacade.getCoreInstances().size());
        assertEquals(5, CoreInstanceFacade.getCoreInstances(true).size());
        client.deleteInstance(4);
        assertEquals(3, CoreInstanceFacade.getCoreInstances().size());
        assertEquals(InstanceStatusIdentifier.Deleted.getValue(),
                ((RestCoreInstance) CoreInstanceFacade.getCoreInstances(true).get(3)).getStatus());
    }

    @Test
    public void searchFiltersByStatusTagAndProduct() throws Exception {
        signInAsAdmin();
        // The filter values are strings. Status 1 plus tag 1 gives two instances, and adding
        // product 4 narrows them to SQLPROD02. The names helpers compare lists in order, so the
        // facade's ordering matters.
        InstanceSearchRequest request = new InstanceSearchRequest();
        request.setStatus("1");
        request.setTags("1");
        assertEquals(names("SQLPROD01", "SQLPROD02"), names(CoreInstanceFacade.getFilteredInstances(request)));
        request.setProductId("4");
        assertEquals(names("SQLPROD02"), names(CoreInstanceFacade.getFilteredInstances(request)));
    }

    @Test
    public void productStatusChangeSetsInstanceStatus() throws Exception {
        signInAsAdmin();
        // Takes the third listed instance and marks each of its products Unmanaged. Sending it
        // through updateProductStatus sets the instance's own status as well, as the re-read copy
        // shows.
        CoreInstance instance = CoreInstanceFacade.getCoreInstances().get(2);
        for (Product product : instance.getProducts()) {
            product.setStatus(InstanceStatusIdentifier.Unmanaged.getValue());
        }
        client.updateProductStatus(instance.getId(), instance);
        RestCoreInstance stored = (RestCoreInstance) CoreInstanceFacade.getCoreInstances().get(2);
        assertEquals(InstanceStatusIdentifier.Unmanaged.getValue(), stored.getStatus());
        assertEquals(InstanceStatusIdentifier.Unmanaged.getValue(), stored.getProducts().get(0).getStatus());
    }

    @Test
    public void aUserSeesTheInstancesOfTheirProducts() throws Exception {
        // jdoe is allowed three instances. The lookup finds sqltest01 as id 3, the instance that
        // other tests name SQLTEST01, so the name match ignores case. SQLDEV01 gives null.
        signIn("jdoe", "jdoe123");
        assertEquals(3, client.getInstancesAllowedForCurrentUser().size());
        assertEquals(3, client.getInstanceAllowedForCurrentUserByName("sqltest01").getId());
        assertNull(client.getInstanceAllowedForCurrentUserByName("SQLDEV01"));
        assertEquals(2, client.getInstanceDatabses(1).size());
        assertEquals(3, client.getInstacesHavingdatabases().size());
    }

    @Test
    public void tagsThatCannotBeLoadedLeaveTheInstancesTagListEmpty() throws Exception {
        // Stops the services before the composer asks for tags. getDeclaredMethod finds getTags
        // whatever its access, and setAccessible(true) lets invoke call it. The failure must yield
        // an empty list, not an exception.
        coreservice.CoreServices.stop();
        Method getTags = ManageInstancesComposer.class.getDeclaredMethod("getTags");
        getTags.setAccessible(true);
        assertEquals(Collections.emptyList(), getTags.invoke(new ManageInstancesComposer()));
    }

    /**
     * Expected names in argument order.
     */
    private static List<String> names(String... names) {
        List<String> list = new ArrayList<String>();
        for (String name : names) {
            list.add(name);
        }
        return list;
    }

    /**
     * Reduces instances to their names in the facade's order, so List.equals checks both order and
     * content.
     */
    private static List<String> names(List<CoreInstance> instances) {
        List<String> list = new ArrayList<String>();
        for (CoreInstance instance : instances) {
            list.add(instance.getName());
        }
        return list;
    }
}
