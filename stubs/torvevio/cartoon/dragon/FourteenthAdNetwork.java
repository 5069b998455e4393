// Stand-in for an outside ad network wrapper (Fourteenth): nothing ever shows.
package torvevio.cartoon.dragon;

public final class FourteenthAdNetwork extends UnfilledAdNetwork {
}
