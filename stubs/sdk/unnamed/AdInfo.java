// Part of the plain stand-in of the ad SDK (not served).
package unnamed;

public class AdInfo {
}
