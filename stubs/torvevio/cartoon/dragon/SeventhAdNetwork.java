// Stand-in for an outside ad network wrapper (Seventh): nothing ever shows.
package torvevio.cartoon.dragon;

public final class SeventhAdNetwork extends UnfilledAdNetwork {
}
