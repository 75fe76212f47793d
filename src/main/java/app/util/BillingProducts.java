package app.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The Google Play in-app product ids this app sells.
 */
public class BillingProducts {

    public static final List<String> productIds =
            Collections.unmodifiableList(Arrays.asList("girlchat_iap590", "whistalk_iab590"));
}
