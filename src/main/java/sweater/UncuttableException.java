/*
 * An unchecked exception with no fields, message or constructors of its own.
 */
package sweater;

public class UncuttableException extends RuntimeException {}
