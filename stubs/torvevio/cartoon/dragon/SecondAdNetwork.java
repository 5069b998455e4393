// Stand-in for an outside ad network wrapper (Second): nothing ever shows.
package torvevio.cartoon.dragon;

public final class SecondAdNetwork extends UnfilledAdNetwork {
}
