// Stand-in for an outside ad network wrapper (Ninth): nothing ever shows.
package torvevio.cartoon.dragon;

public final class NinthAdNetwork extends UnfilledAdNetwork {
}
