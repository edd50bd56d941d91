/*
 * Declares an empty public class with no members or behavior.
 */
package com.LanreRo.Eink;

public class Readme {}
