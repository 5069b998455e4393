// Stand-in for an outside ad network wrapper (Third): nothing ever shows.
package torvevio.cartoon.dragon;

public final class ThirdAdNetwork extends UnfilledAdNetwork {
}
