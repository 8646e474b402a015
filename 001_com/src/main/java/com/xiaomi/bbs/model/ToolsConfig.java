/*
 * Declares a class with no fields or methods, so it carries no data or behavior.
 */
package com.xiaomi.bbs.model;

public class ToolsConfig {

}
