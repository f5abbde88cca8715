/*
 * Kotlin function type taking four arguments and returning one result.
 */
package y8;

public interface r_2 extends kotlin.Function {
    Object f(Object first, Object second, Object third, Object fourth);
}
