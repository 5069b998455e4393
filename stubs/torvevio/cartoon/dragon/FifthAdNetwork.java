// Stand-in for an outside ad network wrapper (Fifth): nothing ever shows.
package torvevio.cartoon.dragon;

public final class FifthAdNetwork extends UnfilledAdNetwork {
}
