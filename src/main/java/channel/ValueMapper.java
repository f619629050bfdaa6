/*
 * Maps one untyped value to another through a single apply call.
 */
package channel;

public interface ValueMapper {
    Object apply(Object o);
}
