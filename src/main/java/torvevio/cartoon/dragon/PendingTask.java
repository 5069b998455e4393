/*
 * Empty class with no fields or methods.
 */
package torvevio.cartoon.dragon;

final class PendingTask {
}
