/*
 * Holds the ad networks as private static fields and forwards the activity's create, resume and
 * start events to each one that exists. It also acts as the FallbackHandler that picks the next
 * network when a placement fails. State is static, so every instance shares the same networks and
 * the same fallback index. Within this class, only leadBoltNetwork is ever assigned, lazily inside
 * getNextFallbackNetwork; every other network field stays null. The lifecycle methods therefore
 * reach only networks created by a fallback.
 */
package torvevio.cartoon.dragon;

import android.app.Activity;
import android.view.View;

public final class FallbackAdManager implements FallbackHandler {
    private static final boolean LOGGING_ENABLED = false;
    private static final boolean VERBOSE_ENABLED = false;
    /**
     * Position in the fallback sequence. It is reset to 0 by resetFallbackIndex and advanced by
     * one per getNextFallbackNetwork call with a non-null view.
     */
    private static int currentFallbackIndex;
    private static FirstAdNetwork firstAdNetwork;
    private static int firstSlot = -1;
    private static SeventhAdNetwork seventhAdNetwork;
    private static int secondSlot = -1;
    private static FifthAdNetwork fifthAdNetwork;
    private static int thirdSlot = -1;
    private static SecondAdNetwork secondAdNetwork;
    private static int fourthSlot = -1;
    private static ThirdAdNetwork thirdAdNetwork;
    private static int fifthSlot = -1;
    private static int sixthSlot = 0;
    private static NinthAdNetwork ninthAdNetwork;
    private static int seventhSlot = -1;
    private static EleventhAdNetwork eleventhAdNetwork;
    private static int eighthSlot = -1;
    private static FourteenthAdNetwork fourteenthAdNetwork;
    private static int ninthSlot = -1;
    private static NoOpBannerNetwork noOpBannerNetwork;
    private static int tenthSlot = -1;
    private static LeadBoltNetwork leadBoltNetwork;
    private static int eleventhSlot = -1;
    private static NoOpInterstitialNetwork noOpInterstitialNetwork;
    private static int twelfthSlot = -1;
    private static NoOpNativeNetwork noOpNativeNetwork;
    private static int thirteenthSlot = -1;
    private static NoOpOfferNetwork noOpOfferNetwork;
    private static int fourteenthSlot = -1;
    private static NoOpVideoNetwork noOpVideoNetwork;
    private static int fifteenthSlot = -1;
    private static int sixteenthSlot = -1;
    private static int seventeenthSlot = -1;
    private static int eighteenthSlot = -1;
    private static int nineteenthSlot = -1;
    private static int twentiethSlot = -1;
    private static int twentyFirstSlot = -1;
    private static int twentySecondSlot = -1;
    private static int twentyThirdSlot = -1;
    private static int twentyFourthSlot = -1;
    private static int twentyFifthSlot = -1;
    private static int twentySixthSlot = -1;
    private static int twentySeventhSlot = -1;
    private static int twentyEighthSlot = -1;
    private static boolean slotFlag = false;
    /**
     * With LOGGING_ENABLED false this is max(0, 9) = 9, the highest index the fallback loop may
     * reach.
     */
    private static final int fallbackLimit = Math.max(LOGGING_ENABLED ? 1 : 0, 9);

