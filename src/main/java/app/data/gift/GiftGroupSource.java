/*
 * Contract for loading the regular gift groups and, separately, the live-show gift groups.
 */
package app.data.gift;

import com.miralio.project.girlchat.bean.GiftGroup;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public interface GiftGroupSource {

    Observable<List<GiftGroup>> fetchGiftGroups();

    Single<List<GiftGroup>> fetchLiveShowGiftGroups();
}
