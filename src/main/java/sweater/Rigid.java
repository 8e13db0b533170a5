/*
 * Declares an empty public class with no fields or methods.
 */
package sweater;

public class Rigid {}
