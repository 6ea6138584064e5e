// Placeholder, used only while the real class (another area's, in src/main/java) is left out of the compile set:
// the build copies stubs/placeholders first and src/main/java over it. Delete once the real class compiles.
package com.evvinix.common.lib.retorfit;

import com.evvinix.common.lib.bean.Mind;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class MindRetrofitFactory {
    public static Service apiService;

    public static MindRetrofitFactory getInstance() {
        return new MindRetrofitFactory();
    }

    public interface Service {
        Observable<Mind.Content.MindListDetailBean> articles(RequestBody body);

        Observable<Mind.Content.MindListDetailBean> tests(RequestBody body);

        Observable<Mind.Content.MindListDetailBean> topics(RequestBody body);
    }
}
