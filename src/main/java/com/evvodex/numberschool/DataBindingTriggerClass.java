/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.evvodex.numberschool;

public class DataBindingTriggerClass {
}
