/*
 * Declares an empty helper class with no members.
 */
package com.david.appap_leezen.helper.custom;

public class DataDateHelper {
}
