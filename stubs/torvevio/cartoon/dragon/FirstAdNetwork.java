// Stand-in for an outside ad network wrapper (First): nothing ever shows.
package torvevio.cartoon.dragon;

public final class FirstAdNetwork extends UnfilledAdNetwork {
}
