/*
 * AuUploader subclass adding nothing, so uploads behave as AuUploader's.
 */
package com.ixleria.server.web;

import org.zkoss.zk.au.http.AuUploader;

public class CustomFileUploader extends AuUploader {
}
