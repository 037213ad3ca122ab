/*
 * Turns a JSON string into an object of the type a subclass gives as K, then hands it to a
 * ResultListener on the main thread. parseJson finds K by reflection and passes a String through
 * unchanged. Any other type is parsed with GsonHelper on a new background thread. The result is
 * then posted through AppGlobal.postToMain.
 */
package com.lansatro.hezuba.net.callback;

import com.lansatro.hezuba.qupai.AppGlobal;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.LogUtils;

import java.lang.reflect.ParameterizedType;

/**
 * 可以传进来一个model类的json,并解析出相应的model对象
 *
 * @param <K> 解析后的model类型
 */
public abstract class ModelCallback<K> extends ResponseCallback<K> {


    private static final String LOG_TAG = ModelCallback.class.getSimpleName();


    /**
     * Results go to the listener argument, not to this object's own onSuccess.
     */
    @Override
    public void parseJson(final String json, final ResultListener<K> listener) {
        // The subclass must extend ModelCallback directly with a concrete class argument, such as
        // new ModelCallback<User>(){}; otherwise the casts below fail.
        LogUtils.logError(LOG_TAG, "传进来的json:" + json);
        //得到子类中指定的泛型类
        final Class<K> clazz = (Class<K>)
                ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        LogUtils.logError(LOG_TAG, "要解析成的对象类型为：" + clazz);
        // A String needs no parsing, so the raw json is delivered, still posted to the main
        // thread.
        if (clazz == String.class) {
            K k = (K) json;
            deliverSuccess(k, listener);
        } else {
            // Parsing runs off the calling thread; only the listener call goes back to the main
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    K modelObj = parseModel(json, clazz);
                    K k = modelObj;
                    deliverSuccess(k, listener);
                    LogUtils.logError(LOG_TAG, "解析成的model对象结果:" + modelObj);
                }
            }).start();
        }
    }

    private void deliverSuccess(final K k, final ResultListener<K> listener) {

        AppGlobal.postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(k);
            }
        });
    }

    private void deliverError(final Throwable e, final ResultListener<K> listener) {

        AppGlobal.postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onError(e);
            }
        });
    }

    /**
     * 解析成model的工具方法
     *
     * @param json  model实体类的json
     * @param clazz 解析成的model的类名
     * @param <T>   model类型
     * @return 解析出的model对象
     */
    public <T> T parseModel(String json, Class<T> clazz) {
        // This is public so a subclass can replace the parsing; by default it delegates to
        // GsonHelper.
        return GsonHelper.parseModel(json, clazz);
    }


    @Override
    public abstract void onSuccess(K k);

    @Override
    public abstract void onError(Throwable e);
}
