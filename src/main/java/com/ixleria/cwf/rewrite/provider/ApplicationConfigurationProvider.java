/*
 * Builds the URL-rewrite rules for the web application each time getConfiguration is called. It
 * first asks the core REST client for the installed products, then adds one generic inbound rule
 * that forwards short extensionless paths to their .zul pages, followed by one rule per product
 * that maps an instance-specific URI onto that product's default page. If the REST call fails, the
 * error is logged and no configuration is returned.
 */
package com.ixleria.cwf.rewrite.provider;

import com.ixleria.common.rest.CoreRestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.cwf.model.Product;

import java.util.List;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;
import org.ocpsoft.logging.Logger.Level;
import org.ocpsoft.rewrite.annotation.RewriteConfiguration;
import org.ocpsoft.rewrite.config.Configuration;
import org.ocpsoft.rewrite.config.ConfigurationBuilder;
import org.ocpsoft.rewrite.config.Direction;
import org.ocpsoft.rewrite.config.Log;
import org.ocpsoft.rewrite.servlet.config.Forward;
import org.ocpsoft.rewrite.servlet.config.HttpConfigurationProvider;
import org.ocpsoft.rewrite.servlet.config.Path;

/**
 * Rewrite configuration provider.
 */
@RewriteConfiguration
public class ApplicationConfigurationProvider extends HttpConfigurationProvider {

    /** The Constant logger. */
    private static final Logger logger = Logger.getLogger(ApplicationConfigurationProvider.class);

    @Override
    public Configuration getConfiguration(final ServletContext context) {

        try {
            // The product list is fetched before any rule is built, so a RestException here skips
            // rule creation entirely and control goes to the catch block.
            final List<Product> products = CoreRestClient.getInstance().getProducts();

            logger.info("Messages.AppConfigProvider.set-rewrite-rules-for-installed-products");

            // The generic rule matches a single lowercase alphanumeric segment, with or without a
            // trailing slash, and forwards it to the .zul page of the same name. For example,
            // "/alerts" and "/alerts/" both forward to "/alerts.zul". Paths ending in "zkau" are
            // excluded by the negative lookbehind.
            final ConfigurationBuilder configurationBuilder = ConfigurationBuilder.begin();

            // Add rule to handle all links that doesn't contain product uri
            configurationBuilder
                .addRule()
                .when(
                    Direction.isInbound().and(
                        Path.matches("{filePath}").or(
                            Path.matches("{filePath}/")))).perform(
                    Log.message(Level.INFO, "Applying Inbound rewrite filter:").and(
                        Forward.to("{filePath}.zul"))).where("filePath").matches(
                    "^/([a-z0-9]+)(?<!zkau|j_spring_security_check|j_negotiate_check)");

            // Example: for contextRoot "/prod" and defaultPage "home", the inbound path
            // "/prod/inst1/home" forwards to "/~./prod/home.zul?instance=inst1". The "~./" prefix
            // is ZK's class-path resource path.
            for (final Product product : products) {
                logger.info("Messages.AppConfigProvider.add-rewrite-rules-for-product");

                // get context_root value for current product
                final String contextRoot = product.getRootContext();
                // get name of default page for current product
                final String defaultPage = product.getDefaultPage();
                // create instance uri prefix
                final String uriStartPath = contextRoot + "/";

                /**
                 * Rule for instance uri of current product:
                 * forwards {contextRoot}/{instanceName}/{defaultPage} to the product's default zul page.
                 * {instanceName} parameter is accessible in zul pages by
                 * <i>var instanceParameter = param.get('instance')[0];</i>
                 */
                configurationBuilder
                    .addRule()
                    .when(
                        Direction.isInbound().and(
                            Path.matches(contextRoot + "/{instanceName}"
                                + "/" + defaultPage))).perform(
                        Log.message(Level.INFO, "Appying inbound rewrite filter for instance parameters").and(
                            Forward.to("/~." + uriStartPath + defaultPage + ".zul?instance=" + "{instanceName}")));

            }

            return configurationBuilder;

        } catch (final RestException e) {
            // Only the error key is logged; the exception itself is not passed to the logger.
            logger.error("Messages.exception-occurred-during-rest-api-call");
        }

        // Reached only after a RestException, so callers receive null instead of a Configuration.
        return null;
    }

    /**
     * Returns the fixed ordering value 0 that the Rewrite framework uses to order this provider
     * relative to other providers.
     */
    @Override
    public int priority() {
        return 0;
    }
}
