/*
 * Wraps a Retrofit instance made through the nested Builder, whose setters forward to
 * Retrofit.Builder; create then makes service implementations from it.
 */
package unnamed;

import okhttp3.OkHttpClient;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * The Retrofit client of one base URL.
 */
public class ServiceClient {
    private final Retrofit retrofit;

    private ServiceClient(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public <T> T create(Class<T> serviceClass) {
        // Each call returns a proxy of the interface bound to this client's base URL, converters
        // and call adapters.
        return retrofit.create(serviceClass);
    }

    public static class Builder {
        private final Retrofit.Builder builder = new Retrofit.Builder();

        public Builder setBaseUrl(String baseUrl) {
            builder.baseUrl(baseUrl);
            return this;
        }

        public Builder setConverterFactory(Converter.Factory factory) {
            // Adds rather than replaces, so each call appends another factory.
            builder.addConverterFactory(factory);
            return this;
        }

        public Builder setConfig(OkHttpClient client) {
            builder.client(client);
            return this;
        }

        public Builder setCallAdapterFactory(CallAdapter.Factory factory) {
            builder.addCallAdapterFactory(factory);
            return this;
        }

        /**
         * Retrofit throws here if no base URL was set.
         */
        public ServiceClient build() {
            return new ServiceClient(builder.build());
        }
    }
}
