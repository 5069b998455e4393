// Stand-in for the LeadBolt ad network wrapper: nothing ever shows.
package torvevio.cartoon.dragon;

public final class LeadBoltNetwork extends UnfilledAdNetwork {
}
