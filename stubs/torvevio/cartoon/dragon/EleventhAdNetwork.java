// Stand-in for an outside ad network wrapper (Eleventh): nothing ever shows.
package torvevio.cartoon.dragon;

public final class EleventhAdNetwork extends UnfilledAdNetwork {
}
