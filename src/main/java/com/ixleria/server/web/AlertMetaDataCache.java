/*
 * Class with no members or behaviour of its own.
 */
package com.ixleria.server.web;

public class AlertMetaDataCache {
}
