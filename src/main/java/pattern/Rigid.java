/*
 * Declares an empty public class with no fields or methods.
 */
package pattern;

public class Rigid {}
