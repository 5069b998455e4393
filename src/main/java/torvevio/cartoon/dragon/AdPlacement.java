/*
 * Empty class with no members; AdNetwork.show takes it as a parameter.
 */
package torvevio.cartoon.dragon;

final class AdPlacement {
}
