/*
 * Abstract class with no members; subclasses inherit nothing from it.
 */
package com.ixleria.server.web;

public abstract class BaseReport {
}
