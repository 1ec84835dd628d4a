// Stand-in for the ad network SDK (outside code): the privacy settings of its mediation layer.
package a1;

import java.util.List;

public abstract class d_2 implements b_2 {
    public abstract boolean isProgrammaticRecommend();

    public abstract boolean isLimitPersonalAds();

    public abstract List<String> getCustomDevImeis();
}
