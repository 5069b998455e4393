/*
 * Checks for connectivity by scanning local network interfaces rather than asking the system
 * connectivity service.
 */
package torvevio.cartoon.dragon;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

final class NetworkUtil
{
    // true when any network interface is up (loopback included)
    static boolean isNetworkAvailable()
    {
        try
        {
            for(NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                if(networkInterface.isUp())
                {
                    return true;
                }
            }
        }
        catch(SocketException e)
        {
        }
        return false;
    }
}
