/*
 * Tests tags through CoreRestClient: create, attach instances and databases, rename, delete,
 * filter by product or instance, import product-local tags, and a view model's fallback when the
 * services stop. signInFirst runs after the base class starts the services, so every test begins
 * signed in as administrator; one test then signs in again as a plain user. Tag ids travel as
 * strings in Tag but as ints in RenameTag and TagResource, so the helpers convert between them.
 */
package com.ixleria.common.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixleria.core.tags.RenameTag;
import com.ixleria.core.tags.Resources;
import com.ixleria.core.tags.Tag;
import com.ixleria.core.tags.TagOptions;
import com.ixleria.core.tags.TagResource;
import com.ixleria.core.tags.TagsResourceIdentifier;
import com.ixleria.cwf.model.CreateTag;
import com.ixleria.cwf.model.RestCoreInstance;
import com.ixleria.cwf.ui.dialogs.ManageTagsViewModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Global and product-local tags: create, rename, resources, filter, delete, import.
 */
public class TagsTest extends CoreServicesTestBase {

    @Before
    public void signInFirst() throws Exception {
        signInAsAdmin();
    }

    @Test
    public void createdTagTakesResourcesAndIsRenamedAndDeleted() throws Exception {
        // addTags returns the created tag with its id as a string, parsed here for the int-based
        // calls.
        Tag tag = client.addTags(Collections.singletonList(createTag("Reporting"))).get(0);
        int id = Integer.parseInt(tag.getID());
        // Instance 3 and database 104 are tagged, so the tagged lists name SQLTEST01 and Staging.
        // Removing instance 3 then empties the instance list.
        client.addResourcesToTag(resources(id, TagsResourceIdentifier.INSTANCES, 3));
        client.addResourcesToTag(resources(id, TagsResourceIdentifier.DATABASES, 104));
        assertEquals("SQLTEST01", client.getTaggedInstances(id).get(0).getName());
        assertEquals("Staging", client.getTaggedDatabases(id).get(0).getName());
        client.deleteInstanceAssociatedWithTag(resources(id, TagsResourceIdentifier.INSTANCES, 3));
        assertTrue(client.getTaggedInstances(id).isEmpty());

        RenameTag rename = new RenameTag();
        rename.setID(id);
        rename.setNewName("Reports");
        client.renameTag(Collections.singletonList(rename));
        assertEquals("Reports", find(client.getAllTags(), id).getName());
        // After the delete, 6 tags remain, the number before this test added one.
        client.deleteTags(Collections.singletonList(tag));
        assertEquals(6, client.getAllTags().size());
    }

    @Test
    public void duplicateGlobalTagIsRefused() throws Exception {
        try {
            // Adding PRODUCTION as a tag of product 1 is refused with Errors.already-exists.
            client.addTags(Collections.singletonList(createTag("PRODUCTION")));
            fail();
        } catch (RestException e) {
            assertEquals("Errors.already-exists", e.getMsgKey());
        }
    }

    @Test
    public void filterByProductAndInstance() throws Exception {
        // By the test's name the first TagOptions position is the product and the second the
        // instance. Product 1 gives 2 tags. Instance 1 gives three in this order, keeping
        // Production and production apart.
        assertEquals(2, client.getFilteredTags(new TagOptions("1", null, null)).size());
        assertEquals(Arrays.asList("Production", "production", "Critical Apps"),
                names(client.getFilteredTags(new TagOptions(null, "1", null))));
    }

    @Test
    public void importMergesIntoGlobalTagOrCopiesUnderNewName() throws Exception {
        List<Tag> tags = client.getAllTags();
        Tag local = find(tags, 3);
        Tag copy = find(tags, 4);
        // setNewTagName makes tag 4 come in under the name Critical, while tag 3 is imported as it
        // is.
        copy.setNewTagName("Critical");
        assertEquals(200, client.importTags(Arrays.asList(local, copy)).getHttpReturnCode());
        // local "production" tags instances 1 and 3: merged into global "Production" (1, 2)
        assertEquals(3, client.getTaggedInstances(1).size());
        // The imported copy becomes tag 7, owned by the dashboard, and it tags the database HR.
        assertEquals("IxleriaDashboard", find(client.getAllTags(), 7).getProduct().getName());
        assertEquals("HR", client.getTaggedDatabases(7).get(0).getName());
    }

    @Test
    public void importByAPlainUserIsUnauthorized() throws Exception {
        signIn("jdoe", "jdoe123");
        // A plain user's import comes back as status 401, not as an exception.
        assertEquals(401, client.importTags(client.getAllTags()).getHttpReturnCode());
    }

    @Test
    public void databasesOfAnInstanceThatCannotBeLoadedOfferNothing() throws Exception {
        // The services are stopped before the view model loads databases for instance 1, and the
        // list must end up empty.
        RestCoreInstance instance = new RestCoreInstance();
        instance.setId(1);
        coreservice.CoreServices.stop();
        ManageTagsViewModel model = new ManageTagsViewModel();
        model.getDatabasesForInstance(instance);
        assertTrue(model.getDatabaseList().isEmpty());
    }

    /**
     * Every created tag belongs to product 1, the dashboard, as the tests' global tags do.
     */
    private static CreateTag createTag(String name) {
        CreateTag tag = new CreateTag();
        tag.setProductID("1");
        tag.setName(name);
        tag.setDescription("Global Tag");
        return tag;
    }

    /**
     * Wraps one resource in a TagResource for the tag, sending the type as the identifier's value.
     */
    private static TagResource resources(int tagId, TagsResourceIdentifier type, int resourceId) {
        Resources resource = new Resources();
        resource.setResourceId(resourceId);
        resource.setResourceType(type.getValue());
        TagResource tagResource = new TagResource();
        tagResource.setTagID(tagId);
        tagResource.setResources(Collections.singletonList(resource));
        return tagResource;
    }

    /**
     * Tag ids are strings, so the int is compared as its decimal text. A missing id fails the test
     * through AssertionError.
     */
    private static Tag find(List<Tag> tags, int id) {
        for (Tag tag : tags) {
            if (tag.getID().equals(Integer.toString(id))) {
                return tag;
            }
        }
        throw new AssertionError("no tag " + id);
    }

    /**
     * Tag names in list order, for comparison with an expected list.
     */
    private static List<String> names(List<Tag> tags) {
        return Arrays.asList(tags.stream().map(Tag::getName).toArray(String[]::new));
    }
}
