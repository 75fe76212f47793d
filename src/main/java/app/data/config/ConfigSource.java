/*
 * Contract for anything that supplies the app config as an observable stream.
 */
package app.data.config;

import com.miralio.project.girlchat.bean.Config;

import io.reactivex.Observable;

public interface ConfigSource {

    Observable<Config> fetchConfig();
}
