/*
 * Turns annotated service interfaces into dynamic proxies that send each call to a network client
 * chosen by base URL. init must run before any proxy method is called, since every call reads the
 * singleton through getInstance, which is null until then. Each call resolves its interface's host
 * from the Endpoint annotation, cached by class name, then fetches or lazily builds a
 * ServiceClient for that host. Every client shares one OkHttpClient, one Gson converter and one
 * io-scheduler call adapter. Observable-returning methods wait for subscription; other methods are
 * forwarded at once on the caller's thread.
 */
package unnamed;

import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import rx.Observable;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Entrance to access remote api
 */
public class ApiClient {
    /**
     * Volatile so a thread reading instance after init sees the write; calling init again replaces
     * it with a new client and empty caches.
     */
    private static volatile ApiClient instance;

    private final OkHttpClient config;
    private final GsonConverterFactory gsonConverter;
    private final ExecutorCallAdapterFactory callAdapter;
    /**
     * One ServiceClient per base URL; the constructor also stores the default endpoint's client
     * under the empty key, which is where interfaces with no valid host land.
     */
    private final Map<String, ServiceClient> services = new ConcurrentHashMap<>();
    /**
     * Maps an interface's class name to its resolved host, storing "" when the annotation is
     * absent or its host fails UrlUtils.isUrl, so the annotation is read once per class.
     */
    private final Map<String, String> serviceUrls = new ConcurrentHashMap<>();

    /**
     * Passed only to the call adapter factory; nothing else in this class calls it.
     */
    private final ApiCallback errorCallback;

    /**
     * The converter and call adapter must be assigned before getService runs, because that call
     * builds the default client from them.
     */
    private ApiClient(String endpoint, OkHttpClient config, ApiCallback callback) {
        this.config = config;
        this.errorCallback = callback;
        this.gsonConverter = GsonConverterFactory.create(GsonUtils.getGson());
        this.callAdapter = ExecutorCallAdapterFactory.create(Schedulers.io(), errorCallback);
        this.services.put("", getService(endpoint));
    }

    /**
     * The builder is built here once, and every ServiceClient created later shares the resulting
     * OkHttpClient.
     */
    public static void init(String defaultEndpoint, OkHttpClient.Builder configBuilder, ApiCallback callback) {
        instance = new ApiClient(defaultEndpoint, configBuilder.build(), callback);
    }

    public static ApiClient getInstance() {
        return instance;
    }

    /**
     * Needs init first; otherwise getInstance returns null and reading config throws
     * NullPointerException.
     */
    public static OkHttpClient getConfig() {
        return getInstance().config;
    }

    public static <I> I create(Class<I> serviceClass) {
        return createProxy(serviceClass);
    }

    /**
     * Each call resolves the service's base URL and dispatches to a client implementation for it.
     * Observable returns are deferred: the client call runs only on subscription, on the
     * io scheduler.
     */
    private static <I> I createProxy(final Class<I> serviceClass) {
        // The proxy implements only serviceClass; the base URL and the singleton are looked up on
        // every call, so a proxy made before init still works if init runs before its first call.
        I service = (I) Proxy.newProxyInstance(serviceClass.getClassLoader(), new Class[]{serviceClass},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {

                        // An empty result here makes getService hand back the default endpoint's
                        // client.
                        final String serviceUrl = ApiClient.getInstance().getServiceUrl(serviceClass);

                        // Exact class match: only methods declared as returning Observable take
                        // the deferred path.
                        if (method.getReturnType() == Observable.class) {
                            // Nothing is built or invoked until subscription, and each new
                            // subscription repeats the client lookup and the method call.
                            return Observable.defer(new Func0() {
                                @Override
                                public Object call() {
                                    return createObservable();
                                }

                                public Observable<I> createObservable() {
                                    I i = ApiClient.getInstance().getService(serviceUrl).create(serviceClass);
                                    if (i != null) {
                                        try {
                                            // The real method's Observable is itself also moved
                                            // onto the io scheduler.
                                            return ((Observable) method.invoke(i, args)).subscribeOn(Schedulers.io());
                                        } catch (IllegalAccessException e) {
                                            e.printStackTrace();
                                        } catch (InvocationTargetException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    return null;
                                }

                            }).subscribeOn(Schedulers.io());
                        }
                        else {
                            // Non-Observable methods are resolved and run right away on the
                            // calling thread.
                            Object service = ApiClient.getInstance().getService(serviceUrl).create(serviceClass);
                            if (service != null) {
                                Class clz = service.getClass();
                                // Looks the method up by name and parameter types on the
                                // implementation's runtime class; getMethod finds only public
                                // methods and throws NoSuchMethodException otherwise, which leaves
                                // invoke uncaught.
                                Method m = clz.getMethod(method.getName(), method.getParameterTypes());
                                return m.invoke(service, args);
                            }
                        }

                        // Reached only when the client yields no implementation.
                        return null;
                    }
                });
        return service;
    }

    /**
     * Example: an interface whose Endpoint host passes UrlUtils.isUrl gets that host, and it is
     * cached; one with no annotation gets "", also cached. Only an exception during the lookup
     * returns "" without caching.
     */
    private <T> String getServiceUrl(Class<T> serviceClass) {
        String url = "";
        try {
            // A null serviceClass skips this branch and then fails on getAnnotation, which the
            // catch below turns into "".
            if (serviceClass != null && serviceClass.getName() != null && serviceUrls.get(serviceClass.getName()) != null) {
                return serviceUrls.get(serviceClass.getName());
            } else {
                Endpoint annotation = serviceClass.getAnnotation(Endpoint.class);
                if (annotation != null) {
                    String host = annotation.host();
                    if (UrlUtils.isUrl(host)) {
                        url = host;
                    }
                }
                // Caching "" as well means unannotated interfaces skip the annotation read on
                // later calls.
                serviceUrls.put(serviceClass.getName(), url);
            }
        } catch (Exception e) {
            return "";
        }
        return url;
    }

    /**
     * Returns the client for endpoint, creating and caching one on first use; a null or empty
     * endpoint maps to the "" key.
     */
    private ServiceClient getService(final String endpoint) {

        String baseUrl = TextUtils.isEmpty(endpoint) ? "" : endpoint;

        if (services.get(baseUrl) == null) {
            ServiceClient client = new ServiceClient.Builder()
                    .setBaseUrl(endpoint)
                    .setConverterFactory(gsonConverter)
                    .setConfig(config)
                    .setCallAdapterFactory(callAdapter)
                    .build();
            // For a non-empty endpoint this key equals baseUrl, so the lookup below and later
            // calls hit it.
            services.put(endpoint, client);
        }
        return services.get(baseUrl);
    }
}
