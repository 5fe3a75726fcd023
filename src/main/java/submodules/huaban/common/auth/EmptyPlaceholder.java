/*
 * Declares an empty public class with no fields or methods.
 */
package submodules.huaban.common.auth;

public class EmptyPlaceholder {
}