    /**
     * Calls onCreate on each non-null network in a fixed order; the other two forwarders use the
     * same order.
     */
    static void onNetworksCreate(Activity activity) {
        if (firstAdNetwork != null) {
            firstAdNetwork.onCreate(activity);
        }
        if (secondAdNetwork != null) {
            secondAdNetwork.onCreate(activity);
        }
        if (thirdAdNetwork != null) {
            thirdAdNetwork.onCreate(activity);
        }
        if (noOpBannerNetwork != null) {
            noOpBannerNetwork.onCreate(activity);
        }
        if (fifthAdNetwork != null) {
            fifthAdNetwork.onCreate(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onCreate(activity);
        }
        if (seventhAdNetwork != null) {
            seventhAdNetwork.onCreate(activity);
        }
        if (noOpNativeNetwork != null) {
            noOpNativeNetwork.onCreate(activity);
        }
        if (ninthAdNetwork != null) {
            ninthAdNetwork.onCreate(activity);
        }
        if (noOpOfferNetwork != null) {
            noOpOfferNetwork.onCreate(activity);
        }
        if (eleventhAdNetwork != null) {
            eleventhAdNetwork.onCreate(activity);
        }
        if (noOpVideoNetwork != null) {
            noOpVideoNetwork.onCreate(activity);
        }
        if (noOpInterstitialNetwork != null) {
            noOpInterstitialNetwork.onCreate(activity);
        }
        if (fourteenthAdNetwork != null) {
            fourteenthAdNetwork.onCreate(activity);
        }
    }

    /**
     * Forwards onResume the same way, skipping networks that were never created.
     */
    static void onNetworksResume(Activity activity) {
        if (firstAdNetwork != null) {
            firstAdNetwork.onResume(activity);
        }
        if (secondAdNetwork != null) {
            secondAdNetwork.onResume(activity);
        }
        if (thirdAdNetwork != null) {
            thirdAdNetwork.onResume(activity);
        }
        if (noOpBannerNetwork != null) {
            noOpBannerNetwork.onResume(activity);
        }
        if (fifthAdNetwork != null) {
            fifthAdNetwork.onResume(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onResume(activity);
        }
        if (seventhAdNetwork != null) {
            seventhAdNetwork.onResume(activity);
        }
        if (noOpNativeNetwork != null) {
            noOpNativeNetwork.onResume(activity);
        }
        if (ninthAdNetwork != null) {
            ninthAdNetwork.onResume(activity);
        }
        if (noOpOfferNetwork != null) {
            noOpOfferNetwork.onResume(activity);
        }
        if (eleventhAdNetwork != null) {
            eleventhAdNetwork.onResume(activity);
        }
        if (noOpVideoNetwork != null) {
            noOpVideoNetwork.onResume(activity);
        }
        if (noOpInterstitialNetwork != null) {
            noOpInterstitialNetwork.onResume(activity);
        }
        if (fourteenthAdNetwork != null) {
            fourteenthAdNetwork.onResume(activity);
        }
    }

    /**
     * Forwards onStart to each existing network. A network created after onCreate ran does not get
     * a late onCreate here.
     */
    static void onNetworksStart(Activity activity) {
        if (firstAdNetwork != null) {
            firstAdNetwork.onStart(activity);
        }
        if (secondAdNetwork != null) {
            secondAdNetwork.onStart(activity);
        }
        if (thirdAdNetwork != null) {
            thirdAdNetwork.onStart(activity);
        }
        if (noOpBannerNetwork != null) {
            noOpBannerNetwork.onStart(activity);
        }
        if (fifthAdNetwork != null) {
            fifthAdNetwork.onStart(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onStart(activity);
        }
        if (seventhAdNetwork != null) {
            seventhAdNetwork.onStart(activity);
        }
        if (noOpNativeNetwork != null) {
            noOpNativeNetwork.onStart(activity);
        }
        if (ninthAdNetwork != null) {
            ninthAdNetwork.onStart(activity);
        }
        if (noOpOfferNetwork != null) {
            noOpOfferNetwork.onStart(activity);
        }
        if (eleventhAdNetwork != null) {
            eleventhAdNetwork.onStart(activity);
        }
        if (noOpVideoNetwork != null) {
            noOpVideoNetwork.onStart(activity);
        }
        if (noOpInterstitialNetwork != null) {
            noOpInterstitialNetwork.onStart(activity);
        }
        if (fourteenthAdNetwork != null) {
            fourteenthAdNetwork.onStart(activity);
        }
    }

    /**
     * The next getNextFallbackNetwork call will start from index 1.
     */
    @Override
    public final void resetFallbackIndex() {
        currentFallbackIndex = 0;
    }

    /**
     * Chooses the next network and, if a matching container exists inside the view, asks that
     * network to show in it.
     */
    @Override
    public final void getNextFallbackNetwork(Activity activity, View view) {
        // A null view leaves the index unchanged and does nothing.
        if (view != null) {
            // Only this first step is stored; the loop below advances just its local copy.
            int index = currentFallbackIndex + 1;
            currentFallbackIndex = index;
            AdNetwork network;
            while (true) {
                // Trace with LOGGING_ENABLED false: starting at 1, each pass increments the index
                // until it reaches 10 > 9. The network is then null, and the method returns
                // without showing anything.
                if (index > fallbackLimit) {
                    network = null;
                    break;
                }
                // LeadBolt is the only candidate, and only at index -1 with logging enabled
                if (!LOGGING_ENABLED || index != -1) {
                    index++;
                    continue;
                }
                // Created on first selection and reused afterwards, so the lifecycle forwarders
                // can then reach it.
                if (leadBoltNetwork == null) {
                    leadBoltNetwork = new LeadBoltNetwork();
                }
                network = leadBoltNetwork;
                break;
            }
            if (network != null) {
                // The network reports back to this handler, so its own failure can trigger the
                // next fallback.
                network.fallbackHandler = this;
                network.enabled = true;
            }
            if (network != null) {
                // The network's priority is passed to ViewFinder to locate the container it should
                // fill.
                View container = ViewFinder.find(view, network.getPriority());
                if (container != null) {
                    // The boolean result is ignored; the method returns either way.
                    network.canShowIn(activity, container);
                    return;
                }
            }
            return;
        }
    }

    static void noOpHook() {
    }
}
