// Part of the plain stand-in of the ad SDK (not served).
package unnamed;

import com.obraren.sceneadsdk.adcore.core.IAdListener;

public class AdListenerWrapper implements IAdListener {
    private final IAdListener l;

    public AdListenerWrapper(IAdListener listener) { l = listener; }
    @Override public void onAdLoaded() { if (l != null) l.onAdLoaded(); }
    @Override public void onAdFailed(String msg) { if (l != null) l.onAdFailed(msg); }
    @Override public void onAdClosed() { if (l != null) l.onAdClosed(); }
}
